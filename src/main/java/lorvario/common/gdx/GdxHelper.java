/*
 * Static helpers for a libGDX scene2d game: positioning, sizing and resetting actors, walking
 * actor hierarchies, editing Matrix3 entries, rectangle geometry, building textures and images
 * from pixmaps, and small string and alignment conversions. All state is held in public static
 * fields. The game reference must be assigned before center(T) or destroyHierarchy runs, and
 * gdxThread decides how isGdxThread and runInGdxThread behave. SHARED_VECTOR2, SHARED_RECTANGLE
 * and SHARED_MATRIX3 are scratch objects that any caller may overwrite, and scrollToVisible writes
 * into SHARED_VECTOR2 itself.
 */
package lorvario.common.gdx;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Gdx2DPixmap;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Matrix3;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Interpolator;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.FadeIn;
import com.badlogic.gdx.scenes.scene2d.actions.FadeOut;
import com.badlogic.gdx.scenes.scene2d.actions.Sequence;
import com.badlogic.gdx.scenes.scene2d.ui.ClickListener;
import com.badlogic.gdx.scenes.scene2d.ui.FlickScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.scenes.scene2d.ui.tablelayout.Table;
import com.esotericsoftware.tablelayout.Cell;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import lorvario.animation.v2.Transform;
import lorvario.common.gdx.scenes.scene2d.ui.components.AbstractComponent;
import lorvario.util.lang.Callable;
import lorvario.util.lang.IXmlStringView;
import lorvario.util.lang.XmlStringBuilder;
import lorvario.util.lang.XmlStringViewAdapter;
import lorvario.util.math.Insets2DFloat;
import lorvario.util.math.Point2DFloat;
import lorvario.util.math.Point2DInt;

public class GdxHelper {

	public static final Point2DFloat		screenScale						= new Point2DFloat();

	/**
	 * Read by center(T) for the screen size and by isOwnComponent for the context, so it must be
	 * assigned before either runs.
	 */
	public static GdxContextGame			game;

	public static SpriteBatch				spriteBatch;

	/**
	 * While this is null, isGdxThread reports true on any thread and runInGdxThread discards its
	 * runnable.
	 */
	public static Thread					gdxThread;

	/**
	 * Reusable scratch objects. Whoever uses one overwrites what the previous user left in it, so
	 * a value must be read before the next helper that writes it is called.
	 */
	public static final Vector2				SHARED_VECTOR2					= new Vector2();
	public static final Rectangle			SHARED_RECTANGLE				= new Rectangle();
	public static final Matrix3				SHARED_MATRIX3					= new Matrix3();

	public static final Float				DEFAULT_SCALE					= 1f;
	public static final Float				DEFAULT_SHEAR					= 0f;
	public static final Float				DEFAULT_TRANSLATE				= 0f;

	/**
	 * Formats with exactly three fraction digits, e.g. 2.5f becomes "2.500". The decimal separator
	 * comes from the default locale.
	 */
	public static final DecimalFormat		FLOAT_FORMAT					= new DecimalFormat("0.000");

	/**
	 * Positions in Matrix3.val, which libGDX stores column-major: the diagonal at 0 and 4, the
	 * off-diagonal cross terms at 3 and 1, and the translation column at 6 and 7.
	 */
	public static final int					INDEX_SCALE_X					= 0;
	public static final int					INDEX_SCALE_Y					= 4;
	public static final int					INDEX_SHEAR_X					= 3;
	public static final int					INDEX_SHEAR_Y					= 1;
	public static final int					INDEX_TRANSLATE_X				= 6;
	public static final int					INDEX_TRANSLATE_Y				= 7;

	/**
	 * Built by the same ColorHelper.getAlphaColor call that setAlpha uses, with full alpha, so
	 * restoreColor undoes an earlier setAlpha.
	 */
	public static final float				SPRITE_BATCH_DEFAULT_COLOR		= ColorHelper.getAlphaColor(1);

	public static final String				LEFT							= "left";
	public static final String				RIGHT							= "right";
	public static final String				TOP								= "top";
	public static final String				BOTTOM							= "bottom";
	public static final String				CENTER							= "center";

	/**
	 * Listener whose click does nothing, for actors that need a listener but no response.
	 */
	public static final ClickListener		DEFAULT_CLICK_LISTENER			= new ClickListener() {
		@Override
		public void click(Actor actor, float x, float y) {
		}
	};

	/**
	 * Orders file handles by the plain String order of their path text, so the comparison is
	 * case-sensitive, e.g. "B/x" sorts before "a/x".
	 */
	public static final Comparator<FileHandle>	FILE_HANDLE_PATH_COMPARATOR	= new Comparator() {
		@Override
		public int compare(Object o1, Object o2) {
			return comparePaths((FileHandle) o1, (FileHandle) o2);
		}

		public int comparePaths(FileHandle o1, FileHandle o2) {
			return o1.path().compareTo(o2.path());
		}
	};

