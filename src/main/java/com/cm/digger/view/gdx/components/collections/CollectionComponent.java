/*
 * Shows one collection as a card: the background comes from the collection's location, and the
 * frame and box images come from its level. A table of item slots, one row of five cells, is
 * filled from the collection's items, and the share button is shown only while the collection is
 * not yet shared. Sharing goes through request, which locks the screen's input, gets Facebook
 * authorization if needed, and then runs modelCall followed by viewCall. viewCall marks the
 * collection shared, saves it, hides the button and unlocks input. For focus, the share button is
 * the table's left neighbour and the table is the default focus.
 */
package com.cm.digger.view.gdx.components.collections;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.cm.digger.api.ApiHolder;
import com.cm.digger.model.collections.Collection;
import com.cm.digger.model.collections.CollectionItem;
import com.cm.digger.view.gdx.components.ButtonExFocusing;

import java.util.ArrayList;
import java.util.List;

import lorvario.common.gdx.GdxFactory;
import lorvario.common.gdx.GdxHelper;
import lorvario.common.gdx.ScreenStage;
import lorvario.common.gdx.annotations.Click;
import lorvario.common.gdx.annotations.GdxButton;
import lorvario.common.gdx.api.FacebookApi;
import lorvario.common.gdx.scenes.scene2d.ui.ComponentClickListener;
import lorvario.common.gdx.scenes.scene2d.ui.components.FocusableControl;
import lorvario.common.gdx.scenes.scene2d.ui.components.ModelAwareComponent;
import lorvario.common.gdx.scenes.scene2d.ui.components.ModelAwareComponentTable;
import lorvario.context.impl.annotations.Autowired;
import lorvario.context.impl.annotations.Properties;
import lorvario.context.impl.annotations.Property;
import lorvario.context.impl.annotations.TypeProperties;
import lorvario.context.impl.annotations.TypeProperty;
import lorvario.util.lang.Callable;

public class CollectionComponent extends ModelAwareComponent<Collection> {
    @Autowired
    public ApiHolder apiHolder;

    @Autowired
    public Image background;

    @Autowired
    public Image boxImg;

    @Autowired
    @Properties({
            @Property(name = "tableRows", value = "1"),
            @Property(name = "tableCols", value = "5"),
            @Property(name = "tablePad", value = "3")})
    @TypeProperties({
            @TypeProperty(name = "componentType", value = CollectionItemComponent.class),
            @TypeProperty(name = "componentModelType", value = CollectionItem.class)})
    public ModelAwareComponentTable<List<CollectionItem>, CollectionItemComponent, CollectionItem> collectionItemsSlotsComponent;

    @Click
    @GdxButton(skin = "digger", style = "collectionsShareButton")
    public ButtonExFocusing fbShare;

    @Autowired
    public Image frame;

    @Autowired
    public GdxFactory gdxFactory;

    /**
     * {@inheritDoc}
     */
    @Override
    public void updateView() {
        super.updateView();
        Collection model = getModel();
        // The background region name is built from the location's name, looked up by the
        // collection's location index through the level API.
        String path = "ui-game-collections>bg_" + apiHolder.getLevelApi().getLocation(model.collectionInfo.locationIndex).locationInfo.name;
        GdxHelper.setRegion(background, gdxFactory.getTextureRegion(path));

        // The level number is appended as is, so a collection at level 2 uses
        // "ui-game-collections>frame2" here and "box2" below.
        path = "ui-game-collections>frame" + model.level;
        GdxHelper.setRegion(frame, gdxFactory.getTextureRegion(path));

        path = "ui-game-collections>box" + model.level;
        GdxHelper.setRegion(boxImg, gdxFactory.getTextureRegion(path));

        // The items are copied into a fresh ArrayList because buildTable takes a List of items.
        List<CollectionItem> collectionItems = new ArrayList<CollectionItem>();
        for (CollectionItem item : model.items) {
            collectionItems.add(item);
        }
        // The slot table is rebuilt on every view update from the current item list.
        collectionItemsSlotsComponent.buildTable(collectionItems);

        // hide share button once the collection has been shared
        fbShare.visible = !model.isShared;
    }

