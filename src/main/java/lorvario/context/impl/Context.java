/*
 * Builds and hands out objects from a tree of bean definitions. initContext indexes the
 * definitions by id and by class, links the create-after chains, registers value parsers and then
 * creates every eager, non-abstract bean. createBean does the work for each object: it picks a
 * supplied object, a factory method, a matched constructor or the no-arg constructor, then sets
 * the properties gathered from the parent chain and runs the init hooks. Singletons that have an
 * id are kept in beanMap. getBean by id or by class reads the caches before creating anything,
 * under the instance lock, and destroy tears the cached beans down one by one before clearing the
 * type caches.
 */
package lorvario.context.impl;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import lorvario.context.BeanNotFoundException;
import lorvario.context.IContext;
import lorvario.context.IContextAware;
import lorvario.context.impl.annotations.Bean;
import lorvario.context.impl.def.ArgDef;
import lorvario.context.impl.def.ArrayDef;
import lorvario.context.impl.def.BeanDef;
import lorvario.context.impl.def.ContextDef;
import lorvario.context.impl.def.InvocableDef;
import lorvario.context.impl.def.ListDef;
import lorvario.context.impl.def.MapDef;
import lorvario.context.impl.def.MapEntry;
import lorvario.context.impl.def.ParserDef;
import lorvario.context.impl.def.PropertyDef;
import lorvario.context.impl.def.ValueDef;
import lorvario.util.lang.Initializing;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.StringHelper;
import lorvario.util.lang.arraymap.ArrayMap;
import lorvario.util.lang.list.UnsyncStack;
import lorvario.util.lang.value.IValueParser;
import lorvario.util.reflect.PropertyAccessor;
import lorvario.util.reflect.ReflectHelper;
import lorvario.util.time.TimeLog;
import lorvario.xstream.impl.BasicConverter;

public class Context extends AbstractContext implements IContext
{
    /**
     * Root of the definition tree: initContext reads the id map and the parser definitions from
     * it, and getId returns its id.
     */
    protected ContextDef contextDef;

    /**
     * Only the calculateStatsCreatedObjectTime flag is read here; it decides whether createBean
     * adds elapsed nanoseconds to each definition's statsCreatedObjectTime.
     */
    Settings settings = Settings.loadSystemSettings(Settings.class);

    /**
     * Filled from contextDef in initContext. containsBean checks only this map, so objects added
     * through registerBean or through class-based auto-creation are not reported by it.
     */
    protected Map<String, BeanDef> beanDefMap = new HashMap<String, BeanDef>();

    /**
     * Instantiated beans with unique ids
     */
    protected ArrayMap<String, Object> beanMap = new ArrayMap<String, Object>(String.class, Object.class, true, 64);

    /**
     * For checking circular dependencies
     */
    private UnsyncStack<BeanDef> recursionGuard = new UnsyncStack<BeanDef>();

    /**
     * Class loader
     */
    private ClassLoader classLoader = getClass().getClassLoader();

    /**
     * Value parsers
     */
    protected Map<Class<?>, IValueParser> valueParsers = new HashMap<Class<?>, IValueParser>();

    // some internal caches

    /**
     * Bean instances by type (interface or superclass to impl)
     */
    protected Map<Class<?>, Object> beanTypeValueMap = new HashMap<Class<?>, Object>();

    /**
     * Map to find matching BeanDef by some interface or superclass
     */
    protected Map<Class<?>, BeanDef> beanTypeDefMap = new HashMap<Class<?>, BeanDef>();

    public ContextDef getContextDef()
    {
        return contextDef;
    }

    public void setContextDef(ContextDef contextDef)
    {
        this.contextDef = contextDef;
    }

    public ClassLoader getClassLoader()
    {
        return classLoader;
    }

    public void setClassLoader(ClassLoader classLoader)
    {
        this.classLoader = classLoader;
    }

    /**
     * Runs the setup phases in a fixed order. Bean classes are indexed first, so beans created
     * while parsers are registered, or while eager beans are built, can already be found by class.
     * Create-after links are attached before any eager bean is created, so followers are triggered
     * from the first creation onward.
     */
    @Override
    protected void initContext()
    {
        // ...create id-map
        contextDef.getIdMap(beanDefMap, null);

        // ...resolve bean classes
        Class<?> clazz;
        if (TimeLog.enabled())
        {
            TimeLog.begin("resolveTypes");
        }
        // Resolving every class here also caches it on each definition, so getBean(Class) can
        // later compare classes without loading them again.
        for (BeanDef beanDef : beanDefMap.values())
        {
            clazz = getBeanClass(beanDef);
            // The first definition met for a class wins, and later definitions of the same class
            // are not recorded. Because the map is a HashMap, which of two same-class definitions
            // is kept is not defined. A null class means the parent or ref id was unknown, and
            // that definition is skipped.
            if (clazz != null && !beanTypeDefMap.containsKey(clazz))
            {
                beanTypeDefMap.put(clazz, beanDef);
            }
        }
        if (TimeLog.enabled())
        {
            TimeLog.end();
        }

        registerParsers(contextDef);

        if (TimeLog.enabled())
        {
            TimeLog.begin("resolveCreateAfter");
        }
        // Builds a reverse index: every definition naming createAfterBeanId is appended to the
        // list of that target. For example, if B and C both name A, then A gets [B, C] in map
        // iteration order. An unknown target id throws BeanNotFoundException and aborts
        // initialisation.
        Map<BeanDef, List<BeanDef>> map = new HashMap<BeanDef, List<BeanDef>>();
        for (BeanDef def : beanDefMap.values())
        {
            if (def.getCreateAfterBeanId() != null)
            {
                BeanDef createAfterDef = requireBeanDef(def.getCreateAfterBeanId());
                List<BeanDef> list = map.get(createAfterDef);
                if (list == null)
                {
                    list = new ArrayList<BeanDef>(4);
                    map.put(createAfterDef, list);
                }
                list.add(def);
            }
        }

        for (Map.Entry<BeanDef, List<BeanDef>> e : map.entrySet())
        {
            // Stored on the target definition, so createBean can create each follower right after
            // the target has been built.
            e.getKey().createAfterThis = LangHelper.toArray(BeanDef.class, e.getValue());
        }
        if (TimeLog.enabled())
        {
            TimeLog.end();
        }
        // ...create "eager" beans
        if (TimeLog.enabled())
        {
            TimeLog.begin("initEagerBeans");
        }
        if (isDebugEnabled())
        {
            debug("Instantiating eager beans");
        }

        // Eager means lazy=false on the definition itself or on its nearest ancestor that sets
        // lazy. Abstract definitions are skipped because instantiateBean rejects them. Creation
        // goes through getBean by id, so singletons land in beanMap and later lookups reuse them.
        for (BeanDef beanDef : beanDefMap.values())
        {
            if (isEagerBean(beanDef) && !Boolean.TRUE.equals(beanDef.getAbstractBean()))
            {
                getBean(beanDef.getId());
            }
        }
        if (TimeLog.enabled())
        {
            TimeLog.end();
        }
    }

