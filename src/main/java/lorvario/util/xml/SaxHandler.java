package lorvario.util.xml;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import lorvario.util.io.IOHelper;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.StringHelper;
import lorvario.util.lang.list.UnsyncStack;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX Handler with convenience parse methods.
 * 
 */
public class SaxHandler extends DefaultHandler {

	/**
	 * Shared empty attribute list used by createSimpleElementInfo.
	 */
	public static final Attributes EMPTY_ATTRS = new AttributesImpl();

	/**
	 * Text received since the last start or end tag; null when none arrived.
	 */
	private StringBuilder cdata;

	/**
	 * Null before the first element, true after a start tag and false after an end tag.
	 */
	Boolean lastStartElement;

	private Locator locator;

	protected URL url;

	/**
	 * Element stack
	 */
	private UnsyncStack<ElementInfo> elementInfoStack = new UnsyncStack<ElementInfo>();

	/**
	 * Read by parse(InputSource) each time it builds a parser factory.
	 */
	private boolean namespaceAware = true;

	/**
	 * if should validate while parsing
	 */
	private boolean validating = false;

	public boolean isNamespaceAware() {
		return namespaceAware;
	}

	public void setNamespaceAware(boolean namespaceAware) {
		this.namespaceAware = namespaceAware;
	}

	public boolean isValidating() {
		return validating;
	}

	public void setValidating(boolean validating) {
		this.validating = validating;
	}

	public void setDocumentLocator(Locator locator) {
		this.locator = locator;
	}

	@Override
	public final void startElement(String uri, String localName, String qName, Attributes attrs) throws SAXException {
		lastStartElement = true;
		// Text seen before a child's start tag is dropped, so a parent keeps only the text that
		// follows its last child.
		cdata = null;

		ElementInfo ei = createElementInfo(uri, localName, qName, attrs, null);
		elementInfoStack.push(ei);

		elementBegin(ei);
	}

	public void elementBegin(ElementInfo ei) {

	}

	@Override
	public final void endElement(String uri, String localName, String qName) throws SAXException {
		// Whitespace-only text between two end tags, such as indentation, is dropped. For
		// "<a><b>x</b>\n</a>", b gets "x" and a gets null, while "<a>\n</a>" keeps "\n" because it
		// follows a start tag.
		if (Boolean.FALSE.equals(lastStartElement) && cdata != null && cdata.toString().trim().length() == 0) {
			cdata = null;
		}
		lastStartElement = false;

		ElementInfo ei = elementInfoStack.pop();
		// Content is set before elementEnd sees the element, and recycle clears it right after.
		ei.content = getCdata();

		elementEnd(ei);
		recycle(ei);

		// Text after this end tag starts a new buffer.
		cdata = null;
	}

	public void elementEnd(ElementInfo ei) {

	}

	/**
	 * A parser may split one text run over several calls, so chunks are appended.
	 */
	public final void characters(char[] ch, int start, int length) throws SAXException {
		if (cdata == null) {
			cdata = new StringBuilder();
		}
		cdata.append(ch, start, length);
	}

	public String getCdata() {
		return cdata == null ? null : cdata.toString();
	}

	public void parse(InputStream inputStream) {
		parse(new InputSource(inputStream));
	}

	public void parse(Reader reader) {
		parse(new InputSource(reader));
	}

	public void parse(File file) {
		parse(new InputSource(IOHelper.bufferedInputQuiet(file)));
	}

	public void parse(InputSource inputSource) {
		try {
			// A new factory is built per call, so changes to namespaceAware or validating apply to
			// the next parse.
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(namespaceAware);
			factory.setValidating(validating);
			SAXParser parser = factory.newSAXParser();
			parser.parse(inputSource, this);
		} catch (Exception e) {
			// When the parser supplied a locator, the runtime error reports the line and column it
			// had reached.
			if (locator != null) {
				LangHelper.throwRuntime("Document parse failed, line=" + locator.getLineNumber() + ", column="
					+ locator.getColumnNumber(), e);
			} else {
				LangHelper.throwRuntime("Failed to parse source: " + inputSource, e);
			}
		}
	}

	/**
	 * Resolves location to a resource url and parses it.
	 * 
	 * @param location
	 */
	public void parse(String location) {
		try {
			url = IOHelper.getResourceURL(location);
			if (url == null) {
				// An unresolved location fails with a NullPointerException that names it.
				throw new NullPointerException("Location not resolved: " + location);
			}
		} catch (FileNotFoundException e) {
			LangHelper.handleRuntime(e);
		}
		parse(url);
	}

	public void parse(URL url) {
		// The source url stays in the protected field for subclasses.
		this.url = url;

		InputStream stream = null;
		try {
			stream = IOHelper.getInputStream(url);
			parse(stream);
		} catch (Exception e) {
			LangHelper.throwRuntime("Failed to parse url: " + url, e);
		} finally {
			// The stream is closed even when parsing fails.
			IOHelper.safeClose(stream);
		}
	}

	/**
	 * A String is treated as a location to resolve, not as XML text.
	 */
	public void parse(Object source) {
		if (source instanceof File) {
			parse((File) source);
		} else if (source instanceof String) {
			parse((String) source);
		} else if (source instanceof Reader) {
			parse((Reader) source);
		} else if (source instanceof URL) {
			parse((URL) source);
		} else if (source instanceof InputStream) {
			parse((InputStream) source);
		} else if (source instanceof InputSource) {
			parse((InputSource) source);
		} else {
			throw new IllegalArgumentException("Unexpected source: " + source);
		}
	}

	public boolean isElement(ElementInfo ei, String localName) {
		// Compares the local name only, ignoring the namespace uri.
		return localName.equals(ei.localName);
	}

	protected ElementInfo createElementInfo(String ns, String localName, String qName, Attributes attributes,
		String content) {
		ElementInfo ei = new ElementInfo();
		ei.uri = ns;
		ei.setLocalName(localName);
		ei.setqName(qName);
		ei.setContent(content);
		ei.setAttrs(attributes);

		// Fills whichever name the parser left empty from the other. For example, a parser that is
		// not namespace aware may give "x:item" only as qName, and it is then copied into
		// localName.
		if (StringHelper.isEmpty(localName) && !StringHelper.isEmpty(qName)) {
			ei.localName = qName;
		} else if (StringHelper.isEmpty(qName) && !StringHelper.isEmpty(localName)) {
			ei.qName = localName;
		}

		// Copied because SAX parsers may reuse the Attributes object after startElement returns;
		// null when the element has no attributes.
		ei.attrs = attributes.getLength() == 0 ? null : new AttributesImpl(attributes);

		return ei;
	}

	protected ElementInfo createSimpleElementInfo(String name, String content) {
		return createElementInfo(null, name, name, EMPTY_ATTRS, content);
	}

	/**
	 * Only clears: parse tree nodes keep referring to the element (see ElementInfo.clear), so it is
	 * not pooled for reuse.
	 */
	protected void recycle(ElementInfo ei) {
		ei.clear();
	}

}
