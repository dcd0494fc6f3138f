/*
 * Draws an on-screen joystick knob over a background and turns the knob's displacement into a
 * compass Dir. The container first sets the touch centre through
 * initializeComponentCenterInRootCoordinates, which also fixes how far the knob may travel.
 * touchDragged then moves the knob, clamps it to that radius and highlights the chosen direction
 * by rotating the selected-zone image. getCurrentJoystickDirection reads the direction back from
 * the knob's offset, and touchedUp returns the knob to the rest position captured by
 * initializeCenterPosition.
 */
package com.cm.digger.view.gdx.components.world.navigation;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.cm.digger.model.info.RootInfo;
import com.cm.digger.model.world.Dir;
import com.cm.digger.view.gdx.components.world.AbstractWorldComponent;

import lorvario.common.gdx.GdxFactory;
import lorvario.common.gdx.annotations.Info;
import lorvario.context.impl.annotations.Autowired;

public class JoystickComponent extends AbstractWorldComponent {

    /**
     * Dead-zone radius in pixels; being static it is shared by every joystick, and
     * loadWorldResources replaces the default 15 with the configured value.
     */
    private static int minRequiredShift = 15;
    /**
     * Rotation in degrees for the selected-zone image, indexed by Dir.index.
     */
    private static final float[] ROTATION = new float[] { 0, 90, 180, -90 };

    @Autowired
    public GdxFactory gdxFactory;
    @Autowired
    public Image joystickSelectedZoneImage;
    @Autowired
    public Image joystickImage;
    @Autowired("ui-game-common>joystickBackground")
    public Image backgroudImage;

    @Info
    public RootInfo rootInfo;

    /**
     * Centre of the touch area in the container's coordinates, set on each touchDown.
     */
    private int joystickRootX = 0;
    private int joystickRootY = 0;
    /**
     * Rest position of the knob image; zero on both axes means not yet captured.
     */
    private int joystickLocalX = 0;
    private int joystickLocalY = 0;
    private int maxAllowedShift = 0;
    private Dir currentDirection = null;

    public void initializeComponentCenterInRootCoordinates(int x, int y) {
        joystickRootX = x;
        joystickRootY = y;
        initializeCenterPosition();
        Vector2 size = toScaledCoordinates(backgroudImage.width, backgroudImage.height);
        int r1 = (int) Math.max(size.x, size.y) / 2;
        int r2 = (int) Math.max(backgroudImage.width, backgroudImage.height) / 2;
        size = toScaledCoordinates(joystickImage.width, joystickImage.height);
        int r3 = (int) Math.max(size.x, size.y) / 2;
        int r4 = (int) Math.max(joystickImage.width, joystickImage.height) / 2;
        // The travel radius is distance(0, add, 0, add) = add times root 2, truncated. Example: a
        // 128 px background and a 64 px knob give add = 64 - 32 = 32, so maxAllowedShift = 45.
        int add = r2 - r4;
        maxAllowedShift = distance(0, add, 0, add);
        // Clearing currentDirection makes the first drag past the dead zone refresh the highlight.
        currentDirection = null;
        joystickSelectedZoneImage.visible = false;
    }

    public void initializeCenterPosition() {
        // Captures the knob's layout position only once, until hideComponent clears it. The zone's
        // origin is set to its centre so rotation turns it in place.
        if (joystickLocalX == 0 && joystickLocalY == 0) {
            joystickLocalX = (int) joystickImage.x;
            joystickLocalY = (int) joystickImage.y;

            joystickSelectedZoneImage.originX = joystickSelectedZoneImage.width / 2;
            joystickSelectedZoneImage.originY = joystickSelectedZoneImage.height / 2;
        }
        touchedUp();
    }

