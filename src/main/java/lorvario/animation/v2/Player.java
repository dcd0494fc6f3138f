package lorvario.animation.v2;

import java.util.List;

import lorvario.util.lang.Callable;
import lorvario.util.lang.Holder;
import lorvario.util.lang.pool.Poolable;
import lorvario.util.lang.registry.Registry;

/**
 * Plays an animation {@link Clip}.
 */
public interface Player extends Poolable {

	/**
	 * FINISHED differs from STOPPED: the clip ran to its end and the cursors still show the final
	 * position.
	 */
	public static enum State {
		/** stopped */
		STOPPED,
		/** playing */
		PLAYING,
		/** finished */
		FINISHED // now the clip has been finished playing
	}

	public interface Listener {

		/**
		 * called when the player state has changed. The state is accessible via
		 * {@link Player#getState()}
		 */
		void playerStateChanged(Player player);
	}

	/** represents a current process cursor in a layer */
	public static class LayerCursor implements Poolable {

		/** current frame in a layer */
		public Clip.Frame frame;

		/** current layer processed by a layer cursor */
		public Clip.Layer layer;

		/** current transform */
		public Transform transform;

		{
			// Created once per cursor and kept across reset, so pooled cursors reuse the same
			// Transform.
			transform = new Transform();
		}

		@Override
		public void reset() {
			// Only the references are cleared. The transform keeps its last values until the next
			// update overwrites them.
			layer = null;
			frame = null;
		}

		@Override
		public String toString() {
			return "layer=" + layer + ", frame=" + frame + ", tansform="
					+ transform;
		}
	}

	/**
	 * Also true before any clip has been played.
	 */
	boolean isStopped();

	/**
	 * whether the animation is currently playing (not finished or stopped)
	 */
	boolean isPlaying();

	/**
	 * the playback has finished (rather than been stopped explicitly).
	 * */
	boolean isFinished();

	/**
	 * State property holder
	 */
	Holder<State> state();

	/**
	 * Layer filters is used to filter out layers which no cursor will be
	 * created for.
	 */
	Holder<Callable.CRP<Boolean, Clip.Layer>> layerFilter();

	boolean stateIs(State state);

	/**
	 * the animation current state
	 */
	State getState();

	/**
	 * speed animation is currently playing at (speed = 1 by default)
	 */
	Holder<Float> speed();

	/**
	 * player state listeners
	 */
	Registry<Listener> listeners();

	/** plays an animation clip and stops the current clip played */
	void play(Clip clip);

	/** loops animation clip and stops the current clip played */
	void loop(Clip clip);

	/** whether current clip played is loop */
	boolean isLoop();

	void stop();

	/** update animation playing */
	void update(float deltaTime);

	/**
	 * Time is in the same units as the frame durations and must lie within 0 to the clip duration.
	 */
	void seek(float time);

	float pos();

	/** get current layer cursors */
	List<LayerCursor> getLayerCursors();

	/** get a clip played by a player (or null if nothing is playing) */
	public Clip getClip();

} // Player
