package lorvario.context.impl.def;

import lorvario.util.lang.XmlStringBuilder;
import lorvario.util.lang.XmlStringViewAdapter;

/**
 * Value parser registered with the context: a bean reference or a class name.
 */
public class ParserDef extends XmlStringViewAdapter {

    String ref;

    String type;

    public String getRef() {
        return ref;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    public String getType() {
        return type;
    }

    @Override
    public void xmlAttrs(XmlStringBuilder xml) {
        xml.attr("ref", ref);
        xml.attr("type", type);
    }
}
