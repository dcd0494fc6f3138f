/*
 * Image that also draws an optional overlay region centred over the drawn image area and shifted
 * by the overlay offsets. Assigning a non-null region also resizes the actor to that region's
 * pixel size.
 */
package lorvario.common.gdx.scenes.scene2d.ui.components;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import lorvario.context.impl.annotations.Bean;
import lorvario.util.lang.Initializing;

@Bean
public class CompositeImage extends Image implements Initializing {

	public TextureRegion overlay;
	public int overlayShiftX, overlayShiftY;

	@Override
	public void init() {
		
	}

	@Override
	public void destroy() {
		
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		if (overlay != null) {
			// For example, an image area 64 wide with an overlay 32 wide puts the overlay 16 units
			// in from the image's left edge, before the shift is added.
			float x2 = x + getImageX() + (getImageWidth() - overlay.getRegionWidth()) / 2;
			float y2 = y + getImageY() + (getImageHeight() - overlay.getRegionHeight()) / 2;
			batch.draw(overlay, x2 + overlayShiftX, y2 + overlayShiftY, overlay.getRegionWidth(),
					overlay.getRegionHeight());
		}
	}

	@Override
	public void setRegion(TextureRegion region) {
		super.setRegion(region);
		if (region != null) {
			width = region.getRegionWidth();
			height = region.getRegionHeight();
		}
	}
}