	// --------------------------------------------------------------------------------------------

	public static boolean isGdxThread() {
		// With no thread recorded, every thread counts as the gdx thread, so assertGdxThread
		// passes before gdxThread is set.
		if (gdxThread == null) {
			return true;
		}
		return Thread.currentThread().equals(gdxThread);
	}

	public static void assertGdxThread() {
		if (!isGdxThread()) {
			throw new RuntimeException("Not gdx thread");
		}
	}

	public static void runInGdxThread(Runnable runnable) {
		// Before gdxThread is set the runnable is neither queued nor run, and a null runnable is
		// ignored as well.
		if (gdxThread == null) {
			return;
		}
		if (runnable != null) {
			Gdx.app.postRunnable(runnable);
		}
	}
	
	public static<T extends Actor> T offsetX(T c, float x) {
		c.x += x;
		return c;
	}
	
	public static<T extends Actor> T offsetY(T c, float y) {
		c.y += y;
		return c;
	}

	public static<T extends Actor> T offset(T c, float x, float y) {
		c.x += x;
		c.y += y;
		return c;
	}

	public static void offset(float x, float y, Actor ... components) {
		for (Actor c : components) {
			offset(c, x, y);
		}
	}
	
	/**
	 * A null delta leaves the actor where it is; the overload taking Point2DFloat behaves the same
	 * way.
	 */
	public static<T extends Actor> T offset(T c, Point2DInt deltaPos) {
		if (deltaPos != null) {
			c.x += deltaPos.x;
			c.y += deltaPos.y;
		}
		return c;
	}

	public static<T extends Actor> T offset(T c, Point2DFloat deltaPos) {
		if (deltaPos != null) {
			c.x += deltaPos.x;
			c.y += deltaPos.y;
		}
		return c;
	}

	/**
	 * Center component in the game screen
	 */
	public static<T extends Actor> T center(T c) {
		// Uses the configured screen size, not the stage size. Example: a width of 800 and an
		// actor width of 200 give x = 300.
		c.x = (game.getSettings().width - c.width) * ( 1 / 2f );
		c.y = (game.getSettings().height - c.height) * ( 1 / 2f );
		return c;
	}

	public static void center(Actor a, Actor to) {
		// The result is in the same coordinate space as to.x and to.y, so a is centred only when
		// it shares that parent space. Example: to at x 100 with width 300 and a of width 100 give
		// a.x = 200.
		a.x = to.x + (to.width - a.width) / 2;
		a.y = to.y + (to.height - a.height) / 2;
	}

	/** align center by offseting by half of size */

	public static void alignCenter(Actor actor) {
		// Treats the current x,y as the desired centre. Example: an actor at (100,100) of size
		// 40x20 moves to (80,90).
		actor.x -= actor.width * 0.5f;
		actor.y -= actor.height * 0.5f;
	}

	public static void fill(Actor component, Stage stage) {
		component.x = 0;
		component.y = 0;
		component.width = stage.width();
		component.height = stage.height();
	}

	public static void fillStage(Actor component) {
		component.x = 0;
		component.y = 0;
		// Needs the actor to be on a stage already, because getStage() is read twice.
		component.width = component.getStage().width();
		component.height = component.getStage().height();
	}

	/**
	 * Renders an actor as an XML-like view. Attributes come from the actor's own fields, and a
	 * Group contributes one child element per entry of getActors, nested recursively and named by
	 * the simple class name.
	 */
	public static class ActorXmlStringView extends XmlStringViewAdapter {

		Actor actor;

		ActorXmlStringView(Actor actor) {
			this.actor = actor;
		}

		@Override
		public void xmlAttrs(XmlStringBuilder b) {
			b.attr("name", actor.name);
			b.attr("x", actor.x);
			b.attr("y", actor.y);
			b.attr("width", actor.width);
			b.attr("height", actor.height);
			b.attr("visible", actor.visible);
			// A Label also contributes its text, since the geometry attributes alone would not
			// tell labels apart.
			if (actor instanceof Label) {
				b.attr("text", ((Label) actor).getText());
			}
		}

		@Override
		public void xmlContent(XmlStringBuilder b) {
			if (actor instanceof Group) {
				Group g = (Group) actor;
				for (Actor a : g.getActors()) {
					b.element(new ActorXmlStringView(a), a.getClass().getSimpleName());
				}
			}
		}

		@Override
		public String toString() {
			// The root element is named after the actor's simple class name, matching the names
			// its children get in xmlContent.
			return new XmlStringBuilder(this, actor.getClass().getSimpleName()).toString();
		}
	}

