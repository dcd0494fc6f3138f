package lorvario.util.lang;

/**
 * Writes an IXmlStringView as XML-like debug text: one element with its attributes and nested
 * elements. Null values are skipped.
 */
public class XmlStringBuilder {

    protected final StringBuilder sb = new StringBuilder();

    /** whether the start tag of the current element is still open for attributes */
    protected boolean tagOpen;

    public XmlStringBuilder(IXmlStringView view) {
        this(view, view.xmlName());
    }

    public XmlStringBuilder(IXmlStringView view, String elementName) {
        write(view, elementName);
    }

    public static String toString(IXmlStringView view) {
        return new XmlStringBuilder(view).toString();
    }

    protected void write(IXmlStringView view, String elementName) {
        closeTag();
        sb.append('<').append(elementName);
        tagOpen = true;
        view.xmlAttrs(this);
        int length = sb.length();
        closeTag();
        view.xmlContent(this);
        if (sb.length() == length + 1) {
            // no content: turn the start tag into an empty element
            sb.setLength(length);
            sb.append("/>");
        } else {
            sb.append("</").append(elementName).append('>');
        }
    }

    protected void closeTag() {
        if (tagOpen) {
            sb.append('>');
            tagOpen = false;
        }
    }

    public XmlStringBuilder attr(String name, Object value) {
        if (value != null && tagOpen) {
            sb.append(' ').append(name).append("=\"").append(escape(String.valueOf(value))).append('"');
        }
        return this;
    }

    public XmlStringBuilder element(Object value) {
        if (value instanceof IXmlStringView) {
            return element(value, ((IXmlStringView) value).xmlName());
        }
        return element(value, value == null ? null : value.getClass().getSimpleName());
    }

    public XmlStringBuilder element(Object value, String name) {
        if (value == null) {
            return this;
        }
        if (value instanceof IXmlStringView) {
            write((IXmlStringView) value, name);
        } else {
            closeTag();
            sb.append('<').append(name).append('>').append(escape(String.valueOf(value))).append("</").append(name).append('>');
        }
        return this;
    }

    public XmlStringBuilder elements(Iterable<?> values) {
        if (values != null) {
            for (Object value : values) {
                element(value);
            }
        }
        return this;
    }

    public XmlStringBuilder elements(Iterable<?> values, String name) {
        if (values == null) {
            return this;
        }
        closeTag();
        sb.append('<').append(name).append('>');
        elements(values);
        sb.append("</").append(name).append('>');
        return this;
    }

    protected static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    @Override
    public String toString() {
        closeTag();
        return sb.toString();
    }
}
