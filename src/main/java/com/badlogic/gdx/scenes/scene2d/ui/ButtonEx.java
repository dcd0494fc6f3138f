/*
 * Text button whose content table holds an optional icon and an optional label, arranged by the
 * style's textPosition, with a NinePatchImage background stretched to the button's size. The
 * constructor stores the style, rebuilds the cells and then applies the padding strings from the
 * style. Each rebuild clears the table, puts the background back at index 0 so it sits beneath the
 * cells, and then adds the icon and label cells. Both rebuildLayout and layout() resize the
 * background to the button's current width and height.
 */
package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.esotericsoftware.tablelayout.Cell;

import lorvario.common.gdx.GdxHelper;
import lorvario.context.impl.annotations.Bean;
import lorvario.util.lang.Callable;
import lorvario.util.lang.StringHelper;

@Bean
public class ButtonEx extends TextButton {
	public final Image image = new Image();
	public ButtonExStyle style;
	
	NinePatchImage backgroundImage;
	/**
	 * When set, this replaces the built-in icon and label arrangement. rebuildLayout calls it
	 * after clearing the table and re-adding the background, so it must add every cell it wants
	 * itself.
	 */
	public Callable.CRP<ButtonEx, ButtonEx> layoutCallable;

	public ButtonEx(String text, ButtonExStyle style, String name) {
		super(text, style, name);
		this.style = style;
		rebuildLayout();
		applyPadding();
	}

	@Override
	public ButtonExStyle getStyle() {
		return style;
	}
	
	protected void rebuildLayout() {
		// clear() drops every cell and child, the background included, so the background is
		// re-added first at index 0 to keep it underneath.
		clear();
		addActorAt(0, backgroundImage);
		if (layoutCallable != null) {
			layoutCallable.call(this);
		}
		else {
			
			Cell labelCell;
			Cell iconCell;
			
			// "bottom" puts the icon row above the label row and "top" does the reverse. "left"
			// puts the label before the icon in one row. Any other value, null included, gives the
			// icon and then the label.
			if ("bottom".equals(style.textPosition)) {
				iconCell = addIconCell();
				row();
				labelCell = addLabelCell();
			}
			else if ("top".equals(style.textPosition)) {
				labelCell = addLabelCell();
				row();
				iconCell = addIconCell();
			}
			else if ("left".equals(style.textPosition)) {
				labelCell = addLabelCell();
				iconCell = addIconCell();
			}
			else {
				// default :
				iconCell = addIconCell();
				labelCell = addLabelCell();
			}		
	
			// The gap is set only when both cells exist, always on the label's side that faces the
			// icon. For example, with "top" and textIconSpace 4 the label gets 4 units of space
			// below it.
			if (labelCell != null && iconCell != null) {
				if ("bottom".equals(style.textPosition)) {
					labelCell.spaceTop(style.textIconSpace);
				}
				else if ("top".equals(style.textPosition)) {
					labelCell.spaceBottom(style.textIconSpace);
				}
				else if ("left".equals(style.textPosition)) {
					labelCell.spaceRight(style.textIconSpace);
				}
				else {
					labelCell.spaceLeft(style.textIconSpace);
				}
			}
		}

		// The button takes its preferred size from the new cells, and the background is stretched
		// to match.
		width = getPrefWidth();
		height = getPrefHeight();
		backgroundImage.width = width;
		backgroundImage.height = height;
		backgroundImage.layout();
	}

	private Cell<?> addIconCell() {		
		Cell result = null;
		// An icon cell is added only when a region is set and the image is visible, so a hidden
		// icon leaves no gap; otherwise null is returned.
		boolean iconVisible = image.getRegion() != null && image.visible;
		if (iconVisible) {
			result = add(image).expand();
			result.pad(style.iconPadTop, style.iconPadLeft, style.iconPadBottom, style.iconPadRight);
		}
		return result;
	}

	private Cell<?> addLabelCell() {
		Cell result = null;
		// A label cell is added only for non-empty text on a visible label.
		boolean labelVisible = !StringHelper.isEmpty(getLabel().getText()) && getLabel().visible;
		if (labelVisible) {
			result = add(getLabel()).expand();
			result.pad(style.labelPadTop, style.labelPadLeft, style.labelPadBottom, style.labelPadRight);
			int hAlign = GdxHelper.getAlign(style.labelAlign, 8);
			int vAlign = GdxHelper.getAlign(style.lineAlign, 8);
			getLabel().setAlignment(hAlign, vAlign);			
		}
		return result;
	}

	public static class ButtonExStyle extends TextButtonStyle {
		public String iconPadTop;
		public String iconPadLeft;
		public String iconPadBottom;
		public String iconPadRight;
		public String labelAlign;
		public String lineAlign;
		public String labelPadTop;
		public String labelPadLeft;
		public String labelPadBottom;
		public String labelPadRight;
		
		/** pads */
		public String pad, padHorz, padVert;
		public String padLeft, padRight, padTop, padBottom;
		
		public int textIconSpace;
		public String patch;
		public String upPatch;
		public String downPatch;
		public String checkedPatch;
		
		/**
		 * left|right|top|bottom
		 */
		public String textPosition;
	}

	/**
	 * The first call creates the background actor; later calls reuse it and swap only the patch.
	 */
	@Override
	public void setBackground(NinePatch background) {
		if (backgroundImage == null) {
			backgroundImage = new NinePatchImage(background);
		}
		else {
			backgroundImage.setPatch(background);
		}
		backgroundImage.layout();
	}
	
	/**
	 * Broad settings go first so that specific sides override them: pad, then padHorz and padVert,
	 * then each single side. For example, pad "5" with padLeft "10" ends with 10 on the left and 5
	 * on the other sides. With no style, padding is reset through pad(null).
	 */
	protected void applyPadding() {
		if (style != null) {
			if (style.pad != null) {
				pad(style.pad);
			}
			if (style.padHorz != null) {
				padLeft(style.padHorz);
				padRight(style.padHorz);
			}
			if (style.padVert != null) {
				padTop(style.padVert);
				padBottom(style.padVert);
			}
			if (style.padLeft != null) {
				padLeft(style.padLeft);
			}
			if (style.padRight != null) {
				padRight(style.padRight);
			}
			if (style.padTop != null) {
				padTop(style.padTop);
			}
			if (style.padBottom != null) {
				padBottom(style.padBottom);
			}
		}
		else {
			pad(null);
		}
		invalidate();
	}	
	
	/**
	 * A new icon can add or remove the icon cell, so the whole table is rebuilt.
	 */
	public void setIcon(TextureRegion icon) {
		image.setRegion(icon);
		rebuildLayout();
	}

	@Override
	public void layout() {
		super.layout();
		backgroundImage.width = width;
		backgroundImage.height = height;
		backgroundImage.layout();
	}

	public Cell<?> getIconCell() {
		return getCell(image);
	}

	@Override
	public Cell<?> getLabelCell() {
		return getCell(getLabel());
	}

}
