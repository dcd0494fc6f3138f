/*
 * Runs a callback as a controllable task whose state moves between READY, RUNNING, PAUSED and
 * FINISHED. The callback runs on whichever thread calls start, either directly or through an
 * Executor via run, and it is expected to call check from time to time. pause, resume and stop
 * only record a requested state and notify. check, on the running thread, is where that request is
 * applied. The current state lives in a Holder, and state() hands out a read-only view of it so
 * that observers can listen for transitions.
 */
package lorvario.util.lang;

import java.util.concurrent.Executor;

public interface Execution {

    enum State {

        READY, RUNNING, PAUSED, FINISHED

    }

    boolean canStart();

    boolean canStop();

    boolean canPause();

    boolean canResume();

    void pause();

    void resume();

    void stop();

    void start();

    void check() throws StopException;

    void start(Executor executor);

    Holder<State> state();

    /**
     * Requests pass from controlling threads to the running thread through requestedState, guarded
     * by this object's monitor. Only start and check change stateHolder.
     */
    static class Impl implements Runnable, Execution {

        public Callable.CP<Execution> callback;

        Holder<State> stateHolder = new Holder.Impl(State.READY);

        Holder<State> stateHolderReadOnly = new Holder.ImmutableImpl<Execution.State>(stateHolder);

        /**
         * Pending request, written by requestState and reset to null by check once consumed; null
         * means nothing is pending, and a newer request overwrites one not yet consumed.
         */
        State requestedState;

        public Impl() {
        }

        public Impl(Callable.CP<Execution> callback) {
            this.callback = callback;
        }

        void checkCondition(boolean condition) {
            if (!condition) {
                throw new IllegalStateException(stateHolder.get().toString());
            }
        }

        void setState(State state) {
            // The assertion rejects transitions to the same state, which is why start sets
            // FINISHED only when it is not already FINISHED.
            assert stateHolder.get() != state;
            stateHolder.set(state);
        }

        void requestState(State requestedState) {
            synchronized (this) {
                this.requestedState = requestedState;
                // Wakes the running thread if it is blocked inside check while PAUSED.
                this.notify();
            }
        }

        public static Execution execute(Callable.CP<Execution> callback) {
            Impl execution = new Impl(callback);
            execution.start();
            return execution;
        }

        @Override
        public Holder<State> state() {
            return stateHolderReadOnly;
        }

        @Override
        public void check() throws StopException {
            synchronized (this) {
                if (requestedState != null) {
                    try {
                        State requestedState = this.requestedState;
                        this.requestedState = null;

                        setState(requestedState);

                        switch (requestedState) {

                            case PAUSED:
                                synchronized (this) {
                                    boolean interrupted = false;
                                    // Loops until a new request arrives, so a spurious wakeup
                                    // keeps the task paused; an interrupt does not end the pause
                                    // but is remembered and the thread's interrupt flag is
                                    // restored afterwards.
                                    while (this.requestedState == null) {
                                        try {
                                            this.wait();
                                        } catch (InterruptedException e) {
                                            interrupted = true;
                                        }
                                    }
                                    if (interrupted) {
                                        Thread.currentThread().interrupt();
                                    }
                                }
                                // Recursing applies the request that ended the pause: RUNNING
                                // returns normally, FINISHED sets the state and throws
                                // StopException.
                                check();
                                break;

                            case RUNNING:
                                break;

                            case FINISHED:
                                throw new StopException();

                            default:
                                throw new RuntimeException("Unexpected requested state:" + this.requestedState);
                        }
                    } finally {
                    }
                }
            }
        }

        @Override
        public void start() {
            checkCondition(canStart());

            setState(State.RUNNING);

            try {
                // The callback runs on the current thread, so start returns only when it ends; a
                // StopException thrown from check passes out of start after the finally block.
                callback.call(this);

            } finally {
                // After stop has been applied by check the state is already FINISHED, and setting
                // it again would trip the assertion in setState.
                if (stateHolder.get() != State.FINISHED) {
                    setState(State.FINISHED);
                }
            }

        }

        @Override
        public void start(Executor executor) {
            executor.execute(this);

        }

        @Override
        public void pause() {
            checkCondition(canPause());
            requestState(State.PAUSED);
        }

        @Override
        public void resume() {
            checkCondition(canResume());
            requestState(State.RUNNING);
        }

        @Override
        public void stop() {
            checkCondition(canStop());
            requestState(State.FINISHED);
        }

        @Override
        public boolean canStart() {
            State state = stateHolder.get();
            // FINISHED counts as startable, so a finished instance can be started again.
            return state == State.READY || state == State.FINISHED;
        }

        @Override
        public boolean canStop() {
            return stateHolder.get() == State.RUNNING || stateHolder.get() == State.PAUSED;
        }

        @Override
        public boolean canPause() {
            return stateHolder.get() == State.RUNNING;
        }

        @Override
        public boolean canResume() {
            return stateHolder.get() == State.PAUSED;
        }

        @Override
        public void run() {
            start();
        }

    }

    static class StopException extends RuntimeException {

        private static final long serialVersionUID = 7896748063899848428L;

    }

}
