package lorvario.common.gdx.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.common.BackendFiles;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import lorvario.common.gdx.audio.impl.GdxAudioSettings;
import lorvario.common.gdx.impl.GdxContextGameImpl;

public class PreferencesApiImplTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	final GdxContextGameImpl game = new GdxContextGameImpl();

	/** An Android application, so the entities go to a PreferencesImpl file. */
	final Application application = new Application() {
		public ApplicationType getType() {
			return ApplicationType.Android;
		}

		public Preferences getPreferences(String name) {
			return null;
		}

		public void postRunnable(Runnable runnable) {
			runnable.run();
		}

		public void exit() {
		}
	};

	private PreferencesApiImpl createApi() {
		PreferencesApiImpl api = new PreferencesApiImpl();
		api.game = game;
		api.application = application;
		api.systemApi = new SystemApiImpl();
		api.systemPowerApi = new SystemPowerApiImpl();
		api.init();
		return api;
	}

	@Test
	public void savedEntityIsLoadedAgain() {
		Gdx.files = new BackendFiles();
		game.getSettings().appName = new File(folder.getRoot(), "app").getPath();

		PreferencesApiImpl api = createApi();
		GdxAudioSettings settings = api.getOrCreateEntity(GdxAudioSettings.class);
		settings.muteMusic = true;
		settings.musicVolume = 0.25f;
		api.saveEntity(settings);

		GdxAudioSettings loaded = createApi().loadEntity(GdxAudioSettings.class);
		assertNotSame(settings, loaded);
		assertTrue(loaded.muteMusic);
		assertEquals(0.25f, loaded.musicVolume, 0);
		assertEquals(1f, loaded.soundsVolume, 0);
	}
}
