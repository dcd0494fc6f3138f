package lorvario.common.gdx.scenes.scene2d.ui.screens.debug.components;

import com.badlogic.gdx.scenes.scene2d.ui.Label;

import lorvario.common.gdx.annotations.GdxLabel;
import lorvario.common.gdx.scenes.scene2d.ui.components.AbstractComponent;

/**
 * Shows the pools of the application's PoolManager with their sizes.
 */
public class PoolManagerInfoComponent extends AbstractComponent {

	@GdxLabel(wrap = true)
	public Label infoLabel;

	@Override
	public void init() {
		super.init();
		add(infoLabel).expand().fill();
		updateView();
	}

	public void updateView() {
		infoLabel.setText(String.valueOf(gdxHub.poolManager));
	}

}
