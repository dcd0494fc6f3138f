/*
 * Talks to an offers HTTP service for user registration and sponsor accruals. makeOffersRequest
 * posts raw bytes to a task-specific URL and returns the response body, or an empty array on any
 * failure. The user id is kept in the "uid" preferences entry; register fills it when it is empty.
 * tryToGetAccruals runs the request on the context's ScheduledExecutorService, and the resulting
 * event comes back to consumeEvent, which schedules retries. init must run first, because it binds
 * userId and subscribes the instance to its own events.
 */
package lorvario.common.gdx.api.impl;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import lorvario.common.gdx.api.OfferRequestApi;
import lorvario.common.gdx.api.PreferencesApi;
import lorvario.context.impl.annotations.Autowired;
import lorvario.util.io.IOHelper;
import lorvario.util.lang.StringHelper;
import lorvario.util.lang.event.IEvent;
import lorvario.util.log.Log;
import lorvario.util.log.LogFactory;

public class OfferRequestApiImpl extends AbstractApi implements OfferRequestApi {
	
	protected static final Log LOG = LogFactory.getLog(OfferRequestApiImpl.class);
	
	/**
	 * Shared empty array used as the body when data is null and as the result on failure, so
	 * makeOffersRequest never returns null.
	 */
	private static final byte[] emptyData = new byte[0];
	
	@Autowired
	public PreferencesApi preferenceApi;
	
	@Override
	public void init() {
		super.init();
		userId = preferenceApi.getEntry(PreferencesApi.Entry.Type.STRING, "uid");
		// Subscribing to itself lets consumeEvent see the accrual events this class fires and
		// drive the retries.
		addEventConsumer(this);
	}

	private PreferencesApi.Entry<String> userId;
	
	@Override
	public String getUserId() {
		return userId.getValue();
	}

	@Override
	public byte[] makeOffersRequest(byte[] data, String task, String... values) {

		if (data == null) {
			data = emptyData;
		}
		byte[] result = emptyData;
		HttpURLConnection connection = null;
		try {
			StringBuilder builder = new StringBuilder();
			builder.append("http://offers.example/?task=").append(task);
			// Values are preformatted name=value pairs appended without encoding, and empty
			// strings are skipped; e.g. task "getAccruals" with "uid=42" gives a query of
			// task=getAccruals&uid=42.
			for (String s : values) {
				if (s.length() > 0) {
					builder.append('&').append(s);
				}
			}
			if (LOG.isDebugEnabled()) {
				LOG.debug("makeOffersRequest url: %s", builder.toString());
			}

			connection = (HttpURLConnection) new URL(builder.toString()).openConnection();
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/octet-stream");
			connection.setRequestProperty("Content-Length", String.valueOf(data.length));
			connection.setRequestMethod("POST");

			connection.connect();

			OutputStream os = connection.getOutputStream();
			os.write(data);
			// The response code is read only after the whole body has been written.
			int response = connection.getResponseCode();
			IOHelper.safeClose(os);

			if (response == HttpURLConnection.HTTP_OK) {
				InputStream stream = connection.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int read;
				// Copies the response in 4096-byte chunks until end of stream.
				while ((read = stream.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
				result = out.toByteArray();
				IOHelper.safeClose(stream);
			} else {
				LOG.error("makeOffersRequest failed with code:" + response);
			}
		} catch (Exception e) {
			// Any exception is only logged, and the empty result is returned; disconnect errors in
			// finally are ignored.
			LOG.error(e.toString());
		} finally {
			if (connection != null) {
				try {
					connection.disconnect();
				} catch (Exception e) {
				}
			}
		}
		return result;
	}

	private Runnable sponsorAccrualsRequestRunnable = new Runnable() {

		@Override
		public void run() {
			byte[] accruals = makeOffersRequest(null, "getAccruals", "uid=" + userId.getValue());
			if (accruals != null) {
				// Decoded with the platform default charset.
				String stringAccruals = new String(accruals);

				if(LOG.isDebugEnabled()) {
					LOG.debug("sponsor accruals received: %s", stringAccruals);
				}
				
				// An empty body, which is also what a failed request returns, or "0" counts as not
				// received and triggers a retry through consumeEvent; anything else is sent on as
				// the accrual string.
				fireEvent(
						StringHelper.isEmpty(stringAccruals) || stringAccruals.equals("0") ? EVENT_ACCRUALS_NOT_RECEIVED
								: EVENT_ACCRUALS_RECEIVED, stringAccruals);
			} else {
				fireEvent(EVENT_ACCRUALS_NOT_RECEIVED);
			}
		}
	};

	@Override
	public void tryToGetAccruals() {
		if (!StringHelper.isEmpty(getUserId())) {
			// Resetting attempt gives each call its full retry budget; nothing is sent while no
			// user id is stored.
			attempt = 0;
			context.getBean(ScheduledExecutorService.class).execute(sponsorAccrualsRequestRunnable);
		}
	}
	

	private int attempt;

	@Override
	public void consumeEvent(IEvent event) {
		super.consumeEvent(event);
		// The first not-received event makes attempt 1 and schedules a retry after 10000 ms, the
		// second makes it 2 and waits 20000 ms, and the third makes it 3 and stops, so there are
		// at most two retries.
		if (event.is(EVENT_ACCRUALS_NOT_RECEIVED) && (++attempt < 3)) {
			ScheduledExecutorService executorService = context.getBean(ScheduledExecutorService.class);
			int txBeforeDefer = attempt * 10 * 1000;
			executorService.schedule(sponsorAccrualsRequestRunnable, txBeforeDefer,
					TimeUnit.MILLISECONDS);
		}
	}

	@Override
	public String register() {
		if (StringHelper.isEmpty(userId.getValue())) {
			// Registers only when no id is stored; an empty response leaves the stored value
			// unchanged, and that value is returned.
			byte[] bytes = makeOffersRequest(null, "register");
			if (bytes.length > 0) {
				String stringValue = new String(bytes);
				userId.setValue(stringValue);
			}
		}		
		return userId.getValue();
	}
}
