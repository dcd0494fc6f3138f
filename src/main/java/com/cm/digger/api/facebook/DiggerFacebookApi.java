/*
 * Declares the game's social-sharing service: authorize, check the session, log out, and post an
 * award, unlocked location or completed collection to the feed, with event names built from this
 * interface's prefix.
 */
package com.cm.digger.api.facebook;

import com.cm.digger.model.awards.Award;
import com.cm.digger.model.collections.Collection;
import com.cm.digger.model.location.Location;

import lorvario.common.gdx.api.Api;
import lorvario.common.gdx.api.FacebookApi;
import lorvario.util.lang.event.EventHelper;

public interface DiggerFacebookApi extends Api {

	public static final String EVENT_PREFIX = EventHelper.getEventPrefix(DiggerFacebookApi.class);

	public static final String EVENT_FACEBOOK_AUTHORIZED = EVENT_PREFIX + "EVENT_FACEBOOK_AUTHORIZED";
	public static final String EVENT_FACEBOOK_LOGGED_OUT = EVENT_PREFIX + "EVENT_FACEBOOK_LOGGED_OUT";

	public static final String EVENT_FACEBOOK_SHARE_AWARDS = EVENT_PREFIX + "EVENT_FACEBOOK_SHARE_AWARDS";
	public static final String EVENT_FACEBOOK_SHARE_COLLECTION = EVENT_PREFIX + "EVENT_FACEBOOK_SHARE_COLLECTION";
	/**
	 * Its value ends in SHARE_LOCATION; compare against the constant rather than a spelled-out
	 * name.
	 */
	public static final String EVENT_FACEBOOK_SHARE_UNLOCK_LOCATION = EVENT_PREFIX + "EVENT_FACEBOOK_SHARE_LOCATION";

	/**
	 * The listener receives the outcome of the authorization attempt.
	 */
	void authorize(FacebookApi.FacebookListener listener);

	boolean isAuthorized();

	void logout();

	void share(Award awardToShare);

	void share(Location awardToShare);

	void share(Collection collectionToShare);
}
