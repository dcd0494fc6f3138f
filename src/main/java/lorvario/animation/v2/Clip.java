/*
 * Models an animation clip as layers of timed frames, each frame holding a Transform, and groups
 * clips into a Set loaded from one resource. Deserialized data fills only the non-transient
 * fields, so Set.init must run next. It points each clip back to its set, and Clip.init chains
 * every layer's frames into a doubly linked list, assigns begin and end times, precomputes each
 * frame's deltas to the next frame, and stretches every layer to the longest one. Players then
 * walk those links and interpolate with the deltas.
 */
package lorvario.animation.v2;

import java.io.Serializable;

import lorvario.util.lang.IdAware;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.registry.Registry;
import lorvario.util.lang.registry.RegistryMapImpl;

/**
 * A 2d transformable image which comes from 1 or more source images (one
 * source image for one layer).
 */
public class Clip extends IdAware.Impl<String> implements Cloneable {

	// ------------------------------------------------------
	// Constants
	// ------------------------------------------------------
	public static final float FLOAT_ERROR_THRESHOLD = 0.0001f;

	// ------------------------------------------------------
	// Nested Types
	// ------------------------------------------------------

	/**
	 * An animation clip set loaded from a resource.
	 */
	public static class Set extends IdAware.Impl<String> {

		// ------------------------------------------------------
		// Fields
		// ------------------------------------------------------

		public final transient Registry.Map<Clip, String> clips = new RegistryMapImpl<Clip, String>();
		/**
		 * Serialized list of clips; the transient registry is filled from it only by init, so it
		 * stays empty until init runs.
		 */
		public Clip[] clipsArray;
		public transient String resource;

		// ------------------------------------------------------
		// Init
		// ------------------------------------------------------
		/** must be called after the Set is unmarshalled */
		public void init() {
			// Order matters per clip: the back reference is set before Clip.init, and the clip is
			// registered before assertState, which checks that the set contains it.
			for (Clip clip : clipsArray) {
				clip.set = this;
				clip.init();
				this.clips.add(clip);
				assert clip.assertState();
			}
		}

		// ------------------------------------------------------
		// Business API
		// ------------------------------------------------------

		public boolean contains(final Clip e) {
			return clips.contains(e);
		}

		public boolean contains(String id) {
			return clips.find(id) != null;
		}

		public Clip get(String id) {
			return clips.get(id);
		}

		public int size() {
			return clips.size();
		}

		public Clip get(int index) {
			return clips.get(index);
		}

		public int indexOf(Clip clip) {
			return clips.indexOf(clip);
		}

		public void add(Clip clip) {
			clips.add(clip);
		}

	} // Set

	public static class Layer extends IdAware.Impl<String> implements Cloneable {

		public String bitmap;
		public transient int index;
		public Frame[] frames;

		/**
		 * Sets the same packed alpha-and-RGB tint on every frame that has a transform; a null
		 * frames array leaves the layer unchanged.
		 */
		public void tint(int color) {
			if (frames != null) {
				for (int i = 0; i < frames.length; i++) {
					if (frames[i].transform != null) {
						frames[i].transform.setTintColor(color);
					}
				}
			}
		}

		@Override
		public Layer clone() throws CloneNotSupportedException {
			// Shallow copy first, then frames are replaced by a fresh array of cloned frames, so
			// the copy can be retimed or tinted without touching the source layer.
			Layer clone = (Layer) super.clone();
			if (frames != null) {
				clone.frames = new Frame[frames.length];
				for (int i = 0; i < frames.length; i++) {
					clone.frames[i] = frames[i].clone();
				}
			}
			return clone;
		}
	} // Layer

	public static class Frame implements Serializable, Cloneable {

		private static final long serialVersionUID = -3562275522181076019L;
		public float duration;
		public Transform transform;
		public boolean hidden;
		//
		// runtime / transient fields
		//
		public transient Frame nextFrame;
		public transient Frame prevFrame;
		// start time of the frame within the layer
		public transient float beginTime;
		// end time of the frame within the layer
		public transient float endTime;
		public transient int index;

		public transient float[] nextFrameTransformDelta;

		public Frame() {
			nextFrameTransformDelta = new float[Transform.LENGTH];
		}

		/**
		 * Fills one slot per Transform value with the change to the next frame's value, which
		 * PlayerImpl scales by the elapsed fraction; nextFrame must already be linked. Example:
		 * TR_X 10 here and 30 in the next frame gives a delta of 20.
		 */
		public void initNextFrameTransformDeltas() {
			for (int i = 0; i < Transform.LENGTH; i++) {
				if (i == Transform.TINT_ALPHA || i == Transform.TINT_COLOR) {
					nextFrameTransformDelta[i] = 0f; // no delta for tint
				} else {
					// A hidden current or next frame, or no next frame, gives a zero delta, so the
					// value holds steady instead of moving toward the next frame.
					nextFrameTransformDelta[i] = hidden || nextFrame == null
							|| nextFrame.hidden ? 0f
							: nextFrame.transform.values[i]
									- transform.values[i];
				}
			}
		}

		@Override
		public String toString() {
			return "Frame, begin=" + beginTime + ", duration=" + duration
					+ ", hidden=" + hidden;
		}

