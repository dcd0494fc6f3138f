/*
 * Wraps the platform Facebook service for the game: authorization asks for read and publish
 * permissions, then extends the access token and announces success by event, and each share posts
 * a feed entry built from the shared object. When no session is valid, a share first authorizes
 * and then queues the post on the shared ScheduledExecutorService with zero delay; otherwise it
 * posts on the caller's thread. Every post fires its share event before making the request.
 */
package com.cm.digger.api.facebook;

import com.cm.digger.model.awards.Award;
import com.cm.digger.model.collections.Collection;
import com.cm.digger.model.location.Location;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import lorvario.common.gdx.api.FacebookApi;
import lorvario.common.gdx.api.impl.AbstractApi;
import lorvario.util.lang.LangHelper;
import lorvario.util.log.Log;
import lorvario.util.log.LogFactory;

public class DiggerFacebookApiImpl extends AbstractApi implements DiggerFacebookApi {

	protected static final Log LOG = LogFactory.getLog(DiggerFacebookApiImpl.class);

	public FacebookApi facebookApi;

	public ScheduledExecutorService executor;

	@Override
	public void init() {
		super.init();
		facebookApi = context.getBean(FacebookApi.class);
		executor = context.getBean(ScheduledExecutorService.class);
	}

	@Override
	public void authorize(final FacebookApi.FacebookListener listener) {
		// Wraps the caller's listener so success also extends the access token and fires
		// EVENT_FACEBOOK_AUTHORIZED; a null listener is allowed.
		facebookApi.authorize(new String[] {"read_friendlists", "publish_stream"}, new FacebookApi.FacebookListener() {

			@Override
			public void onFail(FacebookApi.ErrorMessage errorMessage) {
				LOG.error(errorMessage);
				if (listener != null) {
					listener.onFail(errorMessage);
				}
			}

			@Override
			public void onComplete(String values) {
				try {
					facebookApi.extendAccessToken(null);
					fireEvent(EVENT_FACEBOOK_AUTHORIZED);
					if (listener != null) {
						listener.onComplete(values);
					}
				} catch (Exception e) {
					// A throw from token extension, the event or the caller's own onComplete is
					// reported to that same listener as CONNECTION_ERROR.
					e.printStackTrace();
					if (listener != null) {
						listener.onFail(FacebookApi.ErrorMessage.CONNECTION_ERROR);
					}
				}
			}

			@Override
			public void onCancel() {
				if (listener != null) {
					listener.onCancel();
				}
			}
		});


	}

	@Override
	public void logout() {
		// Only a completed logout fires EVENT_FACEBOOK_LOGGED_OUT; failure and cancel are ignored.
		facebookApi.logout(new FacebookApi.FacebookListener() {
			@Override
			public void onComplete(String response) {
				fireEvent(EVENT_FACEBOOK_LOGGED_OUT);
			}

			@Override
			public void onFail(FacebookApi.ErrorMessage errorMessage) {

			}

			@Override
			public void onCancel() {

			}
		});
	}


	@Override
	public boolean isAuthorized() {
		return facebookApi.isSessionValid();
	}

