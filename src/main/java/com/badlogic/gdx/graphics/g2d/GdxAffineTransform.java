/*
 * GdxAffineTransform connects the shared affine transform type to libGDX drawing. Its static block
 * makes the parent's factory create instances of this subclass, and the trigonometry overrides use
 * MathUtils. The render methods pass a texture region's four corners through this transform and
 * write a 20-float quad into a static vertex array for SpriteBatch.draw. The scratch arrays
 * srcPts, dstPts and vertices are static and shared by all instances, so each render call
 * overwrites them.
 */
package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;

import lorvario.animation.v2.Transform;
import lorvario.util.lang.Callable;
import lorvario.util.math.AffineTransform;

public class GdxAffineTransform extends AffineTransform {

	private static final long serialVersionUID = -7336810702358705844L;

	static {
		// The factory returns a new GdxAffineTransform from call(). It is only installed once this
		// class has been initialized.
		AffineTransform.factory = new Callable.CR() {
			@Override
			public Object call() {
				return createTransform();
			}

			public AffineTransform createTransform() {
				return new GdxAffineTransform();
			}
		};
	}

	static float[] dstPts = new float[8];
	static float[] srcPts = new float[8];

	/**
	 * This can use NUM_VERTICES before its declaration because a static final int constant is
	 * inlined. The array holds 4 vertices of 5 floats each.
	 */
	static final float[] vertices = new float[GdxAffineTransform.NUM_VERTICES];

	/**
	 * Number of floats in the vertex data of a quad.
	 */
	static final int NUM_VERTICES = 20;

	static final int NUM_POINTS = 4;

	private float alpha;

	@Override
	protected float cos(float x) {
		return MathUtils.cos(x);
	}

	@Override
	protected float sin(float x) {
		return MathUtils.sin(x);
	}

	@Override
	protected float atan2(float y, float x) {
		return MathUtils.atan2(y, x);
	}

	public void setTransform(Transform transform) {
		float[] m = transform.values;
		// Passes Transform's values to the parent's setTransform in the order 2, 5, 4, 3, 0, 1.
		setTransform(m[2], m[5], m[4], m[3], m[0], m[1]);
	}

	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}

	public float getAlpha() {
		return alpha;
	}

	public void render(TextureRegion region, SpriteBatch spriteBatch, Color color) {
		final float srcX = 0;
		final float srcY = 0;
		final float texHeight = region.getRegionHeight();
		final float texWidth = region.getRegionWidth();

		final float u = region.u;
		final float v = region.v;
		final float u2 = region.u2;
		final float v2 = region.v2;

		// A null color keeps the batch's current color. A non-null color stays set on the batch
		// after this call returns.
		if (color != null) {
			spriteBatch.setColor(color);
		}

		// The batch's packed color is read after setColor so the quad uses the new color.
		final float color2 = spriteBatch.color;

		// The corners run bottom-left, top-left, top-right, bottom-right. For example, a 32x16
		// region gives (0,0), (0,16), (32,16) and (32,0) before transforming.
		srcPts[0] = srcX;
		srcPts[1] = srcY;

		srcPts[2] = srcX;
		srcPts[3] = srcY + texHeight;

		srcPts[4] = srcX + texWidth;
		srcPts[5] = srcY + texHeight;

		srcPts[6] = srcX + texWidth;
		srcPts[7] = srcY;

		transform(srcPts, 0, dstPts, 0, NUM_POINTS);

		// Each vertex is x, y, packed color, u, v. Corners at the region's top edge take v2, and
		// corners at its right edge take u2.
		vertices[0] = dstPts[0];
		vertices[1] = dstPts[1];
		vertices[2] = color2;
		vertices[3] = u;
		vertices[4] = v;

		vertices[5] = dstPts[2];
		vertices[6] = dstPts[3];
		vertices[7] = color2;
		vertices[8] = u;
		vertices[9] = v2;

		vertices[10] = dstPts[4];
		vertices[11] = dstPts[5];
		vertices[12] = color2;
		vertices[13] = u2;
		vertices[14] = v2;

		vertices[15] = dstPts[6];
		vertices[16] = dstPts[7];
		vertices[17] = color2;
		vertices[18] = u2;
		vertices[19] = v;

		spriteBatch.draw(region.getTexture(), vertices, 0, NUM_VERTICES);
	}

	public void render(TextureRegion region, SpriteBatch spriteBatch) {
		render(region, spriteBatch, null);
	}

	/** 
	 * Renders the region centered around <code>(0;0)</code>. 
	 */
	public void renderCentered(TextureRegion region, SpriteBatch spriteBatch) {
		// Halving centers the quad on the origin, so a 32x16 region has corners at x = ±16 and y =
		// ±8.
		final float texWidth_2 = region.getRegionWidth() * .5f;
		final float texHeight_2 = region.getRegionHeight() * .5f;

		final float u = region.u;
		final float v = region.v;
		final float u2 = region.u2;
		final float v2 = region.v2;

		// No color argument is taken, so the batch's current color is used.
		final float color = spriteBatch.color;

		srcPts[0] = -texWidth_2;
		srcPts[1] = -texHeight_2;

		srcPts[2] = -texWidth_2;
		srcPts[3] = texHeight_2;

		srcPts[4] = texWidth_2;
		srcPts[5] = texHeight_2;

		srcPts[6] = texWidth_2;
		srcPts[7] = -texHeight_2;

		transform(srcPts, 0, dstPts, 0, NUM_POINTS);

		vertices[0] = dstPts[0];
		vertices[1] = dstPts[1];
		vertices[2] = color;
		vertices[3] = u;
		vertices[4] = v;

		vertices[5] = dstPts[2];
		vertices[6] = dstPts[3];
		vertices[7] = color;
		vertices[8] = u;
		vertices[9] = v2;

		vertices[10] = dstPts[4];
		vertices[11] = dstPts[5];
		vertices[12] = color;
		vertices[13] = u2;
		vertices[14] = v2;

		vertices[15] = dstPts[6];
		vertices[16] = dstPts[7];
		vertices[17] = color;
		vertices[18] = u2;
		vertices[19] = v;

		spriteBatch.draw(region.getTexture(), vertices, 0, NUM_VERTICES);
	}

	public static float getColor(SpriteBatch spriteBatch) {
		return spriteBatch.color;
	}

}
