/*
 * Edits one SoundInfo as a table row holding its id label, a disabled check box and a volume
 * readout, with a volume slider spanning the row below. Slider changes write the volume back to
 * the model and refresh the view. Clicking the check box writes the disabled flag.
 */
package lorvario.common.gdx.scenes.scene2d.ui.screens;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;

import lorvario.common.gdx.annotations.GdxLabel;
import lorvario.common.gdx.audio.impl.unit.info.SoundInfo;
import lorvario.common.gdx.scenes.scene2d.ui.components.ModelAwareComponent;

public class SoundInfoComponent extends ModelAwareComponent<SoundInfo> implements Slider.ValueChangedListener {
	private static final float STEP = 1f;
	/**
	 * Model volume is a 0 to 1 fraction; the slider and label show it times this scale, so 0.35
	 * shows as 35.
	 */
	private static final int VOLUME_SCALE = 100;

	@GdxLabel
	public Label soundIdLabel;

	@GdxLabel
	public Label volumeLabel;

	public CheckBox disabledCheckBox;

	public Slider volumeSlider;

	@Override
	public void init() {
		super.init();
		defaults().pad(8);
		disabledCheckBox = new CheckBox("disabled", gdxHub.gdxFactory.getDefaultSkin());
		disabledCheckBox.setClickListener(this);
		volumeSlider = new Slider(0, VOLUME_SCALE, STEP, gdxHub.gdxFactory.getDefaultSkin());
		volumeSlider.setValueChangedListener(this);
		add(soundIdLabel).left().expand();
		add(disabledCheckBox).left();
		add(volumeLabel).right();
		row();
		// colspan(3) lets the slider cover the three cells of the row above.
		add(volumeSlider).colspan(3).expand().fill();
	}

	@Override
	public void updateView() {
		super.updateView();
		if (model instanceof SoundInfo) {
			soundIdLabel.setText(model.id + " (" + model.soundId + ")");
		} else {
			soundIdLabel.setText(model.soundId);
		}
		volumeSlider.setValue(model.volume * VOLUME_SCALE);
		volumeLabel.setText(String.valueOf((int) (model.volume * VOLUME_SCALE)));
		disabledCheckBox.setChecked(model.disabled);
	}

	@Override
	public void changed(Slider slider, float value) {
		// Converts back to the 0 to 1 range, so slider value 35 stores 0.35, and updateView then
		// refreshes the label.
		model.volume = slider.getValue() / VOLUME_SCALE;
		updateView();
	}

	@Override
	public void click(Actor actor, float x, float y) {
		super.click(actor, x, y);
		if (disabledCheckBox == actor) {
			// Other clicks reach only super.click; the model changes only for the check box.
			model.disabled = disabledCheckBox.isChecked();
		}
	}

}
