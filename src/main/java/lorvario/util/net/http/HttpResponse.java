/*
 * Defines a response as mutable headers plus a writer for the body.
 */
package lorvario.util.net.http;

import java.io.Writer;
import java.util.Map;

public interface HttpResponse {

	String HEADER_CONTENT_TYPE = "Content-Type";
	int HTTP_OK = 200;

	Map<String, String> headers();

	Writer writer();

}
