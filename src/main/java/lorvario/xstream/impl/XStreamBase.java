/*
 * Turns SAX element events into an object tree. elementBegin creates a NodeInfo for each element,
 * links it to the node on top of nodeInfoStack, works out its class and its relationship to that
 * parent, and pushes it. elementEnd stores the element text, builds the object, attaches the
 * already built children, and pops the node; objects of root-level elements are collected in
 * objects. Elements in the xstream namespace register aliases and converters instead of creating
 * nodes. The converter, alias and skip state, like the collected objects, stays on the instance
 * between documents.
 */
package lorvario.xstream.impl;

import java.lang.reflect.Array;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import lorvario.util.lang.LangHelper;
import lorvario.util.lang.StringHelper;
import lorvario.util.lang.bean.impl.BeanHelper;
import lorvario.util.lang.event.EventHelper;
import lorvario.util.log.Log;
import lorvario.util.log.LogFactory;
import lorvario.util.reflect.PropertyAccessor;
import lorvario.util.reflect.PropertyAccessor.ResolutionException;
import lorvario.util.reflect.ReflectHelper;
import lorvario.util.xml.ElementInfo;
import lorvario.util.xml.SaxHandler;
import lorvario.xstream.impl.NodeInfo.Relationship;

import org.xml.sax.Attributes;

/**
 * Builds object tree from XML structure.
 */
public abstract class XStreamBase extends SaxHandler {

	static final String URI_XSTREAM = "http://lorvario.eu/schema/xstream";

	static final String EL_XSTREAM = "xstream";

	static final String EL_ALIAS = "alias";

	static final String EL_CONVERTER = "converter";

	static final String ATTR_CLASS = "class";

	static final String ATTR_ALIAS_CLASS = ATTR_CLASS;

	static final String ATTR_ALIAS_NAME = "name";

	static final String ATTR_CONVERTER_CLASS = ATTR_CLASS;

	String EVENT_PREFIX = EventHelper.getEventPrefix(XStreamBase.class);

	String EVENT_OBJECT_CREATED = EVENT_PREFIX + "EVENT_OBJECT_CREATED";

	static final char INNER_CLASS_SEPARATOR = '$';

	static final char INNER_CLASS_XML_SEPARATOR = '_';
	
	protected transient Log log = LogFactory.getLog(getClass());

	protected transient BeanHelper beanHelper = new BeanHelper();

	protected BasicConverter basicConverter = new BasicConverter();

	protected CollectionsConverter collectionsConverter = new CollectionsConverter();

	/**
	 * Maps a class to its converter; getConverter also caches the result of every lookup here,
	 * including null.
	 */
	protected Map<Class<?>, AbstractConverter<?>> converters = new HashMap<Class<?>, AbstractConverter<?>>();

	/**
	 * Maps an alias name to a class; resolveClass looks here after primitive names and before
	 * loading a class by name.
	 */
	protected Map<String, Class<?>> aliases = new HashMap<String, Class<?>>();

	/**
	 * Nodes of the elements that are open; the top is the parent of the next element that begins.
	 */
	protected Stack<NodeInfo> nodeInfoStack = new Stack<NodeInfo>();

	/**
	 * Objects of completed root-level elements, in document order; nothing in this class clears
	 * the list.
	 */
	protected List<Object> objects = new ArrayList<Object>();

	/**
	 * Registering the two built-in converters here makes their classes and aliases known before
	 * any element is read.
	 */
	public XStreamBase() {
		registerConverter(basicConverter);
		registerConverter(collectionsConverter);
	}

	public List<Object> getObjects() {
		return objects;
	}

	private INodeRelationshipResolver nodeRelationshipResolver;

	public INodeRelationshipResolver getNodeRelationshipResolver() {
		return nodeRelationshipResolver;
	}

	public void setNodeRelationshipResolver(INodeRelationshipResolver nodeRelationshipResolver) {
		this.nodeRelationshipResolver = nodeRelationshipResolver;
	}

