/*
 * Builds one bean from a source by parsing it with a shared XStream, optionally parsing a
 * preprocessing resource first on the same instance so that its aliases and converters apply to
 * the source.
 */
package lorvario.xstream.impl;

import java.util.ArrayList;

import lorvario.util.lang.bean.impl.AbstractBeanFactory;

public class XStreamBeanFactory<T, K> extends AbstractBeanFactory<T, K> {

	public static final String FORMAT = "xml";

	protected String preprocessingResource;
	protected XStream xstream;

	public XStreamBeanFactory() {
		xstream = new XStream();
	}

	public String getPreprocessingResource() {
		return preprocessingResource;
	}

	public void setPreprocessingResource(String preprocessingResource) {
		this.preprocessingResource = preprocessingResource;
	}

	public XStream getXstream() {
		return xstream;
	}

	public void setXstream(XStream xstream) {
		this.xstream = xstream;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected T instantiate(K source) throws Exception {
		// Top-level objects of the preprocessing resource also land in the same object list as the
		// source's.
		if (preprocessingResource != null)
			xstream.parse(preprocessingResource);
		xstream.parse(source);
		// Exactly one object is returned as is; zero or several come back as a new ArrayList copy.
		Object result = xstream.getObjects().size() == 1 ? xstream.getObjects().get(0) : new ArrayList<Object>(
				xstream.getObjects());
		// Clearing lets the next call start with an empty object list.
		xstream.clearObjects();
		return (T) result;
	}

	public static <T> T load(Object source) {
		return new XStreamBeanFactory<T, Object>().createBean(source);
	}

}
