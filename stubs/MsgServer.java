// Stand-in for the push-message server (msg.php) and its stats url, which can't be had here.
// It answers each msg.php POST with one <msg .../> element built from what it was started with, its stats
// path being the tj url, takes the stats POSTs, and prints each request's form fields.
// With gzip set, it sends its replies gzip-encoded.
// Run by itself: java stubs/MsgServer.java <port> <intervaltime> <show> <title> <desc>
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

public class MsgServer {
	public final List<Map<String, String>> received = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	public final String skey = UUID.randomUUID().toString();
	public final String did = UUID.randomUUID().toString();
	public final String statsUrl;
	public volatile boolean gzip = false; // answer with Content-Encoding: gzip
	private final HttpServer server;

	public MsgServer(int port, String intervalTime, String show, String title, String desc) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		statsUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/stats";
		final String msg = "<msg intervaltime=\"" + attr(intervalTime) + "\" show=\"" + attr(show)
				+ "\" title=\"" + attr(title) + "\" desc=\"" + attr(desc) + "\" tj=\"" + statsUrl
				+ "\" ch=\"stub\" skey=\"" + skey + "\" did=\"" + did + "\"/>";
		server.createContext("/msg/msg.php", exchange -> answer(exchange, msg));
		server.createContext("/stats", exchange -> answer(exchange, "ok"));
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/msg/msg.php";
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange, String reply) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> fields = new TreeMap<String, String>();
		for (String pair : body.split("&")) {
			if (pair.isEmpty())
				continue;
			String[] kv = pair.split("=", 2);
			fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
					kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		System.out.println(exchange.getRequestURI().getPath() + " " + fields);
		received.add(fields);
		byte[] out = reply.getBytes(StandardCharsets.UTF_8);
		if (gzip) {
			ByteArrayOutputStream packed = new ByteArrayOutputStream();
			try (GZIPOutputStream zip = new GZIPOutputStream(packed)) {
				zip.write(out);
			}
			out = packed.toByteArray();
			exchange.getResponseHeaders().set("Content-Encoding", "gzip");
		}
		exchange.sendResponseHeaders(200, out.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(out);
		}
	}

	private static String attr(String value) {
		return value.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}

	public static void main(String[] args) throws IOException {
		MsgServer server = new MsgServer(Integer.parseInt(args[0]), args[1], args[2], args[3], args[4]);
		System.out.println("message server: " + server.url());
	}
}
