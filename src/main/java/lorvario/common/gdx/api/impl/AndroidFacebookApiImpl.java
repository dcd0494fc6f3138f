/*
 * Bridges the shared Facebook API layer to the Android Facebook SDK through one session object
 * that init creates from the stored token and expiry. The injected activity supplies the UI thread
 * for login, token refresh and dialogs. Its listener also forwards activity results back to the
 * SDK so that a login started by authorize can finish. Each successful login, logout or refresh
 * writes the session's token and expiry back through saveAccessToken, so the stored values follow
 * the SDK's. Results reach callers through FacebookListener as query strings built from SDK
 * bundles, while graph requests run on the caller's thread and also return the response.
 */
package lorvario.common.gdx.api.impl;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Set;

import lorvario.common.gdx.android.util.GdxContextGameActivity;
import lorvario.context.impl.annotations.Autowired;
import lorvario.util.lang.StringHelper;
import lorvario.util.log.Log;
import lorvario.util.log.LogFactory;

public class AndroidFacebookApiImpl extends FacebookApiImpl {

	protected static final Log LOG = LogFactory.getLog(AndroidFacebookApiImpl.class);

	@Autowired
	public GdxContextGameActivity activity;

	/**
	 * Created in init; every other method dereferences it, so init must run first.
	 */
	private Facebook facebook;

