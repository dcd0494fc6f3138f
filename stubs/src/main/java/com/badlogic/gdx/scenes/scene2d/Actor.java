// Stand-in for libGDX 0.9.6's scene2d Actor: a node of the scene graph with public geometry fields, actions
// that run over time, and touch/key callbacks that the Group and Stage dispatch to it.
package com.badlogic.gdx.scenes.scene2d;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import java.util.ArrayList;
import java.util.List;

public abstract class Actor {
	public Group parent;
	public Stage stage;
	public final String name;
	public float x, y, width, height, originX, originY, scaleX = 1, scaleY = 1, rotation;
	public final Color color = new Color(1, 1, 1, 1);
	public boolean visible = true, touchable = true;
	protected boolean toRemove;
	protected final List<Action> actions = new ArrayList<Action>();

	public Actor() {
		this(null);
	}

	public Actor(String name) {
		this.name = name;
	}

	public abstract void draw(SpriteBatch batch, float parentAlpha);

	/** The actor at the actor-local point, or null. */
	public abstract Actor hit(float x, float y);

	public boolean touchDown(float x, float y, int pointer) {
		return false;
	}

	public void touchUp(float x, float y, int pointer) {
	}

	public void touchDragged(float x, float y, int pointer) {
	}

	public boolean keyDown(int keycode) {
		return false;
	}

	public boolean keyUp(int keycode) {
		return false;
	}

	public boolean keyTyped(char character) {
		return false;
	}

	public boolean scrolled(int amount) {
		return false;
	}

	/** Runs the actions; a finished one is dropped and finished once. */
	public void act(float delta) {
		if (actions.isEmpty()) return;
		for (Action action : actions.toArray(new Action[actions.size()])) {
			if (!actions.contains(action)) continue;
			action.act(delta);
			if (action.isDone() && actions.remove(action)) action.finish();
		}
	}

	public void action(Action action) {
		action.setTarget(this);
		actions.add(action);
	}

	public void clearActions() {
		actions.clear();
	}

	public void remove() {
		if (parent != null) parent.removeActor(this);
	}

	/** The parent removes a marked actor after its next act. */
	public void markToRemove(boolean remove) {
		toRemove = remove;
	}

	public Stage getStage() {
		return stage;
	}

	@Override
	public String toString() {
		String simple = getClass().getSimpleName();
		return (name != null ? name : simple.isEmpty() ? getClass().getName() : simple) + " " + x + "," + y + " " + width + "x" + height;
	}
}
