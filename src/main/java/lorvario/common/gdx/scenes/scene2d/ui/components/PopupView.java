/*
 * Shows one content actor as a modal popup over a ScreenStage and animates it in and out. show
 * dims the stage with a back layer, sizes the popup from the content clamped between the min and
 * max sizes, can add a close button, then scales the popup up from zero; hide fades and shrinks
 * it, and finalizeHideCallable removes everything and runs the end callbacks. The state field only
 * allows HIDDEN, SHOWING, SHOWN, HIDING in that cycle and throws IllegalStateException on any
 * other step. Stage input is disabled while either animation runs. Call init before show and show
 * before hide, because hide uses the sound settings read in init and the screen set in show.
 */
package lorvario.common.gdx.scenes.scene2d.ui.components;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.FadeOut;
import com.badlogic.gdx.scenes.scene2d.actions.Parallel;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleTo;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonEx;
import com.badlogic.gdx.scenes.scene2d.ui.ClickListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.NinePatchImage;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.ui.tablelayout.Table;
import com.esotericsoftware.tablelayout.Cell;

import lorvario.common.gdx.GdxHelper;
import lorvario.common.gdx.ScreenStage;
import lorvario.common.gdx.annotations.Click;
import lorvario.common.gdx.annotations.GdxButton;
import lorvario.common.gdx.api.InfoApi;
import lorvario.common.gdx.audio.GdxAudioManager;
import lorvario.common.gdx.audio.impl.unit.info.SoundSettingsInfo;
import lorvario.common.gdx.scenes.scene2d.action.CallableAction;
import lorvario.context.impl.annotations.Autowired;
import lorvario.util.lang.Callable;
import lorvario.util.math.Insets2DFloat;

public class PopupView extends AbstractComponent {
	
	/**
	 * Options for show: whether to leave out the close button, and callbacks to run once the popup
	 * has finished hiding.
	 */
	public static class PopupViewSettings {
		@Deprecated
		public ClickListener closeButtonClick;
		public final boolean hideCloseButton;
		/**
		 * Runs at the end of every hide, after either end callable.
		 */
		public final Callable.CP<Actor> hideCallable;
		/**
		 * Runs only when hide was given no end callable of its own.
		 */
		public final Callable.CP<Actor> optionalHideCallable;
		
		/**
		 * Shared instance that only suppresses the close button and sets no callbacks.
		 */
		public static final PopupViewSettings HIDE_CLOSE_BUTTON = new PopupViewSettings(true, null);

		public PopupViewSettings() {
			this(false, null, null);
		}
		
		@Deprecated
		public PopupViewSettings(ClickListener closeButtonClick, boolean hideCloseButton) {
			this(hideCloseButton, null, null);
			// show installs this listener on the close button, and only when the button is shown.
			this.closeButtonClick = closeButtonClick;
		}

		public PopupViewSettings(boolean hideCloseButton, Callable.CP<Actor> hideCallable) {
			this(hideCloseButton, hideCallable, null);
		}

		public PopupViewSettings(boolean hideCloseButton, Callable.CP<Actor> hideCallable, Callable.CP<Actor> optionalHideCallable) {
			this.hideCloseButton = hideCloseButton;
			this.hideCallable = hideCallable;
			this.optionalHideCallable = optionalHideCallable;
		}
		
	}
	
	@Autowired
	public Image background;
	@Click
    @GdxButton(style = "closePopup")
	public ButtonEx closeButton;
	/**
	 * Passed to Cell.align for the close button's cell; null keeps the cell's default alignment.
	 */
	public String closeButtonAlign = "right top";
	public Insets2DFloat closeButtonInsets = new Insets2DFloat(0, 0, 0, 0);

	public Actor content;
	public String contentAlign;
	/**
	 * Used twice: as padding on the content cell and in the size, so the popup is the content size
	 * plus these insets.
	 */
	public Insets2DFloat contentInsets = new Insets2DFloat(20, 20, 20, 20);
	
	@Autowired
	public GdxAudioManager gdxAudioManager;
	
	private Callable.CP<Actor> hideCallable;
	private Callable.CRP<Actor, Actor> hideEndCallable;
	private Callable.CP<Actor> optionalHideEndCallable;
	
	@Autowired
	public InfoApi infoApi;
	