	/**
	 * Depth inside a skipped subtree; 0 means normal processing. For a skipped <a><b/></a>: begin
	 * a sets 1, begin b gives 2, end b gives 1, end a gives 0, so the whole subtree is ignored and
	 * nothing is popped.
	 */
	private int skip;

	private boolean useClassAttributeForNodeType;

	/**
	 * If true class attribute specify object class, property name otherwise.
	 */
	public boolean isUseClassAttributeForNodeType() {
		return useClassAttributeForNodeType;
	}

	public void setUseClassAttributeForNodeType(boolean useClassAttributeForNodeType) {
		this.useClassAttributeForNodeType = useClassAttributeForNodeType;
	}

	@Override
	public final void elementBegin(ElementInfo elementInfo) {
		try {
			// Checked first so that every nested element, including xstream-namespace ones, is
			// ignored while skipping.
			if (skip > 0) {
				skip++;
			} else if (isXStreamElement(elementInfo)) {
				// nothing to do
			} else {
				// Null for a root-level element, which then gets no parent link.
				NodeInfo parent = getCurrentNodeInfo();

				try {
					NodeInfo nodeInfo = createNodeInfo(parent, elementInfo);

					if (nodeInfo.isRsSkip()) {
						// remove skipped nodeInfo from parent
						parent.getChildren().remove(nodeInfo);

						// The node is not pushed, so its matching elementEnd only decrements skip.
						skip = 1;
					} else {
						nodeInfoStack.push(nodeInfo);
					}
				} catch (Exception e) {
					throwError("Failed to create node info (" + parent + ") from element (" + elementInfo + ")", e);
				}

			}
		} catch (RuntimeException e) {
			handleError(e);
		} catch (Exception e) {
			handleError(e);
		}
	}

	@Override
	public final void elementEnd(ElementInfo elementInfo) {
		try {
			if (skip > 0) {
				skip--;
			} else if (isXStreamElement(elementInfo)) {
				// Aliases and converters are registered at the element's end; an unknown local
				// name in the namespace is an error.
				if (handleXStreamElement(elementInfo)) {

				} else {
					throw new RuntimeException("Unexpected XStream element: " + elementInfo);
				}
			} else {

				NodeInfo info = getCurrentNodeInfo();
				if (info != null) {
					// The full text content is known only at the end, so it replaces the text set
					// when the node was created.
					info.setText(elementInfo.getContent());

					// Children were built at their own ends, so their objects are ready to be
					// attached here.
					buildObject(info);

					// A stack size of 1 means the closing element is root-level, so its object is
					// kept before it is popped.
					if (nodeInfoStack.size() == 1)
						objects.add(info.getObject());

					nodeInfoStack.pop();
				}
			}
		} catch (RuntimeException e) {
			handleError(e);
		} catch (Exception e) {
			handleError(e);
		}
	}

	/**
	 * Handles any errors captured during construction. Override for logging or
	 * rethrow exception.
	 */
	protected void handleError(Exception e) {
		LangHelper.handleRuntime(e);
	}

	protected void throwError(String s, Exception e) {
		LangHelper.throwRuntime(s, e);
	}

	protected NodeInfo getCurrentNodeInfo() {
		return nodeInfoStack.isEmpty() ? null : nodeInfoStack.peek();
	}

	protected boolean isXStreamElement(ElementInfo elementInfo) {
		return URI_XSTREAM.equals(elementInfo.getUri());
	}

