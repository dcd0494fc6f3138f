/*
 * Draws the game world as a debug overlay and feeds keyboard and touch input back into it. init
 * registers the view for input, loads world 0 when none is loaded, and subscribes to world
 * updates. act advances the world each frame, and drawContent then draws cell outlines, filled
 * content, edges, links to open neighbouring cells, unit boxes and paths. Arrow keys post move
 * messages to the digger unit, and space or the centre key posts a shoot message. Dragging from
 * one in-world point to another fills a shared path list, which stays on screen until a later
 * search fails. Both drawing and touch handling work in cell units scaled by CELL_SIZE.
 */
package com.cm.digger.view.gdx.components;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Rectangle;
import com.cm.digger.api.ApiHolder;
import com.cm.digger.api.world.WorldApi;
import com.cm.digger.api.world.WorldUpdateListener;
import com.cm.digger.model.world.Cell;
import com.cm.digger.model.world.Dir;
import com.cm.digger.model.world.World;
import com.cm.digger.unit.components.Bag;
import com.cm.digger.unit.components.Bounds;
import com.cm.digger.unit.components.Digger;
import com.cm.digger.unit.components.Mob;
import com.cm.digger.unit.components.Move;
import com.cm.digger.unit.components.Orientation;
import com.cm.digger.unit.components.Path;
import com.cm.digger.unit.messages.MoveMessage;
import com.cm.digger.unit.messages.ShootMessage;
import com.cm.digger.unit.util.DiggerUnitHelper;

import java.util.ArrayList;
import java.util.List;

import lorvario.common.gdx.ColorHelper;
import lorvario.common.gdx.GdxHelper;
import lorvario.common.gdx.InputManager;
import lorvario.common.gdx.scenes.scene2d.ui.components.DebugRenderComponent;
import lorvario.common.gdx.unit.Unit;
import lorvario.context.impl.annotations.Autowired;
import lorvario.util.math.Point2DFloat;

public class WorldDebugView extends DebugRenderComponent implements InputProcessor, WorldUpdateListener {

    /**
     * Pixels per world unit, used both in the projection scale and when turning touch pixels into
     * world units.
     */
    static final float CELL_SIZE = 42;
    /**
     * Negated and passed to GdxHelper.expand on each cell rectangle before its edges are drawn.
     */
    static final float EDGE_OFFSET = 0.05f;
    /**
     * Packed colour values; COLOR_UNIT_BOX and COLOR_EMERALD share one value, and COLOR_PATH and
     * COLOR_BAG share another.
     */
    static final Color COLOR_CELL_BOX = ColorHelper.newColor(0x40404080);
    static final Color COLOR_EDGE = ColorHelper.newColor(0xa0a0a0a0);
    static final Color COLOR_UNIT_BOX = ColorHelper.newColor(0x40ff4080);
    static final Color COLOR_OPEN_SIBLING_CELL_LINK = ColorHelper.newColor(0x40408080);
    static final Color COLOR_PATH = ColorHelper.newColor(0x8080ff80);
    static final Color COLOR_DIGGER = ColorHelper.newColor(0xFFFF4080);
    static final Color COLOR_EMERALD = ColorHelper.newColor(0x40ff4080);
    static final Color COLOR_BAG = ColorHelper.newColor(0x8080ff80);
    static final Color COLOR_MOB = ColorHelper.newColor(0xFF404080);

    @Autowired
    public ApiHolder apiHolder;
    @Autowired
    public InputManager inputManager;

    /**
     * Rebuilt from scratch in every drawContent call, then reused.
     */
    private Matrix4 projMatrix = new Matrix4();
    /**
     * World-unit position of the last touch-down inside the world; it is the start cell for drag
     * path searches.
     */
    private Point2DFloat touchDownPoint = new Point2DFloat();
    /**
     * Scratch point that isTouchInWorld overwrites with the latest touch in world units; callers
     * read it right after that call.
     */
    private Point2DFloat touchPoint = new Point2DFloat();

    /**
     * Cells from the last successful drag search, drawn every frame while not empty.
     */
    private List<Cell> path = new ArrayList<Cell>(32);

