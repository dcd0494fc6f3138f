package lorvario.util.net.http;

import java.util.List;

public interface HttpRequest {

	static enum Method {GET, POST}

	/**
	 * Returns the first value if the key was given more than once.
	 */
	String get(String key);

	/**
	 * @return list of the values, empty if there are none
	 */
	List<String> getList(String key);

	Method getMethod();

}
