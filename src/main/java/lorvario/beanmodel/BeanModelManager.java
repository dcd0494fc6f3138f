package lorvario.beanmodel;

/**
 * Builds and changes the bean model trees.
 */
public interface BeanModelManager {
}
