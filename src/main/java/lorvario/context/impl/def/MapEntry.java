/*
 * Pairs a key definition with a value definition for one map entry and writes both as nested XML
 * elements after the adapter's base content.
 */
package lorvario.context.impl.def;

import lorvario.util.lang.XmlStringBuilder;
import lorvario.util.lang.XmlStringViewAdapter;

/**
 * Map entry definition
 */
public class MapEntry extends XmlStringViewAdapter {

    // fields //////////////////////////////////////////////////

    /**
     * Definition of the entry key
     */
    ValueDef key;

    /**
     * Definition of the entry value
     */
    ValueDef value;


    // properties ////////////////////////////////////


    public ValueDef getKey() {
        return key;
    }

    public void setKey(ValueDef key) {
        this.key = key;
    }

    public ValueDef getValue() {
        return value;
    }

    public void setValue(ValueDef value) {
        this.value = value;
    }

    // IXmlStringView ///////////////////////////////


    @Override
    public void xmlContent(XmlStringBuilder xml) {
        super.xmlContent(xml);
        // Neither element gets a name, so only their order, key then value, tells them apart in
        // the output.
        xml.element(key);
        xml.element(value);
    }


}