	public static IXmlStringView xmlStringView(Actor actor) {
		return new ActorXmlStringView(actor);
	}

	public static String toString(Actor actor) {
		return new ActorXmlStringView(actor).toString();
	}

	public static Actor getMostParent(Actor c) {
		// Recurses up the parent chain and returns the topmost actor, which is the actor itself
		// when it has no parent.
		return c.parent != null ? getMostParent(c.parent) : c;
	}

	/**
	 * Interpolation -> Interpolator
	 */
	public static Interpolator interpolator(final Interpolation interpolation) {
		// Adapts an Interpolation to the older Interpolator interface: getInterpolation calls
		// apply with the same progress value, and finished does nothing.
		return new Interpolator() {
			
			@Override
			public float getInterpolation(float arg) {
				return interpolation.apply(arg);
			}
			
			@Override
			public void finished() {
			}
			
			@Override
			public Interpolator copy() {
				return null;
			}
		};
	}

	public static Gdx2DPixmap createGdx2DPixmap(int width, int height, int format) {
		return Gdx2DPixmap.newPixmap(width, height, format);
	}

	public static Gdx2DPixmap createGdx2DPixmap(int width, int height) {
		// 4 is the RGBA8888 pixmap format
		return createGdx2DPixmap(width, height, 4);
	}

