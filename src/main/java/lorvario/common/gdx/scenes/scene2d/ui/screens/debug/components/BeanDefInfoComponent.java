package lorvario.common.gdx.scenes.scene2d.ui.screens.debug.components;

import com.badlogic.gdx.scenes.scene2d.ui.Label;

import lorvario.common.gdx.annotations.GdxLabel;
import lorvario.common.gdx.scenes.scene2d.ui.components.ModelAwareComponent;
import lorvario.context.impl.def.BeanDef;

/**
 * One row of ContextScreen: row number, created objects and their creation time, bean id, bean
 * class (the long class names last, so the count stays on the screen). The row number is set by
 * the screen.
 */
public class BeanDefInfoComponent extends ModelAwareComponent<BeanDef> {

	@GdxLabel
	public Label rowNum;

	@GdxLabel
	public Label idLabel;

	@GdxLabel
	public Label typeLabel;

	@GdxLabel
	public Label countLabel;

	@Override
	public void init() {
		super.init();
		defaults().pad(4);
		add(rowNum).left();
		add(countLabel).left();
		add(idLabel).left();
		add(typeLabel).left().expand();
	}

	@Override
	public void updateView() {
		super.updateView();
		idLabel.setText(String.valueOf(model.getId()));
		typeLabel.setText(model.getBeanClass() == null ? "" : model.getBeanClass().getName());
		// The creation time is summed in nanoseconds; it is shown in milliseconds.
		countLabel.setText(model.statsCreatedObjectCount + " / " + model.statsCreatedObjectTime / 1000000 + " ms");
	}

}
