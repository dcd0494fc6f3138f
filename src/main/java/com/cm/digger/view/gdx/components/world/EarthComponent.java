/*
 * Renders the diggable earth of the current world into one texture and draws it at the component's
 * position. Each 42-pixel cell is built from its patch of the location's digging-area art, with
 * transparent excavation circles, outline strips and rotated corner masks on top.
 * loadWorldResources runs initPixmaps and then buildWorldTexture on the GDX thread. Resources are
 * freed on destroy and pause, and rebuilt on resume or when the navigation type changes. World
 * update callbacks re-render only the affected cell into the texture, then patch outline corners
 * and crossing gaps using neighbouring cells.
 */
package com.cm.digger.view.gdx.components.world;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.cm.digger.api.ApiHolder;
import com.cm.digger.api.world.WorldApi;
import com.cm.digger.api.world.WorldUpdateListener;
import com.cm.digger.helpers.PixmapHelper;
import com.cm.digger.model.player.NavigationType;
import com.cm.digger.model.world.Cell;
import com.cm.digger.model.world.Dir;
import com.cm.digger.model.world.World;

import lorvario.common.gdx.GdxContextGame;
import lorvario.common.gdx.GdxContextGameListener;
import lorvario.common.gdx.GdxFactory;
import lorvario.common.gdx.GdxHelper;
import lorvario.context.impl.annotations.Autowired;

public class EarthComponent extends AbstractWorldComponent implements WorldUpdateListener, GdxContextGameListener {
    /**
     * Horizontal pixel offset into the digging-area region, chosen in initPixmaps: BOTH and
     * JOYSTICK use 85, LEFT uses OFFSET_LEFT, and any other type uses 1.
     */
    public static final int OFFSET_BOTH_OR_JOYSTIK = 85;
    public static final int OFFSET_LEFT = 170;

    /**
     * Set in loadWorldResources before initPixmaps, which uses it to build the corner-mask region
     * name.
     */
    private String currentLocationName = null;

    /**
     * Scratch 42x42 pixmap that every renderCell call clears, fills and returns, so each caller
     * must draw the result before the next render overwrites it.
     */
    private Pixmap pmCell;
    /**
     * Cell interior without its 3-pixel border (36x36); excavation is carved here and then pasted
     * back into pmCell at offset 3,3.
     */
    private Pixmap pmCellInner;

    /**
     * 3x3 square in the outline colour, stamped at a cell corner so outline lines from
     * neighbouring cells join.
     */
    private Pixmap pmOutlineEdge;
    /**
     * 6x6 transparent square, stamped centred on a shared corner to erase outline where four open
     * cells meet.
     */
    private Pixmap pmEmptyCrossingEdge;

    /**
     * Because renderCell switches blending to None, filling with this colour erases pixels instead
     * of leaving them unchanged.
     */
    private static final Color TRANSPARENT_COLOR = new Color(0, 0, 0, 0);

    /**
     * Radius of every excavation circle; it equals the cell size, so only a cap of the circle
     * falls inside the cell.
     */
    private int outlineCircleRadius = 42;
    /**
     * Thickness of the outline ring left between the outer circle and the transparent inner
     * circle.
     */
    private int innerOutlineCircleRadiusDelta = 3;
    /**
     * West-facing mask loaded from the atlas; the N, E and S masks are clockwise rotations of it.
     */
    private Pixmap maskCellEdgeOutlineW;
    public TextureRegion maskCellEdgeOutlineWTextureRegion;
    private Pixmap maskCellEdgeOutlineN;
    private Pixmap maskCellEdgeOutlineE;
    private Pixmap maskCellEdgeOutlineS;
    /**
     * 630x420 pixels (15x10 cells) copied from the digging-area region, shifted by the navigation
     * offset; renderCell reads each cell's patch from it.
     */
    private Pixmap digginagArea;
    public TextureRegion diggingAreaTextureRegion;
    /**
     * 1024x512 texture that holds the whole composited field; callbacks update it in place with
     * Texture.draw.
     */
    private Texture worldTextureToRender;
    /**
     * Corner circles are carved only when both adjacent edges exceed this, e.g. an excavation of
     * 0.05 gives (int)(42*0.05)=2, which is not enough.
     */
    private int minRequiredExcavationInPixels = 2;
    /**
     * Parsed from the location's "r,g,b" string in loadWorldResources, with each component divided
     * by 255.
     */
    private Color OUTLINE_COLOR;
    /**
     * Limits drawing to the composited area inside the larger texture; when it is null, draw
     * renders nothing.
     */
    private TextureRegion trToRender;
    /**
     * Navigation type the pixmaps were built for; null means no resources are loaded.
     */
    private NavigationType initializedForNavType = null;