    /**
     * Register parsers for current context def and child context defs
     */
    private void registerParsers(ContextDef ctxDef)
    {
        // For each parser definition, a ref takes precedence over a type. A type is instantiated
        // through newInstance and so needs an accessible no-arg constructor. Any failure,
        // including the NullPointerException thrown when neither is set, is wrapped by
        // failWithCause.
        if (ctxDef.getParserDefs() != null)
        {
            for (ParserDef parserDef : ctxDef.getParserDefs())
            {
                if (isDebugEnabled())
                {
                    debug("About to instantiate value parser: " + parserDef);
                }
                try
                {
                    Object parser = null;

                    if (parserDef.getRef() != null)
                    {
                        parser = getBean(parserDef.getRef());
                    }
                    else if (parserDef.getType() != null)
                    {
                        parser = ReflectHelper.getClass(parserDef.getType()).newInstance();
                    }

                    if (parser == null)
                    {
                        throw new NullPointerException("Unable to instantiate parser");
                    }
                    if (!(parser instanceof IValueParser))
                    {
                        failWithMessage("Given parser does not implement IValueParser: " + parser);
                    }
                    registerValueParser((IValueParser) parser);
                }
                catch (Exception e)
                {
                    failWithCause("Failed to instantiate value parser: " + parserDef, e);
                }
            }
        }

        // Recurses depth-first into the child context definitions, so parsers declared in nested
        // contexts are also registered on this context.
        if (!LangHelper.isEmpty(ctxDef.getContextDefs()))
        {
            for (ContextDef def : ctxDef.getContextDefs())
            {
                registerParsers(def);
            }
        }
    }

    /**
     * Check is bean instantiated before any client access
     */
    public boolean isEagerBean(BeanDef beanDef)
    {
        // Walks up the parent chain until some definition sets lazy, and the nearest explicit
        // value wins. For example, a child without lazy whose parent has lazy=false is eager. With
        // no lazy anywhere in the chain the result is false. An unknown parent id throws
        // BeanNotFoundException.
        boolean result = false;
        Boolean lazy = beanDef.getLazy();
        if (lazy != null)
        {
            result = lazy ? false : true;
        }
        else
        {
            if (beanDef.getParent() != null)
            {
                result = isEagerBean(requireBeanDef(beanDef.getParent()));
            }
            else
            {
                result = false;
            }
        }
        return result;
    }

    @Override
    public void destroy()
    {
        // Each pass destroys the key in the last slot. destroyBean removes that key and shrinks
        // size, so the loop ends once the map is empty. An exception from destroyBean propagates
        // and leaves the remaining beans in place.
        while (beanMap.size > 0)
        {
            destroyBean(beanMap.keys[beanMap.size - 1]);
        }
        // The type caches are cleared after the beans are gone, so later type lookups do not hand
        // out objects that were destroyed.
        beanTypeValueMap.clear();
        beanTypeDefMap.clear();

        super.destroy();
    }

    /**
     * Returns null for an unknown id; requireBeanDef is the variant that throws.
     */
    public BeanDef getBeanDef(String id)
    {
        return beanDefMap.get(id);
    }

