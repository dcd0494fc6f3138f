/*
 * Describes one bean for the IoC container: its id, class name, how it is built (a constructor, a
 * static factory method on a factory class, or a factory bean), its init and destroy methods,
 * scope flags and the properties to inject. Next to the configured names it has fields for
 * reflective objects (Class, Constructor, Method) and public transient runtime fields, and nothing
 * here derives one from the other. The name and argument-list accessors create InvocableDef
 * holders on first use, so a mapper can set a method name and its arguments separately. xmlAttrs
 * and xmlContent write the definition as XML after the ValueDef output.
 */
package lorvario.context.impl.def;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.List;

import lorvario.util.lang.XmlStringBuilder;

/**
 * Bean information for IoC container.
 * Fields have package access so other classes of this package can read them directly.
 */
public class BeanDef extends ValueDef {

    // fields //////////////////////////////////////////////////

    Boolean abstractBean;

    /**
     * Class object kept next to className; it is set only through setBeanClass and is never worked
     * out from className in this class.
     */
    Class<?> beanClass;

    /**
     * Bean java class fully qualified name
     */
    String className;

    /**
     * Reflective constructor kept next to constructorDef; the two are set separately and this
     * class never links them.
     */
    Constructor<?> constructor;

    /**
     * Description of constructor
     */
    InvocableDef constructorDef;

    /**
     * If not null this bean must be created after bean with specified id
     */
    String createAfterBeanId;

    /**
     * Calculated field
     */
    public transient BeanDef[] createAfterThis;

    /**
     * Transient fields are skipped by Java serialization; this class only declares the destroy
     * lookup flag and method, and makes them public for direct access.
     */
    public transient boolean destroyLookupDone;

    public transient Method destroyMethod;

    /**
     * Method to call on this bean destroy process
     */
    InvocableDef destroyMethodDef;

    /**
     * Factory instance kept next to factoryBeanId; both are written by xmlAttrs, but nothing here
     * resolves one from the other.
     */
    Object factoryBean;

    /**
     * Id for factory to call to instantiate this bean
     */
    String factoryBeanId;

    Class<?> factoryClass;

    /**
     * Java class name for factory to call to instantiate this bean
     */
    String factoryClassName;

    Method factoryMethod;

    /**
     * Static method to call on <code>factoryClass</code> to instantiate this bean
     */
    InvocableDef factoryMethodDef;

    /**
     * Unique bean def id
     */
    String id;

    Boolean initInNewThread;

    Boolean initInSwingThread;

    public transient boolean initLookupDone;

    public transient Method initMethod;

    /**
     * Method to call on this bean properties injection after all beans are
     * instantiated
     */
    InvocableDef initMethodDef;

    Boolean lazy;

    /**
     * Reference to base (abstract) bean definition.
     */
    String parent;

    /**
     * Properties to set on the bean
     */
    List<PropertyDef> propertyDefs;

    /**
     * Reference to another bean def
     */
    String ref;

    /**
     * Transient statistics counters, public for direct update; nothing in this class changes them.
     */
    public transient int statsCreatedObjectCount;

    public transient long statsCreatedObjectTime;

    /**
     * Also mirrored into the inherited object field when set through setType.
     */
    Class<?> type;

    // Boolean fields are not "boolean" since null means "leave default value"
    Boolean singleton = true;

    // properties ///////////////////////////////////

    /**
     * primary key
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getRef() {
        return ref;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public Boolean getAbstractBean() {
        return abstractBean;
    }

    public void setAbstractBean(Boolean value) {
        abstractBean = value;
    }

    public InvocableDef getInitMethodDef() {
        return initMethodDef;
    }

    public void setInitMethodDef(InvocableDef initMethodDef) {
        this.initMethodDef = initMethodDef;
    }

    public Boolean getInitInNewThread() {
        return initInNewThread;
    }

    public void setInitInNewThread(Boolean initInNewThread) {
        this.initInNewThread = initInNewThread;
    }

    public Boolean getInitInSwingThread() {
        return initInSwingThread;
    }

    public void setInitInSwingThread(Boolean initInSwingThread) {
        this.initInSwingThread = initInSwingThread;
    }

    public InvocableDef getDestroyMethodDef() {
        return destroyMethodDef;
    }

    public void setDestroyMethodDef(InvocableDef value) {
        this.destroyMethodDef = value;
    }

    public Boolean getSingleton() {
        return singleton;
    }

    public void setSingleton(Boolean singleton) {
        this.singleton = singleton;
    }

    public Boolean getLazy() {
        return lazy;
    }

    public void setLazy(Boolean lazy) {
        this.lazy = lazy;
    }

    public InvocableDef getConstructorDef() {
        return constructorDef;
    }

    public void setConstructorDef(InvocableDef constructorDef) {
        this.constructorDef = constructorDef;
    }

    public String getFactoryBeanId() {
        return factoryBeanId;
    }

    public void setFactoryBeanId(String factoryBeanId) {
        this.factoryBeanId = factoryBeanId;
    }

    public String getFactoryClassName() {
        return factoryClassName;
    }

    public void setFactoryClassName(String factoryClassName) {
        this.factoryClassName = factoryClassName;
    }

    public InvocableDef getFactoryMethodDef() {
        return factoryMethodDef;
    }

    public void setFactoryMethodDef(InvocableDef factoryMethodDef) {
        this.factoryMethodDef = factoryMethodDef;
    }

    public String getCreateAfterBeanId() {
        return createAfterBeanId;
    }

    public void setCreateAfterBeanId(String value) {
        createAfterBeanId = value;
    }

    public Class<?> getBeanClass() {
        return beanClass;
    }

    public void setBeanClass(Class<?> beanClass) {
        this.beanClass = beanClass;
    }

    public Method getFactoryMethod() {
        return factoryMethod;
    }

    public void setFactoryMethod(Method factoryMethod) {
        this.factoryMethod = factoryMethod;
    }

    public Class<?> getFactoryClass() {
        return factoryClass;
    }

    public void setFactoryClass(Class<?> factoryClass) {
        this.factoryClass = factoryClass;
    }

    public Constructor<?> getConstructor() {
        return constructor;
    }

    public void setConstructor(Constructor<?> constructor) {
        this.constructor = constructor;
    }

    public Object getFactoryBean() {
        return factoryBean;
    }

    public void setFactoryBean(Object factoryBean) {
        this.factoryBean = factoryBean;
    }

    // public api ////////////////////////////////////////////

    public List<PropertyDef> getPropertyDefs() {
        return propertyDefs;
    }

    public void setPropertyDefs(List<PropertyDef> propertyDefs) {
        this.propertyDefs = propertyDefs;
    }

    /**
     * Bean is singleton unless explicitly set to false
     */
    public boolean isSingleton() {
        // Null counts as singleton: null or TRUE give true, and only FALSE gives false. Example: a
        // definition whose singleton was set to null still returns true here, the same as the
        // field's initial value.
        return singleton == null || singleton;
    }

