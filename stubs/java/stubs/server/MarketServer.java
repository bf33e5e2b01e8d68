/*
 * Stand-in of the market's servers, for running the app here (not the real servers): one plain JDK
 * HttpServer on 127.0.0.1 port 80 answers for every market host (stubs/hosts points them at this
 * machine). Requests are dispatched by path to the routes that Catalogue, Content and Updates register;
 * later areas add theirs the same way. The state lives in MarketData.
 */
package stubs.server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class MarketServer {
	/** The market's main host, the base of the URLs the answers hand out. */
	static final String WAP = "http://wap.appmarket.example";
	static final String IMG = "http://img.appmarket.example";

	interface Route {
		Reply answer(Request request) throws IOException;
	}

	static final class Request {
		String method, host, path, query;
		Headers headers;
		byte[] body = new byte[0];
		final Map<String, String> params = new LinkedHashMap<String, String>();

		String param(String name) {
			String value = params.get(name);
			return value == null ? "" : value;
		}

		/** The URL asked for, with the paging parameters set to offset and perpage. */
		String page(int offset, int perpage) {
			StringBuilder url = new StringBuilder("http://" + host + path + "?");
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (!e.getKey().equals("offset") && !e.getKey().equals("perpage") && query.contains(e.getKey() + "="))
					url.append(e.getKey()).append('=').append(encode(e.getValue())).append('&');
			}
			return url.append("perpage=").append(perpage).append("&offset=").append(offset).toString();
		}
	}

	static final class Reply {
		int status = 200;
		String type;
		final Map<String, String> headers = new LinkedHashMap<String, String>();
		byte[] body = new byte[0];

		static Reply of(String type, byte[] body) {
			Reply reply = new Reply();
			reply.type = type;
			reply.body = body;
			return reply;
		}

		static Reply xml(String xml) {
			return of("text/xml; charset=utf-8", ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + xml).getBytes(StandardCharsets.UTF_8));
		}

		static Reply text(String text) {
			return of("text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
		}

		static Reply redirect(String url) {
			Reply reply = text(url);
			reply.status = 302;
			reply.headers.put("Location", url);
			return reply;
		}

		static Reply notFound() {
			Reply reply = text("not found");
			reply.status = 404;
			return reply;
		}
	}

	private static final Map<String, Route> routes = new HashMap<String, Route>();
	static MarketData data;
	private static HttpServer server;
	private static ExecutorService threads;

	static {
		Catalogue.register();
		Content.register();
		Updates.register();
		Accounts.register();
		Downloads.register();
		Push.register();
		WebPages.register();
		CommunityRoutes.register();
		Posting.register();
		Messages.register();
	}

	/** An exact path ("/app/x.jsp"), or a prefix when it ends with "/" ("/simg/"). */
	static void route(String path, Route route) {
		routes.put(path, route);
	}

	public static synchronized void start() {
		if (server != null)
			return;
		try {
			data = new MarketData("stubs/resources/market-data.txt", "target/stub-apks");
			// The loopback address that the hosts file (stubs/hosts) gives the market's hosts.
			server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(System.getProperty("market.address", "127.0.0.1")), 80), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		threads = Executors.newCachedThreadPool();
		server.setExecutor(threads);
		server.createContext("/", MarketServer::handle);
		server.start();
	}

	public static synchronized void stop() {
		if (server == null)
			return;
		server.stop(0);
		threads.shutdownNow();
		server = null;
	}

	public static void main(String[] args) {
		start();
		System.out.println("stand-in market servers on " + System.getProperty("market.address", "127.0.0.1") + ":80");
	}

	private static void handle(HttpExchange exchange) throws IOException {
		Reply reply;
		try {
			Request request = read(exchange);
			Route route = routes.get(request.path);
			for (String prefix = request.path; route == null && prefix.lastIndexOf('/') > 0; ) {
				prefix = prefix.substring(0, prefix.lastIndexOf('/'));
				route = routes.get(prefix + "/");
			}
			reply = route == null ? Reply.notFound() : route.answer(request);
		} catch (RuntimeException e) {
			reply = Reply.text("error: " + e);
			reply.status = 500;
		}
		exchange.getResponseHeaders().set("Content-Type", reply.type);
		for (Map.Entry<String, String> e : reply.headers.entrySet())
			exchange.getResponseHeaders().set(e.getKey(), e.getValue());
		boolean head = exchange.getRequestMethod().equals("HEAD");
		if (head)
			exchange.getResponseHeaders().set("Content-Length", String.valueOf(reply.body.length));
		exchange.sendResponseHeaders(reply.status, head || reply.body.length == 0 ? -1 : reply.body.length);
		if (!head && reply.body.length > 0) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply.body);
			}
		}
		exchange.close();
	}

	private static Request read(HttpExchange exchange) throws IOException {
		Request request = new Request();
		request.method = exchange.getRequestMethod();
		request.headers = exchange.getRequestHeaders();
		String host = exchange.getRequestHeaders().getFirst("Host");
		request.host = host == null ? "wap.appmarket.example" : host.replace(":80", "");
		request.path = exchange.getRequestURI().getRawPath();
		request.query = exchange.getRequestURI().getRawQuery() == null ? "" : exchange.getRequestURI().getRawQuery();
		parse(request.query, request.params);
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = exchange.getRequestBody()) {
			in.transferTo(body);
		}
		request.body = body.toByteArray();
		if (request.method.equals("POST") && (type == null || type.startsWith("application/x-www-form-urlencoded")))
			parse(body.toString(StandardCharsets.UTF_8), request.params);
		return request;
	}

	private static void parse(String form, Map<String, String> params) {
		for (String pair : form.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			} catch (IllegalArgumentException | IOException e) {
				params.put(name, value);
			}
		}
	}

	static String encode(String value) {
		return URLEncoder.encode(value, StandardCharsets.UTF_8);
	}
}
