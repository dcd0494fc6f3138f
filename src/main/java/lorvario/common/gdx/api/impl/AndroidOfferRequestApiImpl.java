/*
 * After the base init, registers an activity listener that calls the inherited tryToGetAccruals
 * each time the activity resumes.
 */
package lorvario.common.gdx.api.impl;

import lorvario.common.gdx.android.util.GdxContextGameActivity;
import lorvario.context.impl.annotations.Autowired;

public class AndroidOfferRequestApiImpl extends OfferRequestApiImpl {

	@Autowired
	public GdxContextGameActivity activity;

	@Override
	public void init() {
		super.init();
		activity.listeners().add(new GdxContextGameActivity.Listener.Adapter() {
			@Override
			public void onResume() {
				super.onResume();
				tryToGetAccruals();
			}
		});
	}

}
