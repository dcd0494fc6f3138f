package lorvario.beanmodel;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Kept at runtime and placed on fields, so it is read by reflection. min and max default to NaN,
 * which no comparison matches, so test them with Float.isNaN.
 */
@Documented
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target( { ElementType.FIELD })
public @interface BeanPropertyInfo {
	/**
	 * Возможные конкретные типы свойства
	 */
	Class<?>[] instanceTypes() default {};

	/**
	 * Возможные конкретные типы для элементов коллекции
	 */
	Class<?>[] elementInstanceTypes() default {};

	/**
	 * Минимальное значение
	 */
	float min() default Float.NaN;

	/**
	 * Максимальное значение
	 */
	float max() default Float.NaN;

	/**
	 * Свойство является обязательным
	 */
	boolean required() default false;

	// Annotation members cannot be null, so an empty string means unset.
	String title() default "";

	/**
	 * Провайдер списка допустимых значений
	 */
	String valueListProvider() default "";

}
