// Stand-in for libGDX 0.9.6's scene2d.ui ButtonGroup: radio buttons; the buttons keep the group, which lets at
// most one of them be checked and none be unchecked by the user once one is.
package com.badlogic.gdx.scenes.scene2d.ui;

import java.util.ArrayList;

public class ButtonGroup {
	private final ArrayList<Button> buttons = new ArrayList<Button>();

	public ButtonGroup(Button... buttons) {
		boolean checked = false;
		for (Button button : buttons) {
			if (button.isChecked() && checked) button.setChecked(false);
			checked |= button.isChecked();
			button.buttonGroup = this;
			this.buttons.add(button);
		}
	}

	boolean hasOtherChecked(Button button) {
		for (Button other : buttons)
			if (other != button && other.isChecked()) return true;
		return false;
	}

	void uncheckOthers(Button button) {
		for (Button other : buttons)
			if (other != button) other.setChecked(false);
	}
}
