/*
 * Describes an object that can write itself as an XML element: a name, attributes and content,
 * each supplied to an XmlStringBuilder.
 */
package lorvario.util.lang;

public interface IXmlStringView {

    public void xmlAttrs(XmlStringBuilder xb);

    public void xmlContent(XmlStringBuilder xb);

    public String xmlName();

}
