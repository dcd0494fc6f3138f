package lorvario.context.impl.def;

import lorvario.util.lang.XmlStringBuilder;

/**
 * Argument (of a constructor or method) definition: a bean reference, a text value converted to
 * the argument class, or a nested value definition.
 */
public class ArgDef extends ValueDef {

    // fields //////////////////////////////////////////////////

    /**
     * Resolved class of the argument (cache of className)
     */
    transient Class<?> argClass;

    /**
     * Java class name of a text value; String when missing
     */
    String className;

    /**
     * Id of the referenced bean
     */
    String ref;

    /**
     * Text value
     */
    String value;

    /**
     * Nested value definition
     */
    ValueDef valueDef;

    // properties ////////////////////////////////////

    public Class<?> getArgClass() {
        return argClass;
    }

    public void setArgClass(Class<?> argClass) {
        this.argClass = argClass;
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

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public ValueDef getValueDef() {
        return valueDef;
    }

    public void setValueDef(ValueDef valueDef) {
        this.valueDef = valueDef;
    }

    // IXmlStringView ///////////////////////////////

    @Override
    public void xmlAttrs(XmlStringBuilder xml) {
        super.xmlAttrs(xml);
        xml.attr("ref", ref);
        xml.attr("value", value);
        xml.attr("className", className);
    }

    @Override
    public void xmlContent(XmlStringBuilder xml) {
        super.xmlContent(xml);
        xml.element(valueDef, "valueDef");
    }
}
