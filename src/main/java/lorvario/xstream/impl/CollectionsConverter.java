package lorvario.xstream.impl;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds lists (and other collections) and maps from the objects of the ELEMENT children; a map
 * takes its children in pairs: key, value, key, value... The children used are marked SKIP, since
 * they are not properties of the collection.
 */
public class CollectionsConverter extends AbstractConverter<Object> {

    public CollectionsConverter() {
        supportedClasses.add(List.class);
        supportedClasses.add(Map.class);
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object getValue(NodeInfo nodeInfo, Class<?> propertyClass) {
        Object result = null;
        try {
            boolean isMap = Map.class.isAssignableFrom(propertyClass);
            if (propertyClass.isInterface() || Modifier.isAbstract(propertyClass.getModifiers())) {
                result = isMap ? new HashMap<Object, Object>() : new ArrayList<Object>();
            } else {
                result = propertyClass.newInstance();
            }
            Object key = null;
            boolean isKey = true;
            for (NodeInfo child : nodeInfo.getChildren()) {
                if (child.getRelationship() != NodeInfo.Relationship.ELEMENT) {
                    continue;
                }
                child.setRelationship(NodeInfo.Relationship.SKIP);
                if (!isMap) {
                    ((Collection<Object>) result).add(child.getObject());
                } else if (isKey) {
                    key = child.getObject();
                } else {
                    ((Map<Object, Object>) result).put(key, child.getObject());
                }
                isKey = !isKey;
            }
        } catch (Exception e) {
            failRetrieveValue(nodeInfo, propertyClass, e);
        }
        return result;
    }

    public <T> T getValue(String text, Class<T> propertyClass) {
        throwInvalidType(text, propertyClass);
        return null;
    }
}
