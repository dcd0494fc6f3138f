package lorvario.common.gdx.layout.def;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

import lorvario.context.impl.layout.LayoutCreateContext;
import lorvario.context.impl.layout.View;

/**
 * Root of a layout view. It builds its content straight into the container of the bean; a single
 * resulting actor is returned for the layout manager to add.
 */
public class ViewDef extends BoxDef implements View {

	public String id;

	/**
	 * Id of another view used in place of this one.
	 */
	public String ref;

	/**
	 * Set once the parent links of the tree are set.
	 */
	public transient boolean treeResolved;

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String getRef() {
		return ref;
	}

	@Override
	public Actor createLayout(LayoutCreateContext<Group, ViewDef> ctx, Group container) {
		return buildActor(ctx, container, false);
	}
}
