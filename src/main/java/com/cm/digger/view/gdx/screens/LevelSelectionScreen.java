/*
 * Shows the current location's levels in pages of ten, one LevelItemPage per page, inside a flick
 * scroll pane with a page number indicator. The page last viewed in each location is kept in
 * lastPage: completed records it when a scroll action finishes, and refreshLevelPages scrolls back
 * to it on later shows. Focus moves between the HUD bar and the level table. Left or right moves
 * between items inside the table also flip the scroll page. When found, the last clicked level
 * becomes the table's remembered focus target.
 */
package com.cm.digger.view.gdx.screens;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.OnActionCompleted;
import com.badlogic.gdx.scenes.scene2d.ui.FlickScrollPaneEx;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.cm.digger.api.ApiHolder;
import com.cm.digger.api.level.LevelApi;
import com.cm.digger.model.level.Level;
import com.cm.digger.view.gdx.components.common.LocationOrLevelHudBar;
import com.cm.digger.view.gdx.components.common.PageNumberComponent;
import com.cm.digger.view.gdx.components.level.LevelItemComponent;
import com.cm.digger.view.gdx.components.level.LevelItemPage;

import java.util.ArrayList;
import java.util.List;

import lorvario.common.gdx.annotations.ModelTable;
import lorvario.common.gdx.scenes.scene2d.ui.components.FocusDispatcher;
import lorvario.common.gdx.scenes.scene2d.ui.components.FocusDispatcherListener;
import lorvario.common.gdx.scenes.scene2d.ui.components.FocusableControl;
import lorvario.common.gdx.scenes.scene2d.ui.components.ModelAwareComponentTable;
import lorvario.context.impl.annotations.Autowired;

public class LevelSelectionScreen extends AbstractScreen implements OnActionCompleted, FocusDispatcherListener {

    /**
     * Number of levels on each scroll page.
     */
    private static final int LEVELS_PER_PAGE = 10;

    @Autowired("ui-game-common-rgb>commonScreenBg")
    public Image bgImage;

    @Autowired(id = "levelHudBar")
    public LocationOrLevelHudBar levelHudBar;

    @ModelTable(componentType = LevelItemPage.class, componentModelType = List.class, rows = 1)
    @Autowired
    public ModelAwareComponentTable<Object, LevelItemPage, List<Level>> levelSlotsScroll;

    @Autowired
    public ApiHolder apiHolder;

    @Autowired
    public PageNumberComponent pageNumberComponent;

    private List<Level> levelsInLocation;
    private FlickScrollPaneEx scrollPanel;

    /**
     * Last level that the player selected.
     */
    private Level lastClickedLevel = null;

    /**
     * One-based page per location index. With three entries, location indexes 0 to 2 are the only
     * ones that can be stored or read.
     */
    private int[] lastPage = new int[] {1, 1, 1};

    public void setLastClickedLevel(Level lastClickedLevel) {
        this.lastClickedLevel = lastClickedLevel;
    }

    @Override
    public void init() {
        super.init();

        // Starting values only. The first refreshLevelPages call replaces the total with the real
        // page count.
        pageNumberComponent.setTotalPages(2);
        pageNumberComponent.setPageNumber(1);
    }

    @Override
    public void showInternal() {
        super.showInternal();

        LevelApi levelApi = apiHolder.getLevelApi();

        levelsInLocation = levelApi.getLevels(levelApi.getLocation());

        refreshLevelPages();
    }

    /**
     * Splits the levels into subList views of the location list, e.g. 23 levels give [0,10),
     * [10,20) and [20,23), which is three pages. An empty list gives no pages.
     */
    private List<List<Level>> splitLevelsIntoPages() {
        List<List<Level>> result = new ArrayList<List<Level>>();

        int range = levelsInLocation.size();

        for (int i = 0; i < levelsInLocation.size(); i+= LEVELS_PER_PAGE) {
            int maxIdx = i + LEVELS_PER_PAGE;
            // Clamps the last page's end, so the final page holds the remainder.
            if (maxIdx >= range) {
                maxIdx = range;
            }
            result.add(levelsInLocation.subList(i, maxIdx));
        }

        return result;
    }

