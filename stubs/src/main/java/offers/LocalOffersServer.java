// Stand-in for the game's own offers server (OfferRequestApiImpl posts to http://offers.example/?task=...), which this
// machine can't reach: a plain HTTP server on the loopback address that the JVM's HTTP proxy settings point at, so the
// game's URL stays. It answers the two tasks that the game sends from its own state: "register" gives a new user id,
// "getAccruals&uid=..." the coins credited to that id since its last answer ("0" when none). Nothing credits coins in a
// run (the offer wall stand-in offers nothing); only a test's own call to credit(...) does.
package offers;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class LocalOffersServer {
	private static HttpServer server;
	private static final Map<String, Integer> credits = new ConcurrentHashMap<String, Integer>();

	/** Starts the server on a free loopback port, once, and points http.proxyHost and http.proxyPort at it. */
	public static synchronized void start() {
		if (server == null) {
			try {
				server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			server.createContext("/", LocalOffersServer::answer);
			server.start();
		}
		System.setProperty("http.proxyHost", server.getAddress().getHostString());
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	/** Credits coins to a user id, to be answered by its next getAccruals. */
	public static void credit(String userId, int coins) {
		credits.merge(userId, coins, Integer::sum);
	}

	private static void answer(HttpExchange exchange) throws IOException {
		exchange.getRequestBody().readAllBytes();
		Map<String, String> query = new HashMap<String, String>();
		String rawQuery = exchange.getRequestURI().getRawQuery();
		for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
			int equals = pair.indexOf('=');
			query.put(equals < 0 ? pair : pair.substring(0, equals), equals < 0 ? "" : pair.substring(equals + 1));
		}
		boolean offers = "offers.example".equals(exchange.getRequestURI().getHost());
		String body = null;
		if (offers && "register".equals(query.get("task")))
			body = UUID.randomUUID().toString();
		else if (offers && "getAccruals".equals(query.get("task")) && query.containsKey("uid")) {
			Integer coins = credits.remove(query.get("uid"));
			body = String.valueOf(coins == null ? 0 : coins);
		}
		byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}
}