    @Override
    public void init() {

        super.init();

        inputManager.addInputProcessor(this);

        WorldApi worldApi = apiHolder.getWorldApi();

        // Level 0 is loaded only when no world exists yet, so a world that is already loaded is
        // kept.
        if (worldApi.getWorld() == null) {
            worldApi.loadWorld(0);
        }

        // The guard avoids building the prettyPrint string when debug logging is off.
        if (log.isDebugEnabled()) {
            log.debug("\r\n" + worldApi.getWorld().prettyPrint());
        }

        // Subscribing after the load guarantees a world exists; the callbacks only log.
        worldApi.addWorldUpdateListener(this);
    }

    @Override
    protected void drawContent(SpriteBatch batch, float alpha) {

        // Copies are needed because the getters return the batch's live matrices; both are
        // restored after drawing.
        Matrix4 oldProjection = batch.getProjectionMatrix().cpy();
        Matrix4 oldTransform = batch.getTransformMatrix().cpy();

        // Maps world units to device coordinates: with an 800-pixel-wide screen, the x scale is
        // 84/800 = 0.105, so one unit covers 42 pixels. The negative y scale makes y grow
        // downward, as touch coordinates do.
        projMatrix.setToScaling(CELL_SIZE * 2 / Gdx.graphics.getWidth(), -CELL_SIZE * 2 / Gdx.graphics.getHeight(), 1);
        // Because the translation is applied before the scale, world point (8, 5) lands at the
        // centre of the screen.
        projMatrix.translate(-8, -5, 0);
        renderer.setProjectionMatrix(projMatrix);

        WorldApi worldApi = apiHolder.getWorldApi();

        World world = worldApi.getWorld();
        // Cells are drawn first, then units, then the drag path, so each later layer appears over
        // the earlier ones.
        for (int i = 0; i < world.length; i++) {
            drawCell(world.cells[i], batch, alpha);
        }

        for (Unit unit : worldApi.getUnitManager().getUnits()) {
            drawUnit(unit, batch, alpha);
        }

        if (!path.isEmpty()) {
            drawPath(path, COLOR_PATH);
        }

        batch.setProjectionMatrix(oldProjection);
        batch.setTransformMatrix(oldTransform);
    }

    private void drawPath(List<Cell> cells, Color color) {

        renderer.begin(ShapeRenderer.ShapeType.Line);
        // A list of n cells gives n - 1 segments joining consecutive cell coordinates; a list with
        // zero or one cell draws nothing.
        for (int i = 0; i < cells.size() - 1; i++) {

            Cell cell = cells.get(i);
            Cell nextCell = cells.get(i + 1);

            vertices[0].set(cell.x, cell.y);
            vertices[1].set(nextCell.x, nextCell.y);

            drawLine(vertices[0], vertices[1], color);
        }
        renderer.end();
    }

