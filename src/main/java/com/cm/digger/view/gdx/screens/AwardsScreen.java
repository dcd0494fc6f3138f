/*
 * Shows the award list as horizontally flicked pages, each holding up to nine award items, with a
 * details panel for the selected award. populateAwards runs on init and on each show. It rebuilds
 * the pages from the award API, attaches click handlers that select an award, and configures the
 * scroll pane once. It then selects the first award marked new, moving to its page, or else the
 * first award of the current page. Scroll completion and left/right focus moves inside the table
 * keep the pane and page indicator in step.
 */
package com.cm.digger.view.gdx.screens;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.OnActionCompleted;
import com.badlogic.gdx.scenes.scene2d.ui.FlickScrollPaneEx;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.cm.digger.api.ApiHolder;
import com.cm.digger.model.awards.Award;
import com.cm.digger.view.gdx.components.awards.AwardItemComponent;
import com.cm.digger.view.gdx.components.awards.AwardItemDetailsComponent;
import com.cm.digger.view.gdx.components.awards.AwardItemPage;
import com.cm.digger.view.gdx.components.common.CoinsIndicatorComponent;
import com.cm.digger.view.gdx.components.common.PageNumberComponent;

import java.util.ArrayList;
import java.util.List;

import lorvario.common.gdx.annotations.ModelTable;
import lorvario.common.gdx.scenes.scene2d.ui.ComponentClickListener;
import lorvario.common.gdx.scenes.scene2d.ui.components.AbstractComponent;
import lorvario.common.gdx.scenes.scene2d.ui.components.FocusDispatcher;
import lorvario.common.gdx.scenes.scene2d.ui.components.FocusDispatcherListener;
import lorvario.common.gdx.scenes.scene2d.ui.components.FocusableControl;
import lorvario.common.gdx.scenes.scene2d.ui.components.ModelAwareComponentTable;
import lorvario.context.impl.annotations.Autowired;

public class AwardsScreen extends AbstractScreen implements OnActionCompleted, FocusDispatcherListener {

    /**
     * Chunk size for pages: 20 awards, for example, split into pages of 9, 9 and 2.
     */
    private static final int AWARDS_PER_PAGE = 9;

    @Autowired("ui-game-common-rgb>upgradeScreenBg")
    public Image bgImage;

    @Autowired(value = "ui-game-awards>textAwards")
    public Image title;

    @Autowired
    public AwardItemDetailsComponent awardItemDetailsComponent;

    @Autowired
    public ApiHolder apiHolder;

    @Autowired
    public CoinsIndicatorComponent coinsIndicatorComponent;

    @ModelTable(componentModelType = List.class, pad = 10, rows = 1, componentType = AwardItemPage.class)
    @Autowired
    public ModelAwareComponentTable<Object, AwardItemPage, List<Award>> awardSlotsScroll;

    @Autowired
    public PageNumberComponent pageNumberComponent;

    private int maxPage;

    /**
     * Taken from the table's parent on the first populate that finds one; while it is null, every
     * paging step in populateAwards is skipped.
     */
    private FlickScrollPaneEx scrollPanel;


    @Override
    public void init() {
        super.init();
        // populateAwards replaces this total with the real page count straight away.
        pageNumberComponent.setTotalPages(2);
        pageNumberComponent.setPageNumber(1);
        populateAwards();
    }


    /**
     * Rebuilds all pages from the current award list and then picks the selection; the details
     * panel stays hidden until selectAward shows it.
     */
    private void populateAwards() {

        awardItemDetailsComponent.visible = false;

        Award[] apiAwards = apiHolder.getAwardApi().getAwards();
        assert apiAwards.length > 0;

        int fromIndex, toIndex;
        List<Award> awards;
        List<List<Award>> awardsList = new ArrayList<List<Award>>();
        // fromIndex advances by the page size; toIndex is clamped to the array length so the last
        // chunk holds the remainder.
        for (fromIndex = 0; fromIndex < apiAwards.length; fromIndex += AWARDS_PER_PAGE) {
            toIndex = fromIndex + AWARDS_PER_PAGE;
            if (toIndex >= apiAwards.length) {
                toIndex = apiAwards.length;
            }

            awards = new ArrayList<Award>(toIndex - fromIndex);
            for (int i = fromIndex; i < toIndex; i++) {
                awards.add(apiAwards[i]);
            }
            awardsList.add(awards);
        }

        // buildTable creates one AwardItemPage component per chunk.
        awardSlotsScroll.buildTable(awardsList);

        for (AwardItemPage page : awardSlotsScroll.getComponents()) {
            // Each rebuilt page needs its click listener attached again; a click links the clicked
            // item's award into the details panel and highlights it.
            page.setAwardComponentClickListener(new ComponentClickListener() {

                @Override
                public void componentClick(AbstractComponent component, float x, float y) {
                    onAwardClicked((AwardItemComponent) component, x, y);
                }

                public void onAwardClicked(AwardItemComponent awardComponent, float x, float y) {
                    selectAward(awardComponent.getModel());
                }
            });

        }

        maxPage = awardsList.size();

        pageNumberComponent.setTotalPages(maxPage);

        // Configured only once: fast flicks, page count, this screen as completion listener, and
        // scrolling only horizontally.
        if (this.scrollPanel == null) {
            this.scrollPanel = (FlickScrollPaneEx) awardSlotsScroll.parent;
            if (this.scrollPanel != null) {
                this.scrollPanel.setFlickDuration(0.3f);
                this.scrollPanel.setTotalPageNumber(maxPage);
                this.scrollPanel.setActionCompletedListener(this);
                this.scrollPanel.setScrollingDisabled(false, true);
            }
        }

        Award newAward = findNewAward(awardsList);
        if (newAward != null) {
            selectAward(newAward);
            if (this.scrollPanel != null) {
                // findAwardPage is 1-based, while moveToPage takes the 0-based index;
                // getPageNumber is treated as 1-based here as well. No move is made when the award
                // is already on the visible page.
                int page = findAwardPage(awardsList, newAward) - 1;
                if (page != scrollPanel.getPageNumber() - 1) {
                    this.scrollPanel.moveToPage(page);
                }
            }
        } else {
            assert awardsList.size() > 0;
            assert awardsList.get(0).size() > 0;
            if (this.scrollPanel != null) {
                // Uses the page currently shown, so showing the screen again keeps the user's page
                // instead of jumping to the first one.
                List<Award> firstPageAwards = awardsList.get(scrollPanel.getPageNumber() - 1);
                selectAward(firstPageAwards.get(0));
            } else {
                selectAward(awardsList.get(0).get(0));
            }
        }

        if (this.scrollPanel != null) {
            pageNumberComponent.setPageNumber(this.scrollPanel.getPageNumber());
        }
    }


