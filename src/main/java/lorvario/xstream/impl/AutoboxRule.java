/*
 * Holds one autobox rule, filled from XML attributes, that matches a resolved node by its element
 * name or object class and by those of its parent. applyRule tries its matching cases in a fixed
 * order and acts on the first that fits. It either binds the node to a property of the parent
 * object through bindProperty, or sets a relationship named by the relationship attribute, or
 * marks the node so that autobox runs before its object is created. autobox then uses
 * applyContentRule and createPropertyNode to turn the element's text content into a child node
 * named after the property.
 */
package lorvario.xstream.impl;

import java.util.List;
import java.util.Locale;

import lorvario.util.lang.XmlStringBuilder;
import lorvario.util.lang.XmlStringViewAdapter;
import lorvario.util.reflect.PropertyAccessor;
import lorvario.util.xml.ElementInfo;

public class AutoboxRule extends XmlStringViewAdapter
{
    String child;

    Class<?> childClass;

    String id;

    String parent;

    Class<?> parentClass;

    String property;

    String relationship;

    public String getProperty()
    {
        return property;
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public void setProperty(String property)
    {
        this.property = property;
    }

    public Class<?> getParentClass()
    {
        return parentClass;
    }

    public void setParentClass(Class<?> parentClass)
    {
        this.parentClass = parentClass;
    }

    public Class<?> getChildClass()
    {
        return childClass;
    }

    public void setChildClass(Class<?> childClass)
    {
        this.childClass = childClass;
    }

    public String getParent()
    {
        return parent;
    }

    public void setParent(String parent)
    {
        this.parent = parent;
    }

    public String getChild()
    {
        return child;
    }

    public void setChild(String child)
    {
        this.child = child;
    }

    public String getRelationship()
    {
        return relationship;
    }

    public void setRelationship(String relationship)
    {
        this.relationship = relationship;
    }

    @Override
    public String toString()
    {
        return new XmlStringBuilder(this).toString();
    }

    @Override
    public void xmlAttrs(XmlStringBuilder xml)
    {
        // Writes all seven fields as attributes; toString uses this, so error messages that print
        // the rule show its whole configuration.
        xml.attr("id", id);
        xml.attr("property", property);
        xml.attr("parent", parent);
        xml.attr("parentClass", parentClass);
        xml.attr("child", child);
        xml.attr("childClass", childClass);
        xml.attr("relationship", relationship);
    }

    @Override
    public void xmlContent(XmlStringBuilder xml)
    {
    }

    protected boolean applyRule(NodeInfo nodeInfo, XStreamBase context) throws Exception
    {
        final String nodeName = nodeInfo.getElementInfo().getLocalName();
        NodeInfo parentInfo = nodeInfo.getParent();
        Class parentObjectClass = parentInfo == null ? null : parentInfo.getObjectClass();
        ElementInfo parentElementInfo = parentInfo == null ? null : parentInfo.getElementInfo();

        // Each case below runs only while enabled is still false, so the first case that matches
        // decides what happens to the node.
        boolean enabled = false;

        final String parentElementName = parentElementInfo == null ? null : parentElementInfo.getLocalName();
        Class<?> nodeObjectClass = nodeInfo.getObjectClass();

        // The binding and relationship cases apply only to nodes that are not already properties;
        // the two autobox cases further down apply to any node. The first case binds by names: the
        // parent element must be named parent, this element child, and the parent's object class
        // must be known.
        if (!nodeInfo.isProperty()) {
            // apply property binding to matched nodes
            if (!enabled && parent != null && child != null && property != null && parent.equals(parentElementName) && child
                .equals(nodeName) && parentObjectClass != null) {
                // we are in correct parent node
                bindProperty(nodeInfo, parentInfo, nodeObjectClass);
                enabled = true;
            }

            // Same binding, but the parent is matched by class: parentClass must accept the
            // parent's object class, the node's class must be known, and the element name must
            // equal child.
            if (!enabled && parentClass != null && child != null && property != null && parentObjectClass != null
                && parentClass.isAssignableFrom(parentObjectClass) &&
                nodeObjectClass != null && child.equals(nodeName)) {
                bindProperty(nodeInfo, parentInfo, nodeObjectClass);
                enabled = true;
            }

            if (!enabled) {
                // With both classes given, the accessor is looked up on the rule's parentClass
                // rather than on the parent's actual class, and the node keeps its own object
                // class.
                if (parentClass != null && childClass != null && property != null && parentObjectClass != null
                    && parentClass.isAssignableFrom(parentObjectClass) &&
                    nodeObjectClass != null && childClass.isAssignableFrom(nodeObjectClass)) {
                    // we know parent class and value class,
                    // need to assign value to correct parent property or collection
                    nodeInfo.setObjectClass(nodeObjectClass);
                    nodeInfo.setRelationship(NodeInfo.Relationship.PROPERTY);
                    nodeInfo.setPropertyName(property);
                    PropertyAccessor p = PropertyAccessor.$(parentClass, property);
                    Class propertyClass = p.getPropertyClass(parentClass);
                    // For a property of type List and childClass Foo, List does not accept Foo, so
                    // the relationship becomes LISTELEMENT; for a property of type String the same
                    // mismatch throws.
                    if (!propertyClass.isAssignableFrom(childClass))
                        if (List.class.isAssignableFrom(propertyClass))
                            nodeInfo.setRelationship(NodeInfo.Relationship.LISTELEMENT);
                        else {
                            throw new RuntimeException("Property named '" + property + "' of type '" + propertyClass +
                                "' is not assignable from '" + childClass +
                                "', parent node: " + this.parent);
                        }
                    nodeInfo.setPropertyAccessor(p);
                    enabled = true;
                }
            }

            // apply relationship set by attribute
            if (!enabled && (parentClass != null && childClass != null && (relationship != null && parentObjectClass !=
                null &&
                parentClass.isAssignableFrom(parentObjectClass)) &&
                (nodeObjectClass != null && childClass.isAssignableFrom(nodeObjectClass)))) {
                // The attribute is upper-cased with the English locale and must name a
                // NodeInfo.Relationship constant, e.g. "listelement" gives LISTELEMENT; any other
                // name makes valueOf throw IllegalArgumentException.
                nodeInfo.setRelationship(NodeInfo.Relationship.valueOf(this.relationship.toUpperCase(Locale.ENGLISH)));
                enabled = true;
            }

            // check element names if it is possible
            if (!enabled) {
                // set relationship, if there is parent-child node pair in configuration
                if (parent != null && child != null && relationship != null && parent.equals(parentElementName) &&
                    child.equals(nodeName)) {
                    // Same as the case above but matched by parent and child element names instead
                    // of classes.
                    nodeInfo.setRelationship(NodeInfo.Relationship.valueOf(relationship.toUpperCase(Locale.ENGLISH)));
                    enabled = true;
                }
            }
        }

        // autobox node, if it has only parent property
        // and the only xml-elements connected with rule is parent-property pair
        if (!enabled && childClass == null && child == null && parent != null && property != null && parent.equals(
            nodeName)) {
            // Autobox by name: a rule with only parent and property marks a node whose own element
            // name equals parent; the text becomes a property node later, in autobox.
            nodeInfo.setAutoboxBeforeCreateObject(this);
            enabled = true;
        }

        // autobox node, if node class is assignable with rule's parent class
        if (!enabled && childClass == null && child == null &&
            parentClass != null && property != null &&
            (nodeInfo.getObjectClass() != null || nodeObjectClass != null) &&
            parentClass.isAssignableFrom(nodeObjectClass)) {
            // it is ok to create new autobox node
            nodeInfo.setAutoboxBeforeCreateObject(this);
            enabled = true;
        }

        // True when any case matched; XStream.onNodeResolved does not use the result.
        return enabled;
    }

    /**
     * Resolves property on the parent's actual object class and sets the node's property name,
     * accessor, object class and relationship; an unresolved property type throws. A null node
     * class is replaced by the property type. Examples: property List with node Foo gives
     * LISTELEMENT and class Foo; property int with node String gives PROPERTY and the class forced
     * to int; property Object with node String gives PROPERTY and String.
     */
    private void bindProperty(NodeInfo nodeInfo, NodeInfo parentInfo, Class<?> nodeObjectClass)
    {
        nodeInfo.setPropertyName(this.property);
        PropertyAccessor p = PropertyAccessor.$(parentInfo.getObjectClass(), this.property);
        Class propertyClass = p.getPropertyClass(parentInfo.getObjectClass());
        if (propertyClass == null)
            throw new RuntimeException("Property '" + this.property + "' was not resolved for " + parentInfo
                    .getObjectClass() +
                " (required by " + this + " in context of " + parentInfo);
        nodeInfo.setPropertyAccessor(p);
        if (nodeObjectClass == null)
            nodeObjectClass = propertyClass;
        if (!propertyClass.isAssignableFrom(nodeObjectClass)) {
            if (List.class.isAssignableFrom(propertyClass)) {
                nodeInfo.setRelationship(NodeInfo.Relationship.LISTELEMENT);
                nodeInfo.setObjectClass(nodeObjectClass);
            } else {
                nodeInfo.setObjectClass(propertyClass);
                nodeInfo.setRelationship(NodeInfo.Relationship.PROPERTY);
            }
        } else {
            nodeInfo.setObjectClass(nodeObjectClass);
            nodeInfo.setRelationship(NodeInfo.Relationship.PROPERTY);
        }
    }

    /**
     * Called before the object of a node marked by applyRule is created: applies the content rule.
     */
    protected void autobox(NodeInfo node, XStreamBase context) throws Exception
    {
        applyContentRule(node, context);
    }

    /**
     * Checks again the two autobox conditions of applyRule, by parent element name or by
     * parentClass; if neither holds, nothing is created.
     */
    protected void applyContentRule(NodeInfo node, XStreamBase context) throws Exception
    {
        if (parent != null && property != null &&
            childClass == null && child == null &&
            parent.equals(node.getElementInfo().getLocalName())) {
            // we are in correct parent node
            createPropertyNode(node, context);
        } else if (parentClass != null && property != null &&
            childClass == null && child == null &&
            node.getObjectClass() != null && parentClass.isAssignableFrom(node.getObjectClass())) {
            // we are in correct parent node
            createPropertyNode(node, context);
        }
    }

    /**
     * Creates a child node named after property from the element's text content, unless the parent
     * already has a node for that property or the element has no content; returns the new node or
     * null. Example: with parent "color" and property "name", an element color whose text is red
     * gets a child node name with content red.
     */
    private NodeInfo createPropertyNode(NodeInfo parent, XStreamBase context) throws Exception
    {
        NodeInfo propertyNode = parent.getPropertyNodeInfo(property);
        String content = parent.getElementInfo().getContent();
        return propertyNode == null && content != null ? context.createChildNode(parent, property, content) : null;
    }

}
