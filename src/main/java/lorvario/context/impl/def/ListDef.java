/*
 * Value definition that holds an ordered list of nested value definitions; its XML output adds
 * each element after the content written by ValueDef.
 */
package lorvario.context.impl.def;

import java.util.List;

import lorvario.util.lang.XmlStringBuilder;

/**
 * List as value
 */
public class ListDef extends ValueDef {

    List<ValueDef> values;

    public List<ValueDef> getValues() {
        return values;
    }

    public void setValues(List<ValueDef> values) {
        this.values = values;
    }

    // XmlStringBuilder.IXmlStringView impl ////////////////////////////////////////


    @Override
    public void xmlContent(XmlStringBuilder xml) {
        super.xmlContent(xml);
        xml.elements(values);
    }

}
