/*
 * Contract for controls taking part in arrow-key navigation: report whether focus can be gained,
 * expose a FocusDispatcher, set its neighbours, parent and replacement through the init methods,
 * track a container's last focused child, and accept focus with the source control and direction.
 */
package lorvario.common.gdx.scenes.scene2d.ui.components;

public interface FocusableControl {

	boolean canGainFocus();

	FocusableControl getDefaultFocusableControl(boolean useWhenCondition);

	FocusableControl getLastFocusedControl();

	void setLastFocusedControl(FocusableControl focusingControl);

	FocusDispatcher getFocusDispatcher();

	void initFocusDispatcher(byte cursorDrawRule, FocusableControl parentControl, FocusableControl leftControl, FocusableControl rightControl, FocusableControl upControl, FocusableControl downControl, FocusableControl replacementControl);

	void initFocusDispatcherWithListener(byte cursorDrawRule, FocusableControl parentControl, FocusableControl leftControl, FocusableControl rightControl, FocusableControl upControl, FocusableControl downControl, FocusableControl replacementControl, FocusDispatcherListener focusDispatcherListener);

	void transferFocusToMyself(FocusableControl sourceFocusableControl, int direction, boolean callFocusHandlers);
}
