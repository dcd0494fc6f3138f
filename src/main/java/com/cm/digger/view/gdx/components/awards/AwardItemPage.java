/*
 * One page of awards, shown as a table of AwardItemComponent slots. The injected properties
 * configure the table with 3 rows, 3 columns and padding 5, with each slot bound to an Award. link
 * hands the award list to the table to build its slots, and the click listener is forwarded to it.
 * For focus, the page passes its cursor rule and neighbouring controls on to the table and makes
 * the table its default focus target.
 */
package com.cm.digger.view.gdx.components.awards;

import com.cm.digger.model.awards.Award;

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

public class AwardItemPage extends ModelAwareComponent<List<Award>> {

    @Autowired
    @Properties({
            @Property(name = "tableRows", value = "3"),
            @Property(name = "tableCols", value = "3"),
            @Property(name = "tablePad", value = "5")
    })
    @TypeProperties({
            @TypeProperty(name = "componentType", value = AwardItemComponent.class),
            @TypeProperty(name = "componentModelType", value = Award.class)
    })
    public ModelAwareComponentTable<List<Award>, AwardItemComponent, Award> awardSlotsComponent;

    @Override
    public void link(List<Award> m) {
        // The superclass stores the model first, and then the table is built from the same list.
        super.link(m);
        awardSlotsComponent.buildTable(m);
    }

    public void setAwardComponentClickListener(ComponentClickListener<AwardItemComponent> listener) {
        awardSlotsComponent.setComponentClickListener(listener);
    }

    @Override
    public void createFocusTransferSystem() {
        // The table takes over the page's left, right, up, down and replacement controls, so focus
        // leaving the grid reaches the controls the page itself would reach.
        awardSlotsComponent.initFocusDispatcher(focusDispatcher.getCursorDrawRule(), this,
                focusDispatcher.getLeftControl(), focusDispatcher.getRightControl(),
                focusDispatcher.getUpControl(),  focusDispatcher.getDownControl(),
                focusDispatcher.getReplacementControl());
    }

    @Override
    public FocusableControl getDefaultFocusableControl(boolean direct) {
        // Focus entering the page is handed to the slot table rather than kept by the page.
        return awardSlotsComponent;
    }
}
