/*
 * Keeps beans in three maps that share the same BeanInfo records: by id, by declared type and by
 * instance. A singleton is created on its first lookup and cached in its BeanInfo, while any other
 * bean is built again on each lookup. createBean fires the creation events around construction. A
 * hash of 0 selects construction by reflection with the property hooks; any other value hands
 * construction to the subclass through instantiateBean. Lookup by type falls back to an assignable
 * match and then to creating an unnamed singleton of the requested class.
 */
package lorvario.context.impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lorvario.context.BeanNotFoundException;
import lorvario.context.IContext;
import lorvario.context.IContextAware;
import lorvario.context.impl.annotations.Bean;
import lorvario.context.impl.def.BeanDef;
import lorvario.util.lang.Initializing;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.ReflectionXmlStringViewAdapter;
import lorvario.util.lang.StringHelper;
import lorvario.util.reflect.ReflectHelper;

public abstract class AbstractStaticContext extends AbstractContext implements
        IContext {

    /**
     * Keyed by bean id; the fallback in getBean(Class) scans only these entries, so a bean
     * registered without an id is never found by that scan.
     */
    Map<String, BeanInfo> idMap = new HashMap<String, BeanInfo>();

    /**
     * Holds the latest BeanInfo for each type, including entries cached by getBean(Class) for
     * supertypes.
     */
    Map<Class<?>, BeanInfo> typeMap = new HashMap<Class<?>, BeanInfo>();

    /**
     * Maps singleton instances back to their BeanInfo; keys compare with the beans' own equals and
     * hashCode.
     */
    Map<Object, BeanInfo> beanMap = new HashMap<Object, BeanInfo>();

    @Override
    public <T> T getBean(String id) {
        BeanInfo bi = idMap.get(id);
        if (bi == null) {
            throw new BeanNotFoundException(id);
        }
        return getBeanInstance(bi);
    }

    @Override
    public <T> T getBean(Class<T> clz) {

        BeanInfo bi = typeMap.get(clz);

        if (bi == null) {
            log.warn("Missing bean type: " + clz);
            // HashMap iteration order is unspecified, so when several beans fit clz, which one is
            // picked and cached can differ between runs.
            for (BeanInfo bi2 : idMap.values()) {
                if (bi2.type != null) {
                    if (clz.isAssignableFrom(bi2.type)) {
                        bi = bi2;
                        typeMap.put(clz, bi2);
                        break;
                    }
                }
            }
        }

        if (bi == null) {

            log.warn("Missing bean info: " + clz);

            String id = null;
            // An unknown type becomes an unnamed singleton with hash 0, so createBean instantiates
            // clz by reflection; addBeanInfo also puts it in typeMap, so later calls reuse it.
            bi = createBeanInfo(id, clz, true, 0);

            Bean bean = ReflectHelper.findAnnotationInHierarchy(Bean.class, clz);
            if (bean != null) {
                if (!StringHelper.isEmpty(bean.id())) {
                }
                if (!StringHelper.isEmpty(bean.id())) {
                }
            }
        }

        return getBeanInstance(bi);
    }

    @SuppressWarnings("unchecked")
    private <T> T getBeanInstance(BeanInfo biNoCheck) {
        Object o;
        // A singleton's bean field is filled in by beforeSetProperties during createBean, so it is
        // read back after the call instead of taking createBean's return value.
        if (biNoCheck.singleton) {
            if (biNoCheck.bean == null) {
                createBean(biNoCheck);
            }
            o = biNoCheck.bean;
        } else {
            o = createBean(biNoCheck);
        }
        return (T) o;

    }

    @Override
    public void registerBean(String id, Class<?> type, Object object) {
        // A non-null id turns into a hash of id.hashCode(), and a null id into 0. The object is
        // already set, so as a singleton it is returned as is and never rebuilt.
        addBeanInfo(object, id, type, true, id == null ? 0 : id.hashCode());
    }

    @Override
    public boolean containsBean(String id) {
        return idMap.containsKey(id);
    }

    @Override
    public boolean isSingleton(Object bean) {
        BeanInfo beanInfo = beanMap.get(bean);
        return beanInfo == null ? false : beanInfo.singleton;
    }

    @Override
    public List<BeanDef> getBeanDefs() {
        LangHelper.throwNotImplemented();
        return null;
    }

    protected BeanInfo addBeanInfo(Object bean, String id, Class<?> type, boolean singleton, int hash) {
        BeanInfo bi = new BeanInfo();
        bi.id = id;
        bi.type = type;
        bi.singleton = singleton;
        bi.bean = bean;
        bi.hash = hash;
        if (id != null) {
            // Assertions run only when they are enabled; otherwise a second bean with the same id
            // replaces the first in idMap.
            assert !idMap.containsKey(id) : "Duplicate id " + id;
            idMap.put(id, bi);
        }
        if (type != null) {
            typeMap.put(type, bi);
        }
        // A singleton without an instance is added to beanMap later, by beforeSetProperties once
        // it is created.
        if (singleton) {
            if (bean != null) {
                assert !beanMap.containsKey(bean) : "Duplicate bean " + bean;
                beanMap.put(bean, bi);
            }
        }
        return bi;
    }

    protected BeanInfo createBeanInfo(String id, Class<?> type, boolean singleton, int hash) {
        return addBeanInfo(null, id, type, singleton, hash);
    }

    protected final Object createBean(BeanInfo biNoCheck) {
        assert !biNoCheck.singleton || biNoCheck.bean == null : "Created another instance of singleton bean: "
                + biNoCheck;

        fireEvent(EVENT_BEFORE_BEAN_CREATE, biNoCheck.id);

        Object o;

        // Hash 0 marks a bean with no definition to follow, so it is created with its no-argument
        // constructor and only the property hooks run.
        if (biNoCheck.hash == 0) {
            o = ReflectHelper.newInstance(biNoCheck.type);
            beforeSetProperties(biNoCheck, o);

            afterSetProperties(biNoCheck, o);

        } else {
            o = instantiateBean(biNoCheck);
        }

        // init runs after the property hooks, so an Initializing bean already has its context and
        // properties when it starts.
        if (o instanceof Initializing) {
            ((Initializing) o).init();
        }

        fireEvent(EVENT_AFTER_BEAN_CREATE, biNoCheck.id, o);

        return o;
    }

    protected abstract Object instantiateBean(BeanInfo biNoCheck);

    protected <T> T beforeSetProperties(BeanInfo biNoCheck, T o) {
        if (o instanceof IContextAware) {
            ((IContextAware) o).setContext(this);
        }

        // The singleton is stored before its properties are set, so a lookup made while they are
        // set returns this instance instead of creating a second one.
        if (biNoCheck.singleton) {
            biNoCheck.bean = o;
            beanMap.put(o, biNoCheck);
        }

        fireEvent(EVENT_BEFORE_BEAN_PROPERTIES_SET, biNoCheck.id, o);

        return o;
    }

    protected <T> T afterSetProperties(BeanInfo biNoCheck, T o) {

        fireEvent(EVENT_AFTER_BEAN_PROPERTIES_SET, biNoCheck.id, o);

        return o;
    }

    /**
     * Record of one bean: id and type as registered, the cached instance for singletons, and the
     * hash that chooses how createBean builds it.
     */
    public static class BeanInfo extends ReflectionXmlStringViewAdapter {
        public boolean singleton;

        public String id;

        public Class<?> type;

        public Object bean;

        public int hash;

    }
}
