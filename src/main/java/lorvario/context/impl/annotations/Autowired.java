package lorvario.context.impl.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Autowires bean field with bean instance of same type.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
@Inherited
public @interface Autowired {

	/**
	 * Explicitly pointed bean ID
	 */
	String id() default "";
	
	/**
	 * Tells if autowired bean is required
	 */
	boolean required() default true;

    /**
     * Either a value parsed for the field type or a reference to bean property: context:bean.property
     */
    String value() default "";
}