    /**
     * Highlights the matching item and clears every other item on all pages. It records the match
     * as the last focused control at both table levels, so keyboard focus returns to it, then
     * shows its details.
     */
    private void selectAward(Award award) {
        for (AwardItemPage page : awardSlotsScroll.getComponents()) {
            for (AwardItemComponent itemComponent : page.awardSlotsComponent.getComponents()) {
                // The match uses equals here, whereas findAwardPage compares by identity.
                boolean select = itemComponent.getModel().equals(award);
                itemComponent.select(select);
                if (select) {
                    awardSlotsScroll.setLastFocusedControl(page);
                    page.awardSlotsComponent.setLastFocusedControl(itemComponent);
                }
            }
        }

        awardItemDetailsComponent.link(award);

        if (!awardItemDetailsComponent.visible) {
            awardItemDetailsComponent.visible = true;
        }

    }


    /**
     * Scans pages in order and returns the first award flagged as new, or null when none is.
     */
    private Award findNewAward(List<List<Award>> pages) {
        for (int i = 0; i < pages.size(); i++) {
            List<Award> page = pages.get(i);
            for (Award award : page) {
                if (award.isNew) {
                    return award;
                }
            }
        }
        return null;
    }

    /**
     * Returns the 1-based page holding the exact award instance, or 1 if it is not found. For
     * example, with 9 per page, index 10 is on page 2.
     */
    private int findAwardPage(List<List<Award>> pages, Award targetAward) {
        int page = 1;
        for (int i = 0; i < pages.size(); i++) {
            List<Award> pageAwards = pages.get(i);
            for (Award award : pageAwards) {
                if (award == targetAward) {
                    page = i + 1;
                    break;
                }
            }
        }
        return page;
    }


    @Override
    public void showInternal() {
        super.showInternal();
        // The award list is fetched again on every show, so flags such as isNew are re-read each
        // time.
        populateAwards();
    }


    /**
     * Called when a scroll action finishes, so the indicator shows the page the pane settled on.
     */
    @Override
    public void completed(Action action) {
        pageNumberComponent.setPageNumber(scrollPanel.getPageNumber());
    }


    /**
     * Links the award table and the coins indicator to each other for focus moves, with this
     * screen as the listener for moves from the table.
     */
    private void setupFocus() {
        // use this to limit scope of focusable controls
        awardSlotsScroll.initFocusDispatcherWithListener(ANGLE_BOTTOM_LEFT, null, null, coinsIndicatorComponent, null, null, null, this);
        coinsIndicatorComponent.initFocusDispatcher(ANGLE_BOTTOM_LEFT, null, awardSlotsScroll, null, null, null, null);
    }

    /**
     * Focus links are set up again each time focus is activated; null means no control receives
     * focus when not activating.
     */
    @Override
    public FocusableControl getDefaultTopLevelFocusingControl(boolean activate) {
        if (!activate) {
            return null;
        }
        setupFocus();
        return awardSlotsScroll;
    }

    /**
     * Only moves that stay within the award table turn pages; moves to or from the coins indicator
     * leave the pane alone.
     */
    @Override
    public void focusDispatched(FocusableControl currentlyFocused, FocusableControl nextControl, int direction) {
        if (isDescendantOf(awardSlotsScroll, currentlyFocused)
                && isDescendantOf(awardSlotsScroll, nextControl)) {
            // Left scrolls back one page and right scrolls forward.
            if (direction == FocusDispatcher.DIRECTION_LEFT) {
                this.scrollPanel.moveToPreviousPage();
            } else if (direction == FocusDispatcher.DIRECTION_RIGHT) {
                this.scrollPanel.moveToNextPage();
            }
        }

    }

}
