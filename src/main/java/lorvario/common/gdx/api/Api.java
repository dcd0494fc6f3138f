package lorvario.common.gdx.api;

import java.util.List;

import lorvario.util.lang.AbstractEntity;
import lorvario.util.lang.AbstractIdEntity;
import lorvario.util.lang.event.EventHelper;
import lorvario.util.lang.event.IEvent;
import lorvario.util.lang.event.IEventProducer;

/**
 * Base of the game and service apis: each is an event producer.
 */
public interface Api extends IEventProducer {

	public static final String EVENT_PREFIX = EventHelper.getEventPrefix(Api.class);

	/**
	 * Fired with the updated entity as argument 0.
	 */
	public static final String EVENT_ENTITY_UPDATED = EVENT_PREFIX + "EVENT_ENTITY_UPDATED";

	/**
	 * Returns the entity of the list with the given id, or null.
	 */
	public <T extends AbstractIdEntity> T findEntity(List<T> list, String id);

	/**
	 * True when the event is EVENT_ENTITY_UPDATED for the given entity.
	 */
	public boolean isEntityUpdateEvent(IEvent event, AbstractEntity entity);
}
