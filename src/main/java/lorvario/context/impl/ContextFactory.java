/*
 * Builds a Context from a definition resource. The url is resolved to a format and a resource,
 * with the platform's preferred format as the default. An "xml" resource is parsed with XStream, a
 * "kryo" resource is read with KryoBeanFactory, and any other format raises
 * IllegalArgumentException. The loaded ContextDef is given to a new Context, which is initialized
 * at once unless auto is false. While XML is parsed, this factory acts as the node relationship
 * resolver.
 */
package lorvario.context.impl;

import lorvario.context.IContext;
import lorvario.context.impl.def.ContextDef;
import lorvario.context.impl.def.ValueDef;
import lorvario.util.io.IOHelper;
import lorvario.util.io.KryoBeanFactory;
import lorvario.util.lang.LangHelper;
import lorvario.util.reflect.PropertyAccessor;
import lorvario.util.system.SystemHelper;
import lorvario.util.time.TimeLog;
import lorvario.xstream.impl.INodeRelationshipResolver;
import lorvario.xstream.impl.NodeInfo;
import lorvario.xstream.impl.XStream;
import lorvario.xstream.impl.XStreamBeanFactory;

/**
 * Creates context specified by context definition {@link ContextDef}
 * 
 */
public class ContextFactory extends XStreamBeanFactory<IContext, Object> implements INodeRelationshipResolver {

    final static String XSTREAM_PREPROCESSING_RESOURCE = "classpath:lorvario/context/xstream_context.xml";

	private static final String DEFAULT_FORMAT = SystemHelper.platformPreferredFormat();
	
	public ContextFactory() {
	}

	public IContext createContext(String definitionUrlBody, boolean auto) {
        if (log.isDebugEnabled()) {
            log.debug("Creating context from resource: " + definitionUrlBody);
        }
		Long start = System.currentTimeMillis();
		Context c = null;
		try {
			// Any exception thrown while loading or initializing is logged with the resource name
			// and then passed to LangHelper.handleRuntime.
			ContextDef d = loadContextDef(definitionUrlBody);
			c = new Context();
			c.setContextDef(d);
			// With auto false the context is returned without init, and the caller has to call
			// init before using it.
			if (auto) {
				c.init();
			}
			if (log.isDebugEnabled()) {
				log.debug("Created context in " + (System.currentTimeMillis() - start) + " ms");
			}
		} catch (Exception e) {
            log.error("Failed to create context from resource: " + definitionUrlBody);
			LangHelper.handleRuntime(e);
		}
		return c;
	}

    private ContextDef loadContextDef(String url) throws Exception {
        // The TimeLog begin is matched by the end in the finally block, so the timing section
        // closes even when loading throws.
        if (TimeLog.enabled()) {
            TimeLog.begin("ContextFactory.createContext(" + url + ")");
        }
        String format = IOHelper.getFormat(url, DEFAULT_FORMAT);
        String resourceUrl = IOHelper.getResource(url, DEFAULT_FORMAT);

        if (log.isDebugEnabled()) {
            log.debug("About to load context from resource: " + resourceUrl);
        }

        try {
            if ("xml".equals(format)) {
                return loadXmlContextDef(resourceUrl);
            } else if ("kryo".equals(format)) {
                return loadKryoContextDef(resourceUrl);
            } else {
                throw new IllegalArgumentException("Unexpected context resource format: " + resourceUrl);
            }
        } finally {
            if (TimeLog.enabled()) {
                TimeLog.end();
            }

        }
    }

    private ContextDef loadKryoContextDef(String url) {
		return KryoBeanFactory.getInstance().readObject(ContextDef.class, url);
	}

    private ContextDef loadXmlContextDef(String url) throws Exception {
        XStream xStream = new XStream();
        xStream.setNodeRelationshipResolver(this);

        // The preprocessing resource is parsed first on the same XStream instance, ahead of the
        // context definition.
        xStream.parse(XSTREAM_PREPROCESSING_RESOURCE);

        ContextDef contextDef = xStream.parse(ContextDef.class, url);
        return contextDef;
    }

	public IContext createContext(String definitionUrlBody) {
		return createContext(definitionUrlBody, true);
	}

    @Override
    public void resolve(NodeInfo nodeInfo) {
        NodeInfo parent = nodeInfo.getParent();
        if (parent != null && ValueDef.class.isAssignableFrom(parent.getObjectClass())) {
            nodeInfo.setPropertyAccessor(PropertyAccessor.$(ValueDef.class, "object"));
            nodeInfo.setRelationship(NodeInfo.Relationship.PROPERTY);
        }

    }
}
