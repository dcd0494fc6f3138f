package lorvario.util.lang.value;

public interface IValueProvider<T> {

    T getValue();
}
