/*
 * Implements one node of a tree that mirrors an object graph. Each node keeps a value, its
 * declared type, a descriptor marking it simple, compound or collection, a parent link and an
 * optional child list. Plain state sits in package-visible fields with setters. Every operation
 * that creates, removes, replaces or reorders values or elements is passed to the shared
 * BeanModelManagerImpl together with this node. Lookup helpers scan the child list in place, and
 * rebuild reads the value again from the parent through the property accessor and takes its
 * children from a newly built model.
 */
package lorvario.beanmodel.impl;

import java.util.ArrayList;
import java.util.List;

import lorvario.beanmodel.BeanDescriptor;
import lorvario.beanmodel.BeanModel;
import lorvario.beanmodel.BeanModelInfo;
import lorvario.beanmodel.BeanPropertyInfo;
import lorvario.util.lang.XmlStringBuilder;
import lorvario.util.lang.XmlStringViewAdapter;
import lorvario.util.reflect.PropertyAccessor;

public class BeanModelImpl extends XmlStringViewAdapter implements BeanModel {

	BeanModelInfo info;
	boolean detached;
	String name;
	Class<?> type;
	Object value;
	/**
	 * Typed as the implementation so that indexOf() can ask the parent for this node's position;
	 * null means there is no parent, and indexOf() then returns -1.
	 */
	BeanModelImpl parent;
	/**
	 * May stay null: getSize, indexOf and containsChild treat null as empty, while getChild,
	 * getChildByType and getChildByName read it without a check.
	 */
	List<BeanModel> children;
	BeanDescriptor descriptor;
	/**
	 * Shared manager that carries out all value and structural changes; it must be set before any
	 * method that delegates to it is called.
	 */
	BeanModelManagerImpl manager;
	/**
	 * Used by rebuild to read this node's value out of the parent's value.
	 */
	PropertyAccessor propertyAccessor;
	Class<?> elementType;
	List<Class<?>> elementInstanceTypes;
	List<Object> valueList;
	List<Class<?>> instanceTypes;
	String description;
    BeanPropertyInfo propertyInfo;

	@Override
	public void xmlAttrs(XmlStringBuilder b) {
		super.xmlAttrs(b);
		b.attr("name", name);
		b.attr("type", type);
		b.attr("descriptor", descriptor);
		b.attr("elementType", elementType);
		b.attr("detached", detached);
		b.attr("info", info);
		b.attr("description", description);
	}

	@Override
	public void xmlContent(XmlStringBuilder b) {
		super.xmlContent(b);
		b.element(propertyAccessor, "propertyAccessor");
		b.element(value, "value");
		b.elements(children, "children");
		b.elements(elementInstanceTypes, "elementInstanceTypes");
	}

	@Override
	public BeanModelInfo getInfo() {
		return info;
	}

	public void setInfo(BeanModelInfo info) {
		this.info = info;
	}

	@Override
	public boolean isDetached() {
		return detached;
	}

