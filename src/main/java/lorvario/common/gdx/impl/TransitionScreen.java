/*
 * Runs a one-shot screen swap as a state machine that steps from STARTED to FINISHED. start
 * records the outgoing screen and the target type, and showing this screen begins stepping. In
 * LOADING the old screen is hidden and the new one is fetched by a runnable that asserts it is off
 * the GDX thread; that runnable then queues nextStateCall on the task manager so stepping resumes
 * on the GDX thread. The overridable hooks decide when each step advances, and by default only
 * LOADING waits.
 */
package lorvario.common.gdx.impl;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.scenes.scene2d.Action;

import lorvario.common.gdx.GdxHelper;
import lorvario.common.gdx.ScreenStage;
import lorvario.common.gdx.scenes.scene2d.action.RunnableAction;
import lorvario.util.lang.LangHelper;

public class TransitionScreen extends ScreenStage {

	public ScreenStage current, next;

	public Class<? extends Screen> nextType;
	
	public long loadingFrameDelay = 200;
	
	private long savedFrameDelay;

	private State state;
	
	/**
	 * On failure the error is logged and handed to LangHelper.handleRuntime, and nextStateCall is
	 * not queued, so the state stays LOADING.
	 */
	Runnable getNextScreenCall = new Runnable() {
		@Override
		public void run() {
			assert !GdxHelper.isGdxThread();
			try {
				next = (ScreenStage) screenManager.getScreen(nextType);
				game.taskManager().add(nextStateCall);
			} catch (Throwable e) {
				log.error("Failed to acquire screen of type " + nextType, e);
				LangHelper.handleRuntime(e);
			}
		}
	};
	
	Runnable nextStateCall = new Runnable() {
		@Override
		public void run() {
			assert GdxHelper.isGdxThread();
			advanceState();
		}
	};	

	public enum State {
		STARTED, INTRO, LOADING, OUTRO, FINISHED;
	}
	
	
	@Override
	public void init() {
		historyPushDisabled = true;
		super.init();
	}
	
	public void start(ScreenStage current, Class<? extends Screen> nextType) {
		this.current = current;
		this.nextType = nextType;
		
		// Null makes the next advanceState begin again at STARTED.
		state = null;
	}

	@Override
	public void showInternal() {
		assert GdxHelper.isGdxThread();
		assert screenManager != null;
		
		advanceState();
	}

	@Override
	public void render(float delta) {
		// While the old screen exists it is drawn beneath this stage. After LOADING only the next
		// screen is drawn, once it is shown, and this stage's own actors always go on top.
		if (current != null) {
			assert !(current instanceof TransitionScreen);
			current.render(delta);
		}
		if (next != null && current == null) {
			assert !(next instanceof TransitionScreen);
			if (next.shown) {
				next.render(delta);
			}
		}
		act(delta);
		draw();		
	}	
	
	@Override
	public void hideInternal() {
		assert GdxHelper.isGdxThread();
		current = next = null;
		nextType = null;
	}

	/**
	 * step to next state in transition process. should be called from GDX
	 * thread.
	 */
	protected void advanceState() {
		assert state != State.FINISHED;
		assert GdxHelper.isGdxThread();
		
		// Steps by ordinal: for example INTRO (1) becomes values()[2], which is LOADING. Stepping
		// past FINISHED would index beyond the array, which the assert guards.
		state = state == null ? State.STARTED : State.values()[state.ordinal() + 1];
		
		switch (state) {
		case STARTED:
			onStarted();
			break;
		case INTRO:
			onIntro();
			break;
		case LOADING:
			assert current != null;
			assert next == null;
			
			current.hide();
			current = null;
			// raise the frame delay while the next screen is acquired off the GDX thread
			savedFrameDelay = game.getFrameDelay();
			game.setFrameDelay(loadingFrameDelay);
			
			schedule(getNextScreenCall);
			onLoading();
			break;
		case OUTRO:
			assert next != null;
			next.show();
			game.setFrameDelay(savedFrameDelay);
			
			onOutro();
			break;
		case FINISHED:
			assert next != null;
			assert current == null;
			onFinished();
			break;
		default:
			break;
		}
	}

	/**
	 * Wraps nextStateCall as a scene2d action, so a step can be ended from an action sequence.
	 */
	protected Action createNextStateAction() {
		return RunnableAction.$(nextStateCall);
	}
	
	protected void onStarted() {
		advanceState();
	}

	protected void onIntro() {
		advanceState();
	}

	protected void onLoading() {
		
	}
	
	protected void onOutro() {
		advanceState();
	}

	protected void onFinished() {}

	@Override
	public boolean keyDown(int keycode) {
		return true;
	}
	
	public boolean isFinished() {
		return state == State.FINISHED;
	}

}
