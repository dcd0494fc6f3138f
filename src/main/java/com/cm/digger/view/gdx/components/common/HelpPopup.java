/*
 * Paged help popup. setPage takes a page from rootInfo.helpPages, rebuilds helpTable with one row
 * per text line, and shows or hides the previous and next buttons by position. The click handlers
 * move currentPage by one and call setPage. The two buttons are wired to each other for focus.
 */
package com.cm.digger.view.gdx.components.common;

import com.badlogic.gdx.graphics.g2d.FontHelper;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.LabelEx;
import com.badlogic.gdx.scenes.scene2d.ui.NinePatchImage;
import com.badlogic.gdx.scenes.scene2d.ui.tablelayout.Table;
import com.cm.digger.model.info.HelpPageInfo;
import com.cm.digger.model.info.RootInfo;
import com.cm.digger.view.gdx.components.ButtonExFocusing;
import com.esotericsoftware.tablelayout.Cell;

import lorvario.common.gdx.GdxHelper;
import lorvario.common.gdx.annotations.Click;
import lorvario.common.gdx.annotations.GdxButton;
import lorvario.common.gdx.annotations.GdxLabel;
import lorvario.common.gdx.annotations.Info;
import lorvario.common.gdx.scenes.scene2d.ui.components.AbstractComponent;
import lorvario.common.gdx.scenes.scene2d.ui.components.FocusableControl;
import lorvario.context.impl.annotations.Autowired;
import lorvario.util.lang.LangHelper;

public class HelpPopup extends AbstractComponent {
	@Autowired("ui-game-help>txtHelp") public Image title;
	@Autowired public Table helpTable;
	@GdxLabel(skin = "digger", style = "digger-icons-24")
	public Label helpText;
	@Info public RootInfo rootInfo;
	@Autowired("ui-game-common>ninePathBackground-{29,29,26,26}") public NinePatchImage tipBackground;
	@Click @GdxButton(skin = "digger", style = "helpPopupPrevious") public ButtonExFocusing prevButton;
	@Click @GdxButton(skin = "digger", style = "helpPopupNext") public ButtonExFocusing nextButton;
	/**
	 * Zero-based index into rootInfo.helpPages, as the visibility checks below show. It holds 1
	 * until setPage is first called.
	 */
	private int currentPage = 1;

	public void setPage(int currentPage) {
		this.currentPage = currentPage;

		// There is no range check here. Hiding the buttons at either end keeps clicks within
		// 0..size-1.
		HelpPageInfo page = rootInfo.helpPages.get(currentPage);
		helpTable.clear();
		if (!LangHelper.isEmpty(page.lines)) {
			for (String l : page.lines) {
				LabelEx label = new LabelEx("", helpText.getStyle());
				FontHelper.decodeAndSet(label, l);
				Cell c = helpTable.add(label);
				// lineHeight and lineAlign are optional per page; when they are null the cell
				// keeps its defaults.
				if (page.lineHeight != null) {
					c.minHeight(page.lineHeight.intValue());
				}
				if (page.lineAlign != null) {
					c.align(page.lineAlign);
				}
				helpTable.row();
			}
		}

		// With 3 pages, page 0 shows only next, page 1 shows both, and page 2 shows only prev.
		nextButton.visible = currentPage < rootInfo.helpPages.size() - 1;
		prevButton.visible = currentPage > 0;

		int prevButtonWidth = 121;
		int prevButtonPadding = 10;
		// A visible button's cell takes 121 width plus 10 padding, 131 in total. A hidden one gets
		// 0 width and -10 padding on the side facing the text.
		GdxHelper.getCell(prevButton).width(prevButton.visible? prevButtonWidth : 0);
		GdxHelper.getCell(prevButton).padRight(prevButton.visible? prevButtonPadding : -prevButtonPadding);

		int nextButtonWidth = 121;
		int nextButtonPadding = 10;
		GdxHelper.getCell(nextButton).width(nextButton.visible? nextButtonWidth : 0);
		GdxHelper.getCell(nextButton).padLeft(nextButton.visible? nextButtonPadding : -nextButtonPadding);
	}

	public void prevButtonClick() {
		// The pre-decrement changes the field before setPage, which then assigns the same value
		// again.
		setPage(--currentPage);
	}
	public void nextButtonClick() {
		setPage(++currentPage);
	}

	/**
	 * Same one-page step as prevButtonClick.
	 */
	public void prevSingleButtonClick() {
		setPage(--currentPage);
	}
	public void nextSingleButtonClick() {
		setPage(++currentPage);
	}

	@Override
	public void createFocusTransferSystem() {
		// Left from next goes to prev, and right from prev goes to next. Each button also names
		// the other as its replacement control, the last argument.
		nextButton.initFocusDispatcher(
			focusDispatcher.getCursorDrawRule(),
			this, prevButton, null, null, null,prevButton
		);
		prevButton.initFocusDispatcher(
			focusDispatcher.getCursorDrawRule(),
			this, null, nextButton, null, null, nextButton
		);
	}

	@Override
	public FocusableControl getDefaultFocusableControl(boolean useDefaultIfFocusable) {
		// When the flag is false there is no default focus.
		return useDefaultIfFocusable? nextButton : null;
	}
}
