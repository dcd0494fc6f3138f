/*
 * Image that, on click, goes back through the screen manager's history when it can, and otherwise
 * opens defaultScreenType, doing nothing if that is null.
 */
package lorvario.common.gdx.scenes.scene2d.ui.components;

import com.badlogic.gdx.Screen;

import lorvario.common.gdx.ScreenManager;
import lorvario.common.gdx.annotations.Click;
import lorvario.context.impl.annotations.Autowired;

@Click
public class BackButton extends CompositeImage {

	@Autowired
	public ScreenManager screenManager;

	public Class<? extends Screen> defaultScreenType;

	public void click() {
		if (screenManager.canBack()) {
			screenManager.back();
		} else {
			if (defaultScreenType != null) {
				screenManager.setScreen(defaultScreenType);
			}
		}
	}

}
