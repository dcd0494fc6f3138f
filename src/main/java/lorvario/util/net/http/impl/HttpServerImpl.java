/*
 * Runs a minimal HTTP server: start opens a ServerSocket on port and hands run to the executor,
 * and that single task accepts and serves connections one at a time. Each connection's request
 * line, headers and GET query are parsed into an HttpRequestImpl. A handler is then picked by
 * matching the URI path against registered prefixes, and it writes through an HttpResponseImpl
 * whose writer emits the status line and headers lazily. The socket is closed after each request,
 * so every connection serves exactly one request.
 */
package lorvario.util.net.http.impl;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.ScheduledExecutorService;
import java.util.regex.Pattern;

import lorvario.context.impl.annotations.Autowired;
import lorvario.util.lang.Callable;
import lorvario.util.lang.Holder;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.StringHelper;
import lorvario.util.lang.bean.impl.GenericBean;
import lorvario.util.net.http.HttpHandler;
import lorvario.util.net.http.HttpRequest;
import lorvario.util.net.http.HttpResponse;
import lorvario.util.net.http.HttpServer;

public class HttpServerImpl extends GenericBean implements Runnable, HttpServer {

	@Autowired
	public ScheduledExecutorService executor;

	public int port;

	ServerSocket serverSocket;
	Map<HandlerKey, HttpHandler> handlers = new HashMap<HandlerKey, HttpHandler>();
	/**
	 * This is the initial fallback, and it writes an ordered list linking every registered path.
	 */
	HttpHandler listHandler = new HttpHandler() {

		public void handle(HttpRequest request, HttpResponse response) throws IOException {
			Writer writer = response.writer();
			writer.append("<ol>\r\n");
			for (Map.Entry<HandlerKey, HttpHandler> entry : handlers.entrySet()) {
				HandlerKey handlerKey = entry.getKey();
				writer.append(String.format("<li><a href='%s'>%s</a></li>\r\n", handlerKey.path, handlerKey.path));
			}
			writer.append("</ol>\r\n");
		}
	};

	/**
	 * Starts out holding listHandler; callers may replace it, and a null value means unmatched
	 * requests get no reply at all.
	 */
	Holder<HttpHandler> defaultHandler = new Holder.Impl<HttpHandler>(listHandler);

	@Override
	public void run() {
		// stop closes serverSocket, which makes the blocked accept throw and ends this loop; the
		// isClosed check keeps that shutdown out of the error log.
		while (!serverSocket.isClosed()) {
			try {
				handleConnection(serverSocket.accept());
			}
			catch (Exception e) {
				if (!serverSocket.isClosed()) {
					log.error("Failed to serve", e);
				}
			}
		}
	}

	public void start() throws IOException {
		serverSocket = new ServerSocket(port);
		executor.execute(this);
	}

	public void stop() throws IOException {
		serverSocket.close();
	}

	public boolean isStarted() {
		return serverSocket != null && !serverSocket.isClosed();
	}

	static final String DEFAULT_CONTENT_TYPE = "text/html; charset=utf-8";

	static final String HEADER_NAME_VALUE_SEPARATOR = ": ";

	void handleConnection(Socket socket) throws Exception {
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(socket.getInputStream()));

			String requestLine = br.readLine();
			if (requestLine == null) {
				return;//TODO warn of empty request
			}
			StringTokenizer tokenizer = new StringTokenizer(requestLine, " ");

			HttpRequestImpl request = new HttpRequestImpl();
			// A request line with fewer than three tokens makes nextToken throw
			// NoSuchElementException, and an unknown method makes valueOf throw
			// IllegalArgumentException; run catches and logs both.
			request.method = HttpRequest.Method.valueOf(tokenizer.nextToken());
			request.uri = new URI(tokenizer.nextToken());
			request.protocol = tokenizer.nextToken();

			String line;
			// Headers are read up to the empty line that ends them, or until the stream ends.
			while (!StringHelper.isEmpty(line = br.readLine())) {
				tokenizer = new StringTokenizer(line, HEADER_NAME_VALUE_SEPARATOR);
				String headerName = tokenizer.nextToken();
				String headerValue = tokenizer.nextToken();
				request.headers.put(headerName, headerValue);
			}

