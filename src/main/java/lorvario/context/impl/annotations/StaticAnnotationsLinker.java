package lorvario.context.impl.annotations;

import java.util.concurrent.ScheduledExecutorService;

import lorvario.context.IContext;
import lorvario.context.IContextAware;
import lorvario.util.lang.pool.PoolManager;
import lorvario.util.log.Log;
import lorvario.util.log.LogFactory;

/**
 * Base for linkers of static bean annotations. Subclasses do their work in {@link #init()},
 * which is called once the context is set.
 */
public abstract class StaticAnnotationsLinker implements IContextAware, ContextAnnotationsManager.BeanProcessor {

    protected IContext context;

    protected ScheduledExecutorService executor;

    protected PoolManager poolManager;

    protected transient Log log = LogFactory.getLog(getClass());

    @Override
    public boolean processBean(String beanId, Object bean) {
        return false;
    }

    @Override
    public void setContext(IContext context) {
        this.context = context;
        // The pool manager is fetched before init() so subclasses can use it there. The executor
        // is never assigned here.
        poolManager = context.getBean(PoolManager.class);
        init();
    }

    public abstract void init();

}
