/*
 * Button that plays an animation clip matching its state through a player actor taken from the
 * context and added as a table cell. setStyle resolves the style's clip names against the clip set
 * the factory returns. The constructor, setChecked, touchDown and touchUp each call updateClip, so
 * the player follows pressed and checked changes. The style class carries a clip name, a loop flag
 * and an offset for each state.
 */
package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.graphics.g2d.NinePatch;

import lorvario.animation.v2.Clip;
import lorvario.animation.v2.impl.ClipFactory;
import lorvario.common.gdx.animation.v2.PlayerGdxAdapter;
import lorvario.context.IContext;

/**
 * A button that plays a clip for its up, down and checked states.
 * <p>
 * The clips are taken from the clip set named by the style and played by a player actor added to the button.
 * </p>
 * 
 */
public class AnimatedButton extends Button {
	// PARAMS
	private AnimatedButtonStyle style;

	// RES
    private ClipFactory clipFactory;
    /**
     * Player obtained from the context bean lookup; it is the child this class adds to render the
     * chosen clip.
     */
    private PlayerGdxAdapter player;
    
    // STATES
    /** computed, can be null */
	private Clip clipUp;

	/** computed, can be null */
	private Clip clipDown;

	/** computed, can be null */
	private Clip clipChecked;

	private float prefWidth, prefHeight;

	/** Creates a button with the given style, sized to its preferred size. */
	public AnimatedButton(IContext ctx, AnimatedButtonStyle style) {
	    this(ctx, style, null);
	}
	
	public AnimatedButton(IContext ctx, AnimatedButtonStyle style, String name) {
		super(style, name);
        
        // Both beans must be fetched before the setStyle call below, because clip lookup is
        // skipped while clipFactory is null.
        player = ctx.getBean(PlayerGdxAdapter.class);
        clipFactory = ctx.getBean(ClipFactory.class);

		add(player).expand(true, true);

		// Resolves clips now that the factory exists; a setStyle reached earlier through the
		// superclass constructor would have found clipFactory null and stored only the style.
		setStyle(style);
        // Starts the clip for the initial state, so the player shows something before any input.
        updateClip();
		// Sizes from getPrefWidth, which here is the larger of prefWidth and the Button's
		// preferred width.
		width = getPrefWidth();
		height = getPrefHeight();
	}

	@Override
	public void setStyle(ButtonStyle style) {
		// Rejects a plain ButtonStyle, since clip names and loop flags are read from the
		// AnimatedButtonStyle fields.
		if (!(style instanceof AnimatedButtonStyle))
			throw new IllegalArgumentException("style must be an AnimatedButtonStyle.");
		super.setStyle(style);
		this.style = (AnimatedButtonStyle)style;
        
        if (clipFactory != null) {
            // There is one clip set per style. Each clip name is looked up in it, and a null name
            // clears the matching clip, so updateClip treats that state as having no clip.
            Clip.Set clipSet = clipFactory.call(this.style.clipSetRes);
            if (this.style.clipUp != null) {
                clipUp = clipSet.get(this.style.clipUp);
            }
            else {
                clipUp = null;
            }
            if (this.style.clipDown != null) {
                clipDown = clipSet.get(this.style.clipDown);
            }
            else {
                clipDown = null;
            }
            if (this.style.clipChecked != null) {
                clipChecked = clipSet.get(this.style.clipChecked);
            }
            else {
                clipChecked = null;
            }
        }
	}

	/**
	 * @return the shared style instance. Only modify if you want to change the ButtonStyle for all buttons which use it.
	 */
	@Override
	public AnimatedButtonStyle getStyle() {
		return style;
	}

	/**
	 * Toggles the checked state and updates the played clip.
	 */
	@Override
	public void setChecked(boolean isChecked) {
		// Returning on an unchanged state skips updateClip, though updateClip would not restart a
		// matching, unfinished clip anyway.
		if (isChecked == isChecked())
			return;

		super.setChecked(isChecked);
		updateClip();
	}