    // xml specific accessors and mutators //////////////////////

    public List<ArgDef> getConstructorArgDefs() {
        // Reading has a side effect: it creates an empty constructorDef when none exists, so
        // getConstructorDef is non-null after this call.
        return ensureConstructorDef().argDefs;
    }

    public void setConstructorArgDefs(List<ArgDef> constructorArgDefs) {
        ensureConstructorDef().argDefs = constructorArgDefs;
    }

    /**
     * Returns the same instance on later calls, so argument lists set and read through the XML
     * accessors all go to one InvocableDef.
     */
    private InvocableDef ensureConstructorDef() {
        if (constructorDef == null) {
            constructorDef = new InvocableDef();
        }
        return constructorDef;
    }

    public String getFactoryMethodName() {
        // Reading the name creates factoryMethodDef when it is absent, so after a plain read
        // getFactoryMethodDef no longer returns null.
        return ensureFactoryMethodDef().name;
    }

    public void setFactoryMethodName(String factoryMethodName) {
        ensureFactoryMethodDef().name = factoryMethodName;
    }

    /**
     * Shared by the factory method name and argument accessors, so setting them in either order
     * fills one object.
     */
    private InvocableDef ensureFactoryMethodDef() {
        if (factoryMethodDef == null) {
            factoryMethodDef = new InvocableDef();
        }
        return factoryMethodDef;
    }

    public List<ArgDef> getFactoryMethodArgDefs() {
        return ensureFactoryMethodDef().argDefs;
    }

    public void setFactoryMethodArgDefs(List<ArgDef> factoryMethodArgDefs) {
        ensureFactoryMethodDef().argDefs = factoryMethodArgDefs;
    }

    public String getInitMethodName() {
        // Same lazy creation as the factory accessors: reading the name alone makes initMethodDef
        // non-null.
        return ensureInitMethodDef().name;
    }

    public void setInitMethodName(String initMethodName) {
        ensureInitMethodDef().name = initMethodName;
    }

    private InvocableDef ensureInitMethodDef() {
        if (initMethodDef == null) {
            initMethodDef = new InvocableDef();
        }
        return initMethodDef;
    }

    public String getDestroyMethodName() {
        // Reading the name creates destroyMethodDef when absent, like the init and factory
        // accessors.
        return ensureDestroyMethodDef().name;
    }

    public void setDestroyMethodName(String destroyMethodName) {
        ensureDestroyMethodDef().name = destroyMethodName;
    }

    public Class<?> getType() {
        return type;
    }

    public void setType(Class<?> type) {
        this.type = type;
        // Keeps the inherited object field equal to type; package code that assigns the type field
        // directly skips this and leaves object unchanged.
        object = type;
    }

    private InvocableDef ensureDestroyMethodDef() {
        if (destroyMethodDef == null) {
            destroyMethodDef = new InvocableDef();
        }
        return destroyMethodDef;
    }

    // XmlStringBuilder.IXmlStringView impl ////////////////////////////////////////


    @Override
    public void xmlAttrs(XmlStringBuilder xml) {
        // Calling super first puts the ValueDef attributes ahead of the bean attributes in the
        // output.
        super.xmlAttrs(xml);

        xml.attr("id", id);
        xml.attr("className", className);

        xml.attr("ref", ref);
        xml.attr("parent", parent);
        xml.attr("abstractBean", abstractBean);
        xml.attr("initInNewThread", initInNewThread);
        xml.attr("initInSwingThread", initInSwingThread);

        xml.attr("singleton", singleton);
        xml.attr("lazy", lazy);

        xml.attr("factoryBeanId", factoryBeanId);
        xml.attr("factoryClassName", factoryClassName);
        xml.attr("createAfterBeanId", createAfterBeanId);

        // Reflective and instance fields are written as attributes too, so the output shows which
        // of them are filled next to the configured names.
        xml.attr("beanClass", beanClass);
        xml.attr("factoryMethod", factoryMethod);
        xml.attr("factoryClass", factoryClass);
        xml.attr("constructor", constructor);
        xml.attr("factoryBean", factoryBean);

        xml.attr("id", id);

        xml.attr("type", type);
    }

    @Override
    public void xmlContent(XmlStringBuilder xml) {
        // Each InvocableDef is nested under its own element name after the base content, in the
        // order listed here.
        super.xmlContent(xml);

        xml.element(initMethodDef, "initMethodDef");
        xml.element(destroyMethodDef, "destroyMethodDef");
        xml.element(constructorDef, "constructorDef");
        xml.element(factoryMethodDef, "factoryMethodDef");
    }


}