    @Autowired
    public GdxFactory gdxFactory;

    @Autowired
    public GdxContextGame game;

    @Autowired
    public ApiHolder apiHolder;

    @Override
    public void init() {
        super.init();
        // Listeners are registered before loading, so later world changes and lifecycle events
        // reach this component.
        WorldApi api = apiHolder.getWorldApi();
        api.addWorldUpdateListener(this);
        game.addListener(this);
        // With no world yet nothing is built here; resume or a navigation change builds the
        // resources once a world exists.
        if (api.getWorld() != null) {
            loadWorldResources();
        }
    }

    @Override
    public void destroy() {
        // Unregistering before disposal keeps update callbacks from drawing with freed pixmaps.
        apiHolder.getWorldApi().removeWorldUpdateListener(this);
        game.removeListener(this);

        destroyWorldResources();
        super.destroy();
    }

    @Override
    public void destroyWorldResources() {
        // Each resource is disposed and nulled, so calling this again, or before anything was
        // loaded, does nothing more.
        if (pmCell != null) {
            pmCell.dispose();
            pmCell = null;
        }

        if (pmCellInner != null) {
            pmCellInner.dispose();
            pmCellInner = null;
        }

        if (pmEmptyCrossingEdge != null) {
            pmEmptyCrossingEdge.dispose();
            pmEmptyCrossingEdge = null;
        }

        if (pmOutlineEdge != null) {
            pmOutlineEdge.dispose();
            pmOutlineEdge = null;
        }

        if (worldTextureToRender != null) {
            worldTextureToRender.dispose();
            worldTextureToRender = null;
            // Clearing the region together with the texture stops draw from using the disposed
            // texture.
            trToRender = null;
        }

        if (digginagArea != null) {
            digginagArea.dispose();
            digginagArea = null;
        }

        if (maskCellEdgeOutlineS != null) {
            maskCellEdgeOutlineS.dispose();
            maskCellEdgeOutlineS = null;
        }

        if (maskCellEdgeOutlineN != null) {
            maskCellEdgeOutlineN.dispose();
            maskCellEdgeOutlineN = null;
        }

        if (maskCellEdgeOutlineE != null) {
            maskCellEdgeOutlineE.dispose();
            maskCellEdgeOutlineE = null;
        }

        if (maskCellEdgeOutlineW != null) {
            maskCellEdgeOutlineW.dispose();
            maskCellEdgeOutlineW = null;
        }

        // Atlas regions are only dropped here, not disposed.
        diggingAreaTextureRegion = null;
        maskCellEdgeOutlineWTextureRegion = null;
        // Resetting this makes navigationChanged treat any type as new.
        initializedForNavType = null;
    }

    @Override
    public void loadWorldResources() {
        // Pixmap and texture work must run on the GDX thread; from any other thread the call
        // queues itself on the game's task manager and returns.
        if (GdxHelper.isGdxThread() == false) {
            game.taskManager().add(new Runnable() {
                @Override
                public void run() {
                    loadWorldResources();
                }
            });
        }
        else {
            WorldApi api = apiHolder.getWorldApi();

            assert api.getWorld() != null;
            this.currentLocationName = api.getWorld().level.location.locationInfo.name;
            assert currentLocationName != null;
            // The colour string must hold three comma-separated 0-255 values; e.g. "255,128,0"
            // becomes (1.0, 0.502, 0.0, 1).
            String outlineClr[] = api.getWorld().level.location.locationInfo.outlineColor.split(",");
            assert outlineClr.length == 3;
            OUTLINE_COLOR = new Color(Float.parseFloat(outlineClr[0]) / 255f, Float.parseFloat(outlineClr[1]) / 255f, Float.parseFloat(outlineClr[2]) / 255f, 1);

            // Order matters: initPixmaps needs OUTLINE_COLOR and currentLocationName, and
            // buildWorldTexture needs the pixmaps it creates.
            initPixmaps();
            buildWorldTexture();
        }
    }

