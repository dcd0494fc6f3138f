/*
 * Base class for API beans that gives subclasses shared services: an injected context, an optional
 * game, a pool manager fetched once on demand, entity lookup by id, and an entity-updated event
 * with a matching test. Subclasses call requireEntity, fireEntityUpdated and evaluate as helpers.
 */
package lorvario.common.gdx.api.impl;

import java.util.List;

import lorvario.common.gdx.GdxContextGame;
import lorvario.common.gdx.api.Api;
import lorvario.context.IContext;
import lorvario.context.impl.annotations.Autowired;
import lorvario.util.expr.Parser;
import lorvario.util.lang.AbstractEntity;
import lorvario.util.lang.AbstractIdEntity;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.bean.impl.GenericBean;
import lorvario.util.lang.event.IEvent;
import lorvario.util.lang.pool.PoolManager;

public abstract class AbstractApi extends GenericBean implements Api {

	@Autowired
	public IContext context;

	@Autowired(required = false)
	public GdxContextGame game;

	private PoolManager poolManager;

	/**
	 * Looked up from the context on the first call and cached, so context must already be injected
	 * by then.
	 */
	public PoolManager getPoolManager() {
		if (poolManager == null) {
			poolManager = context.getBean(PoolManager.class);
		}
		return poolManager;
	}

	@Override
	public void init() {
		super.init();
	}

	@Override
	public void destroy() {
		super.destroy();
	}

	@Override
	public <T extends AbstractIdEntity> T findEntity(List<T> list, String id) {
		return AbstractIdEntity.findEntity(list, id);
	}

	/**
	 * Same lookup as findEntity, but a missing id becomes a NullPointerException naming the id
	 * rather than a null result.
	 */
	protected <T extends AbstractIdEntity> T requireEntity(List<T> list, String id) {
		T stat = findEntity(list, id);
		if (stat == null) {
			throw new NullPointerException("Entity not found :" + id);
		}
		return stat;
	}

	protected void fireEntityUpdated(AbstractEntity entity) {
		fireEvent(EVENT_ENTITY_UPDATED, entity);
	}

	@Override
	public boolean isEntityUpdateEvent(IEvent event, AbstractEntity entity) {
		// True only for EVENT_ENTITY_UPDATED events whose first argument equals the entity under
		// LangHelper.equals.
		return event.is(EVENT_ENTITY_UPDATED) && LangHelper.equals(entity, event.getArg(0));
	}

	// ///////////////////////////////////////////////////////////////////////////
	//
	// Utilities
	//
	// ///////////////////////////////////////////////////////////////////////////

	protected float evaluate(String s, String... values) {
		assert s != null;
		// Parser returns a wider type, which is narrowed to float here.
		return (float) Parser.parse(s, values);
	}
}
