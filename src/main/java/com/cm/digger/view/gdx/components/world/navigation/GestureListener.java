/*
 * Turns touches on the game world into digger commands. A swipe steers the digger along its
 * dominant axis, and a short, nearly still touch fires a shot with a tap effect. touchDown opens
 * an entry per pointer in three parallel lists; touchDragged feeds that pointer's PointerTracker
 * and steers from its smoothed velocity; touchUp decides between tap and swipe, then drops the
 * entry. The listener adds itself to the input processors when a world loads and removes itself
 * when the world completes or is destroyed, stopping the digger then.
 */
package com.cm.digger.view.gdx.components.world.navigation;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Vector2;
import com.cm.digger.api.ApiHolder;
import com.cm.digger.api.world.WorldApi;
import com.cm.digger.model.world.BonusMode;
import com.cm.digger.model.world.Dir;
import com.cm.digger.unit.components.Move;
import com.cm.digger.unit.messages.MoveMessage;
import com.cm.digger.unit.messages.ShootMessage;
import com.cm.digger.view.gdx.components.world.AbstractWorldComponent;

import java.util.ArrayList;

import lorvario.animation.v2.impl.ClipFactory;
import lorvario.common.gdx.animation.v2.PlayerGdxAdapter;
import lorvario.common.gdx.unit.Unit;
import lorvario.context.impl.annotations.Autowired;
import lorvario.util.lang.event.IEvent;

public class GestureListener extends AbstractWorldComponent implements InputProcessor {

    /**
     * Compared with differences of Gdx.input.getCurrentEventTime(), which libGDX reports in
     * nanoseconds, so a tap must end within 300000000 ns, that is 0.3 seconds.
     */
    private final static long tapMaxDurationInMs = 300000000;
    /**
     * Upper bound, in pixels per second, on the larger of the two smoothed velocity components for
     * a release to count as a tap.
     */
    private final static int tapMaxPossibleVelocityDelta = 250;

    @Autowired
    public ApiHolder apiHolder;

    @Autowired
    public ClipFactory clipFactory;

    /**
     * pointers, pointerStartTimes and pointerTrackers are parallel lists: the same index in each
     * describes one active pointer, so every add and remove must touch all three together.
     */
    private ArrayList<Integer> pointers = new ArrayList<Integer>();
    private ArrayList<Long> pointerStartTimes = new ArrayList<Long>();
    private ArrayList<PointerTracker> pointerTrackers = new ArrayList<GestureListener.PointerTracker>();

    /**
     * Subscribes to world events so consumeEvent can attach or detach this listener as an input
     * processor; destroy unsubscribes.
     */
    @Override
    public void init() {
        super.init();
        apiHolder.getWorldApi().addEventConsumer(this);
    }

    @Override
    public void destroy() {
        super.destroy();
        apiHolder.getWorldApi().removeEventConsumer(this);
    }

    @Override
    public void consumeEvent(IEvent event) {
        super.consumeEvent(event);
        if (event.is(WorldApi.EVENT_WORLD_COMPLETED) || event.is(WorldApi.EVENT_WORLD_DESTROYED)) {
            // The contains checks keep the listener registered at most once, so repeated world
            // events are harmless.
            if (inputManager.processors().contains(this))
                inputManager.processors().remove(this);

            Unit diggerUnit = apiHolder.getWorldApi().getDiggerUnit();
            if (diggerUnit != null) {
                // A MoveMessage posted without a dir is the same stop command stopDigger sends, so
                // the digger does not keep moving after the world ends.
                diggerUnit.postMessage(MoveMessage.class);
            }
        }
        if (event.is(WorldApi.EVENT_WORLD_LOADED)) {
            if (!inputManager.processors().contains(this))
                inputManager.processors().add(this);
        }
    }

