/*
 * Wraps its children in a frame with padding and sizes itself to their extent. It can draw a close
 * image over the top-right corner and can place a backlayer image behind it that fills the stage
 * root. setStyle builds or drops the backlayer and close image from the style and the modal flag.
 * validate inserts the backlayer into the stage root just before this popup, and removes it when
 * the popup leaves the stage. The close image is not a child, so hit, touchDown and touchUp route
 * to it by hand, and drawChildren draws it after the frame and the children.
 */
package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Layout;
import com.badlogic.gdx.scenes.scene2d.ui.utils.ScissorStack;

public class Popup extends WidgetGroup implements ClickListener {
		
	/**
	 * Starts true in the main constructor; changing it through setModal reapplies the current
	 * style.
	 */
	private boolean isModal;
	
	public static class PopupStyle {
		public NinePatch 		backgroundPatch; // may be null, for modal dialogs
		public NinePatch 		framePatch;
		public TextureRegion 	frameRegion;
		public TextureRegion 	close;
		public int padding;
		
		public PopupStyle() {}

		public PopupStyle(NinePatch framePatch) {
			this(null, framePatch, null);
		}
		public PopupStyle(NinePatch backgroundPatch, NinePatch framePatch) {
			this(backgroundPatch, framePatch, null);
		}
		public PopupStyle(NinePatch backgroundPatch, NinePatch framePatch, TextureRegion close) {
			this.backgroundPatch = backgroundPatch;
			this.framePatch = framePatch;
			this.close = close;
		}
		public PopupStyle(NinePatch backgroundPatch, TextureRegion frameRegion, TextureRegion close) {
			this.backgroundPatch = backgroundPatch;
			this.frameRegion = frameRegion;
			this.close = close;
		}
		
		public PopupStyle(PopupStyle other) {
			this.backgroundPatch = other.backgroundPatch;
			this.framePatch = other.framePatch;
			this.frameRegion = other.frameRegion;
			this.padding = other.padding;
			this.close = other.close;
		}
	}
	protected PopupStyle	style;
	
	/** Stretched center child image for modal popups.
	 * Can be null, depending on current popup style. */
	protected Image			backlayer;
	
	protected Image			closeButton;
	
	protected Skin 			skin;

	private ClickListener 	listener;
	private int 			padding = 0;
	/**
	 * Padding already added to the children's positions by the last layout, so positions can be
	 * measured from the unpadded origin.
	 */
	private int 			offset = 0;
	private boolean 		clip = false;
	private final Rectangle	bounds = new Rectangle();
	/**
	 * Screen-space clip rectangle computed from bounds each frame when clipping is on.
	 */
	private final Rectangle scissors = new Rectangle();

	
	public Popup(Actor child, PopupStyle style, String name) {
		super(name);
		this.isModal = true;
		// Without transform, children are drawn in parent coordinates, so drawFrame and
		// drawCloseButton add x and y themselves.
		this.transform = false;
		if (child != null) {
			addActor(child);
		}
		setStyle(style);
		width = getPrefWidth();
		height = getPrefHeight();
	}
	
	public Popup(Skin skin) {
		this(null, skin.getStyle(PopupStyle.class), null);
		// Called after setStyle, so the skin is not used while the style is applied.
		setSkin(skin);
	}
	
	public Popup(Actor child, Skin skin) {
		this(child, skin.getStyle(PopupStyle.class), null);
		setSkin(skin);
	}

	public Popup(Actor child, PopupStyle style) {
		this(child, style, null);
	}

	public void setSkin(Skin skin) {
		if (skin != null) {
			this.skin = skin;
		}
	}
	
	public void setStyle(PopupStyle style) {
		if (style == null) {
			throw new IllegalArgumentException("style cannot be null.");
		}
		// Overrides any padding set through setPadding.
		this.style = style;
		padding = style.padding;
		
		// When modal, a backlayer always exists (an empty Image if there is no patch) and sends
		// clicks here, where click drops them.
		if (isModal) {
			setBacklayerPatch(style.backgroundPatch);
			backlayer.touchable = true;
			backlayer.setClickListener(this);
		}
		else if (style.backgroundPatch != null) {
			setBacklayerPatch(style.backgroundPatch);
			backlayer.touchable = false;
			backlayer.setClickListener(null);
		}
		else {
			if (backlayer != null) {
				backlayer.remove();
			}
			backlayer = null;
		}
		
		if (style.close != null) {
			if (closeButton == null) {
				closeButton = new Image(style.close);
			}
			else {
				closeButton.setRegion(style.close);
			}
			closeButton.pack();
		}
		else {
			// Dropping the close image leaves any stored close listener in place.
			closeButton = null;
		}			
		invalidateHierarchy();
	}

