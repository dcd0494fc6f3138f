/*
 * Moves keyboard focus between on-screen controls with the arrow keys; each instance belongs to
 * one owning control. handleKeyDown reacts only while the owner holds keyboard focus. It maps each
 * arrow key to one of four stored neighbours, and a confirm key to a touch release on the owner.
 * moveFocus passes the neighbour through findVisibleControl's replacement chain and hands focus to
 * the result. It then points the target's opposite link back at the owner and reports the target
 * to the target's parent container.
 */
package lorvario.common.gdx.scenes.scene2d.ui.components;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class FocusDispatcher {
	/**
	 * Directions run from 1 to 4; any other value leaves moveFocus without a neighbour, so it
	 * returns false.
	 */
	public static final int DIRECTION_UP = 1;
	public static final int DIRECTION_DOWN = DIRECTION_UP + 1;
	public static final int DIRECTION_LEFT = DIRECTION_DOWN + 1;
	public static final int DIRECTION_RIGHT = DIRECTION_LEFT + 1;

	/**
	 * Only stored and returned here; a table copies its own value into the dispatcher of each
	 * cell.
	 */
	private byte cursorDrawRule;

	private FocusableControl ownerControl = null;
	private FocusableControl parentControl;

	private FocusableControl upControl = null;
	private FocusableControl downControl = null;
	private FocusableControl leftControl = null;
	private FocusableControl rightControl = null;

	/**
	 * Control to try instead of the owner when the owner cannot gain focus; findVisibleControl
	 * follows this link.
	 */
	private FocusableControl replacementControl = null;

	private FocusDispatcherListener focusDispatcherListener;

	public FocusDispatcher(FocusableControl ownerControl) {
		super();
		this.ownerControl = ownerControl;
	}

	/**
	 * Returns true only when the key was consumed, so callers can pass unmapped keys, keys meant
	 * for an unfocused owner and failed moves to other handlers.
	 */
	public boolean handleKeyDown(int keyCode, Actor keyboardFocusActor) {
		if (keyboardFocusActor == ownerControl) {
			switch (keyCode) {
				case Input.Keys.UP:
					return moveFocus(DIRECTION_UP);
				case Input.Keys.DOWN:
					return moveFocus(DIRECTION_DOWN);
				case Input.Keys.LEFT:
					return moveFocus(DIRECTION_LEFT);
				case Input.Keys.RIGHT:
					return moveFocus(DIRECTION_RIGHT);
				case Input.Keys.DPAD_CENTER:
				case Input.Keys.SPACE:
					// Confirm keys simulate a touch release on the owner at (1, 1) with pointer 0,
					// which needs the owner to be an Actor; otherwise the switch breaks and false
					// is returned.
					if (ownerControl instanceof Actor) {
						Actor actor = (Actor) ownerControl;
						actor.touchUp(1f, 1f, 0);
						return true;
					}
					break;
			}
		}

		return false;
	}

	private boolean moveFocus(int direction) {
		boolean didFocusTransition = false;

		FocusableControl targetControl = null;
		switch (direction) {
			case DIRECTION_RIGHT:
				targetControl = rightControl;
				break;
			case DIRECTION_LEFT:
				targetControl = leftControl;
				break;
			case DIRECTION_DOWN:
				targetControl = downControl;
				break;
			case DIRECTION_UP:
				targetControl = upControl;
				break;
		}

		// A null result, or a control without a dispatcher, ends the move with false.
		targetControl = findVisibleControl(targetControl);

		if (targetControl != null && targetControl.getFocusDispatcher() != null) {

			if (targetControl != null && targetControl.getFocusDispatcher() != null && targetControl.canGainFocus()) {
				targetControl.transferFocusToMyself(ownerControl, direction, true);

				FocusDispatcher targetFocusDispatcher = targetControl.getFocusDispatcher();

				// Links the target back the opposite way: after moving UP onto a target, pressing
				// DOWN there returns to this owner, even if the target had another down neighbour.
				switch (direction) {
					case DIRECTION_UP:
						targetFocusDispatcher.setDownControl(ownerControl);
						break;
					case DIRECTION_DOWN:
						targetFocusDispatcher.setUpControl(ownerControl);
						break;
					case DIRECTION_LEFT:
						targetFocusDispatcher.setRightControl(ownerControl);
						break;
					case DIRECTION_RIGHT:
						targetFocusDispatcher.setLeftControl(ownerControl);
						break;
				}

				if (targetFocusDispatcher.getParentControl() != null)
					targetFocusDispatcher.getParentControl().setLastFocusedControl(targetControl);

				didFocusTransition = true;
			} else {
				didFocusTransition = false;
			}
		} else {
			didFocusTransition = false;
		}

		return didFocusTransition;
	}

	/**
	 * Islemenin dongude kalip kalmamasindan emin olmak icin arama sayisini sinirliyoruz.
	 */
	public FocusableControl findVisibleControl(FocusableControl controlToBeFocused) {
		FocusableControl retControl = controlToBeFocused;
		int controlSearchTry = 0;
		// A control without a dispatcher stops the walk and is returned as it is, even if it
		// cannot gain focus. Example: if the start and eleven replacements all refuse focus, the
		// twelfth hop raises the counter to 12, the result becomes null, and that also ends the
		// loop.
		while (retControl != null && retControl.getFocusDispatcher() != null && !retControl.canGainFocus()) {
			retControl = retControl.getFocusDispatcher().getReplacementControl();
			controlSearchTry++;
			if (controlSearchTry > 11) {
				retControl = null;
			}
		}
		return retControl;
	}

	public FocusableControl getLeftControl() {
		return leftControl;
	}

	public FocusableControl getRightControl() {
		return rightControl;
	}

	public FocusableControl getUpControl() {
		return upControl;
	}

	public FocusableControl getDownControl() {
		return downControl;
	}

	public FocusableControl getReplacementControl() {
		return replacementControl;
	}

	public FocusableControl getParentControl() {
		return parentControl;
	}

	public void setParentControl(FocusableControl parentControl) {
		this.parentControl = parentControl;
	}

	public void setLeftControl(FocusableControl leftControl) {
		this.leftControl = leftControl;
	}

	public void setRightControl(FocusableControl rightControl) {
		this.rightControl = rightControl;
	}

	public void setUpControl(FocusableControl upControl) {
		this.upControl = upControl;
	}

	public void setDownControl(FocusableControl downControl) {
		this.downControl = downControl;
	}

	public void setReplacementControl(FocusableControl replacementControl) {
		this.replacementControl = replacementControl;
	}

	public void setFocusDispatcherListener(FocusDispatcherListener focusDispatcherListener) {
		this.focusDispatcherListener = focusDispatcherListener;
	}

	public FocusDispatcherListener getFocusDispatcherListener() {
		return focusDispatcherListener;
	}

	public byte getCursorDrawRule() {
		return cursorDrawRule;
	}

	public void setCursorDrawRule(byte cursorDrawRule) {
		this.cursorDrawRule = cursorDrawRule;
	}
}
