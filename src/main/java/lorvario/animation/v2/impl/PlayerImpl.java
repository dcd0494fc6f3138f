/*
 * Plays one Clip at a time. It keeps a float position and one pooled LayerCursor per accepted
 * layer; each cursor points at the frame covering the position and holds the interpolated
 * transform. play or loop moves the player from STOPPED to PLAYING, update advances the position
 * and can end in FINISHED, and stop returns to STOPPED and hands the cursors back to the pool.
 * Listeners hear of each change after the state holder is updated.
 */
package lorvario.animation.v2.impl;

import java.util.ArrayList;
import java.util.List;

import lorvario.animation.v2.Clip;
import lorvario.animation.v2.Player;
import lorvario.animation.v2.Transform;
import lorvario.util.lang.Callable;
import lorvario.util.lang.Holder;
import lorvario.util.lang.pool.Pool;
import lorvario.util.lang.pool.impl.PoolImpl;
import lorvario.util.lang.registry.Registry;
import lorvario.util.lang.registry.RegistryImpl;

public class PlayerImpl implements Player {

	// ------------------------------------------------------
	// Fields
	// ------------------------------------------------------

	Registry<Listener> listeners = new RegistryImpl<Listener>();

	/** current animation clip playing */
	Clip clip;

	/** whether the animation is looped */
	boolean loop;

	/** pool of layer cursors */
	Pool<LayerCursor> layerCursorPool = new PoolImpl<LayerCursor>(new Callable.CR() {

		public LayerCursor call() {
			return createCursor();
		}

		protected LayerCursor createCursor() {
			LayerCursor cursor = new LayerCursor();
			return cursor;
		}
	});

	/** current position (frame) of a layer being played */
	List<LayerCursor> layerCursors = new ArrayList<LayerCursor>();

	/** current playback position */
	float pos;

	/** current state */
	Holder<State> state = new Holder.Impl<State>(State.STOPPED);

	/** the animation playing speed (1 by default) */
	Holder<Float> speed = new Holder.Impl<Float>(1f);

	/**
	 * layer filter to filter out which layers are ignored by a player
	 */
	Holder<Callable.CRP<Boolean, Clip.Layer>> layerFilter = new Holder.Impl<Callable.CRP<Boolean, Clip.Layer>>();

	// ------------------------------------------------------
	// Helper Methods
	// ------------------------------------------------------

	private void changeState(State state) {
		// Listeners read the new state through getState, so it is set before they are notified;
		// setting the same state twice fails the assertion.
		assert state != this.state.get();
		this.state.set(state);
		// notify listeners
		for (Listener listener : this.listeners) {
			listener.playerStateChanged(this);
		}
	}

	// ------------------------------------------------------
	// Business API
	// ------------------------------------------------------

	public Registry<Listener> listeners() {
		return listeners;
	}

	/** get an animation played by a player */
	public Clip getClip() {
		return clip;
	}

	public void play(Clip clip) {
		startClip(clip, false);
	}

	public void loop(Clip clip) {
		startClip(clip, true);
	}

	void startClip(Clip clip, boolean loop) {
		// A FINISHED player still holds its clip, so this path also takes it back to STOPPED
		// before the new clip starts.
		if (this.clip != null) {
			stop();
		}
		assert state.get() == State.STOPPED;
		// reset playback
		this.clip = clip;
		this.loop = loop;
		pos = 0;
		// create layer cursors
		Callable.CRP<Boolean, Clip.Layer> filter = layerFilter.get();
		for (Clip.Layer layer : clip.layers) {
			// A null filter accepts every layer; rejected layers get no cursor and are never
			// updated.
			if (filter == null || filter.call(layer)) {
				LayerCursor cursor = this.layerCursorPool.get();
				cursor.layer = layer;
				cursor.frame = layer.frames[0];
				this.layerCursors.add(cursor);
			}
		}
		// Cursors are placed at position 0 before listeners hear of PLAYING.
		updateCursors();
		changeState(State.PLAYING);
	}

	public void stop() {
		if (!isStopped()) {
			assert clip != null;
			// reset playing
			this.clip = null;
			pos = 0;
			// release pooled objects (cursors)
			layerCursorPool.putAll(layerCursors);
			changeState(Player.State.STOPPED);
		}
	}

