package lorvario.common.gdx.scenes.scene2d.ui.components;

/**
 * Interface class for listening focus dispatching event
 * 
 */
public interface FocusDispatcherListener {

	/**
	 * direction carries one of the FocusDispatcher DIRECTION_ codes.
	 */
	void focusDispatched(FocusableControl sourceControl, FocusableControl targetControl, int direction);

}
