/*
 * Carries the status code, protocol and headers that the server writes out when a handler first
 * asks for the writer.
 */
package lorvario.util.net.http.impl;

import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import lorvario.util.lang.AbstractEntity;
import lorvario.util.lang.Callable;
import lorvario.util.net.http.HttpResponse;

public class HttpResponseImpl extends AbstractEntity implements HttpResponse {

	int code = HTTP_OK;
	String protocol;
	Map<String, String> headers = new HashMap<String, String>();

	/**
	 * The server sets this before the handler runs, and writer() depends on it.
	 */
	Callable.CR<Writer> writerCallback;
	public Writer writer() {
		return writerCallback.call();
	}

	@Override
	public Map<String, String> headers() {
		return headers;
	}

}