	public void update(float deltaTime) {
		assert deltaTime >= 0;
		// A zero delta, or a player that is not playing, changes nothing.
		if (deltaTime != 0 && state.get() != State.FINISHED
				&& state.get() != State.STOPPED) {
			float prevPos = pos;
			// speed scales elapsed time, so 2 plays twice as fast.
			pos = prevPos + deltaTime * speed.getValue();
			// clip has been finished
			if (pos >= clip.duration) {
				if (!loop) {
					// looping is off - just stop at the final position
					pos = clip.duration;
					updateCursors();
					// finish here
					changeState(State.FINISHED);
					return;
				} else {
					// Wraps back into the clip: duration 1000, pos 900 plus 200 gives 100; passing
					// the end of a loop sends no state change.
					pos = pos % clip.duration;
				}
			}
			updateCursors();
		}
	}

	private void updateCursors() {
		for (int i = layerCursors.size() - 1; i >= 0; i--) {
			updateCursor(layerCursors.get(i));
		}
	}

	private void updateCursor(LayerCursor cursor) {
		// update frames
		while (pos > cursor.frame.endTime) {
			cursor.frame = cursor.frame.nextFrame;
		}
		while (pos < cursor.frame.beginTime) {
			cursor.frame = cursor.frame.prevFrame;
		}
		assert cursor.frame != null;
		assert cursor.frame.beginTime <= pos;
		assert pos <= cursor.frame.endTime;

		// Hidden frames leave the cursor's transform at its previous values.
		if (!cursor.frame.hidden) {
			// update current transformation from the frame projected by
			// current playback position
			float millis = (pos - cursor.frame.beginTime);
			// Fraction of the frame elapsed: pos 150 in a frame from 100 to 300 gives 0.25, so
			// TR_X 10 with a delta of 20 becomes 15.
			float gamma = millis / cursor.frame.duration;

			for (int i = 0; i < Transform.LENGTH; i++) {
				// TINT values are never interpolated
				if (i == Transform.TINT_ALPHA || i == Transform.TINT_COLOR) {
					if (i < cursor.frame.transform.values.length) {
						cursor.transform.values[i] = cursor.frame.transform.values[i];
					}
				} else {
					// A zero delta copies the frame value directly.
					if (cursor.frame.nextFrameTransformDelta[i] != 0) {
						cursor.transform.values[i] = cursor.frame.transform.values[i]
								+ cursor.frame.nextFrameTransformDelta[i]
								* gamma;
					} else {
						cursor.transform.values[i] = cursor.frame.transform.values[i];
					}
				}
			}
		}
	}

	public void seek(float timeMillis) {
		assert clip != null;
		assert timeMillis >= 0;
		assert timeMillis <= clip.duration;
		this.pos = timeMillis;
		// update cursors
		updateCursors();
	}

	public float pos() {
		return pos;
	}

	public List<LayerCursor> getLayerCursors() {
		return layerCursors;
	}

	// ------------------------------------------------------
	// Getters / Setters
	// ------------------------------------------------------

	public State getState() {
		return state.get();
	}

	public boolean stateIs(State state) {
		return this.state.get() == state;
	}

	public boolean isLoop() {
		return loop;
	}

	@Override
	public String toString() {
		return "clip=" + clip + ", state=" + state + ", pos=" + pos + ", loop="
				+ loop;
	}

	public boolean isStopped() {
		return state.get() == State.STOPPED;
	}

	public boolean isPlaying() {
		return state.get() == State.PLAYING;
	}

	public boolean isFinished() {
		return state.get() == State.FINISHED;
	}

	public Holder<Float> speed() {
		return speed;
	}

	/**
	 * Returns the player to pool defaults: stopped, no listeners, no loop, speed 1; the layer
	 * filter is kept.
	 */
	public void reset() {
		if (!isStopped()) {
			stop();
		}
		listeners.removeAll();
		loop = false;
		speed().setValue(1f);
	}

	@Override
	public Holder<Callable.CRP<Boolean, Clip.Layer>> layerFilter() {
		return layerFilter;
	}

	@Override
	public Holder<State> state() {
		return state;
	}

} // PlayerImpl