    public void navigationChanged(NavigationType navType) {
        if (apiHolder.getWorldApi().getWorld() != null) {
            // Rebuilds only when the type differs from the one the art was cut for, because the
            // digging-area offset depends on it.
            if (navType != initializedForNavType) {
                loadWorldResources();
            }
        }
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        if (trToRender != null) {
            // x and y are the component's inherited position; the region is drawn unscaled.
            batch.draw(trToRender, x, y);
        }
    }

    @Override
    public void cellEdgeDestroyed(Cell cell, Dir side) {
        if (worldTextureToRender != null) {
            // The re-rendered cell replaces its 42x42 block in the texture at the cell's pixel
            // position.
            pmCell = renderCell(cell);
            worldTextureToRender.draw(pmCell, cell.x * 42, cell.y * 42);
            World world = apiHolder.getWorldApi().getWorld();
            if (world != null) {
                // Losing an edge can change the outline at the cell's corners, so corners are
                // refreshed here; the other two callbacks only refresh crossing gaps.
                drawOutlineCorners(world, cell);
                drawCrossingEdges(world, cell);
            }
        }
    }

    @Override
    public void cellExcavated(Cell cell, Dir side) {
        if (worldTextureToRender != null) {
            pmCell = renderCell(cell);
            worldTextureToRender.draw(pmCell, cell.x * 42, cell.y * 42);
            World world = apiHolder.getWorldApi().getWorld();
            if (world != null) {
                drawCrossingEdges(world, cell);
            }
        }
    }

    @Override
    public void cellEmptied(Cell cell) {
        if (worldTextureToRender != null) {
            pmCell = renderCell(cell);
            worldTextureToRender.draw(pmCell, cell.x * 42, cell.y * 42);
            World world = apiHolder.getWorldApi().getWorld();
            if (world != null) {
                drawCrossingEdges(world, cell);
            }
        }
    }

    private void initPixmaps() {
        // Frees any earlier set first, so repeated loads replace resources instead of leaking
        // them.
        destroyWorldResources();

        int l;
        String tr = "ui-game-" + apiHolder.getWorldApi().getWorld().level.location.locationInfo.name + "-rgb>DiggingArea";
        diggingAreaTextureRegion = gdxFactory.getTextureRegion(tr);

        assert apiHolder.getPlayerApi() != null;
        initializedForNavType = null;

        // A connected external joystick overrides the player's chosen navigation type.
        if (apiHolder.getWorldApi().isExternalJoystickConnected()) {
            initializedForNavType = NavigationType.JOYSTICK;
        }
        else {
            initializedForNavType = apiHolder.getPlayerApi().getNavigationType();
        }

        // The offset moves the copied window sideways inside the region; e.g. LEFT starts 170
        // pixels right of the region's X.
        switch (initializedForNavType) {
            case BOTH:
            case JOYSTICK:
                l = OFFSET_BOTH_OR_JOYSTIK;
                break;
            case LEFT:
                l = OFFSET_LEFT;
                break;
            default:
                l = 1;
        }

        // Copies a 630x420 window from the region's texture, so the source region must extend at
        // least l pixels beyond that width.
        digginagArea = PixmapHelper.getPixmapFromTextureRegion(diggingAreaTextureRegion.getTexture(), l + diggingAreaTextureRegion.getRegionX(), diggingAreaTextureRegion.getRegionY(),
                42 * 15, 42 * 10);

        tr = "ui-game-common>" + currentLocationName + "MaskCellContentCornerW";
        maskCellEdgeOutlineWTextureRegion = gdxFactory.getTextureRegion(tr);
        maskCellEdgeOutlineW = PixmapHelper.getPixmapFromTextureRegion(maskCellEdgeOutlineWTextureRegion);
        // Each mask is the previous one turned 90 degrees clockwise: W to N, N to E, E to S.
        maskCellEdgeOutlineN = PixmapHelper.rotatePixmapClockwise(maskCellEdgeOutlineW);
        maskCellEdgeOutlineE = PixmapHelper.rotatePixmapClockwise(maskCellEdgeOutlineN);
        maskCellEdgeOutlineS = PixmapHelper.rotatePixmapClockwise(maskCellEdgeOutlineE);

        pmCell = new Pixmap(42, 42, Pixmap.Format.RGBA8888);
        // 42 minus a 3-pixel border on both sides gives 36x36.
        pmCellInner = new Pixmap(42 - 2 * 3, 42 - 2 * 3, Pixmap.Format.RGBA8888);

        pmEmptyCrossingEdge = new Pixmap(6, 6, Pixmap.Format.RGBA8888);
        pmEmptyCrossingEdge.setColor(TRANSPARENT_COLOR);
        pmEmptyCrossingEdge.fill();

        pmOutlineEdge = new Pixmap(3, 3, Pixmap.Format.RGBA8888);
        pmOutlineEdge.setColor(OUTLINE_COLOR);
        pmOutlineEdge.fill();
    }

