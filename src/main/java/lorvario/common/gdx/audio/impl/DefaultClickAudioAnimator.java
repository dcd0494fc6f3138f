/*
 * Plays a sound for each click the click manager reports, unless the click info asks for silence.
 * It subscribes to the manager in init and unsubscribes in destroy.
 */
package lorvario.common.gdx.audio.impl;

import com.badlogic.gdx.scenes.scene2d.Actor;

import lorvario.common.gdx.ClickManager;
import lorvario.common.gdx.annotations.Info;
import lorvario.common.gdx.audio.GdxAudioManager;
import lorvario.common.gdx.audio.impl.unit.info.SoundSettingsInfo;
import lorvario.common.gdx.scenes.scene2d.ui.components.ModelAwareComponent;
import lorvario.context.impl.annotations.Autowired;
import lorvario.util.lang.StringHelper;
import lorvario.util.lang.bean.impl.GenericBean;

public class DefaultClickAudioAnimator extends GenericBean implements ClickManager.Listener {

	@Autowired
	public ClickManager clickManager;

	@Autowired
	public GdxAudioManager gdxAudioManager;

	@Info
	public SoundSettingsInfo soundSettingsInfo;

	@Override
	public void init() {
		super.init();
		clickManager.listeners().add(this);
	}

	@Override
	public void destroy() {
		clickManager.listeners().remove(this);
		super.destroy();
	}

	@Override
	public void onClick(Actor actor, float x, float y, ClickManager.ClickInfo clickInfo) {
		if (!clickInfo.noSound) {
			String soundId;
			// A click without its own sound id falls back to the configured button click sound.
			if (clickInfo.soundId == null) {
				soundId = soundSettingsInfo.buttonClickSoundId;
			} else {
				soundId = clickInfo.soundId;
			}
			// A locked model-aware component overrides any chosen id, even one set on the click
			// info.
			if (actor instanceof ModelAwareComponent && ((ModelAwareComponent) actor).locked) {
				soundId = soundSettingsInfo.lockedComponentClickSoundId;
			}
			// Ids that StringHelper reports as empty play nothing, so an empty configured id
			// silences that case.
			if (!StringHelper.isEmpty(soundId)) {
				gdxAudioManager.playSound(soundId);
			}
		}
	}
}
