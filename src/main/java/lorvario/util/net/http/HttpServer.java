/*
 * Lets callers register handlers by path, remove them, and swap the fallback handler.
 */
package lorvario.util.net.http;

import lorvario.util.lang.Holder;

public interface HttpServer {

	void addHandler(HttpHandler handler, String path);

	void removeHandler(HttpHandler handler);

	/**
	 * Surely never {@code null}
	 */
	Holder<HttpHandler> defaultHandler();

}
