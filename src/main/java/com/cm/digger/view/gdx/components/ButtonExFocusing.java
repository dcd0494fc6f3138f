/*
 * A text button that joins the keyboard focus system: it holds a lazily created FocusDispatcher
 * naming its neighbours in each direction, draws the focus cursor on itself while focused, and
 * routes key presses to the dispatcher first. Screens call initFocusDispatcher or
 * initFocusDispatcherWithListener once the neighbouring controls exist, then focus moves between
 * controls through transferFocusToMyself. As a leaf control it reports itself as both its last
 * focused and default control.
 */
package com.cm.digger.view.gdx.components;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonEx;
import com.cm.digger.view.gdx.screens.AbstractScreen;

import lorvario.common.gdx.ScreenStage;
import lorvario.common.gdx.scenes.scene2d.ui.components.FocusDispatcher;
import lorvario.common.gdx.scenes.scene2d.ui.components.FocusDispatcherListener;
import lorvario.common.gdx.scenes.scene2d.ui.components.FocusableControl;

public class ButtonExFocusing extends ButtonEx implements FocusableControl {

	private FocusDispatcher focusDispatcher;

	public ButtonExFocusing(String text, ButtonExStyle style, String name) {
		super(text, style, name);
	}

	@Override
	public void initFocusDispatcherWithListener(byte cursorDrawRule, FocusableControl parentControl,
			FocusableControl leftControl, FocusableControl rightControl, FocusableControl upControl,
			FocusableControl downControl, FocusableControl replacementControl,
			FocusDispatcherListener focusDispatcherListener) {
		// Created on first use so either init method can be called first; later calls reuse the
		// same dispatcher.
		if (focusDispatcher == null) {
			focusDispatcher = new FocusDispatcher(this);
		}
		// Set before delegating because initFocusDispatcher leaves the listener untouched, so a
		// listener survives later calls to the plain init.
		focusDispatcher.setFocusDispatcherListener(focusDispatcherListener);
		initFocusDispatcher(cursorDrawRule, parentControl, leftControl, rightControl, upControl, downControl,
				replacementControl);
	}

	@Override
	public void initFocusDispatcher(byte cursorDrawRule, FocusableControl parentControl, FocusableControl leftControl,
			FocusableControl rightControl, FocusableControl upControl, FocusableControl downControl,
			FocusableControl replacementControl) {
		if (focusDispatcher == null) {
			focusDispatcher = new FocusDispatcher(this);
		}
		// Any neighbour may be null; the dispatcher then has no target in that direction.
		focusDispatcher.setParentControl(parentControl);
		focusDispatcher.setLeftControl(leftControl);
		focusDispatcher.setRightControl(rightControl);
		focusDispatcher.setUpControl(upControl);
		focusDispatcher.setDownControl(downControl);
		focusDispatcher.setReplacementControl(replacementControl);
		focusDispatcher.setCursorDrawRule(cursorDrawRule);
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		// The cursor is drawn only on an AbstractScreen and only while this button holds keyboard
		// focus; this needs the dispatcher to exist by the time the button is focused there.
		if (getStage() instanceof AbstractScreen) {
			if (getStage().getKeyboardFocus() == this) {
				((AbstractScreen) getStage()).positionCursor(batch.getTransformMatrix(), this,
						focusDispatcher.getCursorDrawRule());
			}
		}
	}

	@Override
	public FocusDispatcher getFocusDispatcher() {
		return focusDispatcher;
	}

	@Override
	public boolean canGainFocus() {
		// Hidden buttons are skipped when focus moves.
		return visible;
	}

	@Override
	public boolean keyDown(int keyCode) {

		// The dispatcher gets the first chance at the key; only when there is no dispatcher or it
		// declines does ButtonEx handle it, so arrow keys move focus instead of acting on the
		// button.
		boolean keyProcessed = focusDispatcher != null
				&& focusDispatcher.handleKeyDown(keyCode, getStage().getKeyboardFocus());
		if (!keyProcessed) {
			return super.keyDown(keyCode);
		}
		return keyProcessed;
	}

	@Override
	public void transferFocusToMyself(FocusableControl focusFromActor, int direction, boolean keyPressed) {
		// Without a dispatcher, or outside a ScreenStage, nothing changes and focus stays where it
		// was.
		if (focusDispatcher != null) {
			Stage stage = getStage();
			if (stage instanceof ScreenStage) {
				// Order: take keyboard focus, notify the listener with the source control and
				// direction, then record this as the stage's last focused control.
				stage.setKeyboardFocus(this);
				if (focusDispatcher.getFocusDispatcherListener() != null) {
					focusDispatcher.getFocusDispatcherListener().focusDispatched(focusFromActor, this, direction);
				}
				((ScreenStage) stage).setLastFocusedControl(this);
			}
		}
	}

	/**
	 * Left empty because a button has no child controls to remember.
	 */
	@Override
	public void setLastFocusedControl(FocusableControl focusingControl) {

	}

	@Override
	public FocusableControl getLastFocusedControl() {
		return this;
	}

	@Override
	public FocusableControl getDefaultFocusableControl(boolean keyPressed) {
		return this;
	}
}
