package lorvario.common.gdx.api.impl;

import lorvario.common.gdx.api.FacebookApi;
import lorvario.common.gdx.api.PreferencesApi;
import lorvario.context.impl.annotations.Autowired;
import lorvario.util.lang.LangHelper;

public abstract class FacebookApiImpl extends AbstractApi implements FacebookApi {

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

		app_id = LangHelper.nvl(System.getProperty(APP_ID));
		// Init stops here if the app id system property is absent.
		if (app_id == null) {
			failWithMessage("Facebook app id must be set!");
		}


		access_token = preferencesApi.getEntry(PreferencesApi.Entry.Type.STRING, "access_token", null);
		// Defaults are a null token and an expiry of 0.
		access_expires = preferencesApi.getEntry(PreferencesApi.Entry.Type.LONG, "access_expires", 0l);

	}

	protected void saveAccessToken(String accessToken, long accessExpires) {
		// A null token is stored as "", so the saved value is never null after this call.
		this.access_token.setValue(accessToken == null ? "" : accessToken);
		this.access_expires.setValue(accessExpires);
	}

}