    @Override
    public boolean touchDown(int x, int y, int pointer, int button) {
        // While paused no pointer is tracked, so a later touchUp for it only reaches the stop
        // check.
        if (!apiHolder.getWorldApi().isPaused()) {
            if (pointers.contains(pointer)) {
                // pointer went down again without an up event: drop its stale entry
                final int index = pointers.indexOf(pointer);
                // With an int argument, remove works by position; the boxed Integer form would
                // remove by value instead.
                pointers.remove(index);
                pointerStartTimes.remove(index);
                pointerTrackers.remove(index);
            }
            pointers.add(pointer);
            // The start time is kept apart from the tracker because the tap test measures the
            // whole touch, while the tracker only stores time between recorded samples.
            final long lastEventTime = Gdx.input.getCurrentEventTime();
            pointerStartTimes.add(lastEventTime);
            PointerTracker tracker = new PointerTracker();
            tracker.start(x, y, lastEventTime);
            pointerTrackers.add(tracker);
        }
        // Returning false leaves the touch unhandled in libGDX terms, so other input processors
        // can still see it.
        return false;
    }

    @Override
    public boolean touchUp(int x, int y, int pointer, int button) {
        if (pointers.contains(pointer)) {
            final int index = pointers.indexOf(pointer);
            final long lastEventTime = Gdx.input.getCurrentEventTime();
            PointerTracker tracker = pointerTrackers.get(index);
            // The final update records the release point as a sample only if it moved at least 5
            // pixels since the last recorded one.
            tracker.update(x, y, lastEventTime);
            // A tap must be both short and nearly still; only then is it a shot instead of a
            // swipe. A release during pause never shoots but still ends the touch.
            if (!apiHolder.getWorldApi().isPaused() && lastEventTime - pointerStartTimes.get(index) < tapMaxDurationInMs) {
                // With no recorded samples both velocities are 0, so a still touch qualifies.
                // Example: a release 100 ms after touchDown with velocities 120 and -80 px/s is a
                // tap, since 120 < 250.
                if (Math.max(Math.abs(tracker.getVelocityX()), Math.abs(tracker.getVelocityY())) < tapMaxPossibleVelocityDelta) {
                    shootAt(x, y);
                }
            }
            pointers.remove(index);
            pointerStartTimes.remove(index);
            pointerTrackers.remove(index);
        }
        // Checked even when this pointer was not tracked, so any release that leaves no tracked
        // pointers stops the digger.
        if (pointers.size() == 0) {
            // all pointers go off -> stop digger
            stopDigger();
        }
        return false;
    }

    @Override
    public boolean touchDragged(int x, int y, int pointer) {
        if (!apiHolder.getWorldApi().isPaused() && pointers.contains(pointer)) {
            final int index = pointers.indexOf(pointer);
            final long lastEventTime = Gdx.input.getCurrentEventTime();
            PointerTracker tracker = pointerTrackers.get(index);
            tracker.update(x, y, lastEventTime);
            // Uses the velocity cached at the last recorded sample, so jitter under 5 pixels
            // leaves the direction unchanged.
            steerDigger(tracker.velocityX, tracker.velocityY);
        }
        return false;
    }

    @Override
    public boolean touchMoved(int x, int y) {
        return false;
    }

    /**
     * Only when a digger unit exists: posts a ShootMessage, then adds a pooled PlayerGdxAdapter as
     * an actor. It places the actor by converting the global touch point to component and then
     * scaled coordinates, and plays the effect_tap clip's _tapEffect through playAndDispose.
     */
    private void shootAt(int x, int y) {
        Unit diggerUnit = apiHolder.getWorldApi().getDiggerUnit();
        if (diggerUnit != null) {
            diggerUnit.postMessage(ShootMessage.class);

            final PlayerGdxAdapter player = poolManager.get(PlayerGdxAdapter.class);
            addActor(player);

            Vector2 vector = globalToComponentCoordinates(x, y);
            vector = toScaledCoordinates(vector.x, vector.y);
            player.x = vector.x;
            player.y = vector.y;
            player.playAndDispose(clipFactory.call("effect_tap").get("_tapEffect"));
        }
    }

    /**
     * Picks the dominant axis; equal magnitudes choose the vertical one. Input y grows downward,
     * so positive velocityY maps to S. Example: (300, -120) gives E, (-50, -50) gives N.
     */
    private void steerDigger(float velocityX, float velocityY) {
        if (velocityX != 0 || velocityY != 0) {
            Dir dir = null;
            if (Math.abs(velocityX) > Math.abs(velocityY))
                dir = velocityX > 0 ? Dir.E : Dir.W;
            else
                dir = velocityY > 0 ? Dir.S : Dir.N;
            Unit diggerUnit = apiHolder.getWorldApi().getDiggerUnit();
            // A message is posted only when the direction changes, so continuous dragging does not
            // repeat the same move.
            if (dir != null && diggerUnit != null && diggerUnit.getComponent(Move.class).dir != dir) {
                // In BAG_DODGER bonus mode vertical directions are dropped and only horizontal
                // steering passes.
                if (apiHolder.getWorldApi().getWorld().bonusMode == null
                        || !apiHolder.getWorldApi().getWorld().bonusMode.equals(BonusMode.BAG_DODGER) || !dir.isVert()) {
                    MoveMessage moveMessage = diggerUnit.postMessage(MoveMessage.class);
                    moveMessage.dir = dir;
                }
            }
        }
    }

