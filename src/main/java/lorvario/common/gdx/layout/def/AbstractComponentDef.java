/*
 * Describes one node of a layout tree whose public fields are filled from the parsed layout, and
 * turns it into scene2d actors. buildActor makes a container and builds each child into it
 * recursively. It then adds the actor named by actor plus an optional text label, image and
 * nine-patch. It returns the lone actor when only one resulted, and the container otherwise.
 * Subclasses change the container type through createContainer and its final sizing through
 * packGroup.
 */
package lorvario.common.gdx.layout.def;

import com.badlogic.gdx.graphics.g2d.NinePatchEx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.tablelayout.Table;

import java.util.List;

import lorvario.common.gdx.GdxFactory;
import lorvario.context.impl.layout.LayoutCreateContext;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.ReflectionXmlStringViewAdapter;
import lorvario.util.lang.StringHelper;
import lorvario.util.lang.ToString;
import lorvario.util.log.Log;
import lorvario.util.log.LogFactory;
import lorvario.util.reflect.PropertyAccessor;

public abstract class AbstractComponentDef extends ReflectionXmlStringViewAdapter {

	public static final String X = "x";

	public static final String Y = "y";

	protected static transient Log log = LogFactory.getLog(BoxDef.class);

	public String actor;

	public List<AbstractComponentDef> children;

	/**
	 * Holds the letters x and/or y, and each letter present copies the parent group's width or
	 * height.
	 */
	public String fillParent;

	public Integer height;

	public String image;
	
	public String ninePatch;
	
	@ToString(skip = true)
	public transient AbstractComponentDef parent;

	public String text;

	public Integer width;

	public Integer x;

	public Integer y;

	protected void fail(String msg) {
		LangHelper.throwRuntime(msg);
	}

	protected GdxFactory getFactory(LayoutCreateContext<Group, ViewDef> ctx) {
		return ctx.getAppContext().getBean(GdxFactory.class);
	}
	
	public Actor createLayout(LayoutCreateContext<Group, ViewDef> ctx, Group container) {
		return buildActor(ctx, container, true);
	}
	
	/**
	 * With growable false the given container is filled directly instead of a new one.
	 */
	protected Actor buildActor(LayoutCreateContext<Group, ViewDef> ctx, Group container, boolean growable) {
		Group group;
		if (growable) {
			group = createContainer();
		} else {
			group = container;
		}
		// This node's bounds go on its container, measured against the outer container, and again
		// on each content actor added below.
		applyBounds(group, container);

		if (!LangHelper.isEmpty(children)) {
			for (AbstractComponentDef child : children) {
				Actor actor = child.createLayout(ctx, group);
				// Children are added without addActorTo, so each keeps only the bounds from its
				// own definition.
				group.addActor(actor);
			}
		}

		try {
			Actor actor = resolveActor(ctx);
			if (actor != null) {
				addActorTo(group, actor);
			}
			if (!StringHelper.isEmpty(text)) {
				Label label = new Label(text, ctx.getAppContext().getBean(Skin.class).getStyle(Label.LabelStyle.class), text);
				addActorTo(group, label);
			}
			if (!StringHelper.isEmpty(image)) {
				TextureRegion textureRegion = getFactory(ctx).getTextureRegion(image);
				Image scene2dImage = new Image(textureRegion);
				addActorTo(group, scene2dImage);
			}
			if (!StringHelper.isEmpty(ninePatch)) {
				NinePatchEx patch = getFactory(ctx).getNinePatch(ninePatch);
				Image scene2dImage = new Image(patch);
				addActorTo(group, scene2dImage);
			}
		} catch (Exception e) {
			// Any failure here, including a named bean or property that is not an Actor, is
			// rethrown with this definition in the message.
			LangHelper.throwRuntime("Failed to create actor for " + this, e);
		}

		Actor actor = null;
		List<Actor> compounds = group.getActors();
		// A single result is returned without its wrapper: a node with only image set yields the
		// Image itself, and the cleared container is dropped. Zero or several results keep the
		// container, after packGroup.
		if (compounds.size() == 1) {
			actor = compounds.get(0);
			group.clear();
		} else {
			packGroup(group);
			actor = group;
		}

		return actor;
	}

	protected Group createContainer() {
		return new Stack();
	}

	protected void packGroup(Group group) {
		// no op
	}

	protected void addActorTo(Group group, Actor actor) {
		applyBounds(actor, group);
		group.addActor(actor);
	}

	protected void applyBounds(Actor actor, Group group) {
		if (x != null) {
			actor.x = x;
		}
		if (y != null) {
			actor.y = y;
		}
		if (width != null) {
			actor.width = width;
			if (actor instanceof Table) {
				((Table) actor).width(width);
			}
		}
		if (height != null) {
			actor.height = height;
			if (actor instanceof Table) {
				((Table) actor).height(height);
			}
		}
		// Runs after width and height, so fillParent "xy" overrides both with the group's size.
		if (fillParent != null) {
			if (fillParent.contains(X)) {
				actor.width = group.width;
			}
			if (fillParent.contains(Y)) {
				actor.height = group.height;
			}
		}
	}

	/**
	 * Returns null for an empty name, and a readable property of the view bean wins over an
	 * application context bean of the same name.
	 */
	protected Actor findActor(LayoutCreateContext<Group, ViewDef> ctx, String propertyOrBeanName) {
		Actor found = null;
		if (!StringHelper.isEmpty(propertyOrBeanName)) {
			// first, look for a readable property with this name on the view bean
			PropertyAccessor pa = PropertyAccessor.$(ctx.getBean().getClass(), propertyOrBeanName);
			if (pa.canGetProperty()) {
				found = (Actor) pa.getProperty(ctx.getBean());
			} else if (ctx.getAppContext() != null) {
				// else, look for the bean with given name at application
				// context
				found = (Actor) ctx.getAppContext().getBean(propertyOrBeanName);
			}
		}
		return found;
	}

	protected Actor resolveActor(LayoutCreateContext<Group, ViewDef> ctx) {
		return findActor(ctx, actor);
	}
}
