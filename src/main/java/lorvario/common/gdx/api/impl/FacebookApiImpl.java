/*
 * Stands in for the Facebook API where no platform SDK is present. init reads the app id from a
 * system property and fails if it is missing. It then binds two preference entries that hold the
 * access token and its expiry. Sign-in, token extension, dialogs and Graph requests all report
 * failure to the listener. Only logout, which clears the stored token, and the token getters and
 * setters work. init must run before any token accessor, since the entries are null until then.
 */
package lorvario.common.gdx.api.impl;

import lorvario.common.gdx.api.FacebookApi;
import lorvario.common.gdx.api.PreferencesApi;
import lorvario.context.impl.annotations.Autowired;
import lorvario.util.lang.LangHelper;

public class FacebookApiImpl extends AbstractApi implements FacebookApi {

	@Autowired
	public PreferencesApi preferencesApi;

	public PreferencesApi.Entry<String> access_token;
	public PreferencesApi.Entry<Long> access_expires;
	public String app_id;
	public String app_url;

	private static final String APP_ID = "facebookAppId";
	
	public static final String APP_URL = "facebookAppUrl";

	@Override
	public void init() {
		super.init();

		// If the value derived from the property is null, init fails at once.
		app_id = LangHelper.nvl(System.getProperty(APP_ID));
		if (app_id == null) {
			failWithMessage("Facebook app id must be set!");
		}


		// A token read before one is saved comes back null, and the expiry defaults to 0.
		access_token = preferencesApi.getEntry(PreferencesApi.Entry.Type.STRING, "access_token", null);
		access_expires = preferencesApi.getEntry(PreferencesApi.Entry.Type.LONG, "access_expires", 0l);

	}

	protected void saveAccessToken(String accessToken, long accessExpires) {
		// A null token is stored as an empty string, so after logout getAccessToken returns ""
		// rather than null.
		this.access_token.setValue(accessToken == null ? "" : accessToken);
		this.access_expires.setValue(accessExpires);
	}

	/*
	 * Without a platform Facebook the user is never signed in: sign-in, requests and dialogs fail,
	 * and the token is only stored.
	 */

	private static void fail(FacebookListener listener, ErrorMessage error) {
		// A null listener makes every failure silent.
		if (listener != null) {
			listener.onFail(error);
		}
	}

	@Override
	public void authorize(String[] permissions, FacebookListener listener) {
		fail(listener, ErrorMessage.CONNECTION_ERROR);
	}

	@Override
	public void extendAccessToken(FacebookListener listener) {
		fail(listener, ErrorMessage.CONNECTION_ERROR);
	}

	@Override
	public void dialog(String action, FacebookListener listener, Parameters... parameters) {
		fail(listener, ErrorMessage.DIALOG_ERROR);
	}

	@Override
	public String request(String graphPath, FacebookListener listener, String httpMethod, Parameters... parameters) {
		fail(listener, ErrorMessage.CONNECTION_ERROR);
		return null;
	}

	@Override
	public String request(String graphPath, FacebookListener listener, Parameters... parameters) {
		// Defaults the method to GET and so fails the same way.
		return request(graphPath, listener, "GET", parameters);
	}

	@Override
	public void logout(FacebookListener listener) {
		// Clears the token and sets the expiry to 0, then reports completion with a null result.
		saveAccessToken(null, 0);
		if (listener != null) {
			listener.onComplete(null);
		}
	}

	@Override
	public boolean isSessionValid() {
		return false;
	}

	@Override
	public String getAccessToken() {
		return access_token.getValue();
	}

	@Override
	public void setAccessToken(String accessToken) {
		// Stores the value as given, including null, unlike saveAccessToken.
		access_token.setValue(accessToken);
	}

	@Override
	public long getAccessExpires() {
		return access_expires.getValue();
	}

	@Override
	public void setAccessExpires(long accessExpires) {
		access_expires.setValue(accessExpires);
	}

}
