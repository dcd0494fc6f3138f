package lorvario.context.impl.def;

import java.util.List;

import lorvario.util.lang.XmlStringBuilder;

/**
 * Map as value
 */
public class MapDef extends ValueDef {

    List<MapEntry> entries;

    public List<MapEntry> getEntries() {
        return entries;
    }

    public void setEntries(List<MapEntry> entries) {
        this.entries = entries;
    }

    @Override
    public void xmlContent(XmlStringBuilder xml) {
        super.xmlContent(xml);
        xml.elements(entries);
    }
}
