package lorvario.context.impl;

import java.util.ArrayList;

import lorvario.context.IContext;
import lorvario.context.impl.def.BeanDef;
import lorvario.context.impl.def.ContextDef;

/**
 * Base class for test cases that need a context: an empty, initialized Context made on first use.
 */
public abstract class AbstractContextTest {

	private Context context;

	public IContext getContext() {
		if (context == null) {
			ContextDef contextDef = new ContextDef();
			contextDef.setBeanDefs(new ArrayList<BeanDef>());
			context = new Context();
			context.setContextDef(contextDef);
			context.init();
		}
		return context;
	}

	public <T> T getBean(Class<T> type) {
		return getContext().getBean(type);
	}
}
