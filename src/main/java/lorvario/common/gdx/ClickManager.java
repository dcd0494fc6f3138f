package lorvario.common.gdx;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ClickListener;

import lorvario.common.gdx.scenes.scene2d.ui.components.AbstractComponent;
import lorvario.util.lang.ReflectionXmlStringViewAdapter;
import lorvario.util.lang.registry.Registry;

/**
 * Attaches click handling to actors. Listeners receive each click with its source actor,
 * coordinates and ClickInfo.
 */
public interface ClickManager {

	static public class ClickInfo extends ReflectionXmlStringViewAdapter {
		/** By default animated = true */ 
		public boolean animated = true;

		public float delay;

		public Class<? extends Screen> screenType;

		public Class<? extends AbstractComponent> popupType;

		/** sound id for the click */
		public String soundId;

		/** true if no sound should be played */
		public boolean noSound;

		/** click listener instance */
		public ClickListener clickListener;

		public ClickInfo() {
			super();
		}

	}

	static public interface Listener {
		void onClick(Actor source, float x, float y, ClickInfo clickInfo);
	}

	/**
	 * Sets to this actor click listener by click info passed
	 * 
	 * @param actor
	 * @param clickInfo
	 *            click info assigned to this actor
	 */
	void setClickListener(Actor actor, ClickInfo clickInfo);

	/**
	 * Variant that takes a plain ClickListener instead of a ClickInfo.
	 */
	void setClickListener(Actor actor, ClickListener l);

	Registry<Listener> listeners();
}
