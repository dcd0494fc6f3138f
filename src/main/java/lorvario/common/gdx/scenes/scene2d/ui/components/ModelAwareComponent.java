/*
 * Binds a component to a model of type M and redraws it through updateView. This happens when link
 * stores a model, and when an entity-updated event's first argument equals the bound model.
 * getModelType resolves the generic argument once and caches it.
 */
package lorvario.common.gdx.scenes.scene2d.ui.components;

import lorvario.common.gdx.api.Api;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.event.IEvent;

public class ModelAwareComponent<M> extends AbstractComponent {

	public boolean locked;

	protected M model;

	private Class<M> modelType;

	@Override
	public void destroy() {
		model = null;
		super.destroy();
	}

	@SuppressWarnings("unchecked")
	public Class<M> getModelType() {
		if (modelType == null) {
			modelType = (Class<M>) LangHelper.getGenericType(this);
		}
		return modelType;
	}

	public void link(M model) {
		this.model = model;
		updateView();
	}

	public M getModel() {
		return model;
	}

	public void updateView() {

	}

	@Override
	public void consumeEvent(IEvent event) {
		super.consumeEvent(event);
		if (event.is(Api.EVENT_ENTITY_UPDATED) && LangHelper.equals(event.getArg(0), getModel())) {
			updateView();
		}
	}


}
