package lorvario.beanmodel;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Editor information of a bean class or property.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target( { ElementType.TYPE, ElementType.FIELD })
public @interface BeanModelInfo {

	String description() default "";

	/**
	 * Editor hint, e.g. "textarea"
	 */
	String input() default "";

	/**
	 * Editor font, e.g. "Monospaced, plain, 12"
	 */
	String font() default "";
}
