/*
 * Stand-in for the org.ksoap2 library, which no registry here serves: only the members the app
 * calls. It POSTs the envelope with its SOAPAction header to the URL and reads the reply into it;
 * an HTTP error or a SOAP Fault throws.
 */
package org.ksoap2.transport;

import org.ksoap2.serialization.SoapSerializationEnvelope;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpTransportSE {
	private final String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
		OutputStream out = connection.getOutputStream();
		envelope.write(out);
		out.close();
		int code = connection.getResponseCode();
		InputStream in = code < 300 ? connection.getInputStream() : connection.getErrorStream();
		if (in == null) {
			throw new IOException("HTTP " + code);
		}
		try {
			envelope.parse(in);
		} finally {
			in.close();
		}
		if (code >= 300) {
			throw new IOException("HTTP " + code);
		}
	}
}
