package lorvario.beanmodel;

/**
 * Kind of a bean model node: a simple value, an object with properties, or a collection.
 */
public enum BeanDescriptor {
	SIMPLE, COMPOUND, COLLECTION
}
