/*
 * A checkbox that joins the keyboard focus system the same way the focusing button does: a lazily
 * created FocusDispatcher holds its neighbours and cursor rule, key presses go to the dispatcher
 * before CheckBox, and the focus cursor is drawn while it is focused. Screens wire it with
 * initFocusDispatcher or initFocusDispatcherWithListener, then focus arrives through
 * transferFocusToMyself. Unlike the button, it takes keyboard focus on any stage once it has a
 * dispatcher, and only the listener call and last-focused record depend on the stage being a
 * ScreenStage.
 */
package com.cm.digger.view.gdx.components;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.cm.digger.view.gdx.screens.AbstractScreen;

import lorvario.common.gdx.ScreenStage;
import lorvario.common.gdx.scenes.scene2d.ui.components.FocusDispatcher;
import lorvario.common.gdx.scenes.scene2d.ui.components.FocusDispatcherListener;
import lorvario.common.gdx.scenes.scene2d.ui.components.FocusableControl;

public class CheckBoxFocusing extends CheckBox implements FocusableControl {

	private FocusDispatcher focusDispatcher;

	public CheckBoxFocusing(Skin skin) {
		super(skin);
	}

	public CheckBoxFocusing(String text, CheckBoxStyle style) {
		super(text, style);
	}

	public CheckBoxFocusing(String text, Skin skin) {
		super(text, skin);
	}

	public CheckBoxFocusing(String text, CheckBoxStyle style, String name) {
		super(text, style, name);
	}

	@Override
	public void initFocusDispatcherWithListener(byte cursorDrawRule, FocusableControl parentControl,
			FocusableControl leftControl, FocusableControl rightControl, FocusableControl upControl,
			FocusableControl downControl, FocusableControl replacementControl,
			FocusDispatcherListener focusDispatcherListener) {
		// Lazy creation lets either init method run first and keeps one dispatcher across repeated
		// calls.
		if (focusDispatcher == null) {
			focusDispatcher = new FocusDispatcher(this);
		}
		// The plain init below does not touch the listener, so setting it here first keeps it
		// across later rewiring.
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
		// Null neighbours are allowed and mean no focus move in that direction.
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
		// Focus is checked before the stage type, so this relies on the checkbox being on a stage
		// when drawn; the cursor rule comes from the dispatcher, which must be initialised before
		// the checkbox is focused.
		if (getStage().getKeyboardFocus() == this) {
			if (getStage() instanceof AbstractScreen) {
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
		// Invisible checkboxes are passed over during focus navigation.
		return visible;
	}

	@Override
	public boolean keyDown(int keyCode) {

		// Navigation keys handled by the dispatcher return true here and never reach CheckBox;
		// anything declined falls through to the normal checkbox handling.
		boolean keyProcessed = focusDispatcher != null
				&& focusDispatcher.handleKeyDown(keyCode, getStage().getKeyboardFocus());
		if (!keyProcessed) {
			return super.keyDown(keyCode);
		}
		return keyProcessed;
	}

	@Override
	public void transferFocusToMyself(FocusableControl focusFromActor, int direction, boolean keyPressed) {
		if (focusDispatcher != null) {
			Stage stage = getStage();
			// Keyboard focus is taken before the stage type is checked, so it moves even on a
			// plain Stage, where no listener call or last-focused record follows.
			stage.setKeyboardFocus(this);
			if (stage instanceof ScreenStage) {
				if (focusDispatcher.getFocusDispatcherListener() != null) {
					focusDispatcher.getFocusDispatcherListener()
							.focusDispatched(focusFromActor, this, direction);
				}
				((ScreenStage) stage).setLastFocusedControl(this);
			}
		}
	}

	/**
	 * No-op: a checkbox has no children whose focus it must remember.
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
		// Always this, whether or not focus came from a key press.
		return this;
	}
}