		@Override
		public Frame clone() throws CloneNotSupportedException {
			Frame clone = (Frame) super.clone();
			if (transform != null) {
				clone.transform = new Transform(transform);
			}
			// The copied nextFrame and prevFrame links still point at source frames until
			// Clip.init relinks the clone.
			clone.nextFrameTransformDelta = nextFrameTransformDelta.clone();
			return clone;
		}

	} // Frame

	// ------------------------------------------------------
	// Fields
	// ------------------------------------------------------

	public Layer[] layers;

	/** total duration of this Clip */
	public float duration;

	/** back reference to a Set where this Clip belongs */
	public transient Set set;

	// ------------------------------------------------------
	// Helper Methods
	// ------------------------------------------------------

	@Override
	public String toString() {
		return super.toString() + ", duration=" + duration + ", set=" + set;
	}

	@Override
	public Object clone() {
		try {
			Clip clone = (Clip) super.clone();

			//
			// 1. clone all layers (including frames)
			if (layers != null) {
				clone.layers = new Layer[layers.length];
				for (int i = 0; i < layers.length; i++) {
					clone.layers[i] = layers[i].clone();
				}
			}

			//
			// 2. replace original clip in 'set' containing original clip with
			// 'clone'
			clone.set = new Set();
			clone.set.id = set.id;
			clone.set.resource = set.resource;
			// The new set shares every Clip reference of the original set except at this clip's
			// index.
			clone.set.clipsArray = set.clipsArray.clone(); // references to
															// original
			int index = set.indexOf(this); // index in original set
			clone.set.clipsArray[index] = clone; // replace original with cloned
			// Re-running init on the new set points the set field of every clip in it at the new
			// set, including the shared originals, and re-inits them all.
			clone.set.init();

			return clone;
		} catch (CloneNotSupportedException e) {
			throw new AssertionError("Failed to clone a Clip object");
		}
	}

	// ------------------------------------------------------
	// Init
	// ------------------------------------------------------

	public void init() {
		// Duration restarts at zero and becomes the end time of the longest layer; each layer
		// needs at least one frame.
		duration = 0;
		for (int i = 0; i < layers.length; i++) {
			Layer layer = layers[i];
			layer.index = i;
			Frame prevFrame = null;
			for (int j = 0; j < layer.frames.length; j++) {
				Frame frame = layer.frames[j];
				frame.index = j;
				// Frames are back to back. Example: durations 100 and 200 give times 0 to 100 and
				// 100 to 300.
				frame.beginTime = prevFrame == null ? 0f : prevFrame.endTime;
				frame.endTime = frame.beginTime + frame.duration;
				frame.prevFrame = prevFrame;
				if (prevFrame != null) {
					prevFrame.nextFrame = frame;
					// Deltas are computed only once nextFrame is linked; the last frame of a layer
					// keeps whatever its delta array already holds, zeros for a new frame.
					prevFrame.initNextFrameTransformDeltas();
				}
				prevFrame = frame;
			}
			if (duration < prevFrame.endTime) {
				// find longest layer
				duration = prevFrame.endTime;
			}
		}
		// normalize all layers
		for (Layer layer : layers) {
			// Float rounding can leave a layer ending slightly off the clip duration; its last
			// frame is stretched to end exactly at duration. Gaps of FLOAT_ERROR_THRESHOLD or more
			// trip the assertion when assertions are on.
			Frame frame = layer.frames[layer.frames.length - 1];
			if (frame.endTime != duration) {
				assert Math.abs((frame.endTime - duration)) < FLOAT_ERROR_THRESHOLD;
				frame.endTime = duration;
				frame.duration = frame.endTime - frame.beginTime;
			}
		}
	}

	/**
	 * Returns true so it can be called inside an assert statement and is skipped when assertions
	 * are disabled.
	 */
	public boolean assertState() {
		assert set != null;
		assert set.contains(this);
		for (Layer layer : layers) {
			assert layer.index == LangHelper.indexOf(layers, layer, true);
			assert layer.frames.length > 0;
			Frame prevFrame = null;
			for (Frame frame : layer.frames) {
				assert frame.index == LangHelper.indexOf(layer.frames, frame, true);
				assert frame.beginTime == (prevFrame == null ? 0
						: prevFrame.endTime);
				assert frame.duration > 0;
				assert frame.prevFrame == prevFrame;
				if (prevFrame != null) {
					assert prevFrame.endTime == frame.beginTime;
					assert prevFrame.nextFrame == frame;
				}
				prevFrame = frame;
			}
			assert prevFrame.endTime == duration;
		}
		return true;
	}

	// ------------------------------------------------------
	// Business API
	// ------------------------------------------------------
	public Layer findLayer(String id) {
		Layer result = null;
		for (Layer layer : layers) {
			if (layer.id.equals(id)) {
				result = layer;
				break;
			}
		}
		return result;
	}

	public Layer getLayer(String id) {
		Layer layer = findLayer(id);
		return LangHelper.notNull(layer,
				"Layer %s not found for clip %s of set %s", id, this.id, set.id);
	}

	/**
	 * Scales every frame duration by one ratio, then reruns init to rebuild times and deltas.
	 * Example: a clip of 500 set to 1000 doubles each frame. A clip whose duration is zero is left
	 * unchanged.
	 */
	public void setDurationTo(float duration) {
		if (this.duration > 0) {
			float ratio = duration / this.duration;
			for (Layer layer : layers) {
				if (layer.frames != null) {
					for (Frame frame : layer.frames) {
						frame.duration *= ratio;
					}
				}
			}
			init();
		}
	}

} // Clip