	@Override
	public void share(final Award awardToShare) {
		if (!isAuthorized()) {
			authorize(new FacebookApi.FacebookListener() {
				@Override
				public void onComplete(String values) {
					// Runs the post on the executor instead of inside the authorization callback;
					// exceptions there are only printed.
					executor.schedule(new Runnable() {
						@Override
						public void run() {
							try {
								postAward(awardToShare);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, 0, TimeUnit.MILLISECONDS);

				}

				// If authorization fails or is cancelled the share is dropped with no notice to
				// the caller.
				@Override
				public void onFail(FacebookApi.ErrorMessage errorMessage) {

				}

				@Override
				public void onCancel() {
				}
			});
		} else {
			// Already authorized: posts synchronously, so any exception reaches the caller.
			postAward(awardToShare);
		}
	}

	private void postAward(Award awardToShare) {
		fireEvent(EVENT_FACEBOOK_SHARE_AWARDS, awardToShare.awardInfo.type.toString());
		String victoryMessage = "I've received " + awardToShare.awardInfo.name + " award in Digger Mobile. Join the fun!";
		String dialogDescription = victoryMessage;

		String appPageUrl = LangHelper.nvl(System.getProperty("facebookAppPageUrl"));
		// The facebookFeedImageUrl property serves as a format pattern with one argument, here the
		// award type; the other posts pass the location name or the first item's id.
		String routeImageUrl = String.format(LangHelper.nvl(System.getProperty("facebookFeedImageUrl")), awardToShare.awardInfo.type);
		// Posts to the authorized user's feed through the "me/feed" Graph path with name, caption,
		// description, link and picture fields.
		facebookApi.request("me/feed", null, "POST",
				FacebookApi.Parameters.with("name", "New Award!"),
				FacebookApi.Parameters.with("caption", victoryMessage),
				FacebookApi.Parameters.with("description", dialogDescription),
				FacebookApi.Parameters.with("link", appPageUrl),
				FacebookApi.Parameters.with("picture", routeImageUrl));
	}

	@Override
	public void share(final Location location) {
		// Same authorize-then-queue flow as the award share.
		if (!isAuthorized()) {
			authorize(new FacebookApi.FacebookListener() {
				@Override
				public void onComplete(String values) {

					executor.schedule(new Runnable() {
						@Override
						public void run() {
							try {
								postLocation(location);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, 0, TimeUnit.MILLISECONDS);


				}

				@Override
				public void onFail(FacebookApi.ErrorMessage errorMessage) {

				}

				@Override
				public void onCancel() {

				}
			});
		} else {

			postLocation(location);
		}
	}

	private void postLocation(Location location) {
		// The location name is both the event payload and the image-URL argument.
		fireEvent(EVENT_FACEBOOK_SHARE_UNLOCK_LOCATION, location.locationInfo.name);
		String appPageUrl = LangHelper.nvl(System.getProperty("facebookAppPageUrl"));
		String routeImageUrl = String.format(LangHelper.nvl(System.getProperty("facebookFeedImageUrl")), location.locationInfo.name);
		String message = "I've unlocked a new chapter in Digger Mobile. Catch up with me!";

		facebookApi.request("me/feed", null, "POST",
				FacebookApi.Parameters.with("name", "New chapter unlocked!"),
				FacebookApi.Parameters.with("caption", message),
				FacebookApi.Parameters.with("description", message),
				FacebookApi.Parameters.with("link", appPageUrl),
				FacebookApi.Parameters.with("picture", routeImageUrl));
	}

	@Override
	public void share(final Collection collection) {
		if (!isAuthorized()) {
			authorize(new FacebookApi.FacebookListener() {
				@Override
				public void onComplete(String values) {

					executor.schedule(new Runnable() {
						@Override
						public void run() {
							try {
								postCollection(collection);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, 0, TimeUnit.MILLISECONDS);

				}

				@Override
				public void onFail(FacebookApi.ErrorMessage errorMessage) {

				}

				@Override
				public void onCancel() {

				}
			});
		} else {

			postCollection(collection);
		}
	}

	private void postCollection(Collection collection) {
		fireEvent(EVENT_FACEBOOK_SHARE_COLLECTION, collection.collectionInfo.index);

		String appPageUrl = LangHelper.nvl(System.getProperty("facebookAppPageUrl"));
		StringBuilder idSb = new StringBuilder();
		// Needs at least one item; the first item's id, written into idSb, selects the picture.
		collection.items[0].getId(idSb);

		String routeImageUrl = String.format(LangHelper.nvl(System.getProperty("facebookFeedImageUrl")), idSb.toString());
		String message = "I've found all the items for a complete archaeological collection in Digger Mobile. Dig more to find artifacts.";

		facebookApi.request("me/feed", null, "POST",
				FacebookApi.Parameters.with("name", "Collection Complete!"),
				FacebookApi.Parameters.with("caption", message),
				FacebookApi.Parameters.with("description", message),
				FacebookApi.Parameters.with("link", appPageUrl),
				FacebookApi.Parameters.with("picture", routeImageUrl));
	}
}