	/**
	 * Resolves class from primitive type name, alias or class name. Returns
	 * null on missing class if ignoreException is set.
	 */
	protected Class<?> resolveClass(String name, boolean ignoreException) {
		// Lookup order is primitive name, then alias, then class loading, so an alias can never
		// replace a primitive name such as "int". A null name gives null with no error; with
		// ignoreException an unknown name also gives null.
		Class<?> clazz = null;

		if (name != null) {
			clazz = BasicConverter.getPrimitiveClass(name);
			if (clazz == null)
				clazz = aliases.get(name);
			if (clazz == null) {
				try {
					clazz = ReflectHelper.getClass(name);
				} catch (Exception e) {
					if (!ignoreException)
						throwError("Class not found: " + name, e);
				}
			}
		}

		return clazz;
	}

	/**
	 * Children of a node whose class is a List, a Map or an array get the ELEMENT relationship in
	 * resolveNodeType.
	 */
	protected boolean isContainerNode(NodeInfo node) {
		return node.getObjectClass() != null
				&& (List.class.isAssignableFrom(node.getObjectClass()) || Map.class.isAssignableFrom(node
						.getObjectClass()) || node.getObjectClass().isArray());
	}

	/**
	 * Registers alias for a class name.
	 */
	public void registerAlias(String alias, String aliasClass) {
		registerAlias(alias, resolveClass(aliasClass, false));
	}

	/**
	 * Registers alias.
	 */
	public void registerAlias(String alias, Class<?> aliasClass) {
		aliases.put(alias, aliasClass);
	}

	/**
	 * Registers converter for its supported classes and aliases.
	 */
	protected void registerConverter(AbstractConverter<?> converter) {
		// A later converter for the same class replaces the earlier one in the map.
		for (Class<?> clazz : converter.getSupportedClasses())
			converters.put(clazz, converter);

		for (String alias : converter.getAliases())
			registerAlias(alias, converter.getAliasClass(alias));
	}

	/**
	 * Resolves converter for object class; the result (also null) is cached.
	 */
	protected AbstractConverter<?> getConverter(Class<?> objectClass) {
		// Tries an exact key first, then a registered class that objectClass is assignable from,
		// then the List or Map converter.
		if (objectClass == null)
			throw new NullPointerException("objectClass is null");
		AbstractConverter<?> converter = converters.get(objectClass);

		if (converter == null) {
			for (Iterator<Class<?>> it = converters.keySet().iterator(); it.hasNext();) {
				Class<?> c = it.next();
				// Keys come in HashMap order, so when several registered classes match, which one
				// is chosen is not fixed.
				if (objectClass.isAssignableFrom(c)) {
					converter = converters.get(c);
					converters.put(objectClass, converter);
					// Returning right after the put means the keySet iterator is never used again
					// after the map has changed.
					return converter;
				}
			}
			if (converter == null) {
				if (List.class.isAssignableFrom(objectClass)) {
					converter = converters.get(List.class);
				}

			}

			if (converter == null) {
				if (Map.class.isAssignableFrom(objectClass)) {
					converter = converters.get(Map.class);
				}
			}

			// Even a null result is cached, so a later miss for the same class skips the scan.
			converters.put(objectClass, converter);
		}

		return converter;
	}

	/**
	 * Returns null when the parent has no class yet or the property has no setter; a
	 * ResolutionException from the lookup is left to resolveNodeType, which turns it into VALUE.
	 */
	private PropertyAccessor resolvePropertyAccessor(NodeInfo nodeInfo) {
		NodeInfo pInfo = nodeInfo.getParent();

		if (pInfo != null && pInfo.getObjectClass() != null) {
			String propertyName = getPropertyName(nodeInfo);
			PropertyAccessor accessor = PropertyAccessor.$(pInfo.getObjectClass(), propertyName);
			if (accessor.canSetProperty())
				return accessor;
		}

		return null;
	}

