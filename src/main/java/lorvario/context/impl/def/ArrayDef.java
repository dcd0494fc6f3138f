package lorvario.context.impl.def;

import lorvario.util.lang.XmlStringBuilder;

/**
 * Array as value
 */
public class ArrayDef extends ListDef {

    Class<?> componentType;

    public Class<?> getComponentType() {
        return componentType;
    }

    public void setComponentType(Class<?> componentType) {
        this.componentType = componentType;
    }

    @Override
    public void xmlAttrs(XmlStringBuilder xml) {
        super.xmlAttrs(xml);
        xml.attr("componentType", componentType);
    }
}
