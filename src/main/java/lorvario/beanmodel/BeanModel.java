/*
 * Declares one node in a tree over an object's properties: its value, declared type, descriptor
 * kind, parent and children, plus operations that create, replace or remove the value and add,
 * insert, remove or reorder child elements. In the implementation shown, those operations are
 * passed on to the shared manager.
 */
package lorvario.beanmodel;

import java.util.List;

public interface BeanModel {
	BeanModelInfo getInfo();

	boolean isDetached();

	String getName();

	BeanDescriptor getDescriptor();

	Class<?> getType();

	Object getValue();

	List<BeanModel> getChildren();

	BeanModel getParent();

	BeanModelManager getManager();

	Class<?> getElementType();

	boolean isSimple();

	boolean isCompound();

	boolean isCollection();

	boolean isValueNull();
	
	Object createValue();

	Object createValue(Class<?> type);
	
	Object removeValue();

	Object replaceValue(Object newValue);

	String getValueAsText();

	BeanModel addElement();

	BeanModel addElement(Class<?> elementType);

	BeanModel addElement(Class<?> elementType, int index);

	int removeElement(BeanModel beanModel);

	int getSize();

	int indexOf(BeanModel beanModel);

	/**
	 * Places a node that already exists at the given index, whereas the other addElement overloads
	 * take a type and return the node that was added.
	 */
	void addElement(BeanModel beanModel, int index);

	boolean containsChild(BeanModel child);

	BeanModel getChild(int i);

	List<BeanModel> getChildren(BeanDescriptor propertyModel);

	String getDisplayName();

	List<Class<?>> getElementInstanceTypes();

	List<Class<?>> getInstanceTypes();

	String getDescription();

	void sortChildren();

	void sortChildren(List<BeanModel> newOrder);

	/**
	 * Gives this node's position among its parent's children, or -1 when it has no parent;
	 * indexOf(BeanModel) instead searches this node's own children.
	 */
	int indexOf();

	BeanModel getChildByType(Class<?> type);

	BeanModel getChildByName(String name);

	List<Object> getValueList();
	
	void rebuild();
}