	@Override
	public boolean touchDown(float x, float y, int pointer) {
		// The Button handler runs first, so updateClip sees the pressed state that handler leaves.
		boolean r = super.touchDown(x, y, pointer);
        updateClip();
		return r;
	}

	@Override
	public void touchUp(float x, float y, int pointer) {
		// Same order as touchDown: the state is updated before the clip is chosen.
		super.touchUp(x, y, pointer);

        updateClip();
	}

	@Override
	public float getPrefWidth() {
		return Math.max(prefWidth, super.getPrefWidth());
	}

	@Override
	public float getPrefHeight() {
		return Math.max(prefHeight, super.getPrefHeight());
	}

	/** Chooses the clip for the current state and (re)starts the player if needed. */
	private void updateClip() {
        // Picks the clip by priority: pressed, then checked, then up. Clip stays null when pressed
        // with no down clip, which leaves the player running its current clip.
        Clip clip = null;
        boolean loop = false;
        if (isPressed) {
            if (clipDown != null) {
                clip = clipDown;
                loop = style.clipDownLoop;
                float px = style.clipDownOffsetX;
                float py = style.clipDownOffsetY;
            }
        } else if (isChecked()) {
            // Tests the style's clip name, not the resolved clip; with no checked name, the up
            // clip and its loop flag are used instead.
            if (style.clipChecked != null) {
                clip = clipChecked;
                loop = style.clipCheckedLoop;
                float px = style.clipCheckedOffsetX;
                float py = style.clipCheckedOffsetY;
            } else {
                clip = clipUp;
                loop = style.clipUpLoop;
                float px = style.clipUpOffsetX;
                float py = style.clipUpOffsetY;
            }
        } else {
            clip = clipUp;
            loop = style.clipUpLoop;
            float px = style.clipUpOffsetX;
            float py = style.clipUpOffsetY;
        }
        
        // Restarts only when the clip changed, the previous one finished or the loop flag differs.
        // For example, a looping up clip still playing is left alone on a touchUp that ends in the
        // up state, while a finished non-looping one is played again.
        if (clip != null && 
                (player.getClip() != clip
                || player.isFinished()
                || player.isLoop() != loop)
                )
        {
            // Stops the current clip before starting the chosen one in loop or single-play mode.
            player.stop();
            if (loop) {
                player.loop(clip);
            }
            else {
                player.play(clip);
            }
        }
	}

	/**
	 * Button style extended with the clip set resource, a clip name per state, and a loop flag and
	 * x/y offset per state.
	 */
	public static class AnimatedButtonStyle extends ButtonStyle {
	    public String clipSetRes;
	    
	    /**
	     * Clip name within the clip set
	     */
	    public String clipUp;
        /**
         * Clip name within the clip set
         */
	    public String clipDown;
        /**
         * Clip name within the clip set
         */
	    public String clipChecked;
        
	    public boolean clipUpLoop;
        public boolean clipDownLoop;
        public boolean clipCheckedLoop;

        public float clipUpOffsetX;
        public float clipUpOffsetY;

        public float clipDownOffsetX;
        public float clipDownOffsetY;

        public float clipCheckedOffsetX;
        public float clipCheckedOffsetY;
        
        public AnimatedButtonStyle() {
        }
        
        /**
         * Loop flags keep their default false; all offsets are set to 0.
         */
        public AnimatedButtonStyle(NinePatch down, NinePatch up, NinePatch checked, 
                    float pressedOffsetX, float pressedOffsetY, float unpressedOffsetX, float unpressedOffsetY,
                    String clipSetRes, String clipUp, String clipDown, String clipChecked
                ) {
            super(down, up, checked, pressedOffsetX, pressedOffsetY, unpressedOffsetX, unpressedOffsetY);
            this.clipSetRes = clipSetRes;
            this.clipUp = clipUp;
            this.clipDown = clipDown;
            this.clipChecked = clipChecked;
            
            clipDownOffsetX = 0;
            clipDownOffsetY = 0;

            clipUpOffsetX = 0;
            clipUpOffsetY = 0;

            clipCheckedOffsetX = 0;
            clipCheckedOffsetY = 0;
        }
	    
