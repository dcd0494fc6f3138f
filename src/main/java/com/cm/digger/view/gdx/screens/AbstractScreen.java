/*
 * Base screen for the game's menus that styles popups and draws a focus cursor over the stage.
 * draw() clears the cursor flag, lets the stage draw, and draws the cursor image on top only if
 * positionCursor was called during that same draw. positionCursor copies the caller's transform
 * and offsets it to the chosen corner of a control's rectangle. Subclasses use isDescendantOf to
 * tell whether a focus move stays inside one container.
 */
package com.cm.digger.view.gdx.screens;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.NinePatchImage;

import lorvario.common.gdx.ScreenManager;
import lorvario.common.gdx.ScreenStage;
import lorvario.common.gdx.scenes.scene2d.ui.components.FocusableControl;
import lorvario.common.gdx.scenes.scene2d.ui.components.PopupView;
import lorvario.context.impl.annotations.Autowired;
import lorvario.context.impl.annotations.Consume;

public class AbstractScreen extends ScreenStage {

    /**
     * Cursor placement rules for positionCursor; any value without its own case, including
     * CENTERED, takes the default centred placement.
     */
    public static final byte CENTERED = 0; // default

    public static final byte ANGLE_TOP_LEFT = 1;
    public static final byte ANGLE_TOP_LEFT_EXTERNAL = 2;
    public static final byte ANGLE_TOP_RIGHT = 3;
    public static final byte ANGLE_BOTTOM_LEFT = 4;
    public static final byte ANGLE_BOTTOM_RIGHT = 5;
    public static final byte ANGLE_BOTTOM_LEFT_OVERLAPPING = 6;

    @Autowired
    @Consume
    public ScreenManager screenManager;

    /**
     * Not injected here: it is assigned from outside, and initPopup passes it to each popup's
     * background region.
     */
    public TextureRegion popupBackgroundRegion;

    @Autowired(value = "ui-game-common>diggerCursor")
    private Image cursorImage;

    @Autowired(value = "ui-game-common>popupTint-{1,1,1,1}")
    public NinePatchImage ninePathBg;


    /**
     * The base initialisation runs first; only then are the popup's background region and
     * back-layer nine-patch replaced with this screen's art.
     */
    @Override
    public void initPopup(PopupView popupView, Actor popupText) {
        super.initPopup(popupView, popupText);

        popupView.background.setRegion(popupBackgroundRegion);
        popupView.popupBackLayer.setPatch(ninePathBg.getPatch());
    }


    @Override
    public void init() {
        super.init();
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    public void pause() {
        super.pause();
    }

    @Override
    public void resume() {
        super.resume();
    }

    /**
     * Returns true when the child is the container itself or when the container appears anywhere
     * up its parent chain. A null or non-Actor control gives false, as does a chain that reaches a
     * root without meeting the container.
     */
    protected boolean isDescendantOf(Group container, FocusableControl child) {
        if (!(child instanceof Actor)) {
            return false;
        }
        Actor actor = (Actor) child;
        if (actor == container) {
            return true;
        }
        // otherwise, possible parent
        while (true) {
            if (actor.parent == null) {
                return false;
            }
            if (actor.parent == container) {
                return true;
            }
            actor = actor.parent;
        }
    }

    /**
     * A single matrix that every positionCursor call overwrites, so only the last call in a frame
     * decides where the cursor is drawn.
     */
    private Matrix4 cursorMatrix = new Matrix4();

    private boolean cursorVisible = false;

    @Override
    public void draw() {
        // The flag is reset before the stage draws, so a cursor positioned in an earlier frame is
        // not drawn again unless it is positioned anew.
        cursorVisible = false;
        super.draw();
        if (cursorVisible && cursorImage != null) {
            // The transform must be set before begin() so the batch draws the cursor with the
            // saved transform rather than the stage's.
            batch.setTransformMatrix(cursorMatrix);
            batch.begin();
            cursorImage.draw(batch, 1);
            batch.end();
        }
    }

    /**
     * Convenience overload that uses the actor's own x, y, width and height as the rectangle; the
     * matrix supplies the parent transform.
     */
    public void positionCursor(Matrix4 matrix, Actor controlRectAndTransform, byte cursorDrawRule) {
        positionCursor(matrix, controlRectAndTransform.x, controlRectAndTransform.y, controlRectAndTransform.width, controlRectAndTransform.height, cursorDrawRule);
    }

    /**
     * Marks the cursor for drawing in this frame and builds its matrix from the given transform
     * plus an offset taken from the rectangle and the cursor image size. Any case except
     * ANGLE_BOTTOM_LEFT_OVERLAPPING reads cursorImage, so the image must be present.
     */
    public void positionCursor(Matrix4 matrix, float controlRectX, float controlRectY, float controlRectWidth, float controlRectHeight, byte cursorDrawRule) {
        cursorVisible = true;
        cursorMatrix.set(matrix);

        // Matrix4.trn adds directly to the translation part, while rotate and scale multiply on
        // the right. This means they act in the cursor's local space around the already translated
        // origin.
        switch (cursorDrawRule) {
            case ANGLE_TOP_LEFT:
                // The image is turned -90 degrees about z and pushed up and to the left, outside
                // the top-left corner.
                cursorMatrix
                        .trn(controlRectX - cursorImage.width * 0.6f, controlRectY + controlRectHeight + cursorImage.height * 0.5f, 0)
                        .rotate(0, 0, 1, -90);
                break;
            case ANGLE_TOP_LEFT_EXTERNAL:
                cursorMatrix
                        .trn(controlRectX - cursorImage.width, controlRectY + controlRectHeight + cursorImage.height * 0.25f, 0)
                        .rotate(0, 0, 1, -90);
                break;
            case ANGLE_TOP_RIGHT:
                // The image is mirrored on both axes so it faces back towards the top-right corner
                // from outside it.
                cursorMatrix
                        .scale(-1, -1, 0)
                        .trn(controlRectX + controlRectWidth + cursorImage.width / 2, controlRectY + controlRectHeight + cursorImage.height * 0.65f, 0);
                break;
            case ANGLE_BOTTOM_LEFT:
                cursorMatrix.trn(controlRectX - cursorImage.width * 0.65f, controlRectY - cursorImage.height * 0.65f, 0);
                break;
            case ANGLE_BOTTOM_RIGHT:
                cursorMatrix
                        .scale(-1, 1, 0)
                        .trn(controlRectX + controlRectWidth + cursorImage.width * 0.5f, controlRectY -
                                cursorImage.height * 0.65f, 0);
                break;
            case ANGLE_BOTTOM_LEFT_OVERLAPPING:
                cursorMatrix.trn(controlRectX, controlRectY, 0);
                break;
            default:
                // Centres the image's top-right corner on the rectangle's centre; for example a
                // rectangle at (100,50) sized 40x20 with a 16x16 cursor gives a translation of
                // (104,44).
                cursorMatrix.trn(controlRectWidth * 0.5f + controlRectX - cursorImage.width, controlRectHeight * 0.5f + controlRectY - cursorImage.height, 0);
        }
    }

}
