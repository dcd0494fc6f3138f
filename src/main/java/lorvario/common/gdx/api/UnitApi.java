/*
 * Drives game units: update them by a time delta, add a Unit built from a bean, toggle and query
 * the paused state, and reach the UnitManager, with an event name for pause toggles.
 */
package lorvario.common.gdx.api;

import lorvario.common.gdx.unit.Unit;
import lorvario.common.gdx.unit.UnitManager;
import lorvario.util.lang.event.EventHelper;

public interface UnitApi extends Api{

	public static final String EVENT_PREFIX = EventHelper.getEventPrefix(UnitApi.class);
	
	public static final String EVENT_PAUSE_TOGGLED = EVENT_PREFIX + "EVENT_PAUSE_TOGGLED";

	public void update(float delta);

	public Unit addUnit(Object bean);

	/**
	 * Pause units update and layout animate
	 */
	public void togglePaused();

	public boolean isPaused();

	public UnitManager getUnitManager();

}
