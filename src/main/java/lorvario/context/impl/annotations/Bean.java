package lorvario.context.impl.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class whose instances the context creates and processes (annotations are applied).
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface Bean {

	/**
	 * Id of the bean definition used as parent (template) of beans of this class
	 */
	String id() default "";

	boolean singleton() default true;

	String initMethod() default "";

	String destroyMethod() default "";
}