	public void setDetached(boolean detached) {
		this.detached = detached;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public BeanDescriptor getDescriptor() {
		return descriptor;
	}

	public void setDescriptor(BeanDescriptor descriptor) {
		this.descriptor = descriptor;
	}

	@Override
	public Class<?> getType() {
		return type;
	}

	public void setType(Class<?> type) {
		this.type = type;
	}

	@Override
	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	@Override
	public List<BeanModel> getChildren() {
		return children;
	}

	public void setChildren(List<BeanModel> children) {
		this.children = children;
	}

	@Override
	public BeanModel getParent() {
		return parent;
	}

	public void setParent(BeanModelImpl parent) {
		this.parent = parent;
	}

	@Override
	public BeanModelManagerImpl getManager() {
		return manager;
	}

	public void setManager(BeanModelManagerImpl manager) {
		this.manager = manager;
	}

	@Override
	public Class<?> getElementType() {
		return elementType;
	}

	public void setElementType(Class<?> elementType) {
		this.elementType = elementType;
	}

	public PropertyAccessor getPropertyAccessor() {
		return propertyAccessor;
	}

	public void setPropertyAccessor(PropertyAccessor propertyAccessor) {
		this.propertyAccessor = propertyAccessor;
	}

	/**
	 * Each descriptor check compares from the constant's side, so a node whose descriptor is null
	 * answers false to all three.
	 */
	@Override
	public boolean isSimple() {
		return BeanDescriptor.SIMPLE.equals(descriptor);
	}

	@Override
	public boolean isCompound() {
		return BeanDescriptor.COMPOUND.equals(descriptor);
	}

	@Override
	public boolean isCollection() {
		return BeanDescriptor.COLLECTION.equals(descriptor);
	}

	@Override
	public boolean isValueNull() {
		return value == null;
	}

	@Override
	public Object createValue() {
		return manager.createValue(this);
	}

	@Override
	public Object createValue(Class<?> type) {
		return manager.createValue(this, type);
	}
	
	@Override
	public Object removeValue() {
		return manager.removeValue(this);
	}

	@Override
	public Object replaceValue(Object newValue) {
		return manager.replaceValue(this, newValue);
	}

	@Override
	public String getValueAsText() {
		return manager.getValueAsText(this);
	}

	public Object replaceValueFromText(String newValue) {
		return manager.replaceValueFromText(this, newValue);
	}

	@Override
	public BeanModel addElement() {
		return manager.addElement(this);
	}

	@Override
	public BeanModel addElement(Class<?> elementType) {
		return manager.addElement(this, elementType);
	}

	@Override
	public BeanModel addElement(Class<?> elementType, int index) {
		return manager.addElement(this, elementType, index);
	}

	@Override
	public int removeElement(BeanModel beanModel) {
		// Because of the cast, only BeanModelImpl nodes can be removed; any other BeanModel
		// implementation causes a ClassCastException.
		return manager.removeElement((BeanModelImpl) beanModel);
	}

	@Override
	public int getSize() {
		// A null child list counts as empty: size 0 here, -1 from indexOf and false from
		// containsChild.
		return children == null ? 0 : children.size();
	}

	@Override
	public int indexOf(BeanModel beanModel) {
		return children == null ? -1 : children.indexOf(beanModel);
	}

	@Override
	public int indexOf() {
		// Finds this node through the parent's own indexOf, so a root node returns -1.
		return parent == null ? -1 : parent.indexOf(this);
	}

	@Override
	public void addElement(BeanModel beanModel, int index) {
		manager.insertElement(this, (BeanModelImpl) beanModel, index);
	}

	@Override
	public boolean containsChild(BeanModel child) {
		return children != null && children.contains(child);
	}

	@Override
	public BeanModel getChild(int i) {
		return children.get(i);
	}

	@Override
	public List<BeanModel> getChildren(BeanDescriptor type) {
		// Builds a new list of the children whose descriptor equals the argument; for example,
		// COLLECTION selects only collection children. The list is empty if none match or the
		// child list is null.
		List<BeanModel> list = new ArrayList<BeanModel>();
		if (children != null) {
			for (BeanModel child : children) {
				if (type.equals(child.getDescriptor())) {
					list.add(child);
				}
			}
		}
		return list;
	}

	@Override
	public String getDisplayName() {
		return manager.getDisplayName(this);
	}

	@Override
	public List<Class<?>> getElementInstanceTypes() {
		return elementInstanceTypes;
	}

	public void setElementInstanceTypes(List<Class<?>> elementInstanceTypes) {
		this.elementInstanceTypes = elementInstanceTypes;
	}

	@Override
	public List<Class<?>> getInstanceTypes() {
		return instanceTypes;
	}

	public void setInstanceTypes(List<Class<?>> instanceTypes) {
		this.instanceTypes = instanceTypes;
	}

	@Override
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public void sortChildren() {
		manager.sortChildren(this);

	}

	@Override
	public void sortChildren(List<BeanModel> newOrder) {
		manager.sortChildren(this, newOrder);
	}

	@Override
	public BeanModel getChildByType(Class<?> type) {
		// Returns the first child in list order whose type is the given class or a subtype of it;
		// for example, Number matches a child of type Integer. Returns null if none matches.
		for (BeanModel child : children) {
			if (type.isAssignableFrom(child.getType())) {
				return child;
			}
		}
		return null;
	}

	@Override
	public BeanModel getChildByName(String name) {
		// Returns the first child with exactly this name, or null when there is none.
		for (BeanModel child : children) {
			if (name.equals(child.getName())) {
				return child;
			}
		}
		return null;
	}

	@Override
	public List<Object> getValueList() {
		return valueList;
	}

	public void setValueList(List<Object> valueList) {
		this.valueList = valueList;
	}

	public BeanPropertyInfo getPropertyInfo() {
		return propertyInfo;
	}

	public void setPropertyInfo(BeanPropertyInfo propertyInfo) {
		this.propertyInfo = propertyInfo;
	}

	@Override
	public void rebuild() {
		// Reads the value again from the parent's current value, so this needs both a parent and a
		// property accessor; a root node cannot be rebuilt.
		value = propertyAccessor.getProperty(parent.getValue());
		// build a fresh model for the current value and take over its children
		children = manager.createModel(value, parent, Integer.valueOf(0)).children;
		// Runs after the child list has been replaced; the cast fixes the compile-time choice to
		// the manager method that takes a BeanModel.
		manager.updateChildren((BeanModel) this);
	}
}