			switch (request.method) {
				case GET: {
					// The raw query is split first; each name and value is then percent-decoded.
					String query = request.uri.getRawQuery();
					if (query != null) {
						// e.g. a=1&a=2&b gives a -> [1, 2] and b -> "".
						tokenizer = new StringTokenizer(query, "&");
						while (tokenizer.hasMoreTokens()) {
							String parameter = tokenizer.nextToken();
							int pos = parameter.indexOf('=');
							String name = pos < 0 ? parameter : parameter.substring(0, pos);
							String value = pos < 0 ? "" : parameter.substring(pos + 1);
							request.addParameter(decodeQueryPart(name), decodeQueryPart(value));
						}
					}
					break;
				}
				default:
					// POST requests take this branch.
					LangHelper.throwNotImplemented();
			}
			HttpResponseImpl resp = new HttpResponseImpl();
			resp.code = HttpResponse.HTTP_OK;
			resp.protocol = request.protocol;
			resp.headers.put(HttpResponse.HEADER_CONTENT_TYPE, DEFAULT_CONTENT_TYPE);

			HttpHandler handler = defaultHandler.get();

			//TODO better logic to find appropriate handler
			String path = request.uri.getPath();
			// HashMap iteration order is unspecified, so when several prefixes match, e.g. /a and
			// /ab for /abc, either may win.
			for (Map.Entry<HandlerKey, HttpHandler> entry : handlers.entrySet()) {
				if (!entry.getKey().pattern.matcher(path).matches()) {
					continue;
				}
				handler = entry.getValue();
				break;
			}
			// If no handler found, then list all available handlers, if null then nothing is sent at all
			if (handler != null) {
				writeResponse(socket, handler, request, resp);
			}
		}
		finally {
			// Closing in finally covers every exit, including exceptions and a null handler.
			try {socket.close();} catch (Exception e) {}
		}
	}

	private void writeResponse(final Socket socket, HttpHandler handler, HttpRequestImpl request, final HttpResponseImpl response)
			throws Exception {

		final BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"));
		// Defers the status line and headers until the handler first calls writer(), so headers it
		// adds before then are still sent.
		response.writerCallback = new Callable.CR<Writer>() {
			boolean written = false;
			public Writer call() {
				return getWriter();
			}

			public Writer getWriter() {
				if (!written) {
					try {
						writer.write(response.protocol);
						writer.write(" ");
						writer.write(String.valueOf(response.code));
						writer.write("\r\n");
						for (Map.Entry<String, String> headerEntry : response.headers.entrySet()) {
							writer.write(headerEntry.getKey());
							writer.write(HEADER_NAME_VALUE_SEPARATOR);
							writer.write(headerEntry.getValue());
							writer.write("\r\n");
						}
						writer.write("\r\n");
					}
					catch (Exception e) {
						LangHelper.handleRuntime(e);
					}
					finally {
						// Set in finally so a failed header write is not repeated on the next
						// call.
						written = true;
					}

				}
				return writer;
			}
		};
		try {
			handler.handle(request, response);
		}
		catch (Exception e) {
			log.error("Handler failure: " + handler, e);
			writer.write("<pre>");
			writer.write(escapeHtml(StringHelper.stackTrace(e)));
			writer.write("</pre>");
		}
		// Flushing pushes out the buffered bytes before handleConnection closes the socket.
		writer.flush();
	}

	/**
	 * Percent-decodes one query name or value as UTF-8; a literal '+' is kept as '+'.
	 */
	private static String decodeQueryPart(String s) throws IOException {
		// e.g. x+y%20z becomes "x+y z".
		return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
	}

	/**
	 * Escapes the five HTML-special characters, e.g. a<b becomes a&lt;b.
	 */
	private static String escapeHtml(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Pairs the path shown by listHandler with the pattern used for matching.
	 */
	class HandlerKey {
		String path;
		Pattern pattern;
	}

	/**
	 * The path becomes a regex prefix, e.g. /stats compiles to /stats.* and matches /stats/today,
	 * and regex metacharacters in path keep their regex meaning. HandlerKey keeps Object identity,
	 * so registering the same path twice adds a second entry.
	 */
	public void addHandler(HttpHandler handler, String path) {
		HandlerKey key = new HandlerKey();
		key.path = path;
		key.pattern = Pattern.compile(path + ".*");
		handlers.put(key, handler);
	}

	public Holder<HttpHandler> defaultHandler() {
		return defaultHandler;
	}

	public void removeHandler(HttpHandler handler) {
		// Removes every entry whose handler is the same instance, going through the iterator so
		// that removal during traversal is allowed.
		for (Iterator<Map.Entry<HandlerKey, HttpHandler>> it = handlers.entrySet().iterator(); it.hasNext();) {
			if (it.next().getValue() == handler) {
				it.remove();
			}
		}
	}

}
