package lorvario.util.lang;

/**
 * XmlStringViewAdapter that prints the public fields by reflection (see ReflectionXmlStringView).
 */
public abstract class ReflectionXmlStringViewAdapter extends XmlStringViewAdapter {

    @Override
    public void xmlAttrs(XmlStringBuilder xb) {
        ReflectionXmlStringView.attrs(this, xb);
    }

    @Override
    public void xmlContent(XmlStringBuilder xb) {
        ReflectionXmlStringView.content(this, xb);
    }
}
