/*
 * Keeps a texture sized to the actor's integer width and height and fills it through the
 * subclass's generatePixmap. act() compares the current size with the size last built and rebuilds
 * when they differ; resetWidth() forces such a rebuild. The pixmap is rounded up to power-of-two
 * dimensions and reused while it is large enough. The component owns both pixmap and texture and
 * disposes them in destroy().
 */
package lorvario.common.gdx.scenes.scene2d.ui.components.color;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.PixmapTextureData;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import lorvario.common.gdx.scenes.scene2d.ui.components.AbstractComponent;
import lorvario.util.math.CalcUtils;

public abstract class ColorGeneratedImageAbstractComponent extends AbstractComponent {

	private final Image mImage = new Image();
	private int mWidth, mHeight;
	private Texture mTexture;
	protected Pixmap mPixmap;

	@Override
	public void init() {
		super.init();
		addActor(mImage);
	}

	// forces the texture to be regenerated on the next act()
	protected final void resetWidth() {
		mWidth = -1;
	}

	@Override
	public void destroy() {
		disposePixmap();
		disposeTexture();
		mImage.setRegion(null);
		super.destroy();
	}

	public final void setSize(int i) {
		setSize(i, i);
	}

	public final void setSize(float w, float h) {
		width = w;
		height = h;
	}

	public void setWidth(float w) {
		width = w;
	}

	public final void setHeight(float h) {
		height = h;
	}

	@Override
	public void act(float delta) {
		if (mWidth != (int) width || mHeight != (int) height) {
			updateTexture();
		}
		super.act(delta);
	}

	private void updateTexture() {
		mWidth = (int) width;
		mHeight = (int) height;
		// Power-of-two dimensions; only the mWidth by mHeight corner is shown, through the region
		// built below.
		int w = CalcUtils.nextPowerOfTwo(mWidth);
		int h = CalcUtils.nextPowerOfTwo(mHeight);
		// A pixmap already big enough for the new size is kept and redrawn rather than
		// reallocated.
		if (mPixmap != null && (mPixmap.getWidth() < w || mPixmap.getHeight() < h)) {
			disposePixmap();
		}
		if (mPixmap == null) {
			mPixmap = new Pixmap(w, h, Pixmap.Format.RGBA8888);
		}
		// The last false stops the texture from disposing the shared pixmap, which this class
		// disposes itself.
		PixmapTextureData textureData = new PixmapTextureData(mPixmap, null, false, false) {

			@Override
			public boolean isManaged() {
				return true;// pixmap is regenerated in consumePixmap() on reload
			}

			@Override
			public Pixmap consumePixmap() {
				// Drawing happens here, when the texture takes its data, using the logical size
				// rather than the pixmap's padded size.
				generatePixmap(mPixmap, mWidth, mHeight);
				return mPixmap;
			}

		};
		// Disposed before the replacement is created, so each rebuild leaves only one live
		// texture.
		disposeTexture();
		mTexture = new Texture(textureData);
		mImage.setRegion(new TextureRegion(mTexture, 0, 0, mWidth, mHeight));
		mImage.pack();
	}

	abstract void generatePixmap(Pixmap pixmap, int width, int height);

	private void disposePixmap() {
		if (mPixmap != null) {
			mPixmap.dispose();
			mPixmap = null;
		}
	}

	private void disposeTexture() {
		if (mTexture != null) {
			mTexture.dispose();
			mTexture = null;
		}
	}
}