    /**
     * Create a bean object based on a given declaration. Singleton beans with an id are put to the bean map
     */
    private synchronized Object createBean(BeanDef beanDef)
    {
        if (log.isDebugEnabled())
        {
            log.debug("Creating bean from " + beanDef);
        }

        Object result = null;

        // recursionGuard holds the definitions that are being built on the current call path, so
        // meeting one again means a cycle. For example, A has a property ref to B and B has one
        // back to A. The method is synchronized, so only one thread at a time pushes onto the
        // guard. The message lists the guard stack joined by -->.
        if (recursionGuard.contains(beanDef))
        {
            LangHelper.throwRuntime("Circular dependency on " + beanDef + ": " + LangHelper.toString(recursionGuard, "-->"));
        }
        recursionGuard.push(beanDef);

        long start = 0;
        if (settings.calculateStatsCreatedObjectTime)
        {
            start = System.nanoTime();
        }

        TimeLog.Event logEvent = null;
        if (TimeLog.enabled())
        {
            String beanId = beanDef.getId();
            // The label falls back to the simple name of the type only when the definition has no
            // id but has a type.
            logEvent = TimeLog.begin("creating " + (beanId == null && beanDef.getType() != null ? beanDef.getType().getSimpleName() : beanId));
        }
        try
        {
            // ...a ref resolves to the referenced bean
            if (beanDef.getRef() != null)
            {
                // A ref definition delegates to getBean, which returns the cached singleton or
                // creates the target. This return runs the finally block but skips the
                // after-create event, the creation count and the create-after followers.
                return result = getBean(beanDef.getRef());
            }
            else
            {
                fireEvent(EVENT_BEFORE_BEAN_CREATE, beanDef.getId());
                Class<?> beanClass = getBeanClass(beanDef);
                // Properties are collected, and their ref and value objects resolved, before
                // instantiation. So referenced beans exist before this bean's constructor runs,
                // and parent properties come before the child's own.
                List<PreparedProperty> properties = collectProperties(beanDef, null);

                Object newBean = instantiateBean(beanDef, beanClass);
                fireEvent(EVENT_BEFORE_BEAN_PROPERTIES_SET, beanDef.getId(), newBean);
                setProperties(newBean, properties);
                if (newBean instanceof IContextAware)
                {
                    ((IContextAware) newBean).setContext(this);
                }
                fireEvent(EVENT_AFTER_BEAN_PROPERTIES_SET, beanDef.getId(), newBean);

                // ...if singleton bean, put to map
                if (beanDef.getId() != null && beanDef.isSingleton())
                {
                    beanMap.put(beanDef.getId(), newBean);
                }

                result = newBean;

                // ...call init
                if (result instanceof Initializing)
                {
                    ((Initializing) result).init();
                }

                // The init-method lookup happens once per definition and is cached through
                // initLookupDone. findInitMethod walks the parent chain, and findMethod matches by
                // name and argument count on the runtime class of the first built object. Later
                // objects of the same definition reuse that Method.
                if (!beanDef.initLookupDone)
                {

                    if (beanDef.getInitMethodDef() == null)
                    {
                        beanDef.setInitMethodDef(findInitMethod(beanDef));
                    }

                    if (beanDef.getInitMethodDef() != null)
                    {
                        beanDef.initMethod = findMethod(beanDef.getInitMethodDef(), result.getClass());
                    }

                    beanDef.initLookupDone = true;
                }

                // The declared init method runs after Initializing.init, so a bean that has both
                // gets both calls, Initializing first. The arguments are resolved again on every
                // creation.
                if (beanDef.initMethod != null)
                {

                    log.warn("Invoking init() on " + result
                            + ", consider removing 'init-method' declaraion in context and implementing 'Initializing' interface instead");

                    Object[] args = resolveArgs(beanDef.getInitMethodDef());

                    invokeMethod(beanDef.initMethod, result, args);
                }
            }
            // Fires only when nothing above threw, because an exception leaves through the finally
            // block.
            fireEvent(EVENT_AFTER_BEAN_CREATE, beanDef.getId(), result);
        }
        finally
        {
            // Popping in finally keeps the guard accurate even when creation fails, so a later
            // attempt for the same definition is not reported as a cycle.
            recursionGuard.pop();

            if (settings.calculateStatsCreatedObjectTime)
            {
                // The elapsed time is added even when creation failed, whereas
                // statsCreatedObjectCount below is only incremented after a successful build.
                beanDef.statsCreatedObjectTime += System.nanoTime() - start;
            }
            if (TimeLog.enabled())
            {
                TimeLog.end(logEvent);
            }
        }
        beanDef.statsCreatedObjectCount++;

        // Followers run after this bean's guard entry has been popped. A follower that is still on
        // the guard, because it is being built higher up the call path, is skipped. The followers
        // are built on every creation of this definition, including for prototypes, and their
        // results are not returned.
        if (beanDef.createAfterThis != null)
        {
            for (BeanDef def : beanDef.createAfterThis)
            {
                if (!recursionGuard.contains(def))
                {
                    createBean(def);
                }
            }
        }

        return result;
    }

    public Class<?> getBeanClass(BeanDef beanDef)
    {
        Class<?> result = null;

        // The class is resolved once and cached on the definition. The order of preference is: the
        // supplied object, the class name after system-property replacement, the factory method's
        // return type, the parent's class, Class.class for a type definition, then the ref
        // target's class. The result is null only when a parent or ref id is not defined; other
        // failures, including the RuntimeException below, are wrapped by failWithCause.
        if (beanDef.getBeanClass() == null)
        {
            try
            {
                if (beanDef.getObject() != null)
                {
                    beanDef.setBeanClass(beanDef.getObject().getClass());
                }
                else if (beanDef.getClassName() != null)
                {
                    beanDef.setBeanClass(resolveClass(replaceSystemProperties(beanDef.getClassName())));
                }
                else if (beanDef.getFactoryMethodDef() != null)
                {
                    beanDef.setBeanClass(getFactoryMethod(beanDef).getReturnType());
                }
                else if (beanDef.getParent() != null)
                {
                    BeanDef parentDef = getBeanDef(beanDef.getParent());
                    if (parentDef == null)
                    {
                        // no parent def found, return null
                        return result;
                    }
                    beanDef.setBeanClass(getBeanClass(parentDef));
                }
                else if (beanDef.getType() != null)
                {
                    // A definition that carries only a type has Class.class as its bean class, not
                    // the type itself.
                    beanDef.setBeanClass(Class.class);
                }
                else if (beanDef.getRef() != null)
                {
                    BeanDef refDef = getBeanDef(beanDef.getRef());
                    if (refDef == null)
                    {
                        // no referenced def found, return null
                        return result;
                    }
                    beanDef.setBeanClass(getBeanClass(refDef));
                }
                else
                {
                    throw new RuntimeException("No way to resolve bean class for " + beanDef);
                }
            }
            catch (Exception e)
            {
                failWithCause("Cannot resolve class for bean: " + beanDef, e);
            }
        }

        result = beanDef.getBeanClass();

        return result;
    }

