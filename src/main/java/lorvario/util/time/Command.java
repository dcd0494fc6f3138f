package lorvario.util.time;

public interface Command extends Time.Listener {
	boolean isFinished();

	void start(Time time);

	abstract class Temporal implements Command {

		/** max running time */
		public float duration;

		boolean finished;
		float finishTime;
		float startTime;

		public Temporal(float duration) {
			this.duration = duration;
		}

		@Override
		public void start(Time time) {
			startTime = time.getTime();
			finished = false;
			// finishTime is fixed when the command starts, so changing duration afterwards does
			// not move it.
			finishTime = startTime + duration;
		}

		@Override
		public final void update(Time time) {
			// finished is set from the clock on every update, and stays set once finish() is called.
			finished = finished || time.getTime() >= finishTime;

			/** progress : 0..1 */
			float progress = finished ? 1 : (time.getTime() - startTime) / duration;
			onProgress(progress);
		}

		@Override
		public void reset(Time time) {
		}

		@Override
		public final boolean isFinished() {
			return finished;
		}

		public void finish() {
			finished = true;
		}

		/**
		 * @param progress
		 *            0..1
		 */
		protected abstract void onProgress(float progress);

	}

}
