package lorvario.context.impl.def;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lorvario.util.lang.LangHelper;
import lorvario.util.lang.XmlStringBuilder;
import lorvario.util.lang.XmlStringViewAdapter;

/**
 * Static context configuration. Root element for xml.
 * Also, bean definition container.
 *
 */
public class ContextDef extends XmlStringViewAdapter {

    // fields //////////////////////////////////////////

    /**
     * BeanDef's.
     */
    List<BeanDef> beanDefs;

    List<ContextDef> contextDefs;


    /**
     * Unique internal id of this context
     */
    String id;

    List<ParserDef> parserDefs;

    // properties ////////////////////////////////////////


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<BeanDef> getBeanDefs() {
        return beanDefs;
    }

    public void setBeanDefs(List<BeanDef> beanDefs) {
        this.beanDefs = beanDefs;
    }

    public List<ContextDef> getContextDefs() {
        return contextDefs;
    }

    public void setContextDefs(List<ContextDef> contextDefs) {
        this.contextDefs = contextDefs;
    }

    public List<ParserDef> getParserDefs() {
        return parserDefs;
    }

    public void setParserDefs(List<ParserDef> parserDefs) {
        this.parserDefs = parserDefs;
    }


    // public api /////////////////////////////////

    @Override
    public void xmlAttrs(XmlStringBuilder xml) {
        xml.attr("id", id);
    }

    @Override
    public void xmlContent(XmlStringBuilder xml) {
        xml.elements(parserDefs, "parserDefs");
        xml.elements(beanDefs, "beanDefs");
        xml.elements(contextDefs, "contextDefs");
    }

    /**
     * @return null if no bean with such id found
     */
    public BeanDef findBeanDef(String id, boolean includingChildren) {
        BeanDef beanDef;
        // beanDefs may be null, in which case no own bean matches. The search runs from last to first, so a later def with
        // the same id shadows an earlier one. This context's own beans are checked before any
        // child context.
        for(int i = beanDefs == null ? -1 : beanDefs.size() - 1 ; i >= 0 ; i--) {
            beanDef = beanDefs.get(i);
            if (id.equals(beanDef.getId())) {
                return beanDef;
            }
        }
        if (includingChildren && !LangHelper.isEmpty(contextDefs)) {
            // Child contexts are also searched last to first, and each one recursively includes
            // its own children.
            for(int i = contextDefs.size() - 1; i >= 0; i--) {
                beanDef = contextDefs.get(i).findBeanDef(id, true);
                if (beanDef != null) {
                    return beanDef;
                }
            }
        }
        return null;
    }
    public BeanDef findBeanDef(String id) {
        return findBeanDef(id, true);
    }
    /**
     * Builds an id-to-def map for this context and all nested contexts. Both maps are passed down
     * so the recursion shares them. A bean id that occurs twice throws, and that includes two
     * beans with a null id, since HashMap accepts null as a key.
     */
    public Map<String, BeanDef> getIdMap(Map<String, BeanDef> idMap, Map<String, ContextDef> processedContextDefs ) {
        if (idMap == null) {
            idMap = new HashMap<String, BeanDef>();
        }
        if (processedContextDefs == null) {
            processedContextDefs = new HashMap<String, ContextDef>();
        }
        // id can possibly be null
        if (!processedContextDefs.containsKey(id)) {
            processedContextDefs.put(id, this);
            if (!LangHelper.isEmpty(beanDefs)) {
                for (BeanDef beanDef : beanDefs) {
                    String id = beanDef.getId();
                    if (idMap.containsKey(id)) {
                        throw new RuntimeException("Duplicate bean id: " + beanDef.getId());
                    } else {
                        idMap.put(id, beanDef);
                    }
                }
            }
        }
        if (!LangHelper.isEmpty(contextDefs)) {
            for (ContextDef childDef : contextDefs) {
                childDef.getIdMap(idMap, processedContextDefs);
            }
        }
        return idMap;
    }


}
