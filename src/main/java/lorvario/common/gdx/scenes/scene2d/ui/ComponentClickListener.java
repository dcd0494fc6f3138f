package lorvario.common.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ClickListener;

import lorvario.common.gdx.scenes.scene2d.ui.components.AbstractComponent;

/**
 * Callback that receives clicks already typed as a component. The nested Adapter plugs it into
 * scene2d's ClickListener by forwarding each click along with its coordinates.
 */
public interface ComponentClickListener<C extends AbstractComponent> {

	void componentClick (C component, float x, float y);
	
	static class Adapter<C extends AbstractComponent> implements ClickListener {

		public ComponentClickListener<C> componentClickListener;

		public Adapter(ComponentClickListener<C> componentClickListener) {
			super();
			this.componentClickListener = componentClickListener;
		}

		@Override
		public void click(Actor actor, float x, float y) {
			// The cast is unchecked, so an actor of the wrong type is only detected when the
			// callback uses it as C.
			componentClickListener.componentClick((C) actor, x, y);
		}

	}
}
