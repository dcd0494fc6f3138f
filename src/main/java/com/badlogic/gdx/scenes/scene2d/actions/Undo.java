/*
 * Action that, on its first act call, puts a Group target back to unit scale, zero origin and no
 * transform, then marks itself done and notifies the completion listener. Instances come from a
 * static pool through $.
 */
package com.badlogic.gdx.scenes.scene2d.actions;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

public class Undo extends Action {
    private static final ActionResetingPool<Undo> pool = new ActionResetingPool<Undo>(4, 100) {
        @Override
        protected Undo newObject() {
            return create();
        }

        protected Undo create() {
            return new Undo();
        }        
    };
    
    protected Actor target;
    
    protected boolean undone = false;
    
    /**
     * Clears undone and target itself, since Undo has no reset override of its own.
     */
    public static Undo $() {
        Undo a = pool.obtain();
        a.undone = false;
        a.target = null;
        return a;
    }
    
    @Override 
    public void setTarget (Actor actor) {
        this.target = actor;
    }
    
    @Override
    public void act(float delta) {
        if (!undone) {
            // A target that is not a Group, including null, is left untouched, but the action
            // still completes.
            if (target instanceof Group) {
               Group group = (Group) target;
               group.scaleX = 1;
               group.scaleY = 1;
               group.transform = false;
               group.originX = 0;
               group.originY = 0;
            }
            undone = true;
            callActionCompletedListener();
        }
    }

    @Override
    public boolean isDone() {
        return undone;
    }
    
    @Override
    public Action copy() {
        return $();
    }

    @Override
    public Actor getTarget() {
        return target;
    }
}
