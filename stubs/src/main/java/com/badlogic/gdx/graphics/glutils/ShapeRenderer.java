// Stand-in for libGDX 0.9.6's ShapeRenderer: debug shape drawing, which draws nothing here.
package com.badlogic.gdx.graphics.glutils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Matrix4;

public class ShapeRenderer {
	public enum ShapeType {
		Line, FilledRectangle
	}

	public void setProjectionMatrix(Matrix4 matrix) {
	}

	public void setColor(Color color) {
	}

	public void setColor(float r, float g, float b, float a) {
	}

	public void begin(ShapeType type) {
	}

	public void line(float x, float y, float x2, float y2) {
	}

	public void filledRect(float x, float y, float width, float height) {
	}

	public void end() {
	}

	public void dispose() {
	}
}