	/**
	 * Each attribute is set through the setter named by its local name, its text converted by
	 * basicConverter to the property type; an attribute with no setter is an error.
	 */
	protected void applyAttributes(Object object, ElementInfo elementInfo) {
		if (elementInfo.getAttrs() != null) {
			for (int i = 0, count = elementInfo.getAttrs().getLength(); i < count; i++) {
				String name = elementInfo.getAttrs().getLocalName(i);
				String value = elementInfo.getAttrs().getValue(i);

				PropertyAccessor accessor = PropertyAccessor.$(object.getClass(), name);

				if (!accessor.canSetProperty()) {
					throw new RuntimeException("Cannot resolve setter for property '" + name + "' on target " + object);
				}

				Class<?> propertyClass = accessor.getPropertyClass(object.getClass());

				accessor.setProperty(object, basicConverter.getValue(value, propertyClass));
			}
		}
	}

	/**
	 * Precedence is the name already stored on the node, then override, then the element's local
	 * name; null if none of these exists.
	 */
	protected String resolvePropertyName(NodeInfo nodeInfo, String override) {
		String propertyName = nodeInfo.getPropertyName();
		if (propertyName == null) {
			propertyName = override;
			if (propertyName == null)
				if (nodeInfo.getElementInfo() != null)
					propertyName = nodeInfo.getElementInfo().getLocalName();
		}
		return propertyName;
	}

	protected String getPropertyName(NodeInfo nodeInfo) {
		return resolvePropertyName(nodeInfo, null);
	}

	/**
	 * Returns true only for a recognized local name. An alias element needs class and name
	 * attributes; a converter element is instantiated through its no-arg constructor and
	 * registered.
	 */
	protected boolean handleXStreamElement(ElementInfo elementInfo) throws Exception {
		boolean result = false;
		if (EL_XSTREAM.equals(elementInfo.getLocalName())) {
			result = true;
		} else if (EL_ALIAS.equals(elementInfo.getLocalName())) {
			String aliasClass = elementInfo.getAttr(ATTR_ALIAS_CLASS);
			String name = elementInfo.getAttr(ATTR_ALIAS_NAME);

			registerAlias(name, aliasClass);

			result = true;
		} else if (EL_CONVERTER.equals(elementInfo.getLocalName())) {
			String converterClass = elementInfo.getAttr(ATTR_CONVERTER_CLASS);

			Class<?> clazz = resolveClass(converterClass, false);

			if (clazz == null)
				LangHelper.throwRuntime("Converter class not found: " + converterClass);

			// A class that is not an AbstractConverter fails here with a ClassCastException.
			registerConverter((AbstractConverter<?>) clazz.newInstance());

			result = true;
		}
		return result;
	}

	/**
	 * The node is linked to its parent first because type resolution reads the parent's class and
	 * container kind. Attributes are then turned into fully built child nodes, and finally an
	 * unresolved parent relationship gets one more try through nodeRelationshipResolver.
	 */
	protected final NodeInfo createNodeInfo(NodeInfo pInfo, ElementInfo elementInfo) throws Exception {
		NodeInfo nodeInfo = new NodeInfo();

		nodeInfo.setElementInfo(elementInfo);

		if (pInfo != null)
			pInfo.addChild(nodeInfo);

		// Empty content is stored as null, which the enum branch of createObject relies on to skip
		// conversion.
		nodeInfo.setText(StringHelper.isEmpty(elementInfo.getContent()) ? null : elementInfo.getContent());

		boolean isNodeResolved = resolveNodeType(nodeInfo);

		// A resolved node must have a class, and any non-root node must also have a relationship
		// other than NONE.
		if (isNodeResolved) {
			if (nodeInfo.getObjectClass() == null) {
				throw new RuntimeException("Object class not resolved for node: " + nodeInfo);
			}
			if (nodeInfo.getParent() != null) {
				if (nodeInfo.isRsNone() || nodeInfo.getRelationship() == null) {
					throw new RuntimeException("Relationship not resolved for node: " + nodeInfo);
				}
			}
		}

		// Attributes are visited from last to first; xstream-namespace attributes are handled as
		// xstream elements, and the class attribute is left out when it gives the node type.
		if (elementInfo.getAttrs() != null && elementInfo.getAttrs().getLength() > 0) {
			// process simple type properties declared as xml attributes
			for (int i = elementInfo.getAttrs().getLength() - 1; i >= 0; i--) {

				String attrName = elementInfo.getAttrs().getLocalName(i);

				if (URI_XSTREAM.equals(elementInfo.getAttrs().getURI(i))) {
					handleXStreamElement(createElementInfo(null, attrName, elementInfo.getAttrs().getQName(i),
							EMPTY_ATTRS, elementInfo.getAttrs().getValue(i)));
				} else {
					if (!useClassAttributeForNodeType || !ATTR_CLASS.equals(attrName)) {
						// process attribute as child nodeInfo
						createChildNode(nodeInfo, attrName, elementInfo.getAttrs().getValue(i));
					}
				}
			}
		}

		// Root nodes are exempt; a child whose relationship is still missing after the optional
		// resolver is an error.
		if (pInfo != null) {
			if (nodeInfo.getRelationship() == null || nodeInfo.isRsNone()) {
				if (nodeRelationshipResolver != null) {
					nodeRelationshipResolver.resolve(nodeInfo);
				}

				if (nodeInfo.getRelationship() == null || nodeInfo.isRsNone()) {
					throw new RuntimeException("Relationship with parent not resolved for " + nodeInfo);
				}
			}
		}

		return nodeInfo;
	}

