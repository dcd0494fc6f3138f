package lorvario.context.impl.def;

import java.util.List;

import lorvario.util.lang.XmlStringBuilder;
import lorvario.util.lang.XmlStringViewAdapter;

/**
 * Constructor or method to invoke: its name (none for a constructor) and argument definitions.
 */
public class InvocableDef extends XmlStringViewAdapter {

    // fields //////////////////////////////////////////////////

    List<ArgDef> argDefs;

    String name;

    // properties ////////////////////////////////////

    public List<ArgDef> getArgDefs() {
        return argDefs;
    }

    public void setArgDefs(List<ArgDef> argDefs) {
        this.argDefs = argDefs;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getArgumentCount() {
        return argDefs == null ? 0 : argDefs.size();
    }

    // IXmlStringView ///////////////////////////////

    @Override
    public void xmlAttrs(XmlStringBuilder xml) {
        xml.attr("name", name);
    }

    @Override
    public void xmlContent(XmlStringBuilder xml) {
        xml.elements(argDefs);
    }
}
