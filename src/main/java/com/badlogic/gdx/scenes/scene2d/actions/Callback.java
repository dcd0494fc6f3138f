/*
 * Action that runs a Runnable on its first act call, marks itself done and notifies the completion
 * listener. Instances come from a shared pool through $, finish hands them back to it, and restart
 * allows another run.
 */
package com.badlogic.gdx.scenes.scene2d.actions;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * Invokes {@link Runnable} once.
 * 
 */
public class Callback extends Action 
{
    static final ActionResetingPool<Callback> pool = new ActionResetingPool<Callback>(4, 100) {
        @Override
        protected Callback newObject() {
            return create();
        }

        protected Callback create() {
            return new Callback();
        }        
    };
    
    protected boolean ran;
    
    protected Actor target;

    protected Runnable runnable;

    /**
     * Obtains a pooled instance and sets only its runnable, relying on reset to have cleared ran.
     */
    public static Callback $(Runnable r) {
        Callback a = pool.obtain();
        a.runnable = r;
        return a;
    }
    
    @Override
    public void reset() {
        super.reset();
        runnable = null;
        ran = false;
    }
    
    /** Sets the target actor */
    @Override
    public void setTarget (Actor actor) {
        this.target = actor;
    }
    
    @Override
    public void act(float delta) {
        // A null runnable leaves ran false, so isDone stays false and the listener is never
        // called.
        if (!ran && runnable != null) {
            run();
            ran = true;
            callActionCompletedListener();
        }
    }

    public void run() {
        runnable.run();
    }

    public void restart() {
        ran = false;
    }

    @Override
    public boolean isDone() {
        return ran;
    }
    
    @Override
    public void finish() {
        // Freed to the pool before the superclass finish runs.
        pool.free(this);
        super.finish();
    }
    
    @Override
    public Action copy() {
        return $(runnable);
    }

    @Override
    public Actor getTarget() {
        return target;
    }
}
