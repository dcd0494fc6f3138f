package lorvario.xstream.impl;

import java.util.ArrayList;
import java.util.List;

import lorvario.util.reflect.PropertyAccessor;
import lorvario.util.xml.ElementInfo;

/**
 * A node of the parse tree: the element it comes from, the object built for it, and how that
 * object relates to the parent's object.
 */
public class NodeInfo {

    /**
     * NONE: root or not yet resolved; SKIP: ignored with its subtree; ELEMENT: an element of a
     * collection or array parent; LISTELEMENT: added to the parent's list property; PROPERTY:
     * set as the parent's property; VALUE: replaces the parent's object.
     */
    public enum Relationship {
        NONE, SKIP, ELEMENT, LISTELEMENT, PROPERTY, VALUE
    }

    private NodeInfo parent;
    private final List<NodeInfo> children = new ArrayList<NodeInfo>();
    private ElementInfo elementInfo;
    private Class<?> objectClass;
    private Object object;
    private String text;
    private String propertyName;
    private PropertyAccessor propertyAccessor;
    private Relationship relationship;
    private AutoboxRule autoboxBeforeCreateObject;

    public NodeInfo getParent() {
        return parent;
    }

    public void addChild(NodeInfo child) {
        child.parent = this;
        children.add(child);
    }

    public List<NodeInfo> getChildren() {
        return children;
    }

    public int getChildrenCount() {
        return children.size();
    }

    public NodeInfo getChild(int index) {
        return children.get(index);
    }

    /**
     * The child bound to the given property, or null.
     */
    public NodeInfo getPropertyNodeInfo(String propertyName) {
        for (NodeInfo child : children) {
            if (propertyName.equals(child.getPropertyName())) {
                return child;
            }
        }
        return null;
    }

    public ElementInfo getElementInfo() {
        return elementInfo;
    }

    public void setElementInfo(ElementInfo elementInfo) {
        this.elementInfo = elementInfo;
    }

    public Class<?> getObjectClass() {
        return objectClass;
    }

    public void setObjectClass(Class<?> objectClass) {
        this.objectClass = objectClass;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    public PropertyAccessor getPropertyAccessor() {
        return propertyAccessor;
    }

    public void setPropertyAccessor(PropertyAccessor propertyAccessor) {
        this.propertyAccessor = propertyAccessor;
    }

    public Relationship getRelationship() {
        return relationship;
    }

    public void setRelationship(Relationship relationship) {
        this.relationship = relationship;
    }

    public AutoboxRule getAutoboxBeforeCreateObject() {
        return autoboxBeforeCreateObject;
    }

    public void setAutoboxBeforeCreateObject(AutoboxRule autoboxBeforeCreateObject) {
        this.autoboxBeforeCreateObject = autoboxBeforeCreateObject;
    }

    public boolean isProperty() {
        return relationship == Relationship.PROPERTY;
    }

    public boolean isRsNone() {
        return relationship == Relationship.NONE;
    }

    public boolean isRsSkip() {
        return relationship == Relationship.SKIP;
    }

    public boolean isRsValue() {
        return relationship == Relationship.VALUE;
    }

    public boolean isRsProperty() {
        return relationship == Relationship.PROPERTY;
    }

    /**
     * Whether a relationship with a parent is known (a root, NONE, counts as unresolved).
     */
    public boolean isRsResolved() {
        return relationship != null && relationship != Relationship.NONE;
    }

    @Override
    public String toString() {
        return "NodeInfo[element=" + (elementInfo == null ? null : elementInfo.getqName()) + ", class=" + objectClass
                + ", relationship=" + relationship + ", property=" + propertyName + ", text=" + text + "]";
    }
}
