/*
 * Screen that sets the game's frame delay to frameDelay while shown and, when atlasPath is set,
 * loads its own texture atlas; hiding restores the saved delay and disposes the atlas.
 */
package lorvario.common.gdx.impl;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import lorvario.common.gdx.ScreenStage;

public class SplashScreen extends ScreenStage {

	protected TextureAtlas atlas;

	protected String atlasPath;

	long savedFrameDelay;

	public long frameDelay = 200;

	@Override
	public void showInternal() {
		savedFrameDelay = game.getFrameDelay();
		game.setFrameDelay(frameDelay);
		if(atlasPath != null) {
			loadAtlas();
		}
	}

	@Override
	public void hideInternal() {
		game.setFrameDelay(savedFrameDelay);
		super.hideInternal();
		if(atlas != null) {
			atlas.dispose();
			atlas = null;
		}
	}

	protected void loadAtlas() {
		// Loaded directly, not through the factory cache, so this screen owns the atlas and may
		// dispose it.
		FileHandle atlasHandle = GdxFactoryImpl.getFileHandle(atlasPath);
		atlas = new TextureAtlas(atlasHandle);
	}

}