    private Class<?> resolveClass(String className)
    {
        // Names that BasicConverter.getPrimitiveClass recognises are returned directly, and only
        // other names are passed to ReflectHelper. A lookup failure is wrapped by failWithCause.
        Class<?> result = BasicConverter.getPrimitiveClass(className);
        if (result == null)
        {
            try
            {
                result = ReflectHelper.getClass(className);
            }
            catch (Exception e)
            {
                failWithCause("Failed to retrieve class from name: " + className, e);
            }
        }
        return result;
    }

    public Method getFactoryMethod(BeanDef beanDef)
    {
        // The resolved Method is cached on the definition. resolveMethod fails instead of
        // returning null, so after the first call the cache is either set or an exception has been
        // raised.
        if (beanDef.getFactoryMethod() == null && beanDef.getFactoryMethodDef() != null)
        {
            Class<?> factoryClass = resolveFactoryClass(beanDef);
            Method method = resolveMethod(beanDef.getFactoryMethodDef(), factoryClass);
            beanDef.setFactoryMethod(method);
        }
        return beanDef.getFactoryMethod();
    }

    private Method resolveMethod(InvocableDef methodDef, Class<?> targetClass)
    {
        Method method = findMethod(methodDef, targetClass);

        if (method == null)
        {
            failWithMessage("Not method found with name '" + methodDef.getName() + "' and " + methodDef.getArgumentCount()
                    + " arguments for target class: " + targetClass);
        }

        return method;
    }

    /**
     * Find a method matching declaration
     */
    public Method findMethod(InvocableDef methodDef, Class<?> targetClass)
    {
        // Matching uses only the name and the argument count; parameter types are not compared
        // here.
        int argCount = methodDef.getArgumentCount();
        return ReflectHelper.findMethod(targetClass, methodDef.getName(), argCount);

    }

    private Class<?> resolveFactoryClass(BeanDef beanDef)
    {
        // An explicit factory class name takes precedence over the factory bean's class. The
        // factory bean's class is resolved from its definition without creating that bean. With
        // neither set, the result is null.
        if (beanDef.getFactoryClass() == null)
        {
            if (beanDef.getFactoryClassName() != null)
            {
                beanDef.setFactoryClass(resolveClass(beanDef.getFactoryClassName()));
            }
            else if (beanDef.getFactoryBeanId() != null)
            {
                beanDef.setFactoryClass(getBeanClass(requireBeanDef(beanDef.getFactoryBeanId())));
            }
        }

        return beanDef.getFactoryClass();
    }

    private Object resolveFactoryBean(BeanDef beanDef)
    {
        // The factory bean is fetched once and cached on this definition. Later factory calls for
        // the same definition reuse that object even if the factory definition is not a singleton.
        if (beanDef.getFactoryBean() == null && beanDef.getFactoryBeanId() != null)
        {
            beanDef.setFactoryBean(getBean(beanDef.getFactoryBeanId()));
        }

        return beanDef.getFactoryBean();
    }

    public InvocableDef findInitMethod(BeanDef beanDef)
    {
        // The nearest definition in the parent chain that declares an init method wins. For
        // example, if child and parent have none and the grandparent declares start, start is
        // used.
        InvocableDef methodDef = beanDef.getInitMethodDef();
        if (methodDef == null)
        {
            if (beanDef.getParent() != null)
            {
                methodDef = findInitMethod(requireBeanDef(beanDef.getParent()));
            }
        }

        return methodDef;
    }

    private InvocableDef resolveDestroyMethodDef(BeanDef beanDef)
    {
        // Uses the same parent-chain rule as findInitMethod, applied to destroy methods.
        InvocableDef methodDef = beanDef.getDestroyMethodDef();
        if (methodDef == null)
        {
            if (beanDef.getParent() != null)
            {
                methodDef = resolveDestroyMethodDef(requireBeanDef(beanDef.getParent()));
            }
        }
        return methodDef;
    }

    private Object invokeMethod(Method method, Object target, Object[] args)
    {
        Object result = null;
        try
        {
            // A null args array is accepted by Method.invoke for methods without parameters, which
            // is what resolveArgs returns for zero arguments. Reflective failures are wrapped by
            // failWithCause.
            result = method.invoke(target, args);
        }
        catch (Exception e)
        {
            failWithCause("Failed to invoke mathod '" + method + "' on target '" + target + "', args='" + args + "'", e);
        }
        return result;
    }

    private Object instantiateBean(BeanDef beanDef, Class<?> clazz)
    {
        Object result = null;

        // Abstract definitions exist only to be inherited through parent, so building one directly
        // is refused.
        if (Boolean.TRUE.equals(beanDef.getAbstractBean()))
        {
            failWithMessage("Cannot instantiate abstract bean: " + beanDef);
        }

        // Strategy by precedence: a supplied object is returned as is, then a factory method, then
        // a declared constructor-argument list, and otherwise the public no-arg constructor of the
        // resolved class.
        try
        {
            // [object]
            if (beanDef.getObject() != null)
            {
                result = beanDef.getObject();
            }

            // [factory-method]
            else if (beanDef.getFactoryMethodDef() != null)
            {
                Method method = getFactoryMethod(beanDef);
                Object[] methodArgs = resolveArgs(beanDef.getFactoryMethodDef());

                // A static factory method is invoked with a null target. For an instance method
                // the factory bean is resolved and cached on the definition.
                Object factoryBean = Modifier.isStatic(method.getModifiers()) ? null : resolveFactoryBean(beanDef);

                result = method.invoke(factoryBean, methodArgs);
            }

            // [constructor-arg list]
            else if (beanDef.getConstructorDef() != null)
            {
                Constructor<?> constructor = getConstructor(beanDef);
                Object[] args = resolveConstructorArgs(beanDef);

                try
                {
                    // On failure, the message lists each argument as index, value and runtime
                    // class, for example 0.foo (java.lang.String), 1.null. This helps diagnose a
                    // constructor chosen only by argument count.
                    result = constructor.newInstance(args);
                }
                catch (Exception e)
                {
                    StringBuilder builder = new StringBuilder();

                    for (int i = 0; i < args.length; i++)
                    {
                        if (i > 0)
                        {
                            builder.append(", ");
                        }
                        builder.append(i).append('.').append(args[i]);
                        if (args[i] != null)
                        {
                            builder.append(" (").append(args[i].getClass().getName()).append(")");
                        }
                    }
                    failWithCause("Failed to invoke constructor " + constructor + " with args: " + builder.toString(), e);
                }
            }

            else
            {
                try
                {
                    // createBean has already called getBeanClass, so the cached class is normally
                    // set here. Exceptions other than InstantiationException are caught by the
                    // outer handler.
                    result = beanDef.getBeanClass().newInstance();
                }
                catch (InstantiationException e)
                {
                    failWithCause("Failed to instantiate " + beanDef.getBeanClass(), e);
                }

            }
        }
        catch (Exception e)
        {
            failWithCause("Failed to create instance of a bean: " + beanDef, e);
        }

        return result;
    }

