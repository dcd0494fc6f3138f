/*
 * Builds scene2d actor trees from parsed ViewDef layouts. XStream gets an extra import after the
 * base configuration, the target container is taken from the bean, parent links are filled in once
 * per view, and the actor the view creates is attached to that container.
 */
package lorvario.common.gdx.layout;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.tablelayout.Table;

import lorvario.common.gdx.layout.def.AbstractComponentDef;
import lorvario.common.gdx.layout.def.ViewDef;
import lorvario.context.impl.layout.ContextLayoutManager;
import lorvario.context.impl.layout.LayoutCreateContext;
import lorvario.xstream.impl.XStream;

public class GdxLayoutManager
		extends
		ContextLayoutManager<Group, ViewDef> {

	public static final String XSTREAM_PREPROCESSING_RESOURCE = "classpath:lorvario/common/gdx/layout/xstream_gdx_layout.xml";

	@Override
	public void configureXStream(XStream xLayout) {
		super.configureXStream(xLayout);
		xLayout.processImport(XSTREAM_PREPROCESSING_RESOURCE);		
	}	
	
	@Override
	public void init() {
		super.init();
	}
	
	private void linkParents(AbstractComponentDef parent, AbstractComponentDef def) {
		def.parent = parent;
		if (def.children != null) {
			for (AbstractComponentDef child : def.children) {
				linkParents(def, child);
			}
		}
	}
	
	/**
	 * A Group bean is used as it is, a Stage supplies its root, and any other bean gets a fresh
	 * Group.
	 */
	@Override
	public Group getContainer(LayoutCreateContext<Group, ViewDef> ctx) {
		Group container = null;
		Object bean = ctx.getBean();
		if (bean instanceof Group) {
			container = (Group) bean;
		}
		if (bean instanceof Stage) {
			container = ((Stage)bean).getRoot();
		}
		return container == null ? new Group() : container;
	}
	
	@Override
	protected void processLayoutContext(
			LayoutCreateContext<Group, ViewDef> context) {
		
		ViewDef view = context.getView();
		// treeResolved limits the recursive parent linking to the first layout built from each
		// ViewDef.
		if (!view.treeResolved) {
			linkParents(null, view);
			view.treeResolved = true;
		}
		
		Group container = context.getContainer();
		Actor actor = view.createLayout(context, container);
		// A view that built its content into the container itself is already attached.
		if (container.equals(actor)) {
			return;
		}
		// A Table takes the actor as a cell set to expand and fill, while other groups take it as
		// a plain child.
		if (container instanceof Table) {
			((Table)container).add(actor).expand().fill();
		} else {
			container.addActor(actor);
		}
	}
	
}