        /**
         * Like the constructor above but with loop flags; offsets are still 0.
         */
        public AnimatedButtonStyle(NinePatch down, NinePatch up, NinePatch checked, 
                float pressedOffsetX, float pressedOffsetY, float unpressedOffsetX, float unpressedOffsetY, 
                String clipSetRes, String clipUp, String clipDown, String clipChecked, 
                boolean clipUpLoop, boolean clipDownLoop, boolean clipCheckedLoop) 
        {
            super(down, up, checked, pressedOffsetX, pressedOffsetY, unpressedOffsetX, unpressedOffsetY);
            this.clipSetRes = clipSetRes;
            this.clipUp = clipUp;
            this.clipDown = clipDown;
            this.clipChecked = clipChecked;
            this.clipUpLoop = clipUpLoop;
            this.clipDownLoop = clipDownLoop;
            this.clipCheckedLoop = clipCheckedLoop;
            
            clipDownOffsetX = 0;
            clipDownOffsetY = 0;

            clipUpOffsetX = 0;
            clipUpOffsetY = 0;

            clipCheckedOffsetX = 0;
            clipCheckedOffsetY = 0;
        }

        public AnimatedButtonStyle(NinePatch down, NinePatch up, NinePatch checked, 
                float pressedOffsetX, float pressedOffsetY,
                float unpressedOffsetX, float unpressedOffsetY, 
                String clipSetRes, String clipUp, String clipDown, String clipChecked, 
                boolean clipUpLoop, boolean clipDownLoop, boolean clipCheckedLoop, 
                float clipUpOffsetX, float clipUpOffsetY, 
                float clipDownOffsetX, float clipDownOffsetY, 
                float clipCheckedOffsetX, float clipCheckedOffsetY)
        {
            super(down, up, checked, pressedOffsetX, pressedOffsetY, unpressedOffsetX, unpressedOffsetY);
            this.clipSetRes = clipSetRes;
            this.clipUp = clipUp;
            this.clipDown = clipDown;
            this.clipChecked = clipChecked;
            this.clipUpLoop = clipUpLoop;
            this.clipDownLoop = clipDownLoop;
            this.clipCheckedLoop = clipCheckedLoop;
            
            this.clipUpOffsetX = clipUpOffsetX;
            this.clipUpOffsetY = clipUpOffsetY;

            this.clipDownOffsetX = clipDownOffsetX;
            this.clipDownOffsetY = clipDownOffsetY;

            this.clipCheckedOffsetX = clipCheckedOffsetX;
            this.clipCheckedOffsetY = clipCheckedOffsetY;
        }
		
        /**
         * Copies every clip field from the given style after the ButtonStyle copy.
         */
        public AnimatedButtonStyle(AnimatedButtonStyle style) {
            super(style);
            this.clipSetRes = style.clipSetRes;
            this.clipUp = style.clipUp;
            this.clipDown = style.clipDown;
            this.clipChecked = style.clipChecked;
            this.clipUpLoop = style.clipUpLoop;
            this.clipDownLoop = style.clipDownLoop;
            this.clipCheckedLoop = style.clipCheckedLoop;
            
            this.clipUpOffsetX = style.clipUpOffsetX;
            this.clipUpOffsetY = style.clipUpOffsetY;
            this.clipDownOffsetX = style.clipDownOffsetX;
            this.clipDownOffsetY = style.clipDownOffsetY;
            this.clipCheckedOffsetX = style.clipCheckedOffsetX;
            this.clipCheckedOffsetY = style.clipCheckedOffsetY;
        }
    }
	
}