    private void drawUnit(Unit unit, SpriteBatch batch, float alpha) {

        // A shared scratch rectangle is overwritten for each unit, and the orientation line reads
        // it after the box is drawn.
        Rectangle rectangle = GdxHelper.SHARED_RECTANGLE;

        Color color = COLOR_UNIT_BOX;
        boolean jitter = false;

        Bag bag = unit.getComponent(Bag.class);
        Mob mob = unit.getComponent(Mob.class);
        Digger digger = unit.getComponent(Digger.class);

        // The first matching category wins. Its component must be present, because the jitter flag
        // is read from it without a null check.
        if (DiggerUnitHelper.isEmerald(unit)) {
            color = COLOR_EMERALD;
        } else if (DiggerUnitHelper.isBag(unit)) {
            color = COLOR_BAG;
            jitter = bag.jittering;
        } else if (DiggerUnitHelper.isDigger(unit)) {
            color = COLOR_DIGGER;
            jitter = digger.angry;
        } else if (DiggerUnitHelper.isMonster(unit)) {
            color = COLOR_MOB;
            jitter = mob.hobbin;
        }

        Bounds bounds = unit.getComponent(Bounds.class);
        Move move = unit.getComponent(Move.class);

        if (bounds != null) {
            // Bounds are centre-based: a unit at x = 3 with halfWidth 0.5 gets a left edge of 2.5.
            rectangle.set(
                    bounds.x - bounds.halfWidth,
                    bounds.y - bounds.halfHeight,
                    bounds.width,
                    bounds.height);

            renderer.begin(ShapeRenderer.ShapeType.Line);

            // Each frame adds an offset in [-0.05, 0.05) world units on each axis, so flagged
            // units appear to shake.
            if (jitter) {
                rectangle.x += (float) (Math.random() * .1f - .1f / 2f);
                rectangle.y += (float) (Math.random() * .1f - .1f / 2f);
            }

            drawRectangle(rectangle, color);

            // Digging units get a second outline, inset by 0.2.
            if (move != null && move.digging) {
                GdxHelper.expand(rectangle, -0.2f);
                drawRectangle(rectangle, color);
            }

            renderer.end();
        }

        Orientation orientation = unit.getComponent(Orientation.class);

        // The line runs from the centre of the possibly jittered box to the point that
        // orientation.dir aligns on that box.
        if (orientation != null && bounds != null) {


            GdxHelper.getCenter(rectangle, vertices[0]);
            GdxHelper.getCenter(rectangle, vertices[1]);

            orientation.dir.align(rectangle, vertices[1]);

            renderer.begin(ShapeRenderer.ShapeType.Line);
            drawLine(vertices[0], vertices[1], color);
            renderer.end();
        }

        // Units that carry their own Path component have it drawn too, in the same colour as the
        // drag path.
        Path pathComponent = unit.getComponent(Path.class);
        if (pathComponent != null) {
            drawPath(pathComponent.cells, COLOR_PATH);
        }
    }

    private void drawCell(Cell cell, SpriteBatch batch, float alpha) {

        cell.getRect(rect);

        // The outline is drawn in its own begin/end block, because filled shapes need a different
        // ShapeType.
        renderer.begin(ShapeRenderer.ShapeType.Line);
        drawRectangle(rect, COLOR_CELL_BOX);
        renderer.end();

        // Only non-empty cells get their content rectangle filled.
        if (!cell.isEmpty()) {

            cell.getContentRect(rect);

            renderer.begin(ShapeRenderer.ShapeType.FilledRectangle);
            renderer.filledRect(rect.x, rect.y, rect.width, rect.height);
            renderer.end();
        }

        renderer.begin(ShapeRenderer.ShapeType.Line);

        // rect is refilled because getContentRect overwrote it.
        cell.getRect(rect);
        GdxHelper.expand(rect, -EDGE_OFFSET);

        // For each direction with an edge, the endpoints come from aligning the inset rectangle on
        // dir combined with its counter-clockwise and clockwise neighbours.
        for (Dir dir : Dir.values()) {
            if (cell.isEdgeAt(dir)) {
                drawLine(
                        dir.align(rect, vertices[0], dir.rotateCcw()),
                        dir.align(rect, vertices[1], dir.rotateCw()), COLOR_EDGE);
            }
        }

        for (Dir dir : Dir.values()) {

            // A null result means there is no open neighbour that way, and no link is drawn.
            Cell linkedCell = cell.getOpenSiblingCell(dir);

            if (linkedCell == null) {
                continue;
            }

            vertices[0].x = cell.x;
            vertices[0].y = cell.y;
            vertices[1].x = linkedCell.x;
            vertices[1].y = linkedCell.y;

            drawLine(vertices[0],
                    vertices[1],
                    COLOR_OPEN_SIBLING_CELL_LINK);
        }

        renderer.end();
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        WorldApi worldApi = apiHolder.getWorldApi();
        // The world is stepped by the frame delta after the superclass has acted.
        worldApi.updateWorld(delta);
    }