	public PopupStyle getStyle () {
		return style;
	}

	@Override
	public float getPrefWidth() {
		if (needsLayout()) {
			calculateBounds();
		}
		// For example, children reaching 100 by 40 with padding 10 give a popup of 120 by 60.
		return bounds.width + padding * 2;
	}

	@Override
	public float getPrefHeight() {
		if (needsLayout()) {
			calculateBounds();
		}
		return bounds.height + padding * 2;
	}

	@Override
	public void validate() {
		if (backlayer != null) {
			if (getStage() != null && backlayer.parent == null) {
				// Inserted just before this popup in the root, and filling the root, so it covers
				// the stage behind the popup.
				getStage().getRoot().addActorBefore(this, backlayer);
				backlayer.invalidate();
			}
			else if (getStage() == null && backlayer.parent != null) {
				backlayer.remove();
			}
		}
		super.validate();
	}

	@Override
	public void layout() {
		calculateBounds();
		width = getPrefWidth();
		height = getPrefHeight();
		
		int size = children.size();
		// Moves each child by the change in padding since the last layout. With padding 5 a child
		// at x 0 moves to 5 and offset becomes 5; a later layout with padding 8 moves it by 3, to
		// 8.
		for (int i = 0; i < size; i++) {
			Actor actor = children.get(i);
			actor.x += -offset + padding;
			actor.y += -offset + padding;
		}
		offset = padding;
	}

	@Override
	public void setFillParent(boolean fillParent) {
		// do not fill parent
	}

	public void setPadding(int padding) {
		// Has no effect until the next layout, and setStyle replaces it with the style's padding.
		this.padding = padding;
	}

	public int getPadding() {
		return padding;
	}

	public void setClip(boolean enabled) {
		clip = enabled;
		// Clipping turns on transform, so children draw in local coordinates and the scissors can
		// be computed from the batch transform.
		transform = enabled;
		invalidate();
	}

	public void setModal(boolean modal) {
		if (isModal != modal) {
			isModal = modal;
			setStyle(style);
		}
	}

	public void setCloseListener(ClickListener listener) {
		// Does nothing unless the style has already created a close image.
		if (closeButton != null) {
			this.listener = listener;
			closeButton.setClickListener(this);
		}
	}
	
	@Override
	public void click(Actor actor, float x, float y) {
		// Backlayer clicks are swallowed; a close click is forwarded with coordinates converted
		// into this popup's space.
		if (actor != backlayer) {
			if (listener != null && actor == closeButton) {
				listener.click(this, closeButton.x + x, closeButton.y + y);
			}
		}
	}

	@Override
	public boolean touchDown(float x, float y, int pointer) {
		// Only the first pointer is tested against the close image; recording it as
		// lastTouchedChild lets touchUp deliver the release to it.
		if (pointer == 0 
		 && closeButton != null) {
			toChildCoordinates(closeButton, x, y, point);
			if (closeButton.hit(point.x, point.y) != null) {
				lastTouchedChild = closeButton;
				return true;
			}
		}
		return super.touchDown(x, y, pointer);
	};

	@Override
	public void touchUp(float x, float y, int pointer) {
		if (pointer == 0 
		 && closeButton != null 
		 && lastTouchedChild == closeButton) {
			toChildCoordinates(closeButton, x, y, point);
			closeButton.touchUp(point.x, point.y, pointer);
		} 
		super.touchUp(x, y, pointer);
	};

	@Override
	public Actor hit(float x, float y) {
		if (closeButton != null) {
			toChildCoordinates(closeButton, x, y, point);
			Actor actor = closeButton.hit(point.x, point.y);
			if (actor != null) {
				return actor;
			}
		}
		return super.hit(x, y);
	}

	@Override
	public void remove() {
		// The backlayer lives in the stage root, not in this group, so it must be removed
		// separately.
		if (parent != null) {
			if (backlayer != null) {
				backlayer.remove();
			}
		}
		super.remove();
	}