	/**
	 * A synthesized element gets no SAX end event, so its object is built here instead of in
	 * elementEnd.
	 */
	protected NodeInfo createChildNode(NodeInfo parent, String elementName, String content) throws Exception {
		ElementInfo elementInfo = createSimpleElementInfo(elementName, content);

		// create child node
		NodeInfo child = createNodeInfo(parent, elementInfo);

		buildObject(child);

		return child;
	}

	/**
	 * The class name comes from the namespaced class attribute first, else from the plain class
	 * attribute depending on useClassAttributeForNodeType. The relationship is NONE for a root
	 * node, ELEMENT under a container, PROPERTY when the parent's class has a settable property of
	 * that name, or VALUE when that lookup throws. Any class still missing is looked up by element
	 * name, and true is returned only when both class and relationship are resolved.
	 */
	protected final boolean resolveNodeType(NodeInfo node) throws ClassNotFoundException {

		Attributes attrs = node.getElementInfo().getAttrs();

		String objectClassName = null;
		if (attrs != null) {
			objectClassName = attrs.getValue(URI_XSTREAM, ATTR_CLASS);
		}

		// useClassAttributeForNodeType = true
		// attributes ATTR_CLASS me znamene class objektu
		// useClassAttributeForNodeType = false
		// attributes ATTR_CLASS me znamene property name
		if (useClassAttributeForNodeType && objectClassName == null) {
			objectClassName = node.getElementInfo().getAttr(ATTR_CLASS);
			// skip node with 'class' attribute specifying nodeInfo class
			if (objectClassName != null)
				node.setRelationship(Relationship.SKIP);
		} else if (attrs != null && objectClassName == null) {
			// class="string" denotes String type
			if ("string".equals(attrs.getValue(ATTR_CLASS)))
				objectClassName = String.class.getCanonicalName();
		} else if (attrs == null && ATTR_CLASS.equals(node.getElementInfo().getqName())) {
			// skip class element
			node.setRelationship(Relationship.SKIP);
		}

		if (objectClassName != null) {
			node.setObjectClass(resolveClass(objectClassName, false));
		}

		if (node.getParent() == null) {
			node.setRelationship(Relationship.NONE);
			resolveAndSetObjectClass(node);
		} else // parent exists
		{

			if (isContainerNode(node.getParent())) {
				node.setRelationship(Relationship.ELEMENT);
				resolveAndSetObjectClass(node);
			} else {
				try {
					PropertyAccessor accessor = resolvePropertyAccessor(node);
					if (accessor != null) {
						node.setPropertyAccessor(accessor);
						// The accessor path replaces the element name, so later property lookups
						// use the name the accessor resolved.
						node.setPropertyName(accessor.getPath());
						node.setRelationship(Relationship.PROPERTY);

						if (node.getObjectClass() == null) {
							// With no explicit class, the node takes the declared type of the
							// parent's property.
							Class<?> clazz = accessor.getPropertyClass(node.getParent().getObjectClass());
							node.setObjectClass(clazz);
						}
					}
				} catch (ResolutionException e) {
					// A VALUE child is not set as a property; createObject later takes its object
					// as the parent's object.
					node.setRelationship(Relationship.VALUE);
				}
			}
		}

		if (node.getObjectClass() == null) {
			resolveObjectClass(node, true);
		}

		onNodeResolved(node);

		return node.getObjectClass() != null && node.isRsResolved();
	}

