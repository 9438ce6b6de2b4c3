/*
 * Stand-in for the org.ksoap2 library, which no registry here serves: only the members the app
 * calls. It writes the outgoing SoapObject as a SOAP 1.1 request and reads the reply; a SOAP
 * Fault throws.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class SoapSerializationEnvelope extends SoapEnvelope {
	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	/** Children of the method element take its namespace, as .NET services expect. */
	public boolean dotNet;
	private SoapObject bodyOut;
	private SoapObject bodyIn;

	/**
	 * The version argument is ignored and SOAP 1.1 is always written, unlike ksoap2, whose
	 * envelope takes its namespaces from the version.
	 */
	public SoapSerializationEnvelope(int version) {
	}

	public void setOutputSoapObject(SoapObject soapObject) {
		bodyOut = soapObject;
	}

	/** The first element inside the method's response element. */
	public Object getResponse() {
		return bodyIn.properties.values().iterator().next();
	}

	public void write(OutputStream out) throws IOException {
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"")
				.append(ENV).append("\"><soap:Body><").append(bodyOut.name)
				.append(" xmlns=\"").append(bodyOut.namespace).append("\">");
		for (Map.Entry<String, Object> p : bodyOut.properties.entrySet()) {
			b.append('<').append(p.getKey()).append(dotNet ? ">" : " xmlns=\"\">")
					.append(String.valueOf(p.getValue()).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
					.append("</").append(p.getKey()).append('>');
		}
		b.append("</").append(bodyOut.name).append("></soap:Body></soap:Envelope>");
		out.write(b.toString().getBytes("UTF-8"));
	}

	public void parse(InputStream in) throws IOException {
		Element body;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			body = (Element) factory.newDocumentBuilder().parse(in).getElementsByTagNameNS(ENV, "Body").item(0);
		} catch (Exception e) {
			throw new IOException("unreadable SOAP reply", e);
		}
		Element reply = (Element) body.getElementsByTagName("*").item(0);
		if (ENV.equals(reply.getNamespaceURI()) && "Fault".equals(reply.getLocalName())) {
			// Here a Fault throws while parsing, unlike ksoap2, which keeps it as a SoapFault and
			// throws it from getResponse.
			throw new IOException("SOAP Fault: " + reply.getElementsByTagName("faultstring").item(0).getTextContent());
		}
		bodyIn = read(reply);
	}

	private static SoapObject read(Element element) {
		SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				boolean leaf = ((Element) n).getElementsByTagName("*").getLength() == 0;
				object.addProperty(n.getLocalName(), leaf ? n.getTextContent() : read((Element) n));
			}
		}
		return object;
	}
}
