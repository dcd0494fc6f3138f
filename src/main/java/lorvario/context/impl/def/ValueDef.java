package lorvario.context.impl.def;

import lorvario.util.lang.XmlStringBuilder;
import lorvario.util.lang.XmlStringViewAdapter;

/**
 * Plain value: the object itself (e.g. read from a nested typed element).
 * Base of the other value definitions.
 */
public class ValueDef extends XmlStringViewAdapter {

    // fields //////////////////////////////////////////////////

    Object object;

    // properties ////////////////////////////////////

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    // IXmlStringView ///////////////////////////////

    @Override
    public void xmlAttrs(XmlStringBuilder xml) {
        super.xmlAttrs(xml);
        xml.attr("object", object);
    }
}
