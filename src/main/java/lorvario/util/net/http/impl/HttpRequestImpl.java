/*
 * Holds a parsed request whose parameters the server fills through addParameter and handlers read
 * back through get and getList.
 */
package lorvario.util.net.http.impl;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lorvario.util.lang.AbstractEntity;
import lorvario.util.net.http.HttpRequest;

public class HttpRequestImpl extends AbstractEntity implements HttpRequest {

	static ArrayList<String> emptyList = new ArrayList<String>();
	HttpRequest.Method method;
	String protocol;
	URI uri;
	Map<String, String> headers = new HashMap<String, String>();
	/** Multiple values only for GET query parameters */
	Map<String, Object> parameters = new HashMap<String, Object>();

	public HttpRequest.Method getMethod() {
		return method;
	}

	public String get(String key) {
		Object obj = parameters.get(key);
		// A name that was given more than once yields its first value.
		return (obj == null) ? null : (obj instanceof List) ? ((List<String>) obj).get(0) : (String) obj;
	}

	/**
	 * The first value of a name is stored as a plain String, and the entry becomes a List once the
	 * name repeats, e.g. a=1 then a=2 gives [1, 2].
	 */
	void addParameter(String name, String value) {
		Object oldValue = parameters.get(name);
		if (oldValue == null) {
			parameters.put(name, value);
		}
		else {
			List<String> list;
			if (oldValue instanceof List) {
				list = (List<String>) oldValue;
				list.add(value);
			}
			else {
				list = new ArrayList<String>();
				parameters.put(name, list);
				list.add((String) oldValue);
				list.add(value);
			}
		}
	}

	public List<String> getList(String key) {
		Object obj = parameters.get(key);
		List<String> list;
		if (obj == null) {
			// An absent key returns the shared emptyList instance, and a single value is copied
			// into a new one-element list.
			list = emptyList;
		}
		else if (obj instanceof List) {
			list = (List<String>) obj;
		}
		else {
			list = new ArrayList<String>(1);
			list.add((String) obj);
		}
		return list;
	}
}
