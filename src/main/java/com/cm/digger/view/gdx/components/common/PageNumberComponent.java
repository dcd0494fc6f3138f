/*
 * Shows a "Page: N/M" indicator, with left and right arrows that appear only when a previous or
 * next page exists. setTotalPages must run before setPageNumber, because the arrow check compares
 * against the total it stores.
 */
package com.cm.digger.view.gdx.components.common;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import lorvario.common.gdx.annotations.GdxLabel;
import lorvario.common.gdx.scenes.scene2d.ui.components.AbstractComponent;
import lorvario.context.impl.annotations.Autowired;

public class PageNumberComponent extends AbstractComponent {
    @GdxLabel(skin = "digger", style = "digger-icons-24", text = "Page:")
    public Label pageLabel;
    
    @GdxLabel(skin = "digger", style = "digger-icons-24")
    public Label pageNumValue;
    
    @GdxLabel(skin = "digger", style = "digger-icons-24")
    public Label pageTotalValue;
    
    @Autowired("ui-game-common>arrowLeft")
    public Image leftArrow;

    @Autowired("ui-game-common>arrowRight")
    public Image rightArrow;
    
    /**
     * Stays 0 until setTotalPages runs, and while it is 0 the right arrow hides for every positive
     * page number.
     */
    private int totalPages;

    public void setTotalPages(int pages) {
        this.totalPages = pages;
        pageTotalValue.setText(String.format("/%d", pages));
    }

    public void setPageNumber(int num) {
        pageNumValue.setText(String.valueOf(num));
        // Pages are 1-based. With 3 pages, page 1 shows only the right arrow, page 2 shows both
        // and page 3 shows only the left.
        leftArrow.visible = num > 1;
        rightArrow.visible = num < totalPages;
    }
	
}