    private void buildWorldTexture() {

        World world = apiHolder.getWorldApi().getWorld();
        if (world != null) {
            // Composite sized to the whole digging-area region; each cell lands at (cell.x*42,
            // cell.y*42).
            Pixmap pixmapBounds = new Pixmap(diggingAreaTextureRegion.getRegionWidth(), diggingAreaTextureRegion.getRegionHeight(), Pixmap.Format.RGBA8888);

            for (int i = 0; i < world.cells.length; i++) {
                Cell cell = world.cells[i];
                pmCell = renderCell(cell);
                pixmapBounds.drawPixmap(pmCell, cell.x * 42, cell.y * 42, 0, 0, 42, 42);
            }

            // The composite is uploaded in one call, and trToRender is clipped to its size.
            worldTextureToRender = new Texture(1024, 512, Pixmap.Format.RGBA8888);
            worldTextureToRender.draw(pixmapBounds, 0, 0);
            trToRender = new TextureRegion(worldTextureToRender, 0, 0, pixmapBounds.getWidth(), pixmapBounds.getHeight());
            // Only the texture copy is kept; the CPU-side composite is freed at once.
            pixmapBounds.dispose();

            // This second pass runs after the upload because the corner and crossing stamps write
            // into the texture and read neighbouring cells, which must all be present.
            for (int i = 0; i < world.cells.length; i++) {
                Cell cell = world.cells[i];
                drawOutlineCorners(world, cell);
                drawCrossingEdges(world, cell);
            }
        }
    }

    private Pixmap renderCell(Cell cell) {
        // Blending is a global Pixmap setting; None makes fills and copies replace pixels,
        // including alpha, so transparent shapes cut holes.
        Pixmap.setBlending(Pixmap.Blending.None);
        int
                x = cell.x * 42,
                y = cell.y * 42;

        pmCell.setColor(TRANSPARENT_COLOR);
        pmCell.fill();

        if (cell.isEmpty()) {
            // Just outlines of edges
            drawEmptyCellEdges(cell, pmCell, x, y);
        }
        else {
            // Copies this cell's own 42x42 patch from the same pixel coordinates of the digging
            // area.
            pmCell.drawPixmap(digginagArea, 0, 0, x, y, 42, 42);

            // For a partly dug cell the interior is copied out, carved, given outlines, and pasted
            // back over the border area.
            if (cell.isFilled() == false) {
                pmCellInner.drawPixmap(pmCell, 0, 0, 3, 3, 42 - 2 * 3, 42 - 2 * 3);
                for (Dir edge : Dir.values()) {
                    float excav = cell.excavation[edge.index];
                    // Only edges dug deeper than 0.2 get a circle and side strips; e.g. 0.5 gives
                    // a circle cap reaching 21 pixels deep.
                    if (excav > 0.2) {
                        drawExcavationCircle(edge, excav, pmCellInner);
                        drawExcavationOutline(edge, excav, pmCell);
                    }
                }

                carveCornerCircles(cell, pmCellInner);

                // With blending None the carved transparent pixels of the interior overwrite
                // pmCell.
                pmCell.drawPixmap(pmCellInner, 3, 3);
            }

            for (Dir edge : Dir.values()) {
                if (cell.isEdgeAt(edge) == false) {
                    // An open side loses its 3-pixel border strip but keeps the corner squares.
                    clearEdge(edge, pmCell);

                    // It is filled but not edged, draw mask corner
                    if (cell.isFilled() || (cell.isDigged() && cell.getExcavation(edge) < 0.2f)) {
                        Pixmap.setBlending(Pixmap.Blending.SourceOver);
                        drawMaskCorner(edge, pmCell);
                        Pixmap.setBlending(Pixmap.Blending.None);
                    }
                }
            }
        }

        // Restores the default global blending for all other pixmap and texture drawing.
        Pixmap.setBlending(Pixmap.Blending.SourceOver);
        return pmCell;
    }

