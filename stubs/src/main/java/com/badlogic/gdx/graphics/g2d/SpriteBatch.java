// Stand-in for libGDX 0.9.6's SpriteBatch: keeps colour and matrices; drawing only binds the texture (which uploads
// lazily loaded textures) and shows nothing.
package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Matrix4;

public class SpriteBatch {
	private final Color tempColor = new Color(1, 1, 1, 1);
	/** The current colour packed as ABGR float. */
	float color = Color.WHITE.toFloatBits();
	private final Matrix4 transformMatrix = new Matrix4();
	private final Matrix4 projectionMatrix = new Matrix4();
	private Texture lastTexture;
	private boolean blending = true;

	public void begin() {
	}

	public void end() {
		lastTexture = null;
	}

	public void flush() {
	}

	public void setColor(Color tint) {
		setColor(tint.r, tint.g, tint.b, tint.a);
	}

	public void setColor(float r, float g, float b, float a) {
		tempColor.r = r;
		tempColor.g = g;
		tempColor.b = b;
		tempColor.a = a;
		color = tempColor.toFloatBits();
	}

	public void setColor(float color) {
		this.color = color;
		int bits = Float.floatToRawIntBits(color);
		tempColor.r = (bits & 0xff) / 255f;
		tempColor.g = ((bits >>> 8) & 0xff) / 255f;
		tempColor.b = ((bits >>> 16) & 0xff) / 255f;
		tempColor.a = ((bits >>> 24) & 0xff) / 254f;
	}

	/** The batch's own colour object; changing it does not change the batch. */
	public Color getColor() {
		return tempColor;
	}

	public void disableBlending() {
		blending = false;
	}

	public void enableBlending() {
		blending = true;
	}

	public Matrix4 getTransformMatrix() {
		return transformMatrix;
	}

	public Matrix4 getProjectionMatrix() {
		return projectionMatrix;
	}

	public void setTransformMatrix(Matrix4 transform) {
		transformMatrix.set(transform);
	}

	public void setProjectionMatrix(Matrix4 projection) {
		projectionMatrix.set(projection);
	}

	private void use(Texture texture) {
		if (texture != lastTexture) {
			lastTexture = texture;
			texture.bind();
		}
	}

	/** Draws quads given as 5 floats per vertex (x, y, packed colour, u, v). */
	public void draw(Texture texture, float[] spriteVertices, int offset, int length) {
		use(texture);
	}

	public void draw(TextureRegion region, float x, float y) {
		use(region.texture);
	}

	public void draw(TextureRegion region, float x, float y, float width, float height) {
		use(region.texture);
	}

	public void draw(TextureRegion region, float x, float y, float originX, float originY, float width, float height,
		float scaleX, float scaleY, float rotation) {
		use(region.texture);
	}
}
