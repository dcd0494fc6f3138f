/*
 * Attaches click handling to scene2d actors by installing a ClickDispatcher built from a
 * ClickInfo. On each click the dispatcher notifies every registered listener and calls the info's
 * own listener. It then switches screen and/or shows a popup, either at once or after the info's
 * delay through game's task manager. setContext must be called before the first screen switch,
 * because the ScreenManager is fetched lazily from the context.
 */
package lorvario.common.gdx.impl;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonEx;
import com.badlogic.gdx.scenes.scene2d.ui.ClickListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.tablelayout.Table;

import lorvario.common.gdx.ClickManager;
import lorvario.common.gdx.GdxContextGame;
import lorvario.common.gdx.ScreenManager;
import lorvario.common.gdx.ScreenStage;
import lorvario.context.IContext;
import lorvario.context.IContextAware;
import lorvario.context.impl.annotations.Autowired;
import lorvario.util.lang.bean.impl.GenericBean;
import lorvario.util.lang.registry.Registry;
import lorvario.util.lang.registry.RegistryImpl;

public class DefaultClickManager
		extends
			GenericBean
		implements
			ClickManager,
			IContextAware {

	/**
	 * Class name of Button's built-in anonymous listener; replacing that listener is expected and
	 * does not log a warning.
	 */
	static final Object BUTTON_CLICK_LISTENER_CLASS_NAME = "com.badlogic.gdx.scenes.scene2d.ui.Button$1";

	private IContext context;

	@Autowired
	public GdxContextGame game;

	ScreenManager screenManager;

	Registry<ClickListener> globalClickListeners = new RegistryImpl<ClickListener>();

	Registry<Listener> listeners = new RegistryImpl<Listener>();

	/**
	 * Looked up on first use and kept, so setContext has to have run by then.
	 */
	ScreenManager getScreenManager() {
		if (screenManager == null) {
			screenManager = context.getBean(ScreenManager.class);
		}
		return screenManager;
	}

	public Registry<ClickListener> globalClickListeners() {
		return globalClickListeners;
	}

	@Override
	public void setClickListener(final Actor actor, final ClickListener listener) {
		ClickInfo info = new ClickInfo();
		info.clickListener = listener;
		setClickListener(actor, info);
	}

	@Override
	public void setClickListener(final Actor actor, final ClickInfo info) {
		ClickListener clickDispatcher = new ClickDispatcher(info);
		// Image is not checked here, so replacing an Image's listener never warns; any other
		// existing listener logs a warning before it is replaced.
		ClickListener currentClickListener = clickListenerOf(actor);
		if (currentClickListener != null
				&& !currentClickListener.getClass().getName()
						.equals(BUTTON_CLICK_LISTENER_CLASS_NAME)) {
			log.warn("ClickListener (" + currentClickListener
					+ ") already installed for " + actor);
		}
		// Only Button, Image, Table and ButtonEx are supported; other actor types fail via
		// failWithMessage.
		if (!installClickListener(actor, clickDispatcher)) {
			failWithMessage("Cant install click listener, unknown object type: "
					+ actor);
		}
	}

	@Override
	public void setContext(IContext context) {
		this.context = context;
	}

	static ClickListener clickListenerOf(final Actor actor) {
		ClickListener clickListener = null;
		if (actor instanceof Button) {
			clickListener = ((Button) actor).getClickListener();
		} else if (actor instanceof Table) {
			clickListener = ((Table) actor).getClickListener();
		} else if (actor instanceof ButtonEx) {
			clickListener = ((ButtonEx) actor).getClickListener();
		}
		return clickListener;
	}

	static boolean installClickListener(final Actor actor,
			final ClickListener clickListener) {
		if (actor instanceof Button) {
			((Button) actor).setClickListener(clickListener);
		} else if (actor instanceof Image) {
			((Image) actor).setClickListener(clickListener);
		} else if (actor instanceof Table) {
			((Table) actor).setClickListener(clickListener);
		} else if (actor instanceof ButtonEx) {
			((ButtonEx) actor).setClickListener(clickListener);
		} else {
			return false;
		}
		return true;
	}

	@Override
	public Registry<Listener> listeners() {
		return listeners;
	}

	/**
	 * Remembers the clicked actor in lastActor because run takes no arguments and may execute
	 * later from the task manager.
	 */
	class ClickDispatcher
			implements
				ClickListener,
				Runnable {
		private Actor lastActor;
		private ClickInfo info;

		ClickDispatcher(ClickInfo info) {
			this.info = info;
		}

		@Override
		public void click(Actor actor, float x, float y) {
			if (log.isDebugEnabled()) {
				log.debug(String.format("click on %s at (%s, %s)", actor,
						x, y));
			}
			for (ClickManager.Listener listener : listeners) {
				listener.onClick(actor, x, y, info);
			}
			if (info.clickListener != null) {
				info.clickListener.click(actor, x, y);
			}
			lastActor = actor;
			// Delays up to 0.1 seconds count as none: 0.05 runs immediately, 0.5 is scheduled via
			// addAfter.
			if (info.delay > 0.1f) {
				game.taskManager().addAfter(this, info.delay);
			} else {
				run();
			}
		}

		@Override
		public void run() {
			if (info.screenType != null) {
				getScreenManager().setScreen(info.screenType);
			}
			// A popup needs the actor's stage to be a ScreenStage, otherwise a RuntimeException is
			// thrown; lastActor is then cleared for the next click.
			if (lastActor != null && info.popupType != null) {
				if (!(lastActor.getStage() instanceof ScreenStage)) {
					throw new RuntimeException("Not a screen stage: "
							+ lastActor.getStage());
				}
				((ScreenStage) lastActor.getStage()).showPopup(info.popupType);
			}
			lastActor = null;
		}
	}
}
