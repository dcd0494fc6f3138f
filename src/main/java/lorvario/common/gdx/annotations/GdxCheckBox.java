package lorvario.common.gdx.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The field receives a check box named after the field unless name is set.
 */
@Target(value = { ElementType.FIELD })
@Documented
@Inherited
@Retention(value = RetentionPolicy.RUNTIME)
public @interface GdxCheckBox {

	/** Name of a check box */
	public abstract String name() default "";

	/** Set custom skin name. Default - default skin will be used */
	public abstract String skin() default "";

	/** Style name from skin. Default - default check box style */
	public abstract String style() default "";

	/** Check box text */
	public abstract String text() default "";

}