    private Object[] resolveArgs(InvocableDef def)
    {
        Object[] args = null;
        int argumentCount = def.getArgumentCount();
        // Zero arguments give null rather than an empty array. Otherwise each argument is resolved
        // in declaration order through resolveArg.
        if (argumentCount == 0)
        {
            args = null;
        }
        else
        {
            args = new Object[argumentCount];
            for (int i = 0; i < argumentCount; i++)
            {
                ArgDef argDef = def.getArgDefs().get(i);
                Object arg = resolveArg(argDef);
                args[i] = arg;
            }
        }

        return args;
    }

    /**
     * Create array of constructor args
     */
    private Object[] resolveConstructorArgs(BeanDef beanDef)
    {
        // These asserts only run with assertions enabled. They require getConstructor to have
        // chosen and cached a constructor before the arguments are built.
        assert beanDef.getConstructor() != null;
        assert beanDef.getConstructorDef() != null;
        assert beanDef.getConstructorDef().getArgDefs() != null;

        int size = beanDef.getConstructorDef().getArgDefs().size();
        Object[] result = new Object[size];

        for (int i = 0; i < size; i++)
        {
            Object value = resolveArg(beanDef.getConstructorDef().getArgDefs().get(i));
            result[i] = value;
        }
        return result;
    }

    private Object resolveValue(ValueDef valueDef, ArgDef argDef)
    {

        Object result = null;

        // A nested definition goes straight to createBean without looking in beanMap, so each
        // resolution builds a new object.
        if (valueDef instanceof BeanDef)
        {
            result = createBean((BeanDef) valueDef);
        }

        else if (valueDef instanceof ListDef)
        {

            // A list definition with null values yields null, not an empty list. The elements are
            // resolved recursively with the same argDef.
            ListDef listDef = (ListDef) valueDef;
            if (listDef.getValues() != null)
            {
                List<Object> list = new ArrayList<Object>(listDef.getValues().size());
                for (ValueDef def : listDef.getValues())
                {
                    Object value = resolveValue(def, argDef);
                    list.add(value);
                }

                // resolve array type
                if (valueDef instanceof ArrayDef)
                {
                    ArrayDef arrayDef = (ArrayDef) valueDef;

                    // Without a declared component type, it is inferred from the first nested bean
                    // definition whose class is already set and then cached on the array
                    // definition. Nested definitions built above through createBean's non-ref path
                    // have had their class set by getBeanClass.
                    if (arrayDef.getComponentType() == null)
                    {
                        Class<?> componentType = null;

                        // find non-null item to lookup component type
                        if (arrayDef.getValues() != null)
                        {
                            for (ValueDef def : arrayDef.getValues())
                            {
                                if (def instanceof BeanDef)
                                {
                                    componentType = ((BeanDef) def).getBeanClass();
                                }

                                if (componentType != null)
                                {
                                    arrayDef.setComponentType(componentType);
                                    break;
                                }
                                result = componentType;
                            }
                        }

                        if (arrayDef.getComponentType() == null)
                        {
                            failWithMessage("Unable to resolve component type for " + arrayDef);
                        }
                    }

                    // ...create array of a given component class 
                    int size = list.size();
                    // Array.set unboxes values for primitive component types and throws
                    // IllegalArgumentException when an element does not fit the component type.
                    // Failures raised here are not wrapped.
                    result = Array.newInstance(arrayDef.getComponentType(), size);
                    for (int i = 0; i < size; i++)
                    {
                        Array.set(result, i, list.get(i));
                    }
                }
                else
                {
                    // plain ol' list
                    result = list;
                }
            }
        }

        else if (valueDef instanceof MapDef)
        {
            MapDef mapDef = (MapDef) valueDef;
            if (mapDef.getEntries() != null)
            {
                // A map definition with null entries yields null. Keys and values are resolved
                // recursively without an argument definition, and a repeated key keeps the last
                // value.
                Map<Object, Object> map = new HashMap<Object, Object>(mapDef.getEntries().size() * 3);
                for (MapEntry entry : mapDef.getEntries())
                {
                    Object key = resolveValue(entry.getKey(), (ArgDef) null);
                    Object value = resolveValue(entry.getValue(), (ArgDef) null);
                    map.put(key, value);
                }
                result = map;
            }
        }

        else if (valueDef instanceof ValueDef)
        {
            // Reached for any other non-null definition, whose stored object is returned. A null
            // valueDef leaves the result null.
            result = valueDef.getObject();
        }

        return result;
    }

