/*
 * Component that draws as a normal table and then calls the drawContent hook, with a ShapeRenderer
 * projected through the stage camera. Subclasses override drawContent and use the line helpers to
 * sketch debug shapes in world coordinates. Each instance owns its renderer, which is created in
 * the constructor and disposed in destroy.
 */
package lorvario.common.gdx.scenes.scene2d.ui.components;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;

import lorvario.util.reflect.ReflectHelper;

public class DebugRenderComponent extends AbstractComponent {

	protected ShapeRenderer renderer;

	/**
	 * Static, so all instances share these 256 vectors.
	 */
	protected static Vector2[] vertices = ReflectHelper.createArray(Vector2.class, 256, true);

	Box2DDebugRenderer readme;

	private final Vector2 tmpOrigin = new Vector2();
	private final Vector2 tmpVertex = new Vector2();
	private final Vector2 lastVertex = new Vector2();
	protected Rectangle rect = new Rectangle();

	public DebugRenderComponent() {
		renderer = new ShapeRenderer();

	}

	@Override
	public void init() {
		super.init();
	}

	@Override
	public void destroy() {
		renderer.dispose();
		super.destroy();
	}

	protected void drawWithProjection(SpriteBatch batch, float parentAlpha, Matrix4 projection) {
		// The projection is set before the hook runs, so the helpers draw in camera coordinates.
		// This code never calls begin or end on the renderer.
		renderer.setProjectionMatrix(projection);
		drawContent(batch, parentAlpha);
	}

	protected void drawContent(SpriteBatch batch, float parentAlpha) {

	}

	protected void drawRectangle(Rectangle rect, Color color) {
		renderer.setColor(color.r, color.g, color.b, color.a);

		// The four edges go from (x, y) around the rectangle and finish back at (x, y), closing
		// the outline.
		renderer.line(rect.x, rect.y, rect.x + rect.width, rect.y);
		renderer.line(rect.x + rect.width, rect.y, rect.x + rect.width, rect.y + rect.height);
		renderer.line(rect.x + rect.width, rect.y + rect.height, rect.x, rect.y + rect.height);
		renderer.line(rect.x, rect.y + rect.height, rect.x, rect.y);
	}

	protected void drawLine(Vector2 v1, Vector2 v2, Color color) {
		renderer.setColor(color);
		renderer.line(v1.x, v1.y, v2.x, v2.y);

	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		// The component must be on a stage here, because the camera is read through it.
		drawWithProjection(batch, parentAlpha, stage.getCamera().combined);
	}

}