	/**
	 * Called after node relationship and objectClass resolution. Convenience
	 * for node post-processing.
	 */
	protected void onNodeResolved(NodeInfo node) {

	}

	/**
	 * Tries to resolve objectClass if not yet resolved (otherwise returns
	 * null). Resolution strategy: search objectClass by local element name,
	 * then by property name if parent is resolved to class.
	 */
	protected Class<?> resolveObjectClass(NodeInfo val, boolean store) {
		// Does nothing and returns null when the class is already set. An underscore in the local
		// name stands for the nested-class separator, so "Outer_Inner" is tried as "Outer$Inner".
		// If no class is found, the parent's property type for that name is used.
		Class<?> clazz = null;
		if (val.getObjectClass() == null && val.getElementInfo() != null) {

			String localName = val.getElementInfo().getLocalName();

			clazz = resolveClass(localName.indexOf(INNER_CLASS_XML_SEPARATOR) != -1 ? localName.replace(
					INNER_CLASS_XML_SEPARATOR, INNER_CLASS_SEPARATOR) : localName, true);

			if (clazz == null && val.getParent() != null && val.getParent().getObjectClass() != null) {
				clazz = PropertyAccessor.$(val.getParent().getObjectClass(), val.getElementInfo().getLocalName())
						.getPropertyClass();
			}

			if (clazz != null && store) {
				val.setObjectClass(clazz);
			}
		}
		return clazz;
	}

	protected Class<?> resolveAndSetObjectClass(NodeInfo val) {
		return resolveObjectClass(val, true);
	}

	/**
	 * The object is created before any child is attached; arrays are filled by index, other
	 * objects by each child's relationship.
	 */
	protected final void buildObject(NodeInfo nodeInfo) throws Exception {
		if (nodeInfo.getAutoboxBeforeCreateObject() != null)
			nodeInfo.getAutoboxBeforeCreateObject().autobox(nodeInfo, this);

		createObject(nodeInfo);

		if (!LangHelper.isEmpty(nodeInfo.getChildren())) {
			if (nodeInfo.getObjectClass().isArray()) {
				fillArray(nodeInfo);
			} else {
				assignChildProperties(nodeInfo);
			}
		}
	}

