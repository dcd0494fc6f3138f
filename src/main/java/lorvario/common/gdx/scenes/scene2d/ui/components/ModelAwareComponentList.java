/*
 * Keeps an ordered list of child components, one per item model. Each child is taken from a pool,
 * linked to its model and given the shared click listener. createComponents fills the list, and
 * clearComponents empties it and returns the children to the pool. Readers only get an
 * unmodifiable view.
 */
package lorvario.common.gdx.scenes.scene2d.ui.components;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lorvario.common.gdx.scenes.scene2d.ui.ComponentClickListener;
import lorvario.util.lang.Callable;
import lorvario.util.lang.LangHelper;

public class ModelAwareComponentList<M, C extends ModelAwareComponent<CM>, CM> extends ModelAwareComponent<M> {

    private Class<C> componentType;
    private Class<CM> componentModelType;

    private final List<C> components = new ArrayList<C>();
    /**
     * A live read-only view: it reflects later adds and clears without being rebuilt.
     */
    private List<C> readOnlyComponents = Collections.unmodifiableList(components);

    private ComponentClickListener.Adapter<C> componentClickListenerAdapter;

    @Override
    public void destroy() {
        clearComponents();
        super.destroy();
    }

    public void setComponentType(Class<C> componentType) {
        this.componentType = componentType;
    }

    public void setComponentModelType(Class<CM> componentModelType) {
        this.componentModelType = componentModelType;
    }

    @SuppressWarnings("unchecked")
    public Class<C> getComponentType() {
        if (componentType == null) {
            componentType = (Class<C>) LangHelper.getGenericType(this, 1);
        }
        return componentType;
    }

    @SuppressWarnings("unchecked")
    public Class<CM> getComponentModelType() {
        if (componentModelType == null) {
            componentModelType = (Class<CM>) LangHelper.getGenericType(this, 2);
        }
        return componentModelType;
    }

    /**
     * Creates specific component with specific model
     *
     * @param model model
     * @return component
     */
    public C createComponent(CM model) {
        // link replaces any model the pooled instance held and calls updateView before the
        // component joins the list.
        C component = obtainPooled(getComponentType());
        component.link(model);
        if (componentClickListenerAdapter != null) {
            gdxHub.clickManager.setClickListener(component, componentClickListenerAdapter);
        }
        components.add(component);
        return component;
    }

    public List<C> getComponents() {
        return readOnlyComponents;
    }

    public C findComponent(CM model) {
        for (C component : components) {
            // Returns the first component whose model matches, or null when none does or the list
            // is empty.
            if (LangHelper.equals(model, component.getModel())) {
                return component;
            }
        }
        return null;
    }

    /**
     * Returns the whole list, not only the components made in this call; buildTable clears first
     * so the two match.
     */
    protected List<C> createComponents(List<? extends CM> componentModels, Callable.CP<C> componentProcessor) {
        for (CM model : componentModels) {
            C component = createComponent(model);
            if (componentProcessor != null) {
                componentProcessor.call(component);
            }
        }

        return getComponents();
    }

    protected void clearComponents() {
        // Each child is detached, loses its click listener and goes back to the pool before the
        // list is emptied.
        for (C component : components) {
            component.remove();
            component.setClickListener(null);
            releasePooled(component);
        }
        components.clear();
    }

    /**
     * Null clears the listener on current children and keeps it off future ones; a non-null
     * listener is wrapped once, and every child shares that adapter.
     */
    public void setComponentClickListener(ComponentClickListener<C> componentClickListener) {
        // apply adapter to all future components
        this.componentClickListenerAdapter = componentClickListener == null ? null : new ComponentClickListener.Adapter<C>(componentClickListener);
        // apply listener to all current components
        for (C component : components) {
            gdxHub.clickManager.setClickListener(component, componentClickListenerAdapter);
        }

    }

    @Override
    public FocusableControl getDefaultFocusableControl(boolean useWhenCondition) {
        // With an empty list, or with useWhenCondition false, there is no default.
        return useWhenCondition && !components.isEmpty() ? components.get(0) : null;
    }

}
