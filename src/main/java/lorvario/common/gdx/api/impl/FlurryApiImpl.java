/*
 * Stands in for the Flurry analytics API and only writes log lines. init registers a game listener
 * so game init and render failures reach logError, and destroy removes it. Event calls log only
 * when debug logging is on. Error calls log without that check. No offers are ever returned.
 */
package lorvario.common.gdx.api.impl;

import java.util.List;
import java.util.Map;

import lorvario.common.gdx.GdxContextGame;
import lorvario.common.gdx.GdxContextGameListener;
import lorvario.common.gdx.api.FlurryApi;
import lorvario.util.log.Log;
import lorvario.util.log.LogFactory;

public class FlurryApiImpl extends AbstractApi implements FlurryApi {
	private static final Log LOG = LogFactory.getLog(FlurryApiImpl.class);

	/**
	 * Held in a field so destroy can remove the same instance that init added.
	 */
	private GdxContextGameListener gameListener = new GdxContextGameListener.Adapter() {

		@Override
		public void gdxGameInitFailed(GdxContextGame game, Throwable t) {
			logError(t);
		}

		@Override
		public void gdxGameRenderFailed(GdxContextGame game, Throwable t) {
			logError(t);
		}

	};

	@Override
	public void init() {
		super.init();
		game.addListener(gameListener);
	}

	@Override
	public void destroy() {
		game.removeListener(gameListener);
		super.destroy();
	}

	@Override
	public void logEvent(String eventId) {
		if (LOG.isDebugEnabled()) {
			LOG.debug("Log event: %s", eventId);
		}
	}

	@Override
	public void logEvent(String eventId, Map<String, String> params) {
		if (LOG.isDebugEnabled()) {
			LOG.debug(eventId);
			// params is read only when debug logging is on, and a null map would then throw.
			for (Map.Entry<String, String> entry : params.entrySet()) {
				LOG.debug(String.format("\tparams: %s-%s", entry.getKey(), entry.getValue()));
			}
		}
	}

	@Override
	public void endTimedEvent(String eventId) {
		if (LOG.isDebugEnabled()) {
			LOG.debug(String.format("End Timed Event: %s", eventId));
		}
	}

	@Override
	public void logEvent(String eventId, Map<String, String> parameters, boolean timed) {
		if (LOG.isDebugEnabled()) {
			LOG.debug(String.format("Log timed event: %s", eventId));
		}
	}

	@Override
	public void logEvent(String eventId, boolean timed) {
		if (LOG.isDebugEnabled()) {
			LOG.debug(String.format("End timed event: %s", eventId));
		}
	}

	@Override
	public void onError(String errorId, String message, String errorClass) {
		// The error id is passed as the message, with the other two values as arguments.
		LOG.error(errorId, message, errorClass);
	}

	@Override
	public List<FlurryOffer> getOffers(String hookName) {
		if (LOG.isDebugEnabled()) {
			LOG.debug("Get offers with hookName: %s", hookName);
		}
		// Returns null rather than an empty list, so callers must check for it.
		return null;
	}

	@Override
	public void acceptOffer(FlurryOffer offer, String userId, int reward) {
		if (LOG.isDebugEnabled()) {
			// offer is dereferenced only when debug logging is on.
			LOG.debug("Accept offer: %s", offer.name);
		}
	}

	@Override
	public void logError(Throwable t) {
		LOG.error(t.getMessage(), t);
	}
	
	@Override
	public void logError(String message) {
		LOG.error(message);
	}

}