    @Override
    public boolean keyDown(int keycode) {

        Dir dir = null;
        // The digger unit may be absent, so both shoot and move postings check it for null.
        Unit unit = apiHolder.getWorldApi().getDiggerUnit();

        switch (keycode) {
            case Input.Keys.DPAD_LEFT:
                dir = Dir.W;
                break;
            case Input.Keys.DPAD_RIGHT:
                dir = Dir.E;
                break;
            case Input.Keys.DPAD_UP:
                dir = Dir.N;
                break;
            case Input.Keys.DPAD_DOWN:
                dir = Dir.S;
                break;
            // Shooting needs no direction, so it is posted straight away.
            case Input.Keys.SPACE:
            case Input.Keys.DPAD_CENTER:
                if (unit != null) {
                    unit.postMessage(ShootMessage.class);
                }
                break;

            case Input.Keys.P:
                if (log.isDebugEnabled()) {
                    log.debug("\r\n" + apiHolder.getWorldApi().getWorld().prettyPrint());
                }
                break;

        }

        // postMessage returns the message instance, and its dir is set to the pressed direction.
        if (dir != null && unit != null) {
            unit.postMessage(MoveMessage.class).dir = dir;
        }

        return super.keyDown(keycode);
    }

    @Override
    public boolean keyUp(int keycode) {

        Dir dir = null;

        switch (keycode) {
            case Input.Keys.DPAD_LEFT:
                dir = Dir.W;
                break;
            case Input.Keys.DPAD_RIGHT:
                dir = Dir.E;
                break;
            case Input.Keys.DPAD_UP:
                dir = Dir.N;
                break;
            case Input.Keys.DPAD_DOWN:
                dir = Dir.S;
                break;
        }

        // Releasing an arrow key posts a MoveMessage whose dir is not set here, unlike in keyDown.
        if (dir != null) {
            Unit unit = apiHolder.getWorldApi().getDiggerUnit();
            if (unit != null) {
                unit.postMessage(MoveMessage.class);
            }
        }

        return super.keyUp(keycode);
    }

    @Override
    public boolean touchDown(int x, int y, int pointer, int button) {

        // Only touches inside world bounds become the start of a drag; touchPoint already holds
        // the converted position.
        if (isTouchInWorld(x, y)) {
            touchDownPoint.set(touchPoint);
            return true;
        }
        return false;
    }

    @Override
    public boolean touchUp(int x, int y, int pointer, int button) {
        // Releasing a touch leaves the last drag path on screen.
        return false;
    }

    @Override
    public boolean touchDragged(int x, int y, int pointer) {

        boolean in = false;
        if (isTouchInWorld(x, y)) {

            World world = apiHolder.getWorldApi().getWorld();
            Cell cell1 = world.getCell(touchDownPoint.x, touchDownPoint.y);
            Cell cell2 = world.getCell(touchPoint.x, touchPoint.y);

            // findPath writes into path. On failure the list is cleared, so no stale route is
            // drawn; drags outside the world leave it unchanged.
            if (!apiHolder.getWorldApi().findPath(cell1, cell2, null, false, path)) {
                path.clear();
            }

            in = true;
        }

        return in;
    }

    @Override
    public boolean touchMoved(int x, int y) {
        return false;
    }

    private boolean isTouchInWorld(int x, int y) {
        // Converts screen pixels to world units: x = 126 gives 126 / 42 - 1.5 = 1.5. touchPoint is
        // written even when the result falls outside the world.
        touchPoint.x = x / CELL_SIZE - 1.5f;
        touchPoint.y = y / CELL_SIZE - 0.69f;
        return apiHolder.getWorldApi().getWorld().getBounds().contains(touchPoint.x, touchPoint.y);
    }


    /**
     * These world update callbacks only log the change.
     */
    @Override
    public void cellEdgeDestroyed(Cell cell, Dir dir) {
        log.debug("cellEdgeDestroyed, cell=" + cell + ", dir=" + dir);
    }

    @Override
    public void cellExcavated(Cell cell, Dir dir) {
        log.debug("cellExcavated, cell=" + cell + ", dir=" + dir);
    }

    @Override
    public void cellEmptied(Cell cell) {
        log.debug("cellEmptied, cell=" + cell);
    }
}
