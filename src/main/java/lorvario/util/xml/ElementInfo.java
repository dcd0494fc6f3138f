package lorvario.util.xml;

import org.xml.sax.Attributes;

/**
 * One XML element as seen by SaxHandler: names, attributes and text content.
 */
public class ElementInfo {

    public String uri;
    public String localName;
    public String qName;
    public String content;
    public Attributes attrs;

    public String getUri() {
        return uri;
    }

    public String getLocalName() {
        return localName;
    }

    public void setLocalName(String localName) {
        this.localName = localName;
    }

    public String getqName() {
        return qName;
    }

    public void setqName(String qName) {
        this.qName = qName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Attributes getAttrs() {
        return attrs;
    }

    public void setAttrs(Attributes attrs) {
        this.attrs = attrs;
    }

    /**
     * The value of the attribute with the given local (or qualified) name, or null.
     */
    public String getAttr(String name) {
        return attrs == null ? null : attrs.getValue(name);
    }

    /**
     * Called when the element has ended. Only the content is dropped: parse tree nodes keep
     * referring to this instance for its names and attributes.
     */
    public void clear() {
        content = null;
    }

    @Override
    public String toString() {
        return "<" + qName + (content == null ? "/>" : ">" + content + "</" + qName + ">");
    }
}