    /**
     * Resolve argument value
     */
    private Object resolveArg(ArgDef argDef)
    {
        // Resolution order is ref, nested value definition, then a literal string converted by
        // getValue to the argument's class, or kept as a String when no class is given. An
        // argument with none of these resolves to null. Failures are wrapped together with the
        // argument definition.
        Object result = null;

        try
        {

            // ref
            if (argDef.getRef() != null)
            {
                result = getBean(argDef.getRef());
            }

            // value
            else if (argDef.getValueDef() != null)
            {
                result = resolveValue(argDef.getValueDef(), argDef);
            }
            else if (argDef.getValue() != null)
            {
                Class<?> clazz = getClass(argDef);
                result = getValue((Class<?>) (clazz == null ? String.class : clazz), argDef.getValue());
            }
        }
        catch (Exception e)
        {
            failWithCause("Failed to retrieve value object from " + argDef, e);
        }
        return result;
    }

    /**
     * Lookup class for arg def
     */
    public Class<?> getClass(ArgDef argDef)
    {
        // The class is resolved once and cached on the argument definition. The result is null
        // when no class name is given, which resolveArg treats as String.
        if (argDef.getArgClass() == null && argDef.getClassName() != null)
        {
            argDef.setArgClass(resolveClass(argDef.getClassName()));
        }
        return argDef.getArgClass();
    }

    /**
     * Get bean's constructor
     */
    public Constructor<?> getConstructor(BeanDef beanDef)
    {
        // The constructor is chosen once and cached. Public constructors are filtered by parameter
        // count, and a single candidate is taken directly. Among several, the first whose
        // parameter types accept every argument's declared class is used, and arguments without a
        // class name match anything. For example, with constructors (String) and (Integer) and an
        // argument of class java.lang.Integer, the Integer constructor is picked.
        assert beanDef.getBeanClass() != null;

        if (beanDef.getConstructor() == null)
        {
            if (beanDef.getConstructorDef() != null)
            {

                assert beanDef.getBeanClass() != null;

                Constructor<?>[] constructors = beanDef.getBeanClass().getConstructors();

                if (LangHelper.isEmpty(constructors))
                {
                    failWithMessage("Not constructors found for beanDef: " + beanDef);
                }

                int constructorArgCount = beanDef.getConstructorDef().getArgDefs() == null ? 0 : beanDef.getConstructorDef().getArgDefs().size();

                //
                // [optimistic] first take into account constructor args only
                //

                List<Constructor<?>> candidates = new LinkedList<Constructor<?>>();

                for (Constructor<?> cons : constructors)
                {
                    if (cons.getParameterTypes().length == constructorArgCount)
                    {
                        candidates.add(cons);
                    }
                }

                if (candidates.size() == 0)
                {
                    failWithMessage("Not constructor found with " + constructorArgCount + " arguments for beanDef: " + beanDef);
                }

                if (candidates.size() > 1)
                {

                    //
                    // [pessimistic] matching parameters types directly
                    //

                    outer: for (Constructor<?> constructor : candidates)
                    {
                        Class<?>[] paramTypes = constructor.getParameterTypes();

                        boolean match = true;
                        for (int i = 0; i < paramTypes.length; i++)
                        {
                            Class<?> paramType = paramTypes[i];

                            ArgDef arg = beanDef.getConstructorDef().getArgDefs().get(i);
                            if (arg.getClassName() != null)
                            {

                                match &= paramType.isAssignableFrom(resolveClass(arg.getClassName()));
                            }
                        }

                        if (match)
                        {
                            beanDef.setConstructor(constructor);
                            break outer;
                        }
                    }

                }
                else
                {
                    beanDef.setConstructor(candidates.get(0));
                }
            }
        }

        return beanDef.getConstructor();
    }

    /**
     * Collect inherited and own properties for a given bean def, parent properties first
     */
    private List<PreparedProperty> collectProperties(BeanDef beanDef, List<PreparedProperty> result)
    {

        // The parent's properties are collected first through recursion. A child property with the
        // same name is therefore set later and overrides the parent's: if the parent sets name=a
        // and the child name=b, the setter receives a and then b. Values are resolved again on
        // every creation.
        if (result == null)
        {
            result = new ArrayList<PreparedProperty>();
        }

        if (beanDef.getParent() != null)
        {
            collectProperties(requireBeanDef(beanDef.getParent()), result);
        }

        if (beanDef.getPropertyDefs() != null)
        {
            for (PropertyDef propertyDef : beanDef.getPropertyDefs())
            {
                PreparedProperty p = prepareProperty(beanDef, propertyDef);
                result.add(p);
            }
        }

        return result;
    }

    private PreparedProperty prepareProperty(BeanDef beanDef, PropertyDef propertyDef)
    {
        PreparedProperty result = new PreparedProperty();
        try
        {
            // The accessor is built for the resolved bean class and must be able to set the
            // property. Value precedence is ref, string value, nested value definition, then a
            // supplied object. Refs and strings go through replaceSystemProperties first, and
            // strings are converted by getValue to the property's declared class.
            result.propertyDef = propertyDef;
            Class<?> beanClass = getBeanClass(beanDef);
            result.propertyAccessor = PropertyAccessor.$(beanClass, propertyDef.getName());
            if (!result.propertyAccessor.canSetProperty())
            {
                failWithMessage("Can't set property '" + propertyDef.getName() + "' for " + beanClass);
            }

            if (propertyDef.getRef() != null)
            {
                result.value = getBean(replaceSystemProperties(propertyDef.getRef()));
            }
            else if (propertyDef.getValue() != null)
            {
                String s = replaceSystemProperties(propertyDef.getValue());
                result.value = getValue(result.propertyAccessor.getPropertyClass(beanDef.getBeanClass()), s);
            }
            else if (propertyDef.getValueDef() != null)
            {
                result.value = resolveValue(propertyDef.getValueDef(), propertyDef);
            }
            else if (propertyDef.getObject() != null)
            {
                result.value = propertyDef.getObject();
            }
        }

        catch (Exception e)
        {
            failWithCause("Failed to prepare property for a bean\n" + beanDef + "\n" + propertyDef, e);
        }

        return result;
    }