    public void touchDragged(int x, int y) {
        int distance = distance(joystickRootX, x, joystickRootY, y);
        // Inside the radius the knob follows the finger; the y offset takes the opposite sign of
        // the x offset, flipping the touch y axis into image coordinates.
        if (distance < maxAllowedShift) {
            joystickImage.x = joystickLocalX - (joystickRootX - x);
            joystickImage.y = joystickLocalY + (joystickRootY - y);
        } else {
            // clamp the knob to the edge of the allowed circle
            int newvUsrPosx = (int) (joystickRootX + maxAllowedShift * (x - joystickRootX) / Math.sqrt(Math.pow(x - joystickRootX, 2) + Math.pow(y - joystickRootY, 2)));
            int newvUsrPosy = (int) (joystickRootY + maxAllowedShift * (y - joystickRootY) / Math.sqrt(Math.pow(x - joystickRootX, 2) + Math.pow(y - joystickRootY, 2)));
            joystickImage.x = joystickLocalX - (joystickRootX - newvUsrPosx);
            joystickImage.y = joystickLocalY + (joystickRootY - newvUsrPosy);
        }
        // Within the dead zone the last direction and highlight are kept.
        if (distance > minRequiredShift) {
            Dir newDirection = getCurrentJoystickDirection();
            if (currentDirection != newDirection) {
                currentDirection = newDirection;
                joystickSelectedZoneImage.visible = currentDirection != null;
                if (currentDirection != null) {
                    joystickSelectedZoneImage.rotation = ROTATION[currentDirection.index];
                }
            }
        }
    }

    public void touchedUp() {
        joystickImage.x = joystickLocalX;
        joystickImage.y = joystickLocalY;
        joystickSelectedZoneImage.visible = false;
    }

    public void hideComponent() {
        resetCenter();
        joystickImage.visible = joystickSelectedZoneImage.visible = backgroudImage.visible = false;
    }

    private void resetCenter() {
        // Zeroing the rest position makes the next initializeCenterPosition capture it again.
        joystickRootY = joystickRootX = joystickLocalY = joystickLocalX = 0;
    }

    public Dir getCurrentJoystickDirection() {
        // Offsets are rest minus current, so a knob moved right gives a negative deltaX and E, and
        // a positive deltaY gives S. Equal magnitudes choose the vertical axis; within the dead
        // zone null is returned.
        int deltaX = joystickLocalX - (int) joystickImage.x;
        int deltaY = joystickLocalY - (int) joystickImage.y;
        Dir result = null;
        if ((deltaX != 0 || deltaY != 0) && distance(joystickLocalX, (int) joystickImage.x, joystickLocalY, (int) joystickImage.y) > minRequiredShift) {
            if (Math.abs(deltaX) > Math.abs(deltaY)) {
                result = (deltaX < 0) ? Dir.E : Dir.W;
            } else {
                result = (deltaY > 0) ? Dir.S : Dir.N;
            }
        }
        return result;
    }

    @Override
    public void loadWorldResources() {
        // Texture ids are built from the current location's name, so each location supplies its
        // own knob and zone art.
        final String prefix = "ui-game-" + apiHolder.getWorldApi().getWorld().level.location.locationInfo.name;

        final String joystickButtonId = prefix + ">joystickButton";
        TextureRegion region = gdxFactory.getTextureRegion(joystickButtonId);
        joystickImage.setRegion(region);

        final String joystickZoneId = prefix + ">joystickSelectedZone";
        region = gdxFactory.getTextureRegion(joystickZoneId);
        joystickSelectedZoneImage.setRegion(region);
        joystickSelectedZoneImage.visible = false;

        // Written to the static field, so it applies to both joysticks.
        minRequiredShift = rootInfo.viewSettings.minRequiredJoystickShift;
    }

    @Override
    public void destroyWorldResources() {
    }

    /**
     * Euclidean distance truncated to int; the arguments are both x values first, then both y
     * values.
     */
    private int distance(int ax, int bx, int ay, int by) {
        return (int) Math.sqrt(Math.pow(ax - bx, 2) + Math.pow(ay - by, 2));

    }

}
