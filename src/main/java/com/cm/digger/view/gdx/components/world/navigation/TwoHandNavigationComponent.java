/*
 * Two-handed pad set on one side of the screen, with up and down buttons and a long horizontal
 * button whose direction is sideDirection. Hit areas are three stacked rectangles that share
 * btnDown's width, stretched 25 units below the down button and above the up button.
 */
package com.cm.digger.view.gdx.components.world.navigation;

import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.cm.digger.model.player.NavigationType;
import com.cm.digger.model.world.Dir;

import lorvario.common.gdx.GdxFactory;
import lorvario.common.gdx.annotations.GdxButton;
import lorvario.context.impl.annotations.Autowired;

public class TwoHandNavigationComponent extends NavigationComponentBase {

    /**
     * Must be set before loadWorldResources and initButtons. It picks the background side, and it
     * is the direction the horizontal button posts.
     */
    public Dir sideDirection;

    @GdxButton(style = "navButtonLong2hand")
    public NavigationButtonComponent btnLeftRight;
    @GdxButton(style = "navButton2hand")
    public NavigationButtonComponent btnUp;
    @GdxButton(style = "navButton2hand")
    public NavigationButtonComponent btnDown;

    @Autowired
    public GdxFactory gdxFactory;

    @Autowired
    public NavigationComponentBackgroundTwoSides navigationComponentBackgroundTwoSides;

    /**
     * Only BOTH shows the three buttons and enables touch; any other type hides them and makes
     * isAvailable false, so touches are ignored.
     */
    public void setNavigation(NavigationType navigationType) {
        NavigationButtonComponent horizontal = btnLeftRight;
        NavigationButtonComponent up = btnUp;
        NavigationButtonComponent down = btnDown;

        boolean both = navigationType.equals(NavigationType.BOTH);

        down.visible = both;
        up.visible = both;
        horizontal.visible = both;
        isEnabled = both;
    }

    @Override
    public void loadWorldResources() {
        // The background is drawn by the separate injected component, with this pad's side passed
        // in.
        navigationComponentBackgroundTwoSides.initBg(sideDirection);
        String keyPrefix = "ui-game-" + apiHolder.getWorldApi().getWorld().level.location.locationInfo.name;

        String activeId = keyPrefix + ">2HandLongButtonActive";
        String regularId = keyPrefix + ">2HandLongButtonInactive";

        btnLeftRight.style.down = gdxFactory.getNinePatch(activeId);
        btnLeftRight.style.up = gdxFactory.getNinePatch(regularId);

        activeId = keyPrefix + ">2HandButtonActive";
        regularId = keyPrefix + ">2HandButtonInactive";
        btnUp.style.down = gdxFactory.getNinePatch(activeId);
        btnUp.style.up = gdxFactory.getNinePatch(regularId);

        String activeDirId = keyPrefix + ">arrowActiveRight";
        String regularDirId = keyPrefix + ">arrowInactiveRight";
        btnLeftRight.setArrowRegions(activeDirId, regularDirId);
        btnUp.setArrowRegions(activeDirId, regularDirId);
        btnDown.setArrowRegions(activeDirId, regularDirId);

        // Setting this flag lets the next draw call initButtons.
        loadedWorldResources = true;
    }

    @Override
    public void destroyWorldResources() {

    }

    @Override
    public void initButtons() {
        // All three rectangles use btnDown's horizontal span. The down area starts 25 units below
        // btnDown, and the up area ends 25 units above btnUp.
        Rectangle downRect = getGlobalScaledActorBounds(btnDown);
        float left = downRect.x;
        float bottom = downRect.y - 25;
        float right = downRect.x + downRect.width;

        Rectangle upRect = getGlobalScaledActorBounds(btnUp);
        float top = upRect.y + upRect.height + 25;
        float upBottom = upRect.y;

        Rectangle leftRect = getGlobalScaledActorBounds(btnLeftRight);
        float btnYLevel = leftRect.y;

        // The down band runs from the extended bottom to the horizontal button's bottom edge. For
        // example, downRect.y=100, leftRect.y=200, upRect.y=300 with height 80 gives down 75..200,
        // horizontal 200..300 and up 300..405.
        float[] pts = new float[]{
                left, bottom,
                left, btnYLevel,
                right, btnYLevel,
                right, bottom
        };
        Polygon poly = new Polygon(pts);
        addButton(btnDown, Dir.S, poly);

        pts = new float[]{
                left, upBottom,
                left, top,
                right, top,
                right, upBottom
        };
        poly = new Polygon(pts);
        addButton(btnUp, Dir.N, poly);

        pts = new float[]{
                left, btnYLevel,
                left, upBottom,
                right, upBottom,
                right, btnYLevel
        };
        poly = new Polygon(pts);
        // The band between the up and down areas goes to the long button, so touching it moves the
        // digger toward sideDirection.
        addButton(btnLeftRight, sideDirection, poly);

    }
}
