package com.badlogic.gdx.scenes.scene2d;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

/**
 * Label that draws with its scale and rotation about its origin, so scale and rotate actions show on
 * text as they do on a transformed group.
 */
public class TransformLabel extends Label {
	private final Matrix4 oldTransform = new Matrix4();
	private final Matrix4 transform = new Matrix4();

	public TransformLabel(CharSequence text, LabelStyle style, String name) {
		super(text, style, name);
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		if (scaleX == 1 && scaleY == 1 && rotation == 0) {
			super.draw(batch, parentAlpha);
			return;
		}
		// Drawn at the origin under a transform that moves, rotates and scales about originX/Y.
		float x = this.x, y = this.y;
		oldTransform.set(batch.getTransformMatrix());
		transform.set(oldTransform).translate(x + originX, y + originY, 0).rotate(0, 0, 1, rotation)
			.scale(scaleX, scaleY, 1).translate(-originX, -originY, 0);
		batch.setTransformMatrix(transform);
		this.x = 0;
		this.y = 0;
		super.draw(batch, parentAlpha);
		this.x = x;
		this.y = y;
		batch.setTransformMatrix(oldTransform);
	}
}