	/**
	 * When true, the background keeps its preferred size and is pinned to the popup's top-right
	 * corner instead of being stretched; destroy resets it to false.
	 */
	public boolean lockBackground;
	
	/**
	 * show overwrites the max sizes with the screen size.
	 */
	public float maxHeight;
	
	public float maxWidth;
	public float minHeight = 100;
	public float minWidth = 200;   
	
	@Autowired
	public NinePatchImage popupBackLayer;

	ScreenStage screen;
	SoundSettingsInfo soundSettings;
	/**
	 * Starts HIDDEN, so the first transition must be show.
	 */
	State state = State.HIDDEN;

	public ScreenStage getScreen() {
		return screen;
	}
	
	@Override
    public void init() {
    	super.init();
    	
    	// show clears the children again before laying out its own content.
    	clear();
    	add(new Stack()).fill().expand();
    	
    	soundSettings = infoApi.getInfo(SoundSettingsInfo.class);
    	
		popupBackLayer.setClickListener(GdxHelper.DEFAULT_CLICK_LISTENER);
		background.setClickListener(GdxHelper.DEFAULT_CLICK_LISTENER);
    }
	
	@Override
	public void destroy() {
		super.destroy();
		lockBackground = false;
	}
	
	public void closeButtonClick() {
		hidePopup();
	}

	/**
	 * Puts scale, origin and transform back to rest after an animation finishes, so the next
	 * animation starts from unit scale.
	 */
	protected void resetTransform() {
		scaleX = 1;
		scaleY = 1;
		transform = false;
		originX = 0;
		originY = 0;
	}

	/**
	 * Checks that the current state is the one step before the target and throws if not; the field
	 * is only assigned after that check passes. SHOWING and HIDING disable screen input, SHOWN and
	 * HIDDEN enable it.
	 */
	private void setState(State state) {
		switch (state) {
		case HIDDEN:
			assertState(State.HIDING);
			screen.enableInput();
			break;
		case HIDING:
			assertState(State.SHOWN);
			screen.disableInput();
			break;
		case SHOWING:
			assertState(State.HIDDEN);
			screen.disableInput();
			break;
		case SHOWN:
			assertState(State.SHOWING);
			screen.enableInput();
			break;
		default:
			break;
		}
		
		this.state = state;
	}

	private void assertState(State state) {
		if (!this.state.equals(state)) {
			throw new IllegalStateException("Required state: '" + state + ", current state: '" + this.state + "'");
		}
	}
	
	/**
	 * Last action of the show animation: moves to SHOWN, which turns input back on.
	 */
	final Callable.CRP<Actor, Actor> finalizeShowCallable = new Callable.CRP<Actor, Actor>() {
		public Actor call(Actor actor) {
			setState(State.SHOWN);
			resetTransform();
			return actor;
		}
	};