    private void refreshLevelPages() {
        List<List<Level>> pages = splitLevelsIntoPages();
        levelSlotsScroll.buildTable(pages);

        LevelApi levelApi = apiHolder.getLevelApi();

        // Skipped on the first refresh, when scrollPanel is still null. On later ones the saved
        // page becomes a fraction of the scroll width: (page - 1) / (pages - 1), so page 2 of 3
        // gives 0.5, and a single page gives 0.
        if (scrollPanel != null) {
            scrollPanel.setScrollPercentX(pages.size() > 1
                    ? (lastPage[levelApi.getLocation().locationInfo.index] - 1) / (float) (pages.size() - 1)
                    : 0f);
            pageNumberComponent.setPageNumber(scrollPanel.getPageNumber());
        }

        levelHudBar.setup(levelApi.getCompletedStars(levelApi.getLocation()), false);

        // On the first call the scroll pane is found as the table's parent after buildTable. The
        // flick duration, listener and page totals are set only on this call.
        if (scrollPanel == null) {
            scrollPanel = (FlickScrollPaneEx) levelSlotsScroll.parent;
            scrollPanel.setFlickDuration(0.4f);
            scrollPanel.setActionCompletedListener(this);
            scrollPanel.setTotalPageNumber(pages.size());
            pageNumberComponent.setTotalPages(pages.size());
        }

        // Runs only once the table's focus dispatcher exists. It looks for the component whose
        // model is lastClickedLevel by identity and sets it as the last focused control of both
        // the inner and outer tables, so focus returns to it. With no match the pane moves to page
        // 0.
        if (levelSlotsScroll.getFocusDispatcher() != null) {
            boolean success = false;
            for (LevelItemPage levelItemPage : levelSlotsScroll.getComponents()) {
                for (LevelItemComponent levelItemComponent : levelItemPage.levelSlotsComponent.getComponents()) {
                    if (levelItemComponent.getModel() == lastClickedLevel) {
                        levelSlotsScroll.setLastFocusedControl(levelItemPage);
                        levelItemPage.levelSlotsComponent.setLastFocusedControl(levelItemComponent);
                        success = true;
                        break;
                    }
                }
                if (success) {
                    break;
                }
            }

            if (!success) {
                scrollPanel.moveToPage(0);
            }
        }
    }

    @Override
    public void completed(Action action) {
        int newPage = scrollPanel.getPageNumber();
        lastPage[apiHolder.getLevelApi().getLocation().locationInfo.index] = newPage;
        pageNumberComponent.setPageNumber(newPage);
    }

    private void initFocusDispatchers() {

        // The HUD bar and the level table each name the other as a neighbour, and the table also
        // reports its focus moves to this screen.
        levelHudBar.initFocusDispatcher(ANGLE_BOTTOM_LEFT,
                null, null, null, null, levelSlotsScroll, null
        );

        levelSlotsScroll.initFocusDispatcherWithListener(ANGLE_BOTTOM_LEFT_OVERLAPPING, null, null, null,
                levelHudBar, null, null, this
        );
    }

    @Override
    public FocusableControl getDefaultTopLevelFocusingControl(boolean forwards) {
        if (!forwards) {
            return null;
        }
        initFocusDispatchers();

        return levelSlotsScroll;
    }

    @Override
    public void focusDispatched(FocusableControl currentControl, FocusableControl nextControl, int orientation) {
        // Pages turn only when focus moves between two controls that are both inside the table. Up
        // and down moves, or moves to or from the HUD bar, leave the scroll position alone.
        if (isDescendantOf(levelSlotsScroll, currentControl) &&
                isDescendantOf(levelSlotsScroll, nextControl)) {
            switch (orientation) {
                case FocusDispatcher.DIRECTION_LEFT:
                    scrollPanel.moveToPreviousPage();
                    break;
                case FocusDispatcher.DIRECTION_RIGHT:
                    scrollPanel.moveToNextPage();
                    break;
            }
        }
    }
}
