/*
 * Shows the player's collections as horizontally flicked pages of two, and clicking an item opens
 * a hint popup for it. populateCollections runs on init and on every show. It rebuilds the pages
 * from the collection API and registers this screen as each page's click listener. It configures
 * the scroll pane once and points the table's remembered focus at the page now shown. Scroll
 * completion updates the page indicator, and left/right focus moves inside the table turn pages.
 */
package com.cm.digger.view.gdx.screens;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.OnActionCompleted;
import com.badlogic.gdx.scenes.scene2d.ui.FlickScrollPaneEx;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.cm.digger.api.ApiHolder;
import com.cm.digger.model.collections.Collection;
import com.cm.digger.view.gdx.components.collections.CollectionItemComponent;
import com.cm.digger.view.gdx.components.collections.CollectionPage;
import com.cm.digger.view.gdx.components.collections.ItemHintPopup;
import com.cm.digger.view.gdx.components.common.CoinsIndicatorComponent;
import com.cm.digger.view.gdx.components.common.PageNumberComponent;

import java.util.ArrayList;
import java.util.List;

import lorvario.common.gdx.annotations.ModelTable;
import lorvario.common.gdx.scenes.scene2d.ui.ComponentClickListener;
import lorvario.common.gdx.scenes.scene2d.ui.components.FocusDispatcher;
import lorvario.common.gdx.scenes.scene2d.ui.components.FocusDispatcherListener;
import lorvario.common.gdx.scenes.scene2d.ui.components.FocusableControl;
import lorvario.common.gdx.scenes.scene2d.ui.components.ModelAwareComponentTable;
import lorvario.context.impl.annotations.Autowired;

public class CollectionsScreen extends AbstractScreen implements OnActionCompleted, ComponentClickListener<CollectionItemComponent>, FocusDispatcherListener {

    /**
     * With 5 collections, for example, the chunks are 2, 2 and 1.
     */
    private static final int COLLECTIONS_PER_PAGE = 2;

    @Autowired("ui-game-common-rgb>upgradeScreenBg")
    public Image bgImage;

    @Autowired(value = "ui-game-collections>screenTitle")
    public Image title;

    @Autowired
    public ApiHolder apiHolder;

    @Autowired
    public CoinsIndicatorComponent coinsIndicatorComponent;

    @ModelTable(componentModelType = List.class, pad = 10, rows = 1, componentType = CollectionPage.class)
    @Autowired
    public ModelAwareComponentTable<Object, CollectionPage, List<Collection>> collectionSlotsScroll;

    @Autowired
    public PageNumberComponent pageNumberComponent;

    private int maxPage;

    /**
     * Taken from the table's parent on the first populate that finds one; while it is null, the
     * paging setup in populateCollections is skipped.
     */
    private FlickScrollPaneEx scrollPanel;

    @Autowired
    public ItemHintPopup itemHintPopup;


    @Override
    public void init() {
        super.init();
        populateCollections();
    }


    /**
     * Splits the collection array into page-sized chunks, builds one CollectionPage per chunk and
     * re-attaches this screen as the click listener, because rebuilt pages need it again.
     */
    private void populateCollections() {

        Collection[] apiCollections = apiHolder.getCollectionApi().getCollections();
        assert apiCollections.length > 0;

        int fromIndex, toIndex;
        List<Collection> collections;
        List<List<Collection>> collectionsList = new ArrayList<List<Collection>>();
        for (fromIndex = 0; fromIndex < apiCollections.length; fromIndex += COLLECTIONS_PER_PAGE) {
            toIndex = fromIndex + COLLECTIONS_PER_PAGE;
            // Clamping to the array length lets the last chunk hold fewer than two collections.
            if (toIndex >= apiCollections.length) {
                toIndex = apiCollections.length;
            }

            collections = new ArrayList<Collection>(toIndex - fromIndex);

            for (int i = fromIndex; i < toIndex; i++) {
                collections.add(apiCollections[i]);
            }
            collectionsList.add(collections);
        }

        collectionSlotsScroll.buildTable(collectionsList);

        for (CollectionPage page : collectionSlotsScroll.getComponents()) {
            page.setCollectionComponentClickListener(this);
        }

        maxPage = collectionsList.size();

        pageNumberComponent.setTotalPages(maxPage);

        // Configured only once: fast flicks, page count, this screen as completion listener, and
        // scrolling only horizontally.
        if (this.scrollPanel == null) {
            this.scrollPanel = (FlickScrollPaneEx) collectionSlotsScroll.parent;
            if (this.scrollPanel != null) {
                this.scrollPanel.setFlickDuration(0.3f);
                this.scrollPanel.setTotalPageNumber(maxPage);
                this.scrollPanel.setActionCompletedListener(this);
                this.scrollPanel.setScrollingDisabled(false, true);
            }
        }

        if (this.scrollPanel != null) {
            pageNumberComponent.setPageNumber(this.scrollPanel.getPageNumber());
            // Converts the pane's 1-based page number to a component index; the bounds check skips
            // the focus update when the pane reports a page that is not built.
            int pageIndex = scrollPanel.getPageNumber() - 1;
            if (pageIndex >= 0 && pageIndex < collectionSlotsScroll.getComponents().size()) {
                collectionSlotsScroll.setLastFocusedControl(collectionSlotsScroll.getComponents().get(pageIndex));
            }
        }

    }

    @Override
    public void componentClick(CollectionItemComponent sender, float x, float y) {
        itemHintPopup.link(sender.getModel());
        showPopup(itemHintPopup);
    }

    @Override
    public void showInternal() {
        super.showInternal();
        // The collection list is fetched again and the pages rebuilt on every show.
        populateCollections();
    }

    @Override
    public void completed(Action action) {
        pageNumberComponent.setPageNumber(scrollPanel.getPageNumber());
    }


    /**
     * Links the collection table and the coins indicator to each other for focus moves, with this
     * screen as the listener for moves from the table.
     */
    private void setupFocus() {
        // use this to limit scope of focusable controls
        collectionSlotsScroll.initFocusDispatcherWithListener(ANGLE_BOTTOM_LEFT, null, null, null, coinsIndicatorComponent, null, null, this);
        coinsIndicatorComponent.initFocusDispatcher(ANGLE_BOTTOM_LEFT, null, null, null, null, collectionSlotsScroll, null);
    }

    @Override
    public FocusableControl getDefaultTopLevelFocusingControl(boolean activate) {
        if (!activate) {
            return null;
        }
        setupFocus();
        return collectionSlotsScroll;
    }

    @Override
    public void focusDispatched(FocusableControl currentlyFocused, FocusableControl nextControl, int direction) {
        // Only moves that stay within the collection table turn pages; moves to or from the coins
        // indicator leave the pane alone.
        if (isDescendantOf(collectionSlotsScroll, currentlyFocused)
                && isDescendantOf(collectionSlotsScroll, nextControl)) {
            // Left scrolls back one page and right scrolls forward.
            if (direction == FocusDispatcher.DIRECTION_LEFT) {
                this.scrollPanel.moveToPreviousPage();
            } else if (direction == FocusDispatcher.DIRECTION_RIGHT) {
                this.scrollPanel.moveToNextPage();
            }
        }

    }

}