	public static Texture createTexture(Gdx2DPixmap pixmap, Pixmap.Format format) {
		// The Texture is only allocated here; bind() must come next because glTexImage2D writes
		// into whichever texture is currently bound. Like any GL call, this needs the GL context
		// thread.
		Texture t = new Texture(pixmap.getWidth(), pixmap.getHeight(), format);
		t.bind();
		// Uploads mip level 0 using the pixmap's own GL internal format, format and type, so the
		// pixel layout comes from the pixmap.
		Gdx.gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, pixmap.getGLInternalFormat(), pixmap.getWidth(), pixmap.getHeight(), 0, pixmap.getGLFormat(), pixmap.getGLType(), pixmap.getPixels());
		return t;
	}

	public static Texture createTexture(Gdx2DPixmap pixmap) {
		return createTexture(pixmap, Pixmap.Format.RGBA8888);
	}

	public static Image createCrossImage(int size, int color) {
		Gdx2DPixmap pixmap = createGdx2DPixmap(size, size);
		// Both lines pass through size / 2. Example: size 9 puts the vertical line at x = 4 and
		// the horizontal one at y = 4.
		pixmap.drawLine(size / 2, 0, size / 2, size, color);
		pixmap.drawLine(0, size / 2, size, size / 2, color);
		Texture texture = createTexture(pixmap);
		// The pixels already live in the texture, so the CPU-side pixmap can be freed. The texture
		// itself stays in use by the returned Image.
		pixmap.dispose();
		Image image = new Image(texture);
		return image;
	}

	public static Image createCrossImage(int size) {
		return createCrossImage(size, Color.WHITE.toIntBits());
	}

	public static Image createGridImage(int width, int height, int offset, int gridColor, int bgColor) {
		Gdx2DPixmap pixmap = createGdx2DPixmap(width, height);
		pixmap.fillRect(0, 0, width, height, bgColor);
		// Lines fall at 0, offset, 2*offset and so on. Example: width 10 with offset 4 draws x =
		// 0, 4 and 8. Offset must be positive, because at zero or below the loop index never
		// reaches width.
		for (int i = 0; i < width; i += offset) {
			pixmap.drawLine(i, 0, i, height, gridColor);
		}
		for (int i = 0; i < height; i += offset) {
			pixmap.drawLine(0, i, width, i, gridColor);
		}
		Texture texture = createTexture(pixmap);
		pixmap.dispose();
		Image image = new Image(texture);
		return image;
	}

	public static Image createGridImage(int width, int height, int offset) {
		return createGridImage(width, height, offset, Color.WHITE.toIntBits());
	}

	public static Image createGridImage(int width, int height, int offset, int gridColor) {
		return createGridImage(width, height, offset, gridColor, Color.BLACK.toIntBits());
	}

	public static Image createBoxImage(int width, int height, int boxColor, int bgColor) {
		Gdx2DPixmap pixmap = createGdx2DPixmap(width, height);
		// The background is filled first so that the outline drawn next stays on top.
		pixmap.clear(bgColor);
		pixmap.drawRect(0, 0, width, height, boxColor);
		Texture texture = createTexture(pixmap);
		pixmap.dispose();
		Image image = new Image(texture);
		return image;
	}

	public static Matrix3 clone(Matrix3 matrix) {
		Matrix3 m = new Matrix3();
		copy(matrix, m);
		return m;
	}

	public static void copy(Matrix3 source, Matrix3 dest) {
		// Copies every entry of val by index, so the destination keeps no earlier values.
		for (int i = 0; i < source.val.length; i++) {
			dest.val[i] = source.val[i];
		}
	}

	public static void center(Matrix3 m, Stage stage) {
		// Multiplies a translation by half the stage size into the matrix rather than overwriting
		// entries, so any transform already in m is kept and combined with it.
		m.translate(stage.width() / 2, stage.height() / 2);
	}

	public static float getScaleX(Matrix3 m) {
		return m.val[INDEX_SCALE_X];
	}

	public static float getScaleY(Matrix3 m) {
		return m.val[INDEX_SCALE_Y];
	}

	public static float getShearX(Matrix3 m) {
		return m.val[INDEX_SHEAR_X];
	}

	public static float getShearY(Matrix3 m) {
		return m.val[INDEX_SHEAR_Y];
	}

	public static float getTranslateX(Matrix3 m) {
		return m.val[INDEX_TRANSLATE_X];
	}

	public static float getTranslateY(Matrix3 m) {
		return m.val[INDEX_TRANSLATE_Y];
	}

	// FORMAT

	public static String format(float f) {
		// Shares the single FLOAT_FORMAT instance.
		return FLOAT_FORMAT.format(f);
	}

	public static void setShear(Matrix3 m, float x, float y) {
		// Writes only the two named entries and leaves the rest of the matrix as it was; setScale
		// and setTranslate below do the same.
		m.val[INDEX_SHEAR_X] = x;
		m.val[INDEX_SHEAR_Y] = y;
	}

	public static void setScale(Matrix3 m, float x, float y) {
		m.val[INDEX_SCALE_X] = x;
		m.val[INDEX_SCALE_Y] = y;
	}

	public static void setTranslate(Matrix3 m, float x, float y) {
		m.val[INDEX_TRANSLATE_X] = x;
		m.val[INDEX_TRANSLATE_Y] = y;

	}

	// scale to number
	public static<T extends Actor> T setScale(T c, float scale) {
		c.scaleX = scale;
		c.scaleY = scale;
		return c;
	}

	public static<T extends Actor> T setSize(T c, int width, int height) {
		c.width = width;
		c.height = height;
		return c;
	}
	
	public static<T extends Actor> T setSize(T c, float width, float height) {
		c.width = width;
		c.height = height;
		return c;
	}

	/**
	 * Widget overloads are chosen over the Actor ones for Widget arguments, since they are more
	 * specific. Their extra invalidate() marks the layout as stale so it is recomputed for the new
	 * size.
	 */
	public static<T extends Widget> T setSize(T c, int width, int height) {
		c.width = width;
		c.height = height;
		c.invalidate();
		return c;
	}

	public static<T extends Widget> T setSize(T c, float width, float height) {
		c.width = width;
		c.height = height;
		c.invalidate();
		return c;
	}


	public static<T extends Actor> T  setPos(T c, Point2DInt point) {
		c.x = point.x;
		c.y = point.y;
		return c;
	}

	public static<T extends Actor> T setPos(T c, Point2DFloat point) {
		c.x = point.x;
		c.y = point.y;
		return c;
	}

	public static<T extends Actor> T setPos(T c, float x, float y) {
		c.x = x;
		c.y = y;
		return c;
	}

	public static Matrix3 createMatrix(float scaleX, float scaleY, float shearX, float shearY, float translateX, float translateY, Matrix3 out) {
		// A new Matrix3 starts as identity, so only the six listed entries differ from it. A
		// passed-in out keeps whatever it held at indices 2, 5 and 8.
		if (out == null) {
			out = new Matrix3();
		}
		out.val[INDEX_SCALE_X] = scaleX;
		out.val[INDEX_SCALE_Y] = scaleY;
		out.val[INDEX_SHEAR_X] = shearX;
		out.val[INDEX_SHEAR_Y] = shearY;
		out.val[INDEX_TRANSLATE_X] = translateX;
		out.val[INDEX_TRANSLATE_Y] = translateY;
		return out;
	}

	public static void setRegion(Image image, TextureRegion region) {
		image.setRegion(region);
		// Sizes the image to the region's pixel size. A null region leaves a 0x0 image rather than
		// the previous size.
		if (region != null) {
			image.width = region.getRegionWidth();
			image.height = region.getRegionHeight();
		}
		else {
			image.width = 0;
			image.height = 0;
		}
	}

	public static void setAlpha(SpriteBatch sb, float alpha) {
		// Changes the batch tint for everything drawn afterwards until restoreColor is called.
		sb.setColor(ColorHelper.getAlphaColor(alpha));
	}

	public static void restoreColor(SpriteBatch sb) {
		sb.setColor(SPRITE_BATCH_DEFAULT_COLOR);
	}

	public static void fadeIn(Actor actor, float duration) {
		// Alpha is set to 0 before the action is added so the fade starts from fully transparent,
		// whatever the actor's alpha was.
		actor.color.a = 0;
		actor.action(FadeIn.$(duration));
	}

	public static void fadeOut(Actor actor, float duration) {
		actor.action(FadeOut.$(duration));
	}

	public static void animateActor(Actor widget, Action action) {
		// Turns on group transform and puts the origin at the middle, so scale or rotation actions
		// act around the actor's centre.
		if (widget instanceof Group) {
			((Group) widget).transform = true;
		}
		widget.originX = widget.width / 2;
		widget.originY = widget.height / 2;
		widget.action(action);
	}

	public static void animateActor(Actor widget, Action... actions) {
		if (widget instanceof Group) {
			((Group) widget).transform = true;
		}
		widget.originX = widget.width / 2;
		widget.originY = widget.height / 2;
		// The actions run one after another inside a single Sequence, not in parallel.
		widget.action(Sequence.$(actions));
	}

	public static void toRootCoordinates(Actor a, Vector2 v) {
		// Sums the x,y of the actor and of every ancestor; scale and rotation are ignored.
		// Example: an actor at (5,5) in a group at (10,20) gives (15,25).
		v.x = a.x;
		v.y = a.y;
		Actor p = a.parent;
		while (p != null) {
			v.x += p.x;
			v.y += p.y;
			p = p.parent;
		}
	}

	public static void toAncestorCoordinates(Actor a, Actor to, Vector2 v) {
		v.x = a.x;
		v.y = a.y;
		Actor p = a.parent;
		// The walk stops before adding the ancestor's own position, so the result is in to's local
		// space. If to is not an ancestor, p becomes null and reading p.x throws.
		while (p != to) {
			v.x += p.x;
			v.y += p.y;
			p = p.parent;
		}
	}

	public static void normalize(Group group) {
		// Finds the children's bounding box, then shifts the children so the box starts at 0,0 and
		// gives the group the box size.
		float left = Float.MAX_VALUE;
		float right = Float.MIN_VALUE;
		// bottom and top start at 0, so the box always reaches y = 0. Example: children at (10,5)
		// sized 40x20 and (30,-10) sized 20x10 give left 10, right 50, bottom -10 and top 25, and
		// the group becomes 40x35.
		float bottom = 0;
		float top = 0;
		List<Actor> actors = group.getActors();
		for (int i = 0, count = actors.size(); i < count; i++) {
			Actor a = actors.get(i);
			if (a.x < left) {
				left = a.x;
			}
			if (a.x + a.width > right) {
				right = a.x + a.width;
			}
			if (a.y < bottom) {
				bottom = a.y;
			}
			if (a.y + a.height > top) {
				top = a.y + a.height;
			}
		}
		// Children are moved by -left and -bottom. In the example that is x - 10 and y + 10, so
		// the lowest child sits at y = 0.
		for (int i = 0, count = actors.size(); i < count; i++) {
			Actor c = actors.get(i);
			c.x -= left;
			c.y -= bottom;
		}
		group.width = right - left;
		group.height = top - bottom;
	}

	@Deprecated
	public static Actor centerOrigin(Actor component) {
		// Unlike setCenterOrigin, this adds the actor's position, so the origin equals the centre
		// only for an actor placed at 0,0.
		component.originX = component.x + component.width / 2;
		component.originY = component.y + component.height / 2;
		return component;
	}

	public static Actor setOrigin(Actor source, Point2DInt origin) {
		if (origin != null) {
			source.originX = origin.x;
			source.originY = origin.y;
		}
		return source;
	}

	public static Actor setOrigin(Actor source, float x, float y) {
		source.originX = x;
		source.originY = y;
		return source;
	}

	public static Actor setCenterOrigin(Actor source) {
		source.originX = source.width / 2;
		source.originY = source.height / 2;
		return source;
	}

	public static void setPad(Cell<?> cell, Insets2DFloat pads) {
		if (pads != null) {
			// Insets are truncated to int, e.g. 2.7 becomes 2, and passed in top, left, bottom,
			// right order. A null insets object leaves the cell unchanged.
			cell.pad((int)pads.top, (int)pads.left, (int)pads.bottom, (int)pads.right);
		}
	}

	/**
	 * Clear and reset
	 */
	public static void resetGroup(Group g) {
		if (g != null) {
			// Children are cleared first, then the group itself is reset like any actor.
			g.clear();
			resetActor(g);
		}
	}

	public static void resetActor(Actor c) {
		if (c != null) {
			// Actions are cleared before the reset values are written, so a running action cannot
			// overwrite them on a later frame. Width and height are left as they were.
			c.clearActions();
			c.remove();
			c.originY = 0;
			c.originX = 0;
			c.y = 0;
			c.x = 0;
			c.rotation = 0;
			Color color = c.color;
			color.b = 1;
			color.g = 1;
			color.r = 1;
			color.a = 1;
			c.scaleX = 1;
			c.scaleY = 1;
			c.visible = true;
			c.touchable = true;
		}
	}

	public static Rectangle expand(Rectangle r, float gap) {
		// Grows the rectangle by gap on every side. Example: (10,10,20,20) with gap 5 becomes
		// (5,5,30,30). A negative gap shrinks it.
		r.x -= gap;
		r.y -= gap;
		r.width += gap * 2;
		r.height += gap * 2;
		return r;
	}

	public static void fillVertices(Rectangle r, Vector2[] triangles) {
		// Fills four vectors the caller already allocated: bottom-left, bottom-right, top-right,
		// top-left. The array needs at least four non-null entries.
		triangles[0].set(r.x, r.y);
		triangles[1].set(r.x + r.width, r.y);
		triangles[2].set(r.x + r.width, r.y + r.height);
		triangles[3].set(r.x, r.y + r.height);
	}

	public static Vector2 getCenter(Rectangle r, Vector2 center) {
		if (center == null) {
			center = new Vector2();
		}
		center.x = r.x + r.width / 2f;
		center.y = r.y + r.height / 2f;
		return center;
	}

	public static boolean intersects(Rectangle r1, Rectangle r2) {
		boolean overlaps = false;
		float width = r1.width;
		float height = r1.height;
		float width2 = r2.width;
		float height2 = r2.height;
		// A rectangle with zero or negative width or height never intersects anything.
		if (!(width2 <= 0 || height2 <= 0 || width <= 0 || height <= 0)) {
			float x1 = r1.x;
			float y1 = r1.y;
			float x2 = r2.x;
			float y2 = r2.y;
			// From here the width and height variables hold the right and top edges, not sizes.
			width2 += x2;
			height2 += y2;
			width += x1;
			height += y1;
			// Edges are compared with strict inequalities, so touching rectangles do not
			// intersect. Example: (0,0,10,10) and (10,0,5,5) give a right edge of 10, which is not
			// greater than x2 = 10, so the result is false.
			overlaps = (width2 < x2 || width2 > x1) && (height2 < y2 || height2 > y1) && (width < x1 || width > x2)
					&& (height < y1 || height > y2);
		}
		return overlaps;
	}

	public static boolean contains(Rectangle parent, Rectangle child) {
		float right = child.x + child.width;
		float top = child.y + child.height;
		// All comparisons are inclusive, so a child that matches the parent exactly or touches its
		// edges counts as contained.
		return (child.x >= parent.x && child.x <= parent.x + parent.width) && (right >= parent.x && right <= parent.x + parent.width)
				&& (child.y >= parent.y && child.y <= parent.y + parent.height) && (top >= parent.y && top <= parent.y + parent.height);
	}
	
	public static void moveInside(Rectangle parent, Rectangle child) {
		if (child.x < parent.x) {
			child.x = parent.x;
		}
		// The right-edge check runs after the left one, so a child wider than the parent ends
		// right-aligned. Example: a parent at x 0 of width 10 and a child of width 14 give child.x
		// = -4. The y checks follow the same order.
		if (child.x + child.width > parent.x + parent.width) {
			child.x = parent.x + parent.width - child.width;
		}
		if (child.y < parent.y) {
			child.y = parent.y;
		}
		if (child.y + child.height > parent.y + parent.height) {
			child.y = parent.y + parent.height - child.height;
		}
	}

	public static boolean equals(Rectangle r1, Rectangle r2) {
		// Exact float equality on all four fields, with no tolerance.
		return   
			r1.x == r2.x &&  
			r1.y == r2.y &&  
			r1.width == r2.width &&  
			r1.height == r2.height;
	}
	
	public static void setText(Label label, CharSequence text) {
		// A null text is shown as an empty label instead of being passed on.
		label.setText(text == null ? "" : text);
	}

	public static<T extends Group> T findParent(Class<T> type, Actor child) {
		// The search starts at the parent, so the child itself is never matched; subclasses of
		// type match.
		return child.parent == null ? null : type.isAssignableFrom(child.parent.getClass()) ? (T) child.parent : findParent(type, child.parent);
	}

	/**
	 * Collects actors from child upward until to, both included. Example: child inside group G
	 * inside to gives [child, G, to]. Entries are appended to a given list without clearing it.
	 */
	public static List<Actor> getPath(Actor child, Group to, List<Actor> path) {
		if (path == null) {
			path = new ArrayList<Actor>(8);
		}
		Actor a = child;
		while (a != null) {
			path.add(a);
			if (a == to) {
				break;
			}
			a = a.parent;
		}
		// The loop ends with a null actor only when to was never met on the way up.
		if (a == null) {
			throw new IllegalArgumentException("Actor '" + child + "' is not descendant of '" + to + "'");
		}
		return path;
	}

	/**
	 * Searches depth first: the root's actor list is checked before any subgroup is descended
	 * into, so a match there wins over a deeper one. Null is returned when nothing matches.
	 */
	public static<T extends Actor> T findChild(Class<T> type, Group root) {
		// first iterate actors
		for (int i = 0, n = root.getActors().size(); i < n; i++) {
			Actor a = root.getActors().get(i);
			if (type.isAssignableFrom(a.getClass())) {
				return (T) a;
			}
		}

		// or subgroups
		for (int i = 0, n = root.getGroups().size(); i < n; i++) {
			Group g = root.getGroups().get(i);
			if (type.isAssignableFrom(g.getClass())) {
				return (T) g;
			}

			T child = findChild(type, g);
			if (child != null) {
				return child;
			}

		}
		return null;
	}

	public static Group parentSizeToActor(Actor actor) {
		// Only the nearest Group ancestor is resized, and its position is left as it is. Null is
		// returned when the actor has no parent.
		Group group = findParent(Group.class, actor);
		if (group != null) {
			group.width = actor.width;
			group.height = actor.height;
		}
		return group;
	}

	public static void scrollToVisible(Actor actor) {
		// A missing scroll pane is reported as a NullPointerException that names the actor.
		FlickScrollPane spane = findParent(FlickScrollPane.class, actor);
		if (spane == null) {
			throw new NullPointerException("No parent FlickScrollPane for " + actor);
		}
		List<Actor> actorPath = GdxHelper.getPath(actor, spane, null);
		// The path ends with the pane, so the entry before it is the pane's direct child. Example:
		// [actor, inner, content, pane] has size 4, and index 2 is content.
		Actor p = actorPath.get(actorPath.size() - 2);
		// The actor's position in that child's space becomes the scroll target. This overwrites
		// SHARED_VECTOR2.
		GdxHelper.toAncestorCoordinates(actor, p, GdxHelper.SHARED_VECTOR2);
		spane.setScrollX(GdxHelper.SHARED_VECTOR2.x);
		spane.setScrollY(GdxHelper.SHARED_VECTOR2.y);
	}

	public static Cell<Actor> getCell(Actor actor) {
		// Asks only the nearest Table ancestor, and returns null when there is none.
		Table table = findParent(Table.class, actor);
		return table != null ? table.getCell(actor) : null;
	}

	public static int getAlign(String align, int def) {
		// Names are compared case-sensitively, each mapping to a fixed number. A null or
		// unrecognised name returns def unchanged.
		if (CENTER.equals(align)) {
			def = 1;
		}
		else if (LEFT.equals(align)) {
			def = 8;
		}
		else if (RIGHT.equals(align)) {
			def = 16;
		}
		else if (TOP.equals(align)) {
			def = 2;
		}
		else if (BOTTOM.equals(align)) {
			def = 4;
		}
		return def;
	}

	public static String getPrefics(String src, char delim) {
		String prefics = src;
		// Returns the text before the first delimiter, e.g. "a.b.c" with '.' gives "a". When the
		// delimiter is absent or at index 0, the whole string comes back.
		int idx = src.indexOf(delim);
		if (idx > 0) {
			prefics = src.substring(0, idx);
		}
		return prefics;
	}

	public static String getSuffix(String src, char delim) {
		return getSuffix(src, delim, null);
	}

	public static String getSuffix(String src, char delim, String defaultValue) {
		String s = defaultValue;
		int idx = src.indexOf(delim);
		// Everything after the first delimiter, e.g. "a.b.c" gives "b.c". When the delimiter is
		// absent or at index 0, the default is returned.
		if (idx > 0) {
			s = src.substring(idx + 1);
		}
		return s;
	}

	public static ScreenStage getScreenStage(Actor actor) {
		// Null when the actor is not on a stage; a stage of any other type makes the cast throw
		// ClassCastException.
		return (ScreenStage) actor.getStage();
	}
	
	public static void copy(Cell from, Cell to) {
		// Copies layout settings only, not the cell's widget.
		to.minSize(from.getMinWidth(), from.getMinHeight());
		to.prefSize(from.getPrefWidth(), from.getPrefHeight());
		to.maxSize(from.getMaxWidth(), from.getMaxHeight());
		to.space(from.getSpaceTop(), from.getSpaceLeft(), from.getSpaceBottom(), from.getSpaceRight());
		to.pad(from.getPadTop(), from.getPadLeft(), from.getPadBottom(), from.getPadRight());
		to.fill(from.getFillX(), from.getFillY());
		to.align(from.getAlign());
		to.expand(from.getExpandX(), from.getExpandY());
		to.ignore(from.getIgnore());
		to.colspan(from.getColspan());
		to.uniform(from.getUniformX(), from.getUniformY());
		to.scaling(from.getScaling());
	}
	
	public static void callParents(Actor source, Callable.CP<Group> callable) {
		// Visits ancestors from the nearest up to the root; the source itself is never passed to
		// the callable.
		Group p = source.parent;
		while (p != null) {
			callable.call(p);
			p = p.parent;
		}
	}

	public static boolean hasUnion(Rectangle r1, Rectangle r2) {
		// True only for an overlap with positive area. Example: (0,0,10,10) and (10,0,5,5) give
		// max x 10 and min right 10, so 10 >= 10 and the result is false.
		return !(Math.max(r1.x, r2.x) >= Math.min(r1.x + r1.width, r2.x + r2.width) || Math.max(r1.y, r2.y) >= Math.min(r1.y + r1.height, r2.y
				+ r2.height));
	}
	
	public static void setTouchable(boolean b, Actor ... actors) {
		for (Actor c : actors) {
			// Null entries are skipped. The other varargs helpers below do the same.
			if (c != null) {
				c.touchable = b;
			}
		}
	}

	public static void setVisible(boolean b, Actor a) {
		if (a != null) {
			a.visible = b;
		}
	}
	
	public static void setVisible(boolean b, Actor ... actors) {
		for (Actor c : actors) {
			if (c != null) {
				c.visible = b;
			}
		}
	}
	
	public static void clearActions(Actor ... actors) {
		for (Actor c : actors) {
			if (c != null) {
				c.clearActions();
			}
		}
	}

	public static void removeActors(Actor ... actors) {
		for (Actor c : actors) {
			if (c != null) {
				c.remove();
			}
		}
	}
	
	public static void destroyHierarchy(Group root) {
		// Own components are destroyed before their children are visited.
		if (isOwnComponent(root)) {
			((AbstractComponent) root).destroy();
		}
		// Subgroups are visited from the last index down, which keeps the remaining indices valid
		// when a child leaves the list during the loop.
		for (int i = root.getGroups().size() - 1; i >= 0; i--) {
			destroyHierarchy(root.getGroups().get(i));
		}
		List<Actor> list = root.getActors();
		// Own components get destroy(); other actors are only removed from the group. Actions are
		// cleared either way.
		for (int i = list.size() - 1; i >= 0; i--) {
			Actor actor = list.get(i);

			if (isOwnComponent(actor)) {
				((AbstractComponent) actor).destroy();
			}
			else {
				actor.remove();
			}
			actor.clearActions();
		}
		// Finally the root leaves its parent and drops any remaining children and actions.
		root.remove();
		root.clear();
		root.clearActions();
	}

	/**
	 * A component that the context keeps as a singleton is the context's to destroy (once, when the context is
	 * destroyed); the hierarchy destroys only the others.
	 */
	private static boolean isOwnComponent(Actor actor) {
		// Reads game's context, so game must be set first.
		return actor instanceof AbstractComponent && !game.getContext().isSingleton(actor);
	}

	public static final boolean isAndroid() {
		// Compares against Gdx.app's type, so Gdx.app must be initialised.
		return Application.ApplicationType.Android.equals(Gdx.app.getType());
	}
	
	public static final boolean isDesktop() {
		return Application.ApplicationType.Desktop.equals(Gdx.app.getType());
	}

	
	/**
	 * Copy transform values into given matrix
	 */
	public static void copy(Transform t, Matrix3 m) {
		float[] trg = t.values;
		float[] dest = m.val;
		// Starting from identity means the entries not written below are 0, 0 and 1 rather than
		// leftovers.
		m.idt();
		// Transform.values holds translation at 0 and 1, scale at 2 and 3 and shear at 4 and 5.
		// Each pair goes to its matrix index.
		dest[INDEX_SCALE_X] = trg[2];
		dest[INDEX_SCALE_Y] = trg[3];
		dest[INDEX_SHEAR_X] = trg[4];
		dest[INDEX_SHEAR_Y] = trg[5];
		dest[INDEX_TRANSLATE_X] = trg[0];
		dest[INDEX_TRANSLATE_Y] = trg[1];
	}
	
	public static boolean textureExists(String regionName, String atlasName, GdxFactory factory) {
		// Looks up the region by name in the named atlas and reports whether it is present.
		return factory.getTextureAtlas(atlasName).findRegion(regionName) != null;
	}
	

	public static void addActor(Group g, Actor ... actors) {
		for (Actor a : actors) {
			// Null entries are skipped; the others are added in argument order, and the Stage
			// overload does the same.
			if (a != null) {
				g.addActor(a);
			}
		}
	}

	public static void addActor(Stage g, Actor ... actors) {
		for (Actor a : actors) {
			if (a != null) {
				g.addActor(a);
			}
		}
	}
}