    private void drawEmptyCellEdges(Cell cell, Pixmap pixmapBounds, int x, int y) {
        int x1, y1, x2, y2;
        for (Dir edge : Dir.values()) {
            // An empty cell shows only the 3-pixel outline strips of the edges it still has; its
            // interior stays transparent.
            if (cell.isEdgeAt(edge)) {// Draw just edge
                switch (edge) {
                    case W:
                        x1 = 0;
                        x2 = 3;
                        y1 = 0;
                        y2 = 42;
                        break;
                    case E:
                        x1 = 42 - 3;
                        x2 = 42;
                        y1 = 0;
                        y2 = 42;
                        break;
                    case N:
                        x1 = 0;
                        x2 = 42;
                        y1 = 0;
                        y2 = 3;
                        break;
                    case S:
                        x1 = 0;
                        x2 = 42;
                        y1 = 42 - 3;
                        y2 = 42;
                        break;
                    default:
                        return;
                }

                pixmapBounds.setColor(OUTLINE_COLOR);
                // e.g. a W edge fills the rectangle x 0-3 by y 0-42.
                pixmapBounds.fillRectangle(x1, y1, x2 - x1, y2 - y1);
            }
        }
    }

    private void drawExcavationCircle(Dir edge, float excav, Pixmap pixmapBounds) {
        // The centre sits outside the interior so only a cap intrudes, and deeper digging moves it
        // inward. For W with excav 0.5: r=21, x=-42+21-2=-23, so the circle reaches x=19 of the
        // 36-pixel interior.
        int r = (int) (outlineCircleRadius * excav);
        int x = 0, y = 0;

        switch (edge) {

            case W:
                x = -outlineCircleRadius + r - 2;
                y = pixmapBounds.getHeight() / 2;
                break;

            case E:
                // For E with r=21: x=42+42-21-4=59, so the circle reaches in to x=17.
                x = outlineCircleRadius + 42 - r - 4;
                y = pixmapBounds.getHeight() / 2;
                break;

            case N:
                x = pixmapBounds.getWidth() / 2;
                y = -outlineCircleRadius + r - 2;
                break;

            case S:
                x = pixmapBounds.getWidth() / 2;
                y = outlineCircleRadius + 42 - r - 4;
                break;

            default:
                return;
        }

        pixmapBounds.setColor(OUTLINE_COLOR);
        // A filled outline circle with a smaller transparent circle inside leaves only a 3-pixel
        // arc of outline colour.
        pixmapBounds.fillCircle(x, y, outlineCircleRadius);

        pixmapBounds.setColor(TRANSPARENT_COLOR);
        pixmapBounds.fillCircle(x, y, outlineCircleRadius - innerOutlineCircleRadiusDelta);
    }

    private void drawExcavationOutline(Dir edge, float excav, Pixmap pixmapBounds) {
        int x1 = 0, y1 = 0, x2 = 0, y2 = 0, x1_ = 0, y1_ = 0, x2_ = 0, y2_ = 0;
        // Depth in cell pixels; e.g. 0.5 gives 21, so a W cut draws strips from x 0 to 18.
        int r = (int) ((42) * excav);

        switch (edge) {

            case W:
                // The strips run along the two border sides perpendicular to the dug edge. They
                // stop 3 to 4 pixels short of the arc and lie in the border that the interior
                // paste does not cover.
                x1 = 0;
                y1 = 0;
                x2 = r - 3;// spacing
                y2 = 3;

                x1_ = 0;
                y1_ = 42 - 3;
                x2_ = r - 3;// spacing
                y2_ = 42;
                break;

            case E:
                x1 = 42 - r + 4;// spacing
                y1 = 0;
                x2 = 42;
                y2 = 3;

                x1_ = x1;
                y1_ = 42 - 3;
                x2_ = 42;
                y2_ = 42;
                break;

            case N:
                x1 = 0;
                y1 = 0;
                x2 = 3;
                y2 = r - 3;// spacing

                x1_ = 42 - 3;
                y1_ = 0;
                x2_ = 42;
                y2_ = r - 3;// spacing
                break;

            case S:
                x1 = 0;
                y1 = 42 - r + 4;// spacing
                x2 = 3;
                y2 = 42;

                x1_ = 42 - 3;
                y1_ = y1;
                x2_ = 42;
                y2_ = 42;
                break;

            default:
                return;

        }

        pixmapBounds.setColor(OUTLINE_COLOR);
        // Both strips use the outline colour; with blending None they replace the patch pixels
        // underneath.
        pixmapBounds.fillRectangle(x1, y1, x2 - x1, y2 - y1);
        pixmapBounds.fillRectangle(x1_, y1_, x2_ - x1_, y2_ - y1_);
    }