	public void show(ScreenStage screen, Actor content, PopupViewSettings settings) {
		maxWidth = screen.width();
		maxHeight = screen.height();
		this.screen = screen;
		this.content = content;
		
		setState(State.SHOWING);
		
		screen.addActor(popupBackLayer);
		
		GdxHelper.fillStage(popupBackLayer);
		GdxHelper.fadeIn(popupBackLayer, 0.2f);
		
		clear();
		
		// The content's own size is the fallback; a Widget or WidgetGroup gives its preferred size
		// instead.
		float cw, ch;
		cw = content.width;
		ch = content.height;
		if (content instanceof Widget) {
			Widget widget = (Widget)content;
			cw = widget.getPrefWidth();
			ch = widget.getPrefHeight();
		}
		else if (content instanceof WidgetGroup) {
			WidgetGroup group = (WidgetGroup)content;
			cw = group.getPrefWidth();
			ch = group.getPrefHeight();
		}
		
		// Example: content 150 wide, insets 20 and 20, minWidth 200, screen 800: max(200, 190) =
		// 200, then min(800, 200) = 200. Content 900 wide gives min(800, 940) = 800.
		width = background.width = Math.min(maxWidth, Math.max(minWidth, cw + contentInsets.left + contentInsets.right));
		height = background.height = Math.min(maxHeight, Math.max(minHeight, ch + contentInsets.top + contentInsets.bottom));
		
		if (lockBackground) {
			background.width = background.getPrefWidth();
			background.height = background.getPrefHeight();
			
			// Subtracting the preferred size puts the background's right and top edges on the
			// popup's right and top edges.
			background.x = width - background.width;
			background.y = height - background.height;
		}
		
		addActor(background);
		
		content.x = contentInsets.left;
		content.y = contentInsets.bottom;
		
		Cell contentCell = add(content).expand();
		GdxHelper.setPad(contentCell, contentInsets);
		if (contentAlign != null) {
			contentCell.align(contentAlign);	
		}
		
		screen.addActor(this);
		GdxHelper.center(this);
		invalidateHierarchy();

		// Null settings still shows the close button. The button goes in its own table the size of
		// the popup, so the default "right top" alignment puts it in the corner above the content.
		if (settings == null || !settings.hideCloseButton) {
			Table buttonTable = new Table();
			buttonTable.width = width;
			buttonTable.height = height;
			
			Cell closeCell = buttonTable.add(closeButton).expand();
			if (closeButtonAlign != null) {
				closeCell.align(closeButtonAlign);
			}
			GdxHelper.setPad(closeCell, closeButtonInsets);
			
			addActor(buttonTable);
			
			if (settings != null && settings.closeButtonClick != null) {
				closeButton.setClickListener(settings.closeButtonClick);
			}
		}
		
		// With null settings the fields keep their last values; after a hide these are null,
		// because the finalizer clears them.
		if (settings != null) {
			hideCallable = settings.hideCallable;
			optionalHideEndCallable = settings.optionalHideCallable;
		}
		
		// Starts at zero scale, grows past full size to 1.2 in 0.1 s, settles to 1 in 0.1 s, then
		// runs finalizeShowCallable.
		scaleX = 0;
		scaleY = 0;
		GdxHelper.animateActor(this, ScaleTo.$(1.2f, 1.2f, 0.1f), ScaleTo.$(1, 1, 0.1f), CallableAction.$(finalizeShowCallable));
		
		if (soundSettings.popupShowSoundId != null) {
			gdxAudioManager.playSound(soundSettings.popupShowSoundId);
		}		
	}
	
	/**
	 * Runs when the hide animation ends. It tears down first (state, transform, stage actors,
	 * screen, children) and runs the callbacks last, so they see a fully hidden popup.
	 */
	final Callable.CRP<Actor, Actor> finalizeHideCallable = new Callable.CRP<Actor, Actor>() {
		public Actor call(Actor actor) {
			setState(State.HIDDEN);
			resetTransform();
			screen.removeActor(popupBackLayer);
			screen.removeActor(PopupView.this);
			screen.enableInput();
			screen = null;
			clear();
			
			// An end callable passed to hide takes priority over the optional one from settings;
			// both fields are null when this finishes.
			if (hideEndCallable != null) {
				hideEndCallable.call(actor);
				hideEndCallable = null;
			} else if (optionalHideEndCallable != null) {
				optionalHideEndCallable.call(actor);
			}
			
			optionalHideEndCallable = null;

			if (hideCallable != null) {
				hideCallable.call(actor);
				hideCallable = null;
			}
			
			return actor;
		}
	};
	
	/**
	 * Throws unless the popup is SHOWN. The back layer fades over 0.2 s while the popup fades and
	 * shrinks to half size over 0.3 s, then the finalizer runs. The screen manager is told right
	 * away, before the animation ends.
	 */
	public void hide(Callable.CRP<Actor, Actor> hideEndCallable) {
		this.hideEndCallable = hideEndCallable;
		setState(State.HIDING);
		GdxHelper.fadeOut(popupBackLayer, 0.2f);
		GdxHelper.animateActor(this, 
				Parallel.$(FadeOut.$(0.3f), ScaleTo.$(0.5f, 0.5f, 0.3f)), 
				CallableAction.$(finalizeHideCallable));
		
		if (soundSettings.popupHideSoundId != null) {
			gdxAudioManager.playSound(soundSettings.popupHideSoundId);
		}
		
		gdxHub.screenManager.popupHidden((ScreenStage)stage, this, content);
	}
	
	/**
	 * With no end callable, the settings' optionalHideCallable runs instead.
	 */
	public void hide() {
		hide(null);
	}
	
	/**
	 * True only between the end of the show animation and the start of hide.
	 */
	public boolean isShown() {
		return state == State.SHOWN;
	}
	
	public enum State {
		SHOWING,
		SHOWN,
		HIDING,
		HIDDEN
	}

}