    private void setProperties(Object bean, List<PreparedProperty> properties)
    {
        // Setters are applied in list order, so parent values are written before child values.
        for (PreparedProperty property : properties)
        {
            property.propertyAccessor.setProperty(bean, property.value);
        }
    }

    private BeanDef requireBeanDef(String id)
    {

        BeanDef result = getBeanDef(id);
        if (result == null)
        {
            throw new BeanNotFoundException(id);
        }
        return result;
    }

    @Override
    public <T> T getBean(String id)
    {
        // A dotted id names a property path. For example, db.config.url fetches bean db through a
        // recursive getBean and then reads config.url through PropertyAccessor, so the result is
        // not cached under the full id.
        assertInitialized();

        Object result = null;

        // check for property reference: "beanId.propertyName.deep.deeper.deepest"
        int i = id.indexOf('.');
        if (i != -1)
        {
            Object parentBean = getBean(id.substring(0, i));
            result = PropertyAccessor.$(parentBean, id.substring(i + 1)).getProperty(parentBean);
        }
        else
        {

            // ...first, search for instantiated bean
            result = beanMap.get(id);

            // ...then, find bean definition and create new bean
            if (result == null)
            {
                // Double-checked lookup: the first read is unlocked, and the second, under the
                // same lock that createBean uses, keeps two threads from building the same
                // singleton. Prototypes and id-less beans never enter beanMap, so every call
                // builds a new one.
                synchronized (this)
                {
                    result = beanMap.get(id);
                    if (result == null)
                    {
                        BeanDef beanDef = requireBeanDef(id);
                        result = createBean(beanDef);
                    }
                }
            }
        }

        // The cast is unchecked, so a wrong T surfaces as a ClassCastException at the caller.
        return (T) result;
    }

    /**
     * Contexts may be children so they need ids. This is the id of the context def
     */
    @Override
    public String getId()
    {
        return contextDef.getId();
    }

    @Override
    public void registerBean(String id, Class<?> type, Object object)
    {
        // The object is cached without a definition. containsBean still reports false for it
        // unless a definition with that id exists. A type mapping is read first by getBean(Class)
        // and findBean. A null id or null type skips that cache.
        if (id != null)
        {
            beanMap.put(id, object);
        }

        if (type != null)
        {
            beanTypeValueMap.put(type, object);
        }

        if (object instanceof IContextAware)
        {
            ((IContextAware) object).setContext(this);
        }
    }

    @SuppressWarnings("rawtypes")
    public void destroyBean(String id)
    {

        // An unknown id throws NullPointerException. The object is removed from beanMap and from
        // the type-to-value cache before any destroy hook runs.
        if (log.isDebugEnabled())
        {
            log.debug("Destroying bean: " + id);
        }
        if (!beanMap.containsKey(id))
        {
            throw new NullPointerException("No bean with such id: " + id);
        }

        Object bean = beanMap.removeKey(id, false);
        if (bean != null)
        {
            LangHelper.removeValues(beanTypeValueMap, bean);
        }

        // Initializing.destroy runs before any declared destroy method, the same order as for
        // init.
        if (bean instanceof Initializing)
        {
            ((Initializing) bean).destroy();
        }

        BeanDef beanDef = getBeanDef(id);
        // Beans created by getBean(Class) from a definition built on the fly have the class name
        // as id and are absent from beanDefMap. Their definition is recovered from beanTypeDefMap
        // through the bean's exact class when the ids agree.
        if (beanDef == null && bean != null && beanTypeDefMap.get(bean.getClass()) != null
                && id.equals(beanTypeDefMap.get(bean.getClass()).getId()))
        {
            beanDef = beanTypeDefMap.get(bean.getClass());
        }
        if (beanDef != null)
        {

            // Like init, the destroy method is looked up once per definition through the parent
            // chain and cached.
            if (!beanDef.destroyLookupDone)
            {
                if (beanDef.getDestroyMethodDef() == null)
                {
                    beanDef.setDestroyMethodDef(resolveDestroyMethodDef(beanDef));
                }

                if (beanDef.getDestroyMethodDef() != null)
                {
                    beanDef.destroyMethod = findMethod(beanDef.getDestroyMethodDef(), bean.getClass());
                }
                beanDef.destroyLookupDone = true;
            }

            // After the destroy method runs, every type mapping pointing at this definition is
            // dropped, so getBean(Class) resolves the type again next time.
            if (beanDef.destroyMethod != null)
            {
                Object[] args = resolveArgs(beanDef.getDestroyMethodDef());
                invokeMethod(beanDef.destroyMethod, bean, args);
            }
            // remove possible references
            LangHelper.removeValues(beanTypeDefMap, beanDef);
        }
    }