    private void carveCornerCircles(Cell cell, Pixmap pixmapBounds) {
        // Each depth is the excavation fraction scaled by the circle radius; e.g. 0.5 gives 21.
        int
                west = (int) (outlineCircleRadius * cell.excavation[Dir.W.index]),
                east = (int) (outlineCircleRadius * cell.excavation[Dir.E.index]),
                north = (int) (outlineCircleRadius * cell.excavation[Dir.N.index]),
                south = (int) (outlineCircleRadius * cell.excavation[Dir.S.index]);

        pixmapBounds.setColor(TRANSPARENT_COLOR);

        if (west > minRequiredExcavationInPixels && north > minRequiredExcavationInPixels) {
            // Where two adjacent sides are both dug, a transparent circle at their shared interior
            // corner rounds off the gap. E.g. west=north=21 gives (int)sqrt(882)-6=23.
            pixmapBounds.fillCircle(0, 0, (int) Math.sqrt(west * west + north * north) - 6);
        }
        if (east > minRequiredExcavationInPixels && north > minRequiredExcavationInPixels) {
            // 42-6=36 is the interior's width and height, so these centres sit on the interior's
            // far corners.
            pixmapBounds.fillCircle(42 - 6, 0, (int) Math.sqrt(north * north + east * east) - 6);
        }
        if (west > minRequiredExcavationInPixels && south > minRequiredExcavationInPixels) {
            pixmapBounds.fillCircle(0, 42 - 6, (int) Math.sqrt(west * west + south * south) - 6);
        }
        if (east > minRequiredExcavationInPixels && south > minRequiredExcavationInPixels) {
            pixmapBounds.fillCircle(42 - 6, 42 - 6, (int) Math.sqrt(east * east + south * south) - 6);
        }
    }

    private void clearEdge(Dir edge, Pixmap pixmapBounds) {
        // The defaults y 3-39 apply to W and E, so vertical strips skip the corner squares; N and
        // S narrow x to 3-39 instead.
        int x1 = 0, y1 = 3, x2 = 42, y2 = 42 - 3;
        switch (edge) {
            case W:
                x1 = 0;
                x2 = 3 + 0;
                break;
            case E:
                x1 = 42 - 3;
                x2 = 42;
                break;
            case N:
                x1 = 0 + 3;
                x2 = 42 - 3;
                y1 = 0;
                y2 = 3 + 0;
                break;
            case S:
                x1 = 0 + 3;
                x2 = 42 - 3;
                y1 = 42 - 3;
                y2 = 42;
                break;
            default:
                return;
        }
        pixmapBounds.setColor(TRANSPARENT_COLOR);
        pixmapBounds.fillRectangle(x1, y1, x2 - x1, y2 - y1);
    }

    private void drawMaskCorner(Dir edge, Pixmap pixmapBounds) {
        int x1 = 0, y1 = 0;
        Pixmap pmTODraw;

        switch (edge) {
            case W:
                pmTODraw = this.maskCellEdgeOutlineW;
                x1 = 0;
                break;
            case E:
                pmTODraw = this.maskCellEdgeOutlineE;
                // E and S masks are aligned to the right and bottom sides by their own size; W and
                // N sit at the origin.
                x1 = 42 - pmTODraw.getWidth();
                break;
            case N:
                pmTODraw = this.maskCellEdgeOutlineN;
                x1 = 0;
                break;
            case S:
                pmTODraw = this.maskCellEdgeOutlineS;
                y1 = 42 - pmTODraw.getHeight();
                x1 = 0;
                break;
            default:
                return;
        }

        // Whatever blending is set globally applies here; renderCell switches to SourceOver around
        // this call.
        pixmapBounds.drawPixmap(pmTODraw, x1, y1);
    }

