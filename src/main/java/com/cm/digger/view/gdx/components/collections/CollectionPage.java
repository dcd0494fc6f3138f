/*
 * Shows a page of collections as a table of two rows and one column, with each row being a
 * collection card built from one element of the model list. A click listener given to the page is
 * passed on to every card, and from there to every item slot. The page's focus neighbours are
 * handed to the table, and the table is the page's default focus.
 */
package com.cm.digger.view.gdx.components.collections;

import com.cm.digger.model.collections.Collection;

import java.util.List;

import lorvario.common.gdx.scenes.scene2d.ui.ComponentClickListener;
import lorvario.common.gdx.scenes.scene2d.ui.components.FocusableControl;
import lorvario.common.gdx.scenes.scene2d.ui.components.ModelAwareComponent;
import lorvario.common.gdx.scenes.scene2d.ui.components.ModelAwareComponentTable;
import lorvario.context.impl.annotations.Autowired;
import lorvario.context.impl.annotations.Properties;
import lorvario.context.impl.annotations.Property;
import lorvario.context.impl.annotations.TypeProperties;
import lorvario.context.impl.annotations.TypeProperty;

/**
 * Provides concrete view widget class for visualizing collection page model data.
 */
public class CollectionPage extends ModelAwareComponent<List<Collection>> {

    /**
     * Table of collection components.
     */
    @Autowired
    @Properties({
            @Property(name = "tableRows", value = "2"),
            @Property(name = "tableCols", value = "1"),
            @Property(name = "tablePad", value = "5")})
    @TypeProperties({
            @TypeProperty(name = "componentType", value = CollectionComponent.class),
            @TypeProperty(name = "componentModelType", value = Collection.class)})
    public ModelAwareComponentTable<List<Collection>, CollectionComponent, Collection> collectionSlotsComponent;

    @Override
    public void updateView() {
        super.updateView();
        // The model list is passed to buildTable as is, so the table shows collections in list
        // order.
        this.collectionSlotsComponent.buildTable(this.getModel());
    }

    /**
     * Set the components click listener objects for mouse and track screen touch events.
     *
     * @param listener fires whenever a component is clicked.
     */
    public void setCollectionComponentClickListener(ComponentClickListener<CollectionItemComponent> listener) {
        // The listener reaches only the cards the table holds when this is called. Each card
        // forwards it to its own item slots.
        for (CollectionComponent component : this.collectionSlotsComponent.getComponents()) {
            component.setCollectionComponentClickListener(listener);
        }
    }

    @Override
    public void createFocusTransferSystem() {
        // All of the page's neighbour controls, including its replacement, are handed unchanged to
        // the table. Moving focus out of the table therefore leaves the page in the same
        // direction.
        this.collectionSlotsComponent.initFocusDispatcher(
                focusDispatcher.getCursorDrawRule(),
                this,
                focusDispatcher.getLeftControl(),
                focusDispatcher.getRightControl(),
                focusDispatcher.getUpControl(),
                focusDispatcher.getDownControl(),
                focusDispatcher.getReplacementControl());
    }

    @Override
    public FocusableControl getDefaultFocusableControl(boolean keyPressed) {
        return collectionSlotsComponent;
    }
}
