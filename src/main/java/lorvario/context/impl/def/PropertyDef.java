package lorvario.context.impl.def;

import lorvario.util.lang.XmlStringBuilder;

/**
 * Bean property definition: the property name and its value (as for an argument).
 */
public class PropertyDef extends ArgDef {

    // fields //////////////////////////////////////////////////

    String name;

    // properties ////////////////////////////////////

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    // IXmlStringView ///////////////////////////////

    @Override
    public void xmlAttrs(XmlStringBuilder xml) {
        xml.attr("name", name);
        super.xmlAttrs(xml);
    }
}
