/*
 * Forwards analytics calls to the Flurry SDK after letting the base class handle each one. init
 * opens a session with the key from the FLURRY_KEY system property. It then registers an activity
 * listener that opens the session again on each start and ends it on each stop. Errors are sent as
 * an "error" event whose message is split into numbered parameters. App Circle offers are copied
 * into FlurryOffer objects, or accepted after reward and user cookies are set.
 */
package lorvario.common.gdx.api.impl;

import com.flurry.android.AppCircle;
import com.flurry.android.FlurryAgent;
import com.flurry.android.Offer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lorvario.common.gdx.android.util.GdxContextGameActivity;
import lorvario.context.impl.annotations.Autowired;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.StringHelper;

public class AndroidFlurryApiImpl extends FlurryApiImpl {

	/**
	 * Length of each message piece; with PARAM_MAX_COUNT at 10, at most 2550 characters of an
	 * error message are sent.
	 */
	public static final int PARAM_MAX_LENGTH = 255;

	public static final String ERROR_PARAM_PREFIX = "p";

	public static final int PARAM_MAX_COUNT = 10;

	public static final String ERROR_EVENT_ID = "error";

	@Autowired
	public GdxContextGameActivity activity;

	@Override
	public void init() {
		super.init();
		FlurryAgent.onStartSession(activity, System.getProperty("FLURRY_KEY"));
		activity.listeners().add(new GdxContextGameActivity.Listener.Adapter() {
			@Override
			public void onStart() {
				super.onStart();
				FlurryAgent.onStartSession(activity, System.getProperty("FLURRY_KEY"));
			}

			@Override
			public void onStop() {
				super.onStop();
				FlurryAgent.onEndSession(activity);
			}
		});
	}

	@Override
	public void logEvent(String eventId) {
		super.logEvent(eventId);
		FlurryAgent.logEvent(eventId);
	}

	@Override
	public void logEvent(String eventId, Map<String, String> params) {
		super.logEvent(eventId, params);
		FlurryAgent.logEvent(eventId, params);
	}

	@Override
	public void logEvent(String eventId, boolean timed) {
		super.logEvent(eventId, timed);
		FlurryAgent.logEvent(eventId, timed);
	}

	@Override
	public void logEvent(String eventId, Map<String, String> parameters, boolean timed) {
		super.logEvent(eventId, parameters, timed);
		FlurryAgent.logEvent(eventId, parameters, timed);
	}

	@Override
	public void endTimedEvent(String eventId) {
		super.endTimedEvent(eventId);
		FlurryAgent.endTimedEvent(eventId);
	}

	@Override
	public void onError(String errorId, String message, String errorClass) {
		super.onError(errorId, message, errorClass);
		FlurryAgent.onError(errorId, message, errorClass);
	}

	@Override
	public void logError(Throwable t) {
		// Reports the stack trace of the innermost cause rather than that of the wrapping
		// throwable.
		String rootCause = StringHelper.getStackTrace(LangHelper.getRootCause(t));
		logError(rootCause);
	}

	@Override
	public void logError(String message) {
		super.logError(message);
		// cut to pieces with maximum valid parameter length and send to flurry
		Map<String, String> eventParameters = new HashMap<>(16);
		// Pieces are named p0, p1 and so on. A 600-character message gives p0 = chars 0–254, p1 =
		// 255–509 and p2 = 510–599, and the loop stops once end reaches the length. An empty
		// message yields a single empty p0.
		for (int i = 0; i < PARAM_MAX_COUNT; i++) {
			int start = i * PARAM_MAX_LENGTH;
			int end = (i + 1) * PARAM_MAX_LENGTH;
			if (end > message.length()) {
				end = message.length();
			}
			eventParameters.put(ERROR_PARAM_PREFIX + i, message.substring(start, end));
			if (end == message.length()) {
				break;
			}
		}
		FlurryAgent.logEvent(ERROR_EVENT_ID, eventParameters);
	}

	@Override
	public List<FlurryOffer> getOffers(String hookName) {
		List allOffers = FlurryAgent.getAppCircle().getAllOffers(hookName);
		List<FlurryOffer> offerList = null;
		// With no offers the method returns null, not an empty list.
		if (!allOffers.isEmpty()) {
			offerList = new ArrayList<>();
			for (int i = 0, n = allOffers.size(); i < n; i++) {
				FlurryOffer offer = new FlurryOffer();
				Offer o = (Offer) allOffers.get(i);
				offer.id = o.getId();
				offer.description = o.getDescription();
				offer.name = o.getName();
				offer.price = o.getPrice();
				offer.imageData = o.getImage().getImageData();
				offerList.add(offer);
			}
		}
		return offerList;
	}

	@Override
	public void acceptOffer(FlurryOffer offer, String userId, int reward) {
		AppCircle app = FlurryAgent.getAppCircle();
		// Sets the reward and user id as user cookies on the App Circle object before accepting
		// the offer by its id.
		app.addUserCookie("reward", String.valueOf(reward));
		app.addUserCookie("uid", userId);
		app.acceptOffer(activity, offer.id);
	}
}