    /**
     * Set the components click listener objects for mouse and track screen touch events.
     *
     * @param listener fires whenever a component is clicked.
     */
    public void setCollectionComponentClickListener(ComponentClickListener<CollectionItemComponent> listener) {
        // The listener reaches only the item components the slot table holds when this is called.
        for (CollectionItemComponent component : collectionItemsSlotsComponent.getComponents()) {
            component.setCollectionComponentClickListener(listener);
        }
    }

    public void fbShareClick() {
        // The share work is split into a model step and a view step, so request can run them after
        // authorization.
        request(modelCall, viewCall);
    }

    /**
     * Performs the share and returns null, since there is no result to pass on; the Actor type
     * only has to match viewCall's parameter.
     */
    final Callable.CR<Actor> modelCall = new Callable.CR<Actor>() {
        @Override
        public Actor call() {

            final Collection model = CollectionComponent.this.getModel();

            apiHolder.getDiggerFacebookApi().share(model);

            return null;
        }
    };

    /**
     * Receives the null from modelCall and then, in order, marks the collection shared, saves
     * collection data, hides the button and unlocks the input that request locked.
     */
    final Callable.CP<Actor> viewCall = new Callable.CP<Actor>() {
        @Override
        public void call(Actor p) {
            Collection model = CollectionComponent.this.getModel();
            model.isShared = true;
            apiHolder.getCollectionApi().saveData();

            fbShare.visible = false;
            ((ScreenStage) screenManager.getScreen()).enableInput();
        }
    };

    /**
     * Input is disabled first, so nothing else can be clicked while sharing is pending. If
     * Facebook is already authorized, both steps run through the stage's async. Otherwise
     * authorization is requested, and on success both steps run at once via getRunnable. On
     * failure or cancel, input is only re-enabled and nothing is shared. On the success paths,
     * input is re-enabled by viewCall.
     */
    public <R> void request(final Callable.CR<R> modelCall, final Callable.CP<R> viewCall) {
        final ScreenStage screenStage = (ScreenStage) screenManager.getScreen();
        screenStage.disableInput();

        if (apiHolder.getDiggerFacebookApi().isAuthorized()) {
            screenStage.async(modelCall, viewCall);
        } else {
            apiHolder.getDiggerFacebookApi().authorize(new FacebookApi.FacebookListener() {
                @Override
                public void onFail(FacebookApi.ErrorMessage error) {
                    screenStage.enableInput();
                }

                @Override
                public void onComplete(String response) {
                    screenStage.getRunnable(modelCall, viewCall, null, null).run();
                }

                @Override
                public void onCancel() {
                    screenStage.enableInput();
                }
            });
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void createFocusTransferSystem() {
        super.createFocusTransferSystem();
        // The item table's left neighbour is the share button, and its other neighbours are taken
        // from this card's own dispatcher.
        collectionItemsSlotsComponent.initFocusDispatcher(
                focusDispatcher.getCursorDrawRule(),
                this,
                fbShare,
                focusDispatcher.getRightControl(),
                focusDispatcher.getUpControl(),
                focusDispatcher.getDownControl(),
                null);

        // The share button's right neighbour is the item table. Its left neighbour, and its
        // replacement, is this card's left control.
        fbShare.initFocusDispatcher(
                focusDispatcher.getCursorDrawRule(),
                this,
                focusDispatcher.getLeftControl(),
                collectionItemsSlotsComponent,
                focusDispatcher.getUpControl(),
                focusDispatcher.getDownControl(),
                focusDispatcher.getLeftControl());
    }

    @Override
    public FocusableControl getDefaultFocusableControl(boolean b) {
        // Focus entering the card lands on the item table rather than on the share button.
        return collectionItemsSlotsComponent;
    }
}
