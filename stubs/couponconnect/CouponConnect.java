/*
 * Stand-in for the CouponConnect SOAP web service (CouponConnect.asmx), which can't be had here.
 * It keeps the coupon book of coupons.txt beside it, checks the account, answers
 * SkyMobileValidateCoupon with a status and SkyMobileCouponAuth with an AuthCode, and remembers
 * the coupons it redeemed while it runs. A GET for an absolute URI (the app's QR and barcode image
 * requests, sent here through http.proxyHost/http.proxyPort) gets a plain PNG it draws, a stand-in
 * for those remote renderers.
 * Start from the project's root: java stubs/couponconnect/CouponConnect.java 8080
 */
package couponconnect;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

public class CouponConnect implements HttpHandler {
	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	private String[] account;
	private final Map<String, String[]> book = new HashMap<String, String[]>();
	private final Set<String> redeemed = new HashSet<String>();
	private int authCodes = 1000;

	CouponConnect(Iterable<String> lines) {
		for (String line : lines) {
			if (line.isBlank() || line.startsWith("#")) continue;
			String[] f = line.split("\\|");
			if (f[0].equals("account")) account = new String[] { f[1], f[2], f[3] };
			else book.put(f[0].toUpperCase(), new String[] { f[1], f[2] });
		}
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), Paths.get("stubs/couponconnect/coupons.txt"));
		System.out.println("CouponConnect stand-in: http://127.0.0.1:" + server.getAddress().getPort() + "/CouponConnect.asmx");
	}

	public static HttpServer start(int port, Path couponBook) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new CouponConnect(Files.readAllLines(couponBook)));
		server.start();
		return server;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		int code = 200;
		String type = "text/xml; charset=utf-8";
		byte[] reply;
		try {
			if (exchange.getRequestURI().isAbsolute()) {
				reply = png(exchange.getRequestURI().toString());
				type = "image/png";
			} else {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setNamespaceAware(true);
				Element soapBody = (Element) factory.newDocumentBuilder().parse(exchange.getRequestBody())
						.getElementsByTagNameNS(ENV, "Body").item(0);
				Element call = (Element) soapBody.getElementsByTagName("*").item(0);
				String method = call.getLocalName();
				if (!("SMC/" + method).equals(String.valueOf(exchange.getRequestHeaders().getFirst("SOAPAction")).replace("\"", ""))) {
					throw new IllegalArgumentException("SOAPAction does not name " + method);
				}
				Map<String, String> args = new HashMap<String, String>();
				NodeList children = call.getElementsByTagName("*");
				for (int i = 0; i < children.getLength(); i++) {
					args.put(children.item(i).getLocalName(), children.item(i).getTextContent());
				}
				String body = "<" + method + "Response xmlns=\"SMC\"><" + method + "Result>" + answer(method, args)
						+ "</" + method + "Result></" + method + "Response>";
				reply = envelope(body);
			}
		} catch (Exception e) {
			code = 500;
			reply = envelope("<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + escape(String.valueOf(e.getMessage()))
					+ "</faultstring></soap:Fault>");
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, reply.length);
		exchange.getResponseBody().write(reply);
		exchange.close();
	}

	/** A refusal, or a status with no colon, or null when the coupon may be used. */
	private String refusal(Map<String, String> args, String number) {
		if (!account[0].equals(args.get("SecurityID")) || !account[1].equals(args.get("SecurityPassword"))
				|| !account[2].equals(args.get("ProfitCenterId"))) {
			return "Access denied for this security id, password and profit center";
		}
		String[] coupon = book.get(number);
		if (coupon == null) return "Coupon " + number + " not found";
		if (redeemed.contains(number)) return "Coupon " + number + " already redeemed";
		if (LocalDate.parse(coupon[1]).isBefore(LocalDate.now())) return "Coupon " + number + " expired on " + coupon[1];
		return null;
	}

	private String answer(String method, Map<String, String> args) {
		String number = String.valueOf(args.get("CouponNum")).trim().toUpperCase();
		String refusal = refusal(args, number);
		if (method.equals("SkyMobileValidateCoupon")) {
			String[] coupon = book.get(number);
			return "<status>" + escape(refusal != null ? refusal
					: "Coupon " + number + " valid for: " + coupon[0] + " Expires: " + coupon[1]) + "</status>";
		}
		if (method.equals("SkyMobileCouponAuth")) {
			if (refusal == null) {
				redeemed.add(number);
			}
			return "<AuthCode>" + escape(refusal != null ? refusal : "AUTH" + (++authCodes)) + "</AuthCode>";
		}
		throw new IllegalArgumentException("Unknown method " + method);
	}

	private static byte[] envelope(String body) {
		return ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body>" + body
				+ "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** A plain 150x150 pattern of black cells, the same for the same request. */
	private static byte[] png(String request) throws IOException {
		BufferedImage image = new BufferedImage(150, 150, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 150, 150);
		g.setColor(Color.BLACK);
		Random cells = new Random(request.hashCode());
		for (int x = 0; x < 150; x += 10) {
			for (int y = 0; y < 150; y += 10) {
				if (cells.nextBoolean()) g.fillRect(x, y, 10, 10);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
