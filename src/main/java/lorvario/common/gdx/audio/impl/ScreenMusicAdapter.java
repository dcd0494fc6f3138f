package lorvario.common.gdx.audio.impl;

import com.badlogic.gdx.Screen;

import java.util.HashMap;
import java.util.Map;

import lorvario.common.gdx.GdxContextGame;
import lorvario.common.gdx.GdxHelper;
import lorvario.common.gdx.ScreenManager;
import lorvario.common.gdx.ScreenStage;
import lorvario.common.gdx.annotations.Info;
import lorvario.common.gdx.audio.GdxAudioManager;
import lorvario.common.gdx.audio.impl.unit.info.SoundSettingsInfo;
import lorvario.common.gdx.impl.SplashScreen;
import lorvario.common.gdx.impl.TransitionScreen;
import lorvario.context.impl.annotations.Autowired;
import lorvario.context.impl.annotations.Consume;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.bean.impl.GenericBean;
import lorvario.util.lang.event.IEvent;

/**
 * Keeps the looped music in step with the active screen, using screenMusicMap with defaultMusicId
 * as fallback.
 */
public class ScreenMusicAdapter extends GenericBean {

	@Autowired
	@Consume
	public ScreenManager screenManager;

	@Autowired
	public GdxAudioManager audioManager;

	@Info
	public SoundSettingsInfo soundSettingsInfo;

	@Autowired
	public GdxContextGame game;

	/** map of screen classes to music ids */
	protected Map<Class<? extends ScreenStage>, String> screenMusicMap =
			new HashMap<Class<? extends ScreenStage>, String>();

	@Override
	public void init() {
		super.init();
		if (screenManager.getScreen() != null) {
			// start music for the current screen, if any
			playMusicForScreen(screenManager.getScreen().getClass());
		}
	}

	@Override
	public void consumeEvent(IEvent e) {
		super.consumeEvent(e);
		// Events before init are ignored; init handles the screen that is current at that point.
		if (initialized) {
			if (audioManager != null) {
				if (e.is(ScreenManager.EVENT_SCREEN_CHANGED)) {
					playMusicForScreen(screenManager.getScreen().getClass());
				} else if (e.is(ScreenManager.EVENT_SCREEN_TRANSITION_BEGIN)) {
					// Argument 1 is taken as the incoming screen class, so music switches as the
					// transition begins.
					playMusicForScreen((Class<Screen>) e.getArg(1));
				}
			}
		}
	}

	protected void playMusicForScreen(Class<? extends Screen> screenClass) {
		// transition and splash screens keep the current music
		if (!TransitionScreen.class.isAssignableFrom(screenClass)
				&& !SplashScreen.class.isAssignableFrom(screenClass)) {
			assert GdxHelper.isGdxThread();
			// Screens with no entry use defaultMusicId. A null result stops the music.
			String screenMusicId = findScreenMusic(screenClass);
			String newMusicId = screenMusicId == null && screenMusicMap.containsKey(screenClass) ? null
					: LangHelper.<String>nvl(screenMusicId, soundSettingsInfo.defaultMusicId);

			// An unchanged id leaves the track playing without restarting it, so screens sharing
			// music play on continuously.
			if (!LangHelper.equals(newMusicId, audioManager.getMusicId())) {
				if (newMusicId == null) {
					// means do not play
					audioManager.stopMusic();
				} else {
					audioManager.loopMusic(newMusicId);
				}
			}
		}
	}

	/**
	 * Allows to tune music per screen.
	 *
	 * @param screenClass
	 *          screen class, unknown - null
	 * @return music id registered for the screen, null if none
	 */
	protected String findScreenMusic(Class<? extends Screen> screenClass) {
		String r = null;
		if (screenClass != null) {
			// Lookup is by exact class, so subclasses of a registered screen do not match.
			r = screenMusicMap.containsKey(screenClass) ? screenMusicMap.get(screenClass) : null;
		}
		return r;
	}

	/**
	 * Registers music for screen.
	 *
	 * @param musicId
	 *          music id, null - for no music
	 */
	public void setScreenMusic(Class<? extends ScreenStage> screenType, String musicId) {
		// A later call for the same screen type replaces the earlier one.
		screenMusicMap.put(screenType, musicId);
	}

}
