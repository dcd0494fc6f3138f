/*
 * Lets an object report its own type as a Class bounded to TypedObject.
 */
package lorvario.common.gdx.unit;

public interface TypedObject<T extends TypedObject<?>> {
    Class<T> getType();
}
