package lorvario.beanmodel.impl;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import lorvario.beanmodel.BeanDescriptor;
import lorvario.beanmodel.BeanModel;
import lorvario.beanmodel.BeanModelInfo;
import lorvario.beanmodel.BeanModelManager;
import lorvario.beanmodel.BeanPropertyInfo;
import lorvario.util.reflect.PropertyAccessor;
import lorvario.util.reflect.ReflectHelper;
import lorvario.xstream.impl.BasicConverter;

/**
 * Builds a model tree over an object: a compound node has a child per public field, a list node a
 * child per element. Changes made through the nodes are written back to the objects.
 */
public class BeanModelManagerImpl implements BeanModelManager {

	protected final BasicConverter converter = new BasicConverter();

	static boolean isSimple(Class<?> type) {
		return type.isPrimitive() || type.isEnum() || Number.class.isAssignableFrom(type) || type == String.class
				|| type == Boolean.class || type == Character.class || type == Class.class;
	}

	/**
	 * @param index position in a parent collection, or null for a property
	 */
	public BeanModelImpl createModel(Object value, BeanModelImpl parent, Integer index) {
		return createModel(value, value == null ? Object.class : value.getClass(), parent, index);
	}

	@SuppressWarnings("unchecked")
	protected BeanModelImpl createModel(Object value, Class<?> type, BeanModelImpl parent, Integer index) {
		BeanModelImpl m = new BeanModelImpl();
		m.manager = this;
		m.parent = parent;
		m.value = value;
		m.type = value != null ? value.getClass() : type;
		m.name = index == null ? null : "[" + index + "]";
		m.info = m.type.getAnnotation(BeanModelInfo.class);
		m.children = new ArrayList<BeanModel>();
		if (isSimple(m.type)) {
			m.descriptor = BeanDescriptor.SIMPLE;
		} else if (List.class.isAssignableFrom(m.type)) {
			m.descriptor = BeanDescriptor.COLLECTION;
			if (value != null) {
				List<Object> list = (List<Object>) value;
				for (int i = 0; i < list.size(); i++) {
					m.children.add(createModel(list.get(i), Object.class, m, i));
				}
			}
		} else {
			m.descriptor = BeanDescriptor.COMPOUND;
			if (value != null) {
				for (Field field : ReflectHelper.getFields(m.type)) {
					if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers())) {
						m.children.add(createPropertyModel(m, field));
					}
				}
			}
		}
		if (m.description == null && m.info != null) {
			m.description = m.info.description();
		}
		return m;
	}

	protected BeanModelImpl createPropertyModel(BeanModelImpl parent, Field field) {
		BeanModelImpl child = createModel(ReflectHelper.getFieldValue(field, parent.value), field.getType(), parent, null);
		child.name = field.getName();
		child.propertyAccessor = PropertyAccessor.$(parent.type, field.getName());
		BeanModelInfo info = field.getAnnotation(BeanModelInfo.class);
		if (info != null) {
			child.info = info;
			child.description = info.description();
		}
		if (List.class.isAssignableFrom(field.getType())) {
			child.elementType = ReflectHelper.getGenericType(field);
		}
		child.propertyInfo = field.getAnnotation(BeanPropertyInfo.class);
		if (child.propertyInfo != null) {
			child.instanceTypes = list(child.propertyInfo.instanceTypes());
			child.elementInstanceTypes = list(child.propertyInfo.elementInstanceTypes());
		}
		return child;
	}

	static List<Class<?>> list(Class<?>[] types) {
		List<Class<?>> result = new ArrayList<Class<?>>();
		Collections.addAll(result, types);
		return result;
	}

	/**
	 * Makes the node the parent of its children (after they were built for another node).
	 */
	public void updateChildren(BeanModel model) {
		BeanModelImpl m = (BeanModelImpl) model;
		if (m.children != null) {
			for (BeanModel child : m.children) {
				((BeanModelImpl) child).parent = m;
			}
		}
	}

	public Object createValue(BeanModelImpl m) {
		return createValue(m, m.type);
	}

	public Object createValue(BeanModelImpl m, Class<?> type) {
		Object value = ReflectHelper.newInstance(type);
		replaceValue(m, value);
		return value;
	}

	public Object removeValue(BeanModelImpl m) {
		return replaceValue(m, null);
	}

	/**
	 * Writes the value into the parent object (property or list element) and rebuilds the node's
	 * children. Returns the old value.
	 */
	@SuppressWarnings("unchecked")
	public Object replaceValue(BeanModelImpl m, Object value) {
		Object old = m.value;
		if (m.parent != null && m.parent.isCollection()) {
			((List<Object>) m.parent.value).set(m.indexOf(), value);
		} else if (m.propertyAccessor != null && m.parent != null) {
			m.propertyAccessor.setProperty(m.parent.value, value);
		}
		BeanModelImpl fresh = createModel(value, m.type, m.parent, null);
		if (m.info == null || m.info.equals(m.type.getAnnotation(BeanModelInfo.class))) {
			m.info = fresh.info;
			m.description = fresh.description;
		}
		m.type = fresh.type;
		m.value = value;
		m.descriptor = fresh.descriptor;
		m.children = fresh.children;
		updateChildren(m);
		return old;
	}

	public Object replaceValueFromText(BeanModelImpl m, String text) {
		Class<?> type = m.propertyAccessor != null && m.parent != null ? m.propertyAccessor.getPropertyClass(m.parent.type) : m.type;
		return replaceValue(m, converter.getValue(text, type));
	}

	public String getValueAsText(BeanModelImpl m) {
		return m.value == null ? null : m.value instanceof Class ? ((Class<?>) m.value).getName() : String.valueOf(m.value);
	}

	public String getDisplayName(BeanModelImpl m) {
		String typeName = m.type.getSimpleName();
		return m.name == null ? typeName : m.isSimple() ? m.name : m.name + " (" + typeName + ")";
	}

	public BeanModel addElement(BeanModelImpl collection) {
		return addElement(collection, collection.elementType != null ? collection.elementType : Object.class);
	}

	public BeanModel addElement(BeanModelImpl collection, Class<?> elementType) {
		return addElement(collection, elementType, collection.getSize());
	}

	public BeanModel addElement(BeanModelImpl collection, Class<?> elementType, int index) {
		BeanModelImpl element = createModel(ReflectHelper.newInstance(elementType), elementType, collection, index);
		insertElement(collection, element, index);
		return element;
	}

	@SuppressWarnings("unchecked")
	public void insertElement(BeanModelImpl collection, BeanModelImpl element, int index) {
		((List<Object>) collection.value).add(index, element.value);
		collection.children.add(index, element);
		element.parent = collection;
		renameElements(collection);
	}

	/**
	 * @return the former index of the element
	 */
	public int removeElement(BeanModelImpl element) {
		BeanModelImpl collection = element.parent;
		int index = element.indexOf();
		((List<?>) collection.value).remove(index);
		collection.children.remove(index);
		element.parent = null;
		element.detached = true;
		renameElements(collection);
		return index;
	}

	protected void renameElements(BeanModelImpl collection) {
		for (int i = 0; i < collection.children.size(); i++) {
			((BeanModelImpl) collection.children.get(i)).name = "[" + i + "]";
		}
	}

	/**
	 * Sorts the property nodes by name.
	 */
	public void sortChildren(BeanModelImpl m) {
		if (!m.isCollection()) {
			Collections.sort(m.children, new Comparator<BeanModel>() {
				public int compare(BeanModel a, BeanModel b) {
					return String.valueOf(a.getName()).compareTo(String.valueOf(b.getName()));
				}
			});
		}
	}

	/**
	 * Puts the children in the given order; for a collection its elements are reordered too.
	 */
	@SuppressWarnings("unchecked")
	public void sortChildren(BeanModelImpl m, List<BeanModel> newOrder) {
		m.children = new ArrayList<BeanModel>(newOrder);
		if (m.isCollection()) {
			List<Object> list = (List<Object>) m.value;
			list.clear();
			for (BeanModel child : newOrder) {
				list.add(child.getValue());
			}
			renameElements(m);
		}
	}
}