	/**
	 * PROPERTY children go through their setters, LISTELEMENT children are appended to a list
	 * property, VALUE and SKIP children are passed over, and any other relationship is an error.
	 */
	private void assignChildProperties(NodeInfo nodeInfo) throws InstantiationException, IllegalAccessException {
		for (NodeInfo child : nodeInfo.getChildren()) {
			switch (child.getRelationship()) {
			case PROPERTY:
				assert child.getPropertyAccessor() != null : "getProperyAccessor() is null";
				assert child.getPropertyAccessor().canSetProperty() : "canSetProperty() failed";
				child.getPropertyAccessor().setProperty(nodeInfo.getObject(), child.getObject());
				break;
			case VALUE:
				break;
			case LISTELEMENT:
				PropertyAccessor accessor = PropertyAccessor.$(nodeInfo.getObjectClass(), child.getPropertyName());
				@SuppressWarnings("unchecked")
				List<Object> targetList = (List<Object>) accessor.getProperty(nodeInfo.getObject());
				if (targetList == null) {
					// A concrete list type is created through its no-arg constructor, otherwise an
					// ArrayList is used; storing it on the parent lets the getter return the same
					// list for the following children.
					Class<?> propertyClass = accessor.getPropertyClass(nodeInfo.getObjectClass());
					if (propertyClass == null || propertyClass.isInterface()
							|| Modifier.isAbstract(propertyClass.getModifiers())) {
						// interface or abstract -> default ArrayList below
					} else {
						targetList = (List<Object>) propertyClass.newInstance();
					}

					if (targetList == null) {
						targetList = new ArrayList<Object>();
					}

					accessor.setProperty(nodeInfo.getObject(), targetList);
				}

				targetList.add(child.getObject());
				break;

			case SKIP:
				// nothing to do
				break;
			default:
				throw new RuntimeException("Invalid node relationship: " + nodeInfo);
			}
		}
	}

	/**
	 * The array was created with one slot per child in createObject, so index i stays in range;
	 * every child must have the ELEMENT relationship.
	 */
	private void fillArray(NodeInfo nodeInfo) throws InstantiationException, IllegalAccessException {
		Object array = nodeInfo.getObject();
		int i = 0;
		for (NodeInfo child : nodeInfo.getChildren()) {
			if (child.getRelationship() == Relationship.ELEMENT) {
				Array.set(array, i, child.getObject());
			} else {
				throw new RuntimeException("Invalid array node relationship: " + child);
			}

			i++;
		}
	}

	/**
	 * Precedence is the last VALUE child's object, then a converter for the class, then an enum
	 * constant named by the text, then an array sized to the child count, then a no-arg instance.
	 * A primitive class with no converter leaves the object null.
	 */
	protected boolean createObject(NodeInfo val) {
		boolean result = true;

		// take value child or converted value if available
		boolean success = false;

		// Scanning from the end makes the last VALUE child win when there are several.
		for (int i = val.getChildrenCount() - 1; i >= 0; i--) {
			NodeInfo child = val.getChild(i);
			if (child.isRsValue()) {
				val.setObject(child.getObject());
				success = true;
				break;
			}
		}

		// An object already set before this call is kept and the converter is not asked.
		if (!success && val.getObject() == null && val.getObjectClass() != null) {
			AbstractConverter<?> converter = getConverter(val.getObjectClass());
			if (converter != null) {
				val.setObject(converter.getValue(val, val.getObjectClass()));
				success = true;
			}
		}

		if (!success) {
			if (val.getObjectClass() == null) {
				if (val.isRsProperty()) {
					throw new RuntimeException("Property named '" + val.getPropertyName() + "' not resolved for "
							+ val.getParent().getObjectClass() + ", node: " + val + ", parent node: " + val.getParent());
				}
				throw new RuntimeException("objectClass not resolved for " + val);
			}

			Class<?> clazz = val.getObjectClass();

			// The text must match a constant name exactly, for example "RED" for a constant RED;
			// any other text makes Enum.valueOf throw IllegalArgumentException.
			if (clazz.isEnum() && val.getText() != null) {
				val.setObject(Enum.valueOf((Class<? extends Enum>) clazz, val.getText()));
				return result;
			}
			// create simple instance
			try {
				Class<?> c = val.getObjectClass();

				if (c.isArray()) {
					// Elements are filled in later by fillArray, after the children's objects
					// exist.
					val.setObject(Array.newInstance(c.getComponentType(), val.getChildrenCount()));
				} else if (!c.isPrimitive()) {
					val.setObject(val.getObjectClass().newInstance());
				}
				return result;
			} catch (Exception e) {
				throwError("Failed to create instance of class: " + val.getObjectClass(), e);
			}
		}

		result = success;

		return result;
	}

}
