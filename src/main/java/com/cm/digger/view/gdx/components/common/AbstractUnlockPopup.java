/*
 * Generic popup base that ties a model to a single unlock button. link stores the model, then
 * passes the button the subclass's cost for that model plus the current unlock callback. By
 * default that callback runs unlock on whatever getModel returns when it fires. setUnlockCallback
 * replaces it, but the button only receives the new callback on the next link call.
 */
package com.cm.digger.view.gdx.components.common;

import com.cm.digger.view.gdx.screens.AbstractScreen;

import lorvario.common.gdx.GdxFactory;
import lorvario.common.gdx.annotations.GdxButton;
import lorvario.common.gdx.scenes.scene2d.ui.components.FocusableControl;
import lorvario.common.gdx.scenes.scene2d.ui.components.ModelAwareComponent;
import lorvario.context.impl.annotations.Autowired;

public abstract class AbstractUnlockPopup <M> extends ModelAwareComponent<M> {
	@GdxButton(skin = "digger", style = "unlockPopup")
	public UnlockButton unlockButton;
	@Autowired public GdxFactory gdxFactory;

	/**
	 * Reads the model when the button fires, not when it is linked, so it always acts on the
	 * latest linked model.
	 */
	private Runnable unlockCallback = new Runnable() {
		@Override
		public void run() {
			unlock(getModel());
		}
	};

	public void setUnlockCallback(Runnable unlockCallback) {
		this.unlockCallback = unlockCallback;
	}

	protected abstract void unlock(M model);

	@Override
	public void link(M m) {
		super.link(m);
		// The callback field is read at this moment, so a callback set after link is not seen by
		// the button until link runs again.
		unlockButton.link(getUnlockCost(m), unlockCallback);
	}

	protected abstract int getUnlockCost(M m);

	@Override
	public void createFocusTransferSystem() {
		// The button takes this popup's outer neighbours directly and has no replacement control.
		unlockButton.initFocusDispatcher(
			AbstractScreen.ANGLE_TOP_RIGHT,
			this,
			focusDispatcher.getLeftControl(),
			focusDispatcher.getRightControl(),
			focusDispatcher.getUpControl(),
			focusDispatcher.getDownControl(),
			null
		);
	}

	@Override
	public FocusableControl getDefaultFocusableControl(boolean useDefaultIfFocusable) {
		return unlockButton;
	}
}
