// Stand-in for libGDX 0.9.6's scene2d Group: an actor holding children in draw order. It keeps parent and stage
// of the subtree in step, routes touches to the topmost child hit (in child coordinates) and draws the children,
// through the batch transform of updateTransform() when transform is on.
package com.badlogic.gdx.scenes.scene2d;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Matrix3;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.List;

public class Group extends Actor {
	protected final List<Actor> children = new ArrayList<Actor>();
	protected final List<Group> groups = new ArrayList<Group>();
	protected final Vector2 point = new Vector2();
	public final Matrix3 localTransform = new Matrix3();
	public final Matrix3 worldTransform = new Matrix3();
	public final Matrix4 batchTransform = new Matrix4();
	private final Matrix4 oldBatchTransform = new Matrix4();
	public boolean transform;
	public Actor lastTouchedChild;

	public Group() {
		this(null);
	}

	public Group(String name) {
		super(name);
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		for (Actor child : children.toArray(new Actor[children.size()])) {
			if (child.parent != this) continue;
			child.act(delta);
			if (child.toRemove && child.parent == this) {
				child.toRemove = false;
				child.remove();
			}
		}
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		if (transform) {
			oldBatchTransform.set(batch.getTransformMatrix());
			batch.setTransformMatrix(updateTransform());
			drawChildren(batch, parentAlpha * color.a);
			batch.setTransformMatrix(oldBatchTransform);
		} else {
			drawChildren(batch, parentAlpha * color.a);
		}
	}

	/** Draws the visible children; without transform they are shifted by this group's position. */
	protected void drawChildren(SpriteBatch batch, float parentAlpha) {
		for (int i = 0; i < children.size(); i++) {
			Actor child = children.get(i);
			if (!child.visible) continue;
			if (transform) {
				child.draw(batch, parentAlpha);
			} else {
				child.x += x;
				child.y += y;
				child.draw(batch, parentAlpha);
				child.x -= x;
				child.y -= y;
			}
		}
	}

	/** Computes worldTransform from the nearest transformed ancestor and this group's own geometry, and answers
	 * it as the batch transform. */
	protected Matrix4 updateTransform() {
		localTransform.idt();
		localTransform.translate(x + originX, y + originY);
		if (rotation != 0) localTransform.rotate(rotation);
		if (scaleX != 1 || scaleY != 1) localTransform.scale(scaleX, scaleY);
		localTransform.translate(-originX, -originY);
		Group p = parent;
		while (p != null && !p.transform)
			p = p.parent;
		if (p != null) worldTransform.set(p.worldTransform).mul(localTransform);
		else worldTransform.set(localTransform);
		return batchTransform.set(worldTransform);
	}

	@Override
	public Actor hit(float x, float y) {
		for (int i = children.size() - 1; i >= 0; i--) {
			Actor child = children.get(i);
			if (!child.visible || !child.touchable) continue;
			toChildCoordinates(child, x, y, point);
			Actor hit = child.hit(point.x, point.y);
			if (hit != null) return hit;
		}
		return null;
	}

	@Override
	public boolean touchDown(float x, float y, int pointer) {
		for (int i = children.size() - 1; i >= 0; i--) {
			if (i >= children.size()) continue;
			Actor child = children.get(i);
			if (!child.visible || !child.touchable) continue;
			toChildCoordinates(child, x, y, point);
			if (child.hit(point.x, point.y) == null) continue;
			if (child.touchDown(point.x, point.y, pointer)) {
				lastTouchedChild = child;
				return true;
			}
		}
		return false;
	}

	/** Delivers the up to the child that took the down (only if it is still a child). */
	@Override
	public void touchUp(float x, float y, int pointer) {
		Actor child = lastTouchedChild;
		lastTouchedChild = null;
		if (child != null && child.parent == this) {
			toChildCoordinates(child, x, y, point);
			child.touchUp(point.x, point.y, pointer);
		}
	}

	@Override
	public void touchDragged(float x, float y, int pointer) {
		Actor child = lastTouchedChild;
		if (child != null && child.parent == this) {
			toChildCoordinates(child, x, y, point);
			child.touchDragged(point.x, point.y, pointer);
		}
	}

	public void addActor(Actor actor) {
		detach(actor);
		children.add(actor);
		attach(actor);
	}

	public void addActorAt(int index, Actor actor) {
		detach(actor);
		children.add(Math.min(index, children.size()), actor);
		attach(actor);
	}

	public void addActorBefore(Actor actorBefore, Actor actor) {
		detach(actor);
		int index = children.indexOf(actorBefore);
		children.add(index < 0 ? 0 : index, actor);
		attach(actor);
	}

	public void addActorAfter(Actor actorAfter, Actor actor) {
		detach(actor);
		int index = children.indexOf(actorAfter);
		children.add(index < 0 ? children.size() : index + 1, actor);
		attach(actor);
	}

	private void detach(Actor actor) {
		if (actor.parent != null) actor.remove();
		if (actor.parent != null) actor.parent.removeActorInternal(actor);
	}

	private void attach(Actor actor) {
		actor.parent = this;
		if (actor instanceof Group) groups.add((Group) actor);
		setStage(actor, stage);
		childrenChanged();
	}

	public void removeActor(Actor actor) {
		removeActorInternal(actor);
	}

	/** Removes the child without going through the overridable removeActor. */
	protected void removeActorInternal(Actor actor) {
		if (!children.remove(actor)) return;
		groups.remove(actor);
		if (lastTouchedChild == actor) lastTouchedChild = null;
		actor.parent = null;
		setStage(actor, null);
		childrenChanged();
	}

	/** Called after a child was added or removed. */
	protected void childrenChanged() {
	}

	public void clear() {
		for (Actor child : children.toArray(new Actor[children.size()])) {
			child.parent = null;
			setStage(child, null);
		}
		children.clear();
		groups.clear();
		lastTouchedChild = null;
		childrenChanged();
	}

	public List<Actor> getActors() {
		return children;
	}

	public List<Group> getGroups() {
		return groups;
	}

	static void setStage(Actor actor, Stage stage) {
		if (actor.stage != null && actor.stage != stage && actor.stage.getKeyboardFocus() == actor) actor.stage.setKeyboardFocus(null);
		actor.stage = stage;
		if (actor instanceof Group) for (Actor child : ((Group) actor).children)
			setStage(child, stage);
	}

	/** Converts a point of this group to the child's coordinates (position, origin, scale and rotation). */
	public static void toChildCoordinates(Actor child, float x, float y, Vector2 out) {
		if (child.rotation == 0 && child.scaleX == 1 && child.scaleY == 1) {
			out.set(x - child.x, y - child.y);
			return;
		}
		float px = x - child.x - child.originX, py = y - child.y - child.originY;
		double r = Math.toRadians(-child.rotation);
		float cos = (float) Math.cos(r), sin = (float) Math.sin(r);
		float rx = px * cos - py * sin, ry = px * sin + py * cos;
		out.set(rx / child.scaleX + child.originX, ry / child.scaleY + child.originY);
	}
}
