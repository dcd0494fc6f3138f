package lorvario.util.lang;

/**
 * IXmlStringView with empty attributes and content, named after the class; toString prints the
 * XML view.
 */
public abstract class XmlStringViewAdapter implements IXmlStringView {

    public void xmlAttrs(XmlStringBuilder xb) {
    }

    public void xmlContent(XmlStringBuilder xb) {
    }

    public String xmlName() {
        return getClass().getSimpleName();
    }

    @Override
    public String toString() {
        return new XmlStringBuilder(this).toString();
    }
}
