package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the vendor's HTTP server (R.string.domain_name = localhost:8642): one JDK HTTP
 * server on loopback per JVM. Each part of the app's server protocol registers its paths here;
 * every reply is computed from the request and the AccountStore and sent as UTF-8 text, which is
 * all the app's parsers read.
 */
public class VendorServer {

	public static final int PORT = 8642;

	/** Computes the reply body of one request from its parameters (query and form body). */
	public interface Endpoint {
		String reply(Map<String, String> params) throws IOException;
	}

	private static HttpServer server;

	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		server.start();
	}

	public static synchronized void handle(String path, final Endpoint endpoint) {
		server.createContext(path, new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
				params.putAll(parse(new String(readAll(exchange.getRequestBody()), "UTF-8")));
				byte[] body = endpoint.reply(params).getBytes("UTF-8");
				exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				OutputStream os = exchange.getResponseBody();
				os.write(body);
				os.close();
			}
		});
	}

	/**
	 * Registers a handler that answers the whole exchange itself (status code, headers), for a
	 * server whose replies are more than text with 200, such as the Twitter API (TwitterServer);
	 * requests sent through this server as a proxy ("GET http://host/path") arrive by their path.
	 */
	public static synchronized void handleExchange(String path, HttpHandler handler) {
		server.createContext(path, handler);
	}

	static Map<String, String> parse(String query) throws UnsupportedEncodingException {
		Map<String, String> params = new LinkedHashMap<String, String>();
		if (query == null || query.length() == 0) {
			return params;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
		return params;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
