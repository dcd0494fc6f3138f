/*
 * Four-arrow pad operated with one hand. It loads its background and button textures using keys
 * built from the location name. Its hit areas are four triangles that split the four buttons'
 * combined bounding box along its diagonals.
 */
package com.cm.digger.view.gdx.components.world.navigation;

import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.cm.digger.model.world.Dir;

import lorvario.common.gdx.annotations.GdxButton;
import lorvario.context.impl.annotations.Autowired;

public class OneHandNavigationComponent extends NavigationComponentBase {

    /**
     * Assigned from outside; it names the background region that is appended to the location key.
     */
    public String containerBgName;
    @Autowired
    public Image bgImage;

    @GdxButton(style = "navButton")
    public NavigationButtonComponent btnLeft;
    @GdxButton(style = "navButton")
    public NavigationButtonComponent btnRight;
    @GdxButton(style = "navButton")
    public NavigationButtonComponent btnUp;
    @GdxButton(style = "navButton")
    public NavigationButtonComponent btnDown;

    @Override
    public void loadWorldResources() {
        String keyPrefix = "ui-game-" + apiHolder.getWorldApi().getWorld().level.location.locationInfo.name;

        // bg texture
        String bgId = keyPrefix + "-rgb>" + containerBgName;
        bgImage.setRegion(gdxFactory.getTextureRegion(bgId));

        // button styles
        String activeId = keyPrefix + ">buttonActive";
        String regularId = keyPrefix + ">buttonInactive";
        btnLeft.style.down = gdxFactory.getNinePatch(activeId);
        btnLeft.style.up = gdxFactory.getNinePatch(regularId);

        String activeDirId = keyPrefix + ">arrowActiveRight";
        String regularDirId = keyPrefix + ">arrowInactiveRight";
        btnLeft.setArrowRegions(activeDirId, regularDirId);
        btnRight.setArrowRegions(activeDirId, regularDirId);
        btnUp.setArrowRegions(activeDirId, regularDirId);
        btnDown.setArrowRegions(activeDirId, regularDirId);

        // Setting this flag lets the next draw call initButtons.
        loadedWorldResources = true;
    }

    @Override
    public void destroyWorldResources() {
        // Clears the flag; because initialized stays true in the base class, buttons are not laid
        // out again.
        loadedWorldResources = false;
    }

    @Override
    public void initButtons() {

        Rectangle leftRect = getGlobalScaledActorBounds(btnLeft);
        Rectangle rightRect = getGlobalScaledActorBounds(btnRight);
        Rectangle upRect = getGlobalScaledActorBounds(btnUp);
        Rectangle downRect = getGlobalScaledActorBounds(btnDown);

        // The box spans from btnLeft's left edge to btnRight's right edge, and from btnDown's
        // bottom to btnUp's top.
        float left = leftRect.x;
        float right = rightRect.x + rightRect.width;
        float bottom = downRect.y;
        float top = upRect.y + upRect.height;

        Rectangle fullRect = new Rectangle(left, bottom, right - left, top - bottom);
        // offsetRect is the same object as fullRect, so the next line raises the shared box's top
        // by 40 while its bottom stays put.
        Rectangle offsetRect = fullRect;

        offsetRect.height = fullRect.height + 40f;

        // All four triangles share the box centre. For example, x=0, y=0, w=200, h=240 gives the
        // centre (100,120), and the down triangle is (0,0),(100,120),(200,0). Together the four
        // triangles tile the box, meeting only along the diagonals.
        addButton(btnDown, Dir.S, new Polygon(new float[]{
                offsetRect.x, offsetRect.y,
                offsetRect.x + offsetRect.width / 2, offsetRect.y + offsetRect.height / 2,
                offsetRect.x + offsetRect.width, offsetRect.y
        }));

        addButton(btnUp, Dir.N, new Polygon(new float[]{
                offsetRect.x, offsetRect.y + offsetRect.height,
                offsetRect.x + offsetRect.width / 2, offsetRect.y + offsetRect.height / 2,
                offsetRect.x + offsetRect.width, offsetRect.y + offsetRect.height
        }));

        addButton(btnLeft, Dir.W, new Polygon(new float[]{
                offsetRect.x, offsetRect.y,
                offsetRect.x + offsetRect.width / 2, offsetRect.y + offsetRect.height / 2,
                offsetRect.x, offsetRect.y + offsetRect.height
        }));

        addButton(btnRight, Dir.E, new Polygon(new float[]{
                offsetRect.x + offsetRect.width, offsetRect.y,
                offsetRect.x + offsetRect.width / 2, offsetRect.y + offsetRect.height / 2,
                offsetRect.x + offsetRect.width, offsetRect.y + offsetRect.height
        }));
    }


}
