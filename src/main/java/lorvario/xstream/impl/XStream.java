/*
 * Extends XStreamBase with two configuration elements: autobox, which becomes an AutoboxRule built
 * from the element's attributes, and import, which parses another resource in place. A stack of
 * URLs records which file is being parsed, so relative imports resolve against the importing file.
 * After each node is resolved, a root node gets relationship NONE and a resolved class. Every
 * registered rule is then applied to the node in registration order.
 */
package lorvario.xstream.impl;

import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import lorvario.util.io.IOHelper;
import lorvario.util.lang.event.EventHelper;
import lorvario.util.xml.ElementInfo;

public class XStream extends XStreamBase
{
    static final String ATTR_IMPORT_RESOURCE = "resource";

    static final String EL_AUTOBOX = "autobox";

    static final String EL_IMPORT = "import";

    static final String EVENT_PREFIX = EventHelper.getEventPrefix(XStream.class);

    protected Stack<URL> urlStack = new Stack<URL>();

    protected List<AutoboxRule> autoboxRules = new ArrayList<AutoboxRule>();

    public XStream()
    {
    }

    @Override
    protected boolean handleXStreamElement(ElementInfo element) throws Exception
    {
        boolean handled = true;
        // The base class gets the first chance; only elements it does not handle are checked here,
        // and false is returned for unknown names.
        if (!super.handleXStreamElement(element)) {
            if (EL_AUTOBOX.equals(element.getLocalName())) {
                AutoboxRule rule = new AutoboxRule();
                applyAttributes(rule, element);
                autoboxRules.add(rule);
            } else if (EL_IMPORT.equals(element.getLocalName())) {
                processImport(element.getAttr(ATTR_IMPORT_RESOURCE));
            } else {
                handled = false;
            }
        }

        return handled;
    }

    public void processImport(String resource)
    {
        InputStream in = null;
        try {
            URL resourceUrl = null;
            // Absolute URIs are looked up through IOHelper.getResourceURL; relative ones are
            // resolved against getCurrentURL, the innermost import or else the top-level url.
            if (new URI(resource).isAbsolute()) {
                resourceUrl = IOHelper.getResourceURL(resource);
            } else {
                URL r = getCurrentURL();
                URI uri = IOHelper.resolveUri(resource, r.toURI());
                resourceUrl = uri.toURL();
            }
            URL _url = this.url;
            try {
                urlStack.push(resourceUrl);

                if (log.isDebugEnabled())
                    log.debug("Parsing import url: " + resourceUrl);

                parse(resourceUrl);
            } finally {

                // Popping and restoring in finally keeps an error in the nested parse from leaving
                // the stack or url pointing at the imported file.
                urlStack.pop();

                this.url = _url;
            }
        } catch (Exception e) {
            throwError("Failed to import resource from '" + resource + "'", e);
        } finally {
            IOHelper.safeClose(in);
        }
    }

    public URL getCurrentURL()
    {
        return urlStack.isEmpty() ? url : urlStack.peek();
    }

    @Override
    protected void onNodeResolved(NodeInfo nodeInfo)
    {

        // try resolve object based on its class - apply root nodes
        if (nodeInfo.getParent() == null) {
            nodeInfo.setRelationship(NodeInfo.Relationship.NONE);
            resolveAndSetObjectClass(nodeInfo);
        }

        for (AutoboxRule autoboxRule : autoboxRules) {
            try {
                autoboxRule.applyRule(nodeInfo, this);
            } catch (Exception e) {
                throwError("Failed to apply rule to a node" + '\n' + autoboxRule + nodeInfo, e);
            }
        }
    }


    public void clearObjects()
    {
        this.objects.clear();
    }

    public <T> T parse(Class<T> clazz, String resource)
    {
        parse(resource);
        // clazz only fixes the return type; the result is the first object in getObjects(), cast
        // without a check.
        return (T) getObjects().get(0);
    }

    public static <T> T load(Class<T> clazz, String resource)
    {
        XStream xs = new XStream();
        return xs.parse(clazz, resource);
    }

    public void registerAutoboxRule(AutoboxRule autoboxRule)
    {
        autoboxRules.add(autoboxRule);
    }
}