    private void stopDigger() {
        Unit diggerUnit = apiHolder.getWorldApi().getDiggerUnit();
        if (diggerUnit != null) {
            diggerUnit.postMessage(MoveMessage.class);
        }
    }

    @Override
    public void loadWorldResources() {
    }

    @Override
    public void destroyWorldResources() {
    }

    /**
     * Smooths one pointer's motion. update records a sample only after at least 5 pixels of
     * movement, storing the step and the time since the previous sample in ten-slot ring buffers.
     * Velocity is the averaged step over the averaged time, in pixels per second.
     */
    class PointerTracker {
        int lastX;
        int lastY;
        int deltaX;
        int deltaY;
        int sampleCount;
        float velocityX;
        float velocityY;
        float[] deltaXHistory = new float[10];
        float[] deltaYHistory = new float[10];
        long[] timeHistory = new long[10];
        long lastTime;

        /**
         * Clears every buffer and the cached velocities; time becomes the reference for the first
         * sample's duration.
         */
        public void start(int x, int y, long time) {
            lastX = x;
            lastY = y;
            deltaX = 0;
            deltaY = 0;
            sampleCount = 0;
            for (int i = 0; i < 10; i++) {
                deltaXHistory[i] = deltaYHistory[i] = 0;
                timeHistory[i] = 0;
            }
            lastTime = time;
            velocityX = 0;
            velocityY = 0;
        }

        public void update(int x, int y, long time) {
            // Deltas are measured against the last recorded point, not the last event, so slow
            // drags accumulate until one axis reaches 5 pixels.
            deltaX = x - lastX;
            deltaY = y - lastY;
            if (Math.abs(deltaX) >= 5 || Math.abs(deltaY) >= 5) {
                lastX = x;
                lastY = y;
                long deltaTime = time - lastTime;
                lastTime = time;
                // sampleCount % 10 writes the ring buffer in place, overwriting the oldest sample
                // once ten are stored.
                deltaXHistory[sampleCount % 10] = deltaX;
                deltaYHistory[sampleCount % 10] = deltaY;
                timeHistory[sampleCount % 10] = deltaTime;
                sampleCount++;
                velocityX = getVelocityX();
                velocityY = getVelocityY();
            }
        }

        /**
         * Example: samples of 10 px taking 20 ms each give 10 / 0.02 = 500 px/s. With no samples
         * the average time is 0 and 0 is returned, even though averageFloats then yields NaN.
         */
        public float getVelocityX() {
            float deltaX = averageFloats(deltaXHistory, sampleCount);
            float averageTime = averageLongs(timeHistory, sampleCount) / 1000000000.0f;
            return averageTime != 0 ? deltaX / averageTime : 0;
        }

        public float getVelocityY() {
            float deltaY = averageFloats(deltaYHistory, sampleCount);
            float averageTime = averageLongs(timeHistory, sampleCount) / 1000000000.0f;
            return averageTime != 0 ? deltaY / averageTime : 0;
        }

        private float averageFloats(float[] values, int nbValues) {
            float value = 0;
            // Sums the first min(10, n) slots; once the ring is full this covers the ten latest
            // samples regardless of write position.
            nbValues = Math.min(10, nbValues);
            for (int i = 0; i < nbValues; i++) {
                float f = values[i];
                value += f;
            }
            return value / nbValues;
        }

        private long averageLongs(long[] values, int nbValues) {
            long value = 0;
            nbValues = Math.min(10, nbValues);
            for (int i = 0; i < nbValues; i++) {
                long l = values[i];
                value += l;
            }
            // Guards the zero-sample case, which the velocity getters rely on to return 0.
            return nbValues != 0 ? value / nbValues : 0;
        }

    }
}
