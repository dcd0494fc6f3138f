/*
 * Runs the Android side of the SponsorPay integration. It fetches a signed offer feed over HTTPS
 * and parses it into cached SponsorPayOffer objects. It reports the app install, starts the SDK
 * and opens offer walls and store links. Opening a store link sets a flag that the activity resume
 * listener registered in init clears, firing one offer-refresh event when the user returns. The
 * activity must be set, either injected or passed to the constructor, before init or any method
 * runs.
 */
package lorvario.common.gdx.api.impl;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;

import com.sponsorpay.sdk.android.SponsorPay;
import com.sponsorpay.sdk.android.publisher.SponsorPayPublisher;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import lorvario.common.android.AndroidHelper;
import lorvario.common.gdx.android.util.GdxContextGameActivity;
import lorvario.context.impl.annotations.Autowired;
import lorvario.util.lang.StringHelper;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class AndroidSponsorPayApiImpl extends SponsorPayApiImpl {

	/**
	 * Gives access to the application context, the resume listeners and activity launching.
	 */
	@Autowired
	public GdxContextGameActivity activity;

	public AndroidSponsorPayApiImpl() {
	}

	public AndroidSponsorPayApiImpl(GdxContextGameActivity activity) {
		super();
		this.activity = activity;
	}

	/**
	 * Set by openStore and cleared on the next resume, so each store visit causes at most one
	 * refresh event.
	 */
	private boolean	refreshOffers;
	
	@Override
	public void init() {
		System.out.println("AndroidSponsorPayApiImpl INIT");
		super.init();
		
		// refresh offers on resume after the store was opened
		activity.listeners().add(new GdxContextGameActivity.Listener.Adapter() {
			@Override
			public void onResume() {
				super.onResume();
				if (refreshOffers) {
					fireEvent(EVENT_REFRESH_SP_OFFERS);
					refreshOffers = false;
				}
			}
						
		});
		
	}

	@Override
	public List<SponsorPayOffer> getSponsorPayOffers() {
		return spOffers;
	}

	@Override
	public List<SponsorPayOffer> loadSponsorOffers(String userId) {

		// Credentials come from system properties, and any that are unset are appended as the text
		// "null".
		String appId = System.getProperty("SPONSORPAY_APP_ID");
		String secretKey = System.getProperty("SPONSORPAY_API_KEY");

		String deviceId = AndroidHelper.getAndroidDeviceId(activity.getApplicationContext());
		// Seconds since device boot, next to the Unix time in seconds on the following line.
		String pstime = String.valueOf(SystemClock.elapsedRealtime() / 1000);
		String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		String androidId = AndroidHelper.getSecureAndroidId(activity.getApplicationContext());

		// sorted as key names!
		StringBuilder stringBuilder = new StringBuilder();
		// Values are appended unencoded, and the hash below covers exactly this string, so the URL
		// must carry it unchanged.
		stringBuilder.append("android_id=").append(androidId);
		stringBuilder.append('&').append("appid=").append(appId);
		stringBuilder.append('&').append("device_id=").append(deviceId);
		stringBuilder.append('&').append("format=").append("json");
		stringBuilder.append('&').append("locale=").append("EN");
		stringBuilder.append('&').append("ps_time=").append(pstime);
		stringBuilder.append('&').append("timestamp=").append(timeStamp);
		stringBuilder.append('&').append("uid=").append(userId);
		
		if (LOG.isDebugEnabled()) {
			LOG.debug("sponsor pay params: %s", stringBuilder.toString());
		}

		String hashKey = null;

		try {
			// Signs "params&secret" with SHA-1, and any failure here returns null before any
			// request is made.
			hashKey = sha1(stringBuilder.toString() + '&' + secretKey);
		} catch (Exception e1) {
			LOG.error(e1.getMessage());
			// The cached spOffers list is left untouched on this path.
			return null;
		}

		StringBuilder urlBuilder = new StringBuilder();

		urlBuilder.append("https://api.sponsorpay.com/feed/v1/offers.json?").append(stringBuilder.toString());
		urlBuilder.append('&').append("hashkey=").append(hashKey);

		String fullUrl = urlBuilder.toString();

		if (LOG.isDebugEnabled()) {
			LOG.debug("sponsor pay fullUrl: %s", fullUrl);
		}

		HttpURLConnection connection = null;
		try {
			URL url = new URL(fullUrl);
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			connection.setRequestProperty("Accept", "application/xml");

			connection.connect();

			int code = connection.getResponseCode();
			if (code == 200) {
				InputStream input = connection.getInputStream();
				List<byte[]> chunks = new ArrayList<byte[]>();
				int length = 0;
				// Reads the body into 1024-byte buffers and keeps one only when it holds data; a
				// short buffer means the stream ended. A 2500-byte body gives 1024, 1024 and 452
				// bytes. A body of exactly 2048 bytes ends on a third, empty buffer that is
				// dropped.
				while (true) {
					byte[] bytes = new byte[1024];
					int p = 0;
					// A short read does not end the buffer; reading continues until the buffer is
					// full or read returns zero or less.
					while (true) {
						// read at offset p to avoid overwriting bytes already read
						int r = input.read(bytes, p, bytes.length - p);
						if (r > 0)
							p += r;
						if (p == bytes.length || r <= 0)
							break;
					}
					length += p;
					if (p > 0)
						chunks.add(bytes);
					if (p < bytes.length)
						break;
				}

				byte[] all = new byte[length];
				for (int i = 0; i < chunks.size(); i++) {
					// Chunk i goes to offset i*1024 with length min(1024, length - i*1024), so for
					// 2500 bytes the last chunk copies 452 bytes.
					System.arraycopy(chunks.get(i), 0, all, i * 1024, 1024 > length - i * 1024 ? length - i * 1024 : 1024);
				}

				// Decodes with the platform default charset.
				String json = new String(all, 0, length);
				// A parse failure returns null and also clears the cached list.
				return spOffers = parseOffers(json);
			} else {
				// A non-200 response returns null but keeps the previously cached offers.
				LOG.error("Sponsor pay request failed with code %d", code);
			}
		} catch (MalformedURLException e) {
			LOG.error(e);
		} catch (IOException e) {
			LOG.error(e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}

		return null;
	}

	/**
	 * Builds one offer per array element. Missing title, link, teaser, thumbnail.lowres, payout or
	 * time_to_payout fields throw, and the whole list then comes back as null. An empty offers
	 * array also yields null rather than an empty list.
	 */
	private List<SponsorPayOffer> parseOffers(String content) {
		try {
			JSONObject json = new JSONObject(content);

			JSONArray offers = json.getJSONArray("offers");
			if (offers != null) {
				if (offers.length() > 0) {

					List<SponsorPayOffer> offerList = new ArrayList<SponsorPayOffer>();

					for (int i = 0; i < offers.length(); i++) {
						SponsorPayOffer offer = new SponsorPayOffer();
						offer.title = offers.getJSONObject(i).getString("title");
						offer.link = offers.getJSONObject(i).getString("link");
						offer.teaser = offers.getJSONObject(i).getString("teaser");
						offer.thumbnailUrlLow = offers.getJSONObject(i).getJSONObject("thumbnail").getString("lowres");
						// The required action is optional, and a missing or JSON-null value leaves
						// offer.action unset.
						if(!offers.getJSONObject(i).isNull("required_action")) {
							offer.action = offers.getJSONObject(i).getString("required_action");
						}
						offer.payout = offers.getJSONObject(i).getDouble("payout");
						offer.payoutDelay = offers.getJSONObject(i).getJSONObject("time_to_payout").getLong("amount");
						offer.payoutDelayReadable = offers.getJSONObject(i).getJSONObject("time_to_payout").getString("readable");

						offerList.add(offer);
					}

					if (LOG.isDebugEnabled()) {
						LOG.debug("Sponsor pay parsing done");
					}

					return offerList;
				}
			}
		} catch (Exception e) {
			LOG.error(e.toString());
		}

		return null;
	}

	@Override
	public void openStore(String url) {
		super.openStore(url);
		// Arms the refresh so the resume listener fires it once the user comes back from the
		// store.
		refreshOffers = true;
		if (LOG.isDebugEnabled()) {
			LOG.debug("Open stor url : %s", url);
		}
		AndroidHelper.openFile(activity, url);
	}

	private static String sha1(String s) throws NoSuchAlgorithmException, UnsupportedEncodingException  {
		MessageDigest digest = MessageDigest.getInstance("SHA-1");
		// ISO-8859-1 encodes one byte per character, so s.length() covers the whole byte array;
		// characters outside Latin-1 are hashed as replacement bytes.
		digest.update(s.getBytes("iso-8859-1"), 0, s.length());
		byte[] sha1hash = digest.digest();
		// SHA-1 yields 20 bytes, which become 40 hex characters.
		return toHex(sha1hash);
	}

	/*
     * Converts bytes to hexadecimal notation
     *
     * @param md5
     *            the bytes to convert
     * @return the string in hexadecimal characters
     */
    private static String toHex(byte[] md5) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < md5.length; i++) {
            // The mask drops the sign bits that come from widening the byte. For 0xA3 (-93) the
            // high nibble is 10, giving 'a', and the second pass takes 3, giving '3'.
            int value = (md5[i] >>> 4) & 0x0F;
            for (int j = 0; j < 2; j++) {

                if (value >= 0 && value <= 9)
                    builder.append((char) ('0' + value));
                else
                    builder.append((char) ('a' + value - 10));

                value = md5[i] & 0x0F;
            }
        }
        return builder.toString();
    }

	@Override
	public void onSposorPayLaunched() {
		// Reports the install only when at least one device id is present, since buildInstallUrl
		// returns null otherwise.
		String url = buildInstallUrl("https://service.sponsorpay.com/installs?", System.getProperty("SPONSORPAY_TRAFFIC_ID"),
				AndroidHelper.getAndroidDeviceId(activity.getApplicationContext()), AndroidHelper.getSecureAndroidId(activity.getApplicationContext()));
		if (url != null) {
			// The request runs on the calling thread and its response is ignored.
			HttpClient client = new DefaultHttpClient();
			try {
				HttpGet httpget = new HttpGet(url);
				client.execute(httpget);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs even when execute throws, so the client's connections are always released.
				client.getConnectionManager().shutdown();

			}
		}
	}

	private String buildInstallUrl(String url, String trafficId, String deviceId, String androidId) {
		String result = null;
		if (!StringHelper.isEmpty(deviceId) || !StringHelper.isEmpty(androidId)) {
			List<NameValuePair> params = new LinkedList<NameValuePair>();

			params.add(new BasicNameValuePair("appid", trafficId));
			if (!StringHelper.isEmpty(deviceId)) {
				params.add(new BasicNameValuePair("device_id", deviceId));
			}
			if (!StringHelper.isEmpty(androidId)) {
				params.add(new BasicNameValuePair("android_id", androidId));
			}

			result = (url.endsWith("?") ? url : url + "?") + URLEncodedUtils.format(params, "utf-8");
		}
		return result;
	}

	@Override
	public String start(String userId) {
		if (LOG.isDebugEnabled()) {
			LOG.debug("SponsorPay started: SPONSORPAY_APP_ID: " + System.getProperty("SPONSORPAY_APP_ID") + " UserID: " + userId);
		}
		// The SDK returns the authentication token, which is handed back to the caller unchanged.
		String authenticationToken = SponsorPay.start(System.getProperty("SPONSORPAY_APP_ID"), userId, System.getProperty("SPONSORPAY_SECURITY_TOKEN"), activity.getApplicationContext());
		return authenticationToken;
	}
	
	

	@Override
	public void openOfferWall(boolean shouldStayOpen, String currencyName) {
		Intent i = SponsorPayPublisher.getIntentForOfferWallActivity(activity.getApplicationContext(), shouldStayOpen, currencyName, null);
		// Request code 0xff (255) identifies the offer wall result in the activity's
		// onActivityResult.
		activity.startActivityForResult(i, 0xff);
	}

	@Override
	public void openSupersonicOfferWall(String url) {

		String deviceId = AndroidHelper.getSecureAndroidId(activity.getApplicationContext());
		if (!StringHelper.isEmpty(deviceId)) {
			// Appended with '&', so the incoming url must already contain a query string, and the
			// ids are not URL-encoded.
			url += "&deviceIds[AndroidId]=" + deviceId;
		}

		String androidIMEI = AndroidHelper.getAndroidIdAsIMEI(activity.getApplicationContext());
		if (!StringHelper.isEmpty(androidIMEI)) {
			url += "&deviceIds[IMEI]=" + androidIMEI;
		}

		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// Needed because the activity is started from the application context rather than from an
		// Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.getApplicationContext().startActivity(intent);
	}
}