	@Override
	public void markToRemove(boolean remove) {
		if (parent != null) {
			if (backlayer != null) {
				backlayer.remove();
			}
		}
		super.markToRemove(remove);
	}
	
	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		drawBacklayer(batch, parentAlpha);
		super.draw(batch, parentAlpha);
	}

	@Override
	protected void drawChildren(SpriteBatch batch, float parentAlpha) {
		drawFrame(batch, parentAlpha);
		if (clip) {
			updateScissors(batch.getTransformMatrix());
			// When the clipped area is empty, pushScissors fails and the children are skipped for
			// this frame.
			if (ScissorStack.pushScissors(scissors)) {
				super.drawChildren(batch, parentAlpha);
				ScissorStack.popScissors();
			}
		}
		else {
			super.drawChildren(batch, parentAlpha);
		}
		drawCloseButton(batch, parentAlpha);
	}

	protected void drawBacklayer(SpriteBatch batch, float parentAlpha) {
		if (backlayer != null 
			&& getStage() != null)
		{							
			backlayer.draw(batch, parentAlpha);
		}
	}

	protected void drawFrame(SpriteBatch batch, float parentAlpha) {
		if (style != null 
		&& width > 0 
		&& height > 0
		) {
			// Without transform the batch is in parent space, so the popup position is added; with
			// transform the origin is already local.
			float x1 = transform ? 0 : x;
			float y1 = transform ? 0 : y;
			if (style.framePatch != null) {
				style.framePatch.draw(batch, x1, y1, width, height);
			}
			else if (style.frameRegion != null) {
				batch.draw(style.frameRegion, x1, y1, width, height);
			}
			if (transform) {
				batch.flush();
			}
		}
	}

	protected void drawCloseButton(SpriteBatch batch, float parentAlpha) {
		if (closeButton != null 
		&& width > 0 
		&& height > 0
		&& (!transform || scaleX == 1 && scaleY == 1)
		) {
			closeButton.color.set(color);
			// Centred on the top-right corner, so for a width of 200 and a 32-pixel image, x is
			// 184 and half the image hangs outside.
			closeButton.x = width - closeButton.width / 2;
			closeButton.y = height - closeButton.height / 2;
			if (!transform) {
				// Shifted into parent space only while drawing, then shifted back so the stored
				// position stays local for hit testing.
				closeButton.x += x;
				closeButton.y += y;
			}
			closeButton.draw(batch, parentAlpha);
			if (!transform) {
				closeButton.x -= x;
				closeButton.y -= y;
			}
			else {
				batch.flush();
			}
		}
	}
	
	private void setBacklayerPatch(NinePatch patch) {
		if (backlayer == null) {
			if (patch != null) {
				backlayer = new Image(style.backgroundPatch);
			}
			else {
				backlayer = new Image();
			}
			// Fills its parent, so once added to the stage root it spans the stage.
			backlayer.setFillParent(true);
		}
		else {
			backlayer.setPatch(patch);
		}
	}

	private void updateScissors(Matrix4 transform) {
		// The clip starts inside the padding and keeps the children's extent from calculateBounds
		// as its size.
		bounds.x = this.transform ? padding : x + padding;
		bounds.y = this.transform ? padding : y + padding;
		if (getStage() != null) {
			ScissorStack.calculateScissors(getStage().getCamera(), transform, bounds, scissors);
		}
	}

	private void calculateBounds() {
		// The size is the largest right and top edge over all children, measured from the unpadded
		// origin. Layout children use their preferred size, and other actors use their current
		// size.
		bounds.width = 0;
		bounds.height = 0;
		int size = children.size();
		for (int i = 0; i < size; i++) {
			Actor actor = children.get(i);
			float minX = actor.x - offset;
			float minY = actor.y - offset;
			float maxX, maxY;

			if (actor instanceof Layout) {
				Layout l = (Layout)actor;
				maxX = minX + l.getPrefWidth();
				maxY = minY + l.getPrefHeight();
			} else {
				maxX = minX + actor.width;
				maxY = minY + actor.height;
			}
			bounds.width = Math.max(bounds.width, maxX);
			bounds.height = Math.max(bounds.height, maxY);
		}
	}

}