	@Override
	public void init() {
		super.init();
		this.facebook = new Facebook(app_id);

		// A stored empty token is passed as null so the SDK sees no session rather than an empty
		// token.
		String tmp = access_token.getValue();
		this.facebook.setAccessToken(StringHelper.isEmpty(tmp) ? null : tmp);
		this.facebook.setAccessExpires(access_expires.getValue());

		// Refreshes the token once at startup; with a null listener the outcome is only saved, not
		// reported.
		extendAccessToken(null);

		activity.listeners().add(new GdxContextGameActivity.Listener.Adapter() {
			@Override
			public void onResume() {
				super.onResume();
				extendAccessToken(null);
			}

			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
				super.onActivityResult(requestCode, resultCode, data);
				// Without this forwarding, the login started by authorize never reaches its
				// DialogListener.
				facebook.authorizeCallback(requestCode, resultCode, data);
			}
		});
	}

	@Override
	public void authorize(final String[] permissions, final FacebookListener listener) {
		// The SDK login opens UI, so it is posted to the activity's UI thread; callers get the
		// outcome only through the listener.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				facebook.authorize(activity, permissions, new Facebook.DialogListener() {
					@Override
					public void onComplete(Bundle values) {
						LOG.info("Facebook authorize. onComplete", values);
						// Persists the new session so the next init can restore it.
						saveAccessToken(facebook.getAccessToken(), facebook.getAccessExpires());
						if (listener != null) {
							listener.onComplete(bundleToQueryString(values));
						}
					}

					@Override
					public void onFacebookError(FacebookError e) {
						LOG.error(e);
						if (listener != null) {
							listener.onFail(ErrorMessage.FACEBOOK_ERROR);
						}
					}

					@Override
					public void onError(DialogError e) {
						LOG.error(e);
						if (listener != null) {
							listener.onFail(ErrorMessage.CONNECTION_ERROR);
						}
					}

					@Override
					public void onCancel() {
						LOG.info("Facebook authorize. onCancel");
						if (listener != null) {
							listener.onCancel();
						}
					}
				});
			}
		});
	}

	@Override
	public void logout(FacebookListener listener) {
		try {
			facebook.logout(activity.getApplicationContext());
			// The session's values after logout replace the stored token and expiry.
			saveAccessToken(facebook.getAccessToken(), facebook.getAccessExpires());
			if (listener != null) {
				listener.onComplete(null);
			}
		} catch (IOException e) {
			if (listener != null) {
				listener.onFail(ErrorMessage.CONNECTION_ERROR);
			}
		}
	}

	@Override
	public void extendAccessToken(final FacebookListener listener) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				facebook.extendAccessToken(activity, new Facebook.ServiceListener() {
					@Override
					public void onFacebookError(FacebookError e) {
						if (listener != null) {
							listener.onFail(ErrorMessage.FACEBOOK_ERROR);
						}
					}

					@Override
					public void onError(Error e) {
						if (listener != null) {
							listener.onFail(ErrorMessage.CONNECTION_ERROR);
						}
					}

					@Override
					public void onComplete(Bundle values) {
						// The expiry comes from getAccessExpires, which reads the same session
						// object.
						saveAccessToken(facebook.getAccessToken(), getAccessExpires());
						if (listener != null) {
							listener.onComplete(null);
						}
					}
				});
			}
		});
	}

	@Override
	public boolean isSessionValid() {
		return this.facebook.isSessionValid();
	}

	@Override
	public long getAccessExpires() {
		return this.facebook.getAccessExpires();
	}

	public Facebook getFacebook() {
		return facebook;
	}

	@Override
	public String getAccessToken() {
		return this.facebook.getAccessToken();
	}

	@Override
	public void dialog(final String action, final FacebookListener listener, final Parameters... params) {
		// Every callback below uses the listener without a null check.
		if (listener == null) {
			failWithMessage("Dialog listener can't be null");
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Facebook.DialogListener dialogListener = new Facebook.DialogListener() {
					@Override
					public void onComplete(Bundle values) {
						// A missing or empty result bundle is reported as a cancel, not as a
						// completion with an empty string.
						if (values == null || values.isEmpty()) {
							listener.onCancel();
							return;
						}
						listener.onComplete(bundleToQueryString(values));
					}

					@Override
					public void onFacebookError(FacebookError e) {
						listener.onFail(ErrorMessage.FACEBOOK_ERROR);
					}

					@Override
					public void onError(DialogError e) {
						listener.onFail(ErrorMessage.CONNECTION_ERROR);
					}

					@Override
					public void onCancel() {
						listener.onCancel();
					}
				};
				facebook.dialog(activity, action, toBundle(params), dialogListener);
			}
		});
	}

	@Override
	public String request(String graphPath, FacebookListener listener, String httpMethod, Parameters... params) {
		String response = null;
		try {
			// Runs on the calling thread; the raw response is unescaped before it is handed to the
			// listener and returned.
			response = StringHelper.unescape(facebook.request(graphPath, toBundle(params), httpMethod));
			if (listener != null) {
				listener.onComplete(response);
			}
		} catch (FileNotFoundException e) {
			if (listener != null) {
				listener.onFail(ErrorMessage.CONNECTION_ERROR);
			}
		} catch (MalformedURLException e) {
			if (listener != null) {
				listener.onFail(ErrorMessage.URL_ERROR);
			}
		} catch (IOException e) {
			if (listener != null) {
				listener.onFail(ErrorMessage.CONNECTION_ERROR);
			}
		}
		return response;
	}

	@Override
	public String request(String graphPath, FacebookListener listener, Parameters... params) {
		// Defaults the HTTP method to GET.
		return request(graphPath, listener, "GET", params);
	}

	@Override
	public void setAccessExpires(long time) {
		facebook.setAccessExpires(time);
	}

	@Override
	public void setAccessToken(String token) {
		facebook.setAccessToken(token);
	}

	private Bundle toBundle(Parameters... params) {
		final Bundle bundle;
		// With no parameters the shared empty Bundle is returned instead of allocating a new one.
		if (params == null || params.length == 0)
			bundle = Bundle.EMPTY;
		else {
			bundle = new Bundle(params.length);
			// Names become keys, so a repeated name keeps only its last value.
			for (Parameters param : params) {
				bundle.putString(param.name, param.value);
			}
		}
		return bundle;
	}

	/**
	 * Joins entries as key=value pairs separated by '&', in the bundle's key iteration order and
	 * without URL encoding; keys a=1 and b=2 can give "a=1&b=2". Null or empty input gives an
	 * empty string.
	 */
	private String bundleToQueryString(Bundle bundle) {
		final String result;
		if (bundle == null || bundle.isEmpty()) {
			result = "";
		} else {
			// Presizes the builder at 28 characters per entry.
			StringBuilder sb = new StringBuilder(bundle.size() * 28);
			Set<String> keys = bundle.keySet();
			final int count = keys.size();
			int index = 0;
			for (String key : keys) {
				sb.append(key).append('=').append(bundle.getString(key));
				index++;
				// The separator goes only between entries, so there is no trailing '&'.
				if (index < count) {
					sb.append("&");
				}
			}
			result = sb.toString();
		}
		return result;
	}
}
