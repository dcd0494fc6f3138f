/*
 * Plays a click pulse on actors. On init the bean registers with ClickManager, and on destroy it
 * unregisters. Each click whose info is marked animated scales the actor around its centre. When
 * the pulse itself had to switch a Group's transform on, the sequence ends with CallableAction
 * running call on this bean, which restores the flag.
 */
package lorvario.common.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleTo;
import com.badlogic.gdx.scenes.scene2d.actions.Sequence;

import lorvario.common.gdx.ClickManager;
import lorvario.common.gdx.scenes.scene2d.action.CallableAction;
import lorvario.context.impl.annotations.Autowired;
import lorvario.util.lang.Callable;
import lorvario.util.lang.Initializing;
import lorvario.util.lang.bean.impl.GenericBean;

/**
 * Pulses animated clicks: scale up for 30% of duration, back to 1 for 70%, then call() turns
 * transform off if the pulse switched it on. Defaults: 0.06 s up, 0.14 s down.
 */
public class DefaultClickAnimator extends GenericBean implements ClickManager.Listener, Callable.CRP<Actor, Actor>, Initializing {

    @Autowired
    public ClickManager clickManager;

    public float duration = 0.2f;
    public float scaleX = 1.2f;
    public float scaleY = 1.2f;

    @Override
    public void init() {
        super.init();
        // clickManager must be injected before init runs, because it is dereferenced here.
        clickManager.listeners().add(this);
    }

    @Override
    public void destroy() {
        // Unregistering stops a destroyed bean from receiving further clicks.
        clickManager.listeners().remove(this);
        super.destroy();
    }

    @Override
    public Actor call(Actor param) {
        if (param instanceof Group) {
            Group btn = (Group) param;
            if (btn.transform) {
                btn.transform = false;
            }
        }
        return param;
    }

    @Override
    public void onClick(Actor actor, float x, float y, ClickManager.ClickInfo info) {
        if (info.animated) {
            boolean enabled = false;
            if (actor instanceof Group) {
                Group btn = (Group) actor;
                // The enabled flag is set only when this click turned transform on. A group that
                // was already transforming keeps the flag after the pulse, because no call step is
                // queued for it.
                if (!btn.transform) {
                    btn.transform = true;
                    enabled = true;
                }
            }
            // The origin is centred so the scale pulses around the middle of the actor.
            actor.originX = actor.width / 2;
            actor.originY = actor.height / 2;
            if (enabled) {
                actor.action(Sequence.$(ScaleTo.$(scaleX, scaleY, duration * .3f), ScaleTo.$(1, 1, duration * .7f), CallableAction.$(this)));
            } else {
                actor.action(Sequence.$(ScaleTo.$(scaleX, scaleY, duration * .3f), ScaleTo.$(1, 1, duration * .7f)));
            }

        }
    }

}