    private void drawOutlineCorners(World world, Cell cell) {
        boolean edged = false;
        Cell xy;

        // A corner needs a joining square only when the cell is empty and lacks both edges that
        // meet there. It gets one if a neighbour across either side has the perpendicular edge;
        // e.g. a west neighbour with an N edge marks the top-left corner.
        if (!cell.isEmpty() || cell.isEdgeAt(Dir.N) || cell.isEdgeAt(Dir.W)) {
            edged = false;
        }
        else {
            xy = world.findSiblingCell(cell, Dir.W);
            edged = (xy != null && xy.isEdgeAt(Dir.N));
            xy = world.findSiblingCell(cell, Dir.N);
            if (xy != null && xy.isEdgeAt(Dir.W)) {
                edged = true;
            }
            if (edged) {
                // The 3x3 square goes straight into the texture at the cell's top-left corner.
                worldTextureToRender.draw(pmOutlineEdge, cell.x * 42, cell.y * 42);
                edged = false;
            }
        }

        if (!cell.isEmpty() || cell.isEdgeAt(Dir.N) || cell.isEdgeAt(Dir.E)) {
            edged = false;
        }
        else {
            xy = world.findSiblingCell(cell, Dir.E);
            if (xy != null && xy.isEdgeAt(Dir.N)) {
                edged = true;
            }
            xy = world.findSiblingCell(cell, Dir.N);
            if (xy != null && xy.isEdgeAt(Dir.E)) {
                edged = true;
            }
        }
        if (edged) {
            // Top-right corner: the square starts 3 pixels left of the cell's right side.
            worldTextureToRender.draw(pmOutlineEdge, cell.x * 42 + 42 - 3, cell.y * 42);
            edged = false;
        }

        if (!cell.isEmpty() || cell.isEdgeAt(Dir.S) || cell.isEdgeAt(Dir.W)) {
            edged = false;
        }
        else {
            xy = world.findSiblingCell(cell, Dir.W);
            if (xy != null && xy.isEdgeAt(Dir.S)) {
                edged = true;
            }
            xy = world.findSiblingCell(cell, Dir.S);
            if (xy != null && xy.isEdgeAt(Dir.W)) {
                edged = true;
            }
        }
        if (edged) {
            // Bottom-left corner: the square starts 3 pixels above the cell's bottom side.
            worldTextureToRender.draw(pmOutlineEdge, cell.x * 42, cell.y * 42 + 42 - 3);
            edged = false;
        }

        if (!cell.isEmpty() || cell.isEdgeAt(Dir.S) || cell.isEdgeAt(Dir.E)) {
            edged = false;
        }
        else {
            xy = world.findSiblingCell(cell, Dir.E);
            if (xy != null && xy.isEdgeAt(Dir.S)) {
                edged = true;
            }
            xy = world.findSiblingCell(cell, Dir.S);
            if (xy != null && xy.isEdgeAt(Dir.E)) {
                edged = true;
            }
        }
        if (edged) {
            // Bottom-right corner, offset 3 pixels from both far sides.
            worldTextureToRender.draw(pmOutlineEdge, cell.x * 42 + 42 - 3, cell.y * 42 + 42 - 3);
        }
    }