    @Override
    public boolean containsBean(String id)
    {
        // Checks definitions only, not instances created or registered later.
        return beanDefMap.containsKey(id);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> clazz)
    {
        // Lookup order: cached instance for the type; the cached definition for the type; the
        // first assignable cached instance; a scan of definitions; a definition built on the fly
        // from a @Bean annotation; a definition built on the fly for any concrete class; otherwise
        // BeanNotFoundException.
        assertInitialized();

        Object bean = beanTypeValueMap.get(clazz);

        if (bean == null)
        {
            // ...first search for best matching definition
            BeanDef bestMatch = beanTypeDefMap.get(clazz);
            // In the scan below, every assignable candidate replaces the previous best, so the
            // last one iterated wins. For example, with definitions A and B both implementing the
            // requested interface, the later of the two in HashMap order is chosen.
            BeanDef newBestMatch = null;

            if (bestMatch == null)
            {
                // ...then, if no found, search for bean instance   
                for (Object value : beanMap.values)
                {
                    // The first assignable cached instance is remembered for this exact type, so
                    // later calls are answered directly from the type cache.
                    if (value != null && clazz.isAssignableFrom(value.getClass()))
                    {
                        beanTypeValueMap.put(clazz, value);
                        return (T) value;
                    }
                }

                // ...then search for definitions by type
                for (BeanDef candidate : beanDefMap.values())
                {
                    // initContext has already cached most classes. The class-name fallback loads a
                    // class without caching it, and a load failure only skips that candidate.
                    Class<?> candidateClazz = candidate.getBeanClass();

                    String className = candidate.getClassName();
                    if (candidateClazz == null && className != null)
                    {
                        try
                        {
                            candidateClazz = ReflectHelper.getClass(className);
                        }
                        catch (Exception e)
                        {
                            // log warning but don't stop immediately or we won't find other candidates
                            log.warn("Class not found: " + className);
                        }
                    }

                    if (candidateClazz != null)
                    {
                        if (clazz.equals(candidateClazz))
                        {
                            // exact match wins immediately
                            beanTypeDefMap.put(clazz, candidate);
                            // An exact class match is cached as the definition for this type and
                            // then fetched by id, reusing a cached singleton.
                            return getBean(candidate.getId());
                        }
                        else if (clazz.isAssignableFrom(candidateClazz))
                        {
                            // assignable candidate becomes the best match
                            newBestMatch = candidate;
                        }
                        else
                        {
                            newBestMatch = bestMatch;
                        }
                    }
                    else
                    {
                        // keep best match as is, nothing to compare
                        newBestMatch = bestMatch;
                    }

                    bestMatch = newBestMatch;
                }

                if (bean == null && bestMatch != null)
                {
                    beanTypeDefMap.put(clazz, bestMatch);
                    bean = getBean(bestMatch.getId());
                }
                // ...if @Bean annotation present for the class, create bean automatically 
                if (bean == null && !clazz.isInterface())
                {
                    // A @Bean class gets a definition built on the fly, with its class name as id.
                    // A non-empty annotation id becomes its parent, so properties and init methods
                    // are inherited from that defined bean. The definition is reachable only
                    // through beanTypeDefMap.
                    Bean beanAnnotation = ReflectHelper.findAnnotationInHierarchy(Bean.class, clazz);
                    if (beanAnnotation != null)
                    {
                        BeanDef beanDef = new BeanDef();
                        beanDef.setBeanClass(clazz);
                        beanDef.setId(clazz.getName());
                        beanDef.setSingleton(beanAnnotation.singleton());

                        if (!StringHelper.isEmpty(beanAnnotation.initMethod()))
                        {
                            beanDef.setInitMethodName(beanAnnotation.initMethod());
                        }
                        if (!StringHelper.isEmpty(beanAnnotation.destroyMethod()))
                        {
                            beanDef.setDestroyMethodName(beanAnnotation.destroyMethod());
                        }

                        beanTypeDefMap.put(clazz, beanDef);
                        if (!StringHelper.isEmpty(beanAnnotation.id()))
                        {
                            beanDef.setParent(beanAnnotation.id());
                        }
                        bean = createBean(beanDef);
                    }

                }

                // ...let's instantiate the class according to simple rules 
                if (bean == null && !clazz.isInterface())
                {

                    // create a virtual bean def
                    BeanDef beanDef = new BeanDef();
                    beanDef.setBeanClass(clazz);
                    beanDef.setId(clazz.getName());

                    Bean beanAnnotation = ReflectHelper.findAnnotationInHierarchy(Bean.class, clazz);

                    beanDef.setSingleton(beanAnnotation == null ? true : beanAnnotation.singleton());

                    if (beanAnnotation != null)
                    {
                        if (!StringHelper.isEmpty(beanAnnotation.initMethod()))
                        {
                            beanDef.setInitMethodName(beanAnnotation.initMethod());
                        }
                        if (!StringHelper.isEmpty(beanAnnotation.destroyMethod()))
                        {
                            beanDef.setDestroyMethodName(beanAnnotation.destroyMethod());
                        }

                    }

                    beanTypeDefMap.put(clazz, beanDef);
                    bean = createBean(beanDef);
                }

                if (bean == null)
                {
                    throw new BeanNotFoundException(clazz);
                }
            }
            else
            {
                // instantiate using bestMatch
                if (!bestMatch.isSingleton())
                {
                    bean = createBean(bestMatch);
                }
                else
                {
                    // singleton bean is instantiated first time
                    synchronized (this)
                    {
                        bean = beanMap.get(bestMatch.getId());
                        if (bean == null)
                        {
                            bean = createBean(bestMatch);
                        }
                    }
                }
            }
        }

        return (T) bean;
    }

    @Override
    public boolean isSingleton(Object o)
    {
        // True when o is among the cached instances, which also include objects added through
        // registerBean.
        return beanMap.containsValue(o, true);
    }

    @Override
    public List<BeanDef> getBeanDefs()
    {
        // Returns a new list, so changes to it do not alter the context, though the definitions
        // themselves are shared.
        return new ArrayList<BeanDef>(beanDefMap.values());
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T findBean(Class<T> clazz)
    {
        // Lookup without creation: first the type cache, then the instance of the cached
        // definition, then the first assignable cached instance; otherwise null. It does not call
        // assertInitialized and does not cache what it finds.
        Object bean = beanTypeValueMap.get(clazz);

        if (bean == null)
        {
            // ...first search for best matching definition
            BeanDef bestMatch = beanTypeDefMap.get(clazz);

            if (bestMatch != null)
            {
                bean = beanMap.get(bestMatch.getId());
                if (bean != null)
                {
                    return (T) bean;
                }
            }

            // ...then, if no found, search for bean instance   
            for (Object value : beanMap.values())
            {
                if (clazz.isAssignableFrom(value.getClass()))
                {
                    return (T) value;
                }
            }

        }

        return (T) bean;
    }

}
