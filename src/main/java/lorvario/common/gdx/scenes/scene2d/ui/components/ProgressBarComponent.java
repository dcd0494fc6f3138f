/*
 * Draws a progress bar whose fill length follows value, a fraction from 0 to MAX_VAL, painting
 * background, fill, cap, ticks and foreground in that order. updateView sets value from
 * computeValue, which subclasses override to derive it from the model; the base version returns
 * value unchanged. isVertical moves every part from the x axis to the y axis.
 */
package lorvario.common.gdx.scenes.scene2d.ui.components;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class ProgressBarComponent<M> extends ModelAwareComponent<M> {

    public static final float MAX_VAL = 1;

    public NinePatch background;
    public TextureRegion cap;
    public float capOffset;
    public NinePatch fill;
    public NinePatch foreground;

    public TextureRegion tick;
    public int tickCount;
    public boolean tickRenderFirst = false;
    public boolean tickRenderLast = false;
    public float tickStep;
    public float tickOffset;
    public boolean isVertical = false;

    public float value;

    @Override
	public void draw(SpriteBatch batch, float parentAlpha) {
    	super.draw(batch, parentAlpha);
    	
        float xOffset = 0;
        float yOffset = 0;

        float fillW = width;
        float fillH = height;

        if (background != null)
            background.draw(batch, x, y, width, height);

        if (fill != null) {
            if (!isVertical) {
                // Only the inner part of the fill scales and the nine-patch borders are always
                // drawn in full. Example: width 100, borders 4 and 4, value 0.5: inner 92, drawn
                // width 46 + 8 = 54.
                fillW = width - fill.getLeftWidth() - fill.getRightWidth();
                xOffset = fill.getLeftWidth();
                fill.draw(batch, x, y, fillW * value + (fill.getLeftWidth() + fill.getRightWidth()),
                        height);
            } else {
                fillH = height - fill.getTopHeight() - fill.getBottomHeight();
                yOffset = fill.getTopHeight();
                fill.draw(batch, x, y, width, fillH * value + (fill.getTopHeight() + fill.getBottomHeight()));
            }
        }
        
        if (cap != null) {
        	if (!isVertical) {
	            // The cap is placed along the full width, not the inner fill width, and then
	            // shifted by capOffset.
	            batch.draw(cap, x + width * value + capOffset, y);
	        }
	        else {
	            batch.draw(cap, x, 	y + height * value + capOffset);		
	        }
        }
        	
        // Ticks run from tickOffset in steps of tickStep while below 1 and sit centered on points
        // of the inner fill area. A step of zero or less draws no ticks.
        if (tick != null && tickStep > 0) {
            for (float offset = tickOffset; offset < MAX_VAL; offset += tickStep) {
                if (!isVertical)
                    batch.draw(tick, (x + fillW * offset + xOffset) - (float) tick.getRegionWidth() / 2, y);
                else
                    batch.draw(tick, x, y + fillH * offset + yOffset - (float) tick.getRegionHeight() / 2);
            }
        }

        if (foreground != null)
            foreground.draw(batch, x, y, width, height);
    }

	@Override
	public void updateView() {
		super.updateView();
		value = computeValue(getModel());
	}

	protected float computeValue(M model) {
		return value;
	}
	
	/**
	 * Example: count 4 sets both to 0.25, giving ticks at 0.25, 0.5 and 0.75. With count 0 both
	 * become infinity and the tick loop never runs.
	 */
	public void setupTicksFromTanks(int count) {
		tickOffset = tickStep = 1.f / count;
	}

}