    private void drawCrossingEdges(World world, Cell cell) {
        Cell xy;
        int x1, y1;

        if (!cell.isEmpty()) {
        }

        // Empty branches act as guards that skip the stamp. A corner is cleared only when this
        // cell, its two side neighbours and the diagonal cell have no edge meeting at that corner.
        if (cell.isEdgeAt(Dir.W) || cell.isEdgeAt(Dir.N)) {
        }
        else {
            xy = world.findSiblingCell(cell, Dir.W);
            if (xy == null || xy.isEdgeAt(Dir.N)) {
            }
            else {
                xy = world.findSiblingCell(cell, Dir.N);
                if (xy == null || xy.isEdgeAt(Dir.W)) {
                }
                else {
                    // The diagonal cell is reached through the north neighbour's west sibling. A
                    // missing neighbour at the grid border skips the stamp.
                    xy = world.findSiblingCell(xy, Dir.W);
                    if (xy == null || xy.isEdgeAt(Dir.E)) {
                    }
                    else if (xy.isEdgeAt(Dir.S)) {
                    }
                    else {
                        // The 6x6 stamp is centred on the shared corner, so it overlaps 3 pixels
                        // into each of the four cells.
                        x1 = cell.x * 42 - 3;
                        y1 = cell.y * 42 - 3;

                        worldTextureToRender.draw(pmEmptyCrossingEdge, x1, y1);
                    }
                }
            }
        }

        if (cell.isEdgeAt(Dir.E) || cell.isEdgeAt(Dir.N)) {
        }
        else {
            xy = world.findSiblingCell(cell, Dir.E);
            if (xy == null || xy.isEdgeAt(Dir.N)) {
            }
            else {
                xy = world.findSiblingCell(cell, Dir.N);
                if (xy == null || xy.isEdgeAt(Dir.E)) {
                }
                else {
                    // Top-right check, mirrored: the diagonal cell is the north neighbour's east
                    // sibling, and it must lack its W and S edges.
                    xy = world.findSiblingCell(xy, Dir.E);
                    if (xy == null || xy.isEdgeAt(Dir.W)) {
                    }
                    else if (xy.isEdgeAt(Dir.S)) {
                    }
                    else {
                        x1 = cell.x * 42 + 42 - 3;
                        y1 = cell.y * 42 - 3;

                        worldTextureToRender.draw(pmEmptyCrossingEdge, x1, y1);
                    }
                }
            }
        }

        if (cell.isEdgeAt(Dir.S) || cell.isEdgeAt(Dir.W)) {
        }
        else {
            xy = world.findSiblingCell(cell, Dir.W);
            if (xy == null || xy.isEdgeAt(Dir.S)) {
            }
            else {
                xy = world.findSiblingCell(cell, Dir.S);
                if (xy == null || xy.isEdgeAt(Dir.W)) {
                }
                else {
                    // Bottom-left check: the diagonal cell is the south neighbour's west sibling,
                    // and it must lack its E and N edges.
                    xy = world.findSiblingCell(xy, Dir.W);
                    if (xy == null || xy.isEdgeAt(Dir.E)) {
                    }
                    else if (xy.isEdgeAt(Dir.N)) {
                    }
                    else {
                        x1 = cell.x * 42 - 3;
                        y1 = cell.y * 42 + 42 - 3;

                        worldTextureToRender.draw(pmEmptyCrossingEdge, x1, y1);
                    }
                }
            }
        }

        if (cell.isEdgeAt(Dir.S) || cell.isEdgeAt(Dir.E)) {
        }
        else {
            xy = world.findSiblingCell(cell, Dir.E);
            if (xy == null || xy.isEdgeAt(Dir.S)) {
            }
            else {
                xy = world.findSiblingCell(cell, Dir.S);
                if (xy == null || xy.isEdgeAt(Dir.E)) {
                }
                else {
                    // Bottom-right check: the diagonal cell is the south neighbour's east sibling,
                    // and it must lack its W and N edges.
                    xy = world.findSiblingCell(xy, Dir.E);
                    if (xy == null || xy.isEdgeAt(Dir.W)) {
                    }
                    else if (xy.isEdgeAt(Dir.N)) {
                    }
                    else {
                        x1 = cell.x * 42 + 42 - 3;
                        y1 = cell.y * 42 + 42 - 3;

                        worldTextureToRender.draw(pmEmptyCrossingEdge, x1, y1);
                    }
                }
            }
        }
    }

    /**
     * The other lifecycle events need no action from this component.
     */
    @Override
    public void gdxGameInitBegin(GdxContextGame game) {
    }

    @Override
    public void gdxGameContextCreated(GdxContextGame game) {
    }

    @Override
    public void gdxGameContextInitialized(GdxContextGame game) {
    }

    @Override
    public void gdxGameInitEnd(GdxContextGame game) {
    }

    @Override
    public void gdxGameDestroyBegin(GdxContextGame game) {
    }

    @Override
    public void gdxGameDestroyEnd(GdxContextGame game) {
    }

    @Override
    public void gdxGamePaused(GdxContextGame game) {
        // Every pixmap and the texture are freed while paused, which also resets
        // initializedForNavType.
        destroyWorldResources();

    }

    @Override
    public void gdxGameResumed(GdxContextGame game) {
        // The resources are rebuilt on resume only if a world is loaded; otherwise nothing is
        // rebuilt until one is.
        if (apiHolder.getWorldApi().getWorld() != null) {
            loadWorldResources();
        }
    }

    @Override
    public void gdxGameInitFailed(GdxContextGame game, Throwable t) {
    }

    @Override
    public void gdxGameRenderFailed(GdxContextGame game, Throwable t) {
    }

}
