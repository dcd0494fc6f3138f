/*
 * Declares a Facebook session client for authorization, token renewal, dialogs, logout and Graph
 * API requests. Each operation reports through a FacebookListener that gets the response text, an
 * ErrorMessage or a cancel. The token and its expiry can also be read and set directly. Arguments
 * travel as Parameters, which turn each value into a string once, at construction.
 */
package lorvario.common.gdx.api;

import com.badlogic.gdx.utils.Json;

import java.text.SimpleDateFormat;
import java.util.Date;

import lorvario.util.lang.StringHelper;

public interface FacebookApi extends Api {

	/**
	 * Pattern handed to SimpleDateFormat for Date parameter values; Z writes a numeric time zone
	 * offset such as +0100.
	 */
	String FACEBOOK_LONG_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

	void extendAccessToken(FacebookListener listener);

	void authorize(String[] permissions, FacebookListener listener);

	void dialog(String action, FacebookListener listener, Parameters... parameters);

	void logout(FacebookListener listener);

	// ==========================================
	// = request
	// ==========================================

	/**
	 * Запрос к Facebook Graph API
	 *
	 * @param graphPath
	 *    путь Graph API, например "/me"
	 * @param httpMethod
	 *    HTTP-метод запроса
	 * */
	String request(String graphPath, FacebookListener listener, String httpMethod, Parameters... parameter);

	String request(String graphPath, FacebookListener listener, Parameters... parameter);

	boolean isSessionValid();

	String getAccessToken();

	void setAccessToken(String accessToken);

	long getAccessExpires();

	void setAccessExpires(long accessExpires);

	public enum ErrorMessage {
		CONNECTION_ERROR(0, "You need internet connection to continue."),
		DIALOG_ERROR(1, "Dialog failed to start"),
		FACEBOOK_ERROR(2, "Facebook request could not be fulfilled"),
		URL_ERROR(3, "URL has incorrect specification"),
		FILE_NOT_FOUND_ERROR(4, "Requested file not found");

		private final int id;
		private final String message;

		private ErrorMessage(int id, String message) {
			this.id = id;
			this.message = message;
		}

		public int getId() {
			return id;
		}

		public String getMessage() {
			return message;
		}

		@Override
		public String toString() {
			// Prints the numeric id before the text, so CONNECTION_ERROR becomes 0: You need
			// internet connection to continue.
			return this.id + ": " + this.message;
		}
	}

	public static interface FacebookListener {
		void onComplete(String data);
		void onFail(ErrorMessage error);
		void onCancel();
	}

	/**
	 * Named parameter for Facebook requests and dialogs. Dates are formatted with
	 * {@link #FACEBOOK_LONG_DATE_FORMAT}, other values are serialized to JSON without surrounding quotes.
	 */
	public class Parameters {

		public final String name;

		public final String value;

		private Parameters(String name, Object value, Json json) {
			assert !StringHelper.isEmpty(name) && value != null : Parameters.class
					+ " instances must have a non-blank name and non-null value.";
			assert json != null : "Provided " + Json.class + " must not be null.";

			this.name = name;
			// A Date gets a fresh SimpleDateFormat on every call. Any other value goes through the
			// given Json, and if the result is wrapped in double quotes they are removed, so a
			// string serialised as "abc" is stored as abc while 5 stays 5.
			this.value = value instanceof Date ? new SimpleDateFormat(FACEBOOK_LONG_DATE_FORMAT).format(value) : unquote(
					json.toJson(value));
		}

		public static Parameters with(String name, Object value) {
			// Each call builds a new Json with its default settings.
			return with(name, value, new Json());
		}

		public static Parameters with(String name, Object value, Json json) {
			return new Parameters(name, value, json);
		}

		private String unquote(String text) {
			return !text.startsWith("\"") || !text.endsWith("\"") ? text : text.substring(1, text.length() - 1);
		}

		@Override
		public String toString() {
			return String.format("Parameter[%s=%s]", this.name, this.value);
		}

	}

}
