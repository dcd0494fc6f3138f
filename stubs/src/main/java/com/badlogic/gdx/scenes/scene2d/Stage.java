// Stand-in for libGDX 0.9.6's scene2d Stage: the input processor holding the root group. Screen touches are
// converted to stage coordinates and sent down the actor tree (true only when an actor took them), keys go to
// the keyboard-focus actor, act() runs all actions and draw() draws the tree with the batch.
package com.badlogic.gdx.scenes.scene2d;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

public class Stage extends InputAdapter {
	protected float width, height;
	protected final SpriteBatch batch;
	protected final Group root;
	protected final Camera camera = new Camera() {
	};
	private final boolean[] touched = new boolean[20];
	private final Vector2 point = new Vector2();
	private Actor keyboardFocus;

	public Stage(float width, float height, boolean stretch, SpriteBatch batch) {
		this.width = width;
		this.height = height;
		this.batch = batch != null ? batch : new SpriteBatch();
		root = new Group("root");
		root.stage = this;
		root.width = width;
		root.height = height;
	}

	public float width() {
		return width;
	}

	public float height() {
		return height;
	}

	public Group getRoot() {
		return root;
	}

	public Camera getCamera() {
		return camera;
	}

	public void addActor(Actor actor) {
		root.addActor(actor);
	}

	public void removeActor(Actor actor) {
		root.removeActor(actor);
	}

	public void setKeyboardFocus(Actor actor) {
		keyboardFocus = actor;
	}

	public Actor getKeyboardFocus() {
		return keyboardFocus;
	}

	public void act(float delta) {
		root.act(delta);
	}

	public void draw() {
		batch.setProjectionMatrix(camera.combined);
		batch.begin();
		if (root.visible) root.draw(batch, 1);
		batch.end();
	}

	/** Screen pixels (y down) to stage coordinates (y up). */
	private void toStageCoordinates(int x, int y, Vector2 out) {
		float screenWidth = Gdx.graphics != null && Gdx.graphics.getWidth() > 0 ? Gdx.graphics.getWidth() : width;
		float screenHeight = Gdx.graphics != null && Gdx.graphics.getHeight() > 0 ? Gdx.graphics.getHeight() : height;
		out.set(x * width / screenWidth, (screenHeight - y) * height / screenHeight);
	}

	private boolean toRoot(int x, int y) {
		toStageCoordinates(x, y, point);
		Group.toChildCoordinates(root, point.x, point.y, point);
		return root.touchable && root.visible;
	}

	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		if (pointer < 0 || pointer >= touched.length || !toRoot(x, y)) return false;
		touched[pointer] = root.touchDown(point.x, point.y, pointer);
		return touched[pointer];
	}

	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {
		if (pointer < 0 || pointer >= touched.length || !touched[pointer]) return false;
		touched[pointer] = false;
		toRoot(x, y);
		root.touchUp(point.x, point.y, pointer);
		return true;
	}

	@Override
	public boolean touchDragged(int x, int y, int pointer) {
		if (pointer < 0 || pointer >= touched.length || !touched[pointer]) return false;
		toRoot(x, y);
		root.touchDragged(point.x, point.y, pointer);
		return true;
	}

	@Override
	public boolean keyDown(int keycode) {
		return keyboardFocus != null && keyboardFocus.keyDown(keycode);
	}

	@Override
	public boolean keyUp(int keycode) {
		return keyboardFocus != null && keyboardFocus.keyUp(keycode);
	}

	@Override
	public boolean keyTyped(char character) {
		return keyboardFocus != null && keyboardFocus.keyTyped(character);
	}
}
