package lorvario.common.gdx.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The field receives a button named after the field unless name is set. The field type picks the
 * kind: ImageButton, AnimatedButton, else ButtonEx (or its subclass).
 */
@Target(value = { ElementType.FIELD })
@Documented
@Inherited
@Retention(value = RetentionPolicy.RUNTIME)
public @interface GdxButton {

	/** Name of a button */
	public abstract String name() default "";

	/** Set custom skin name. Default - default skin will be used */
	public abstract String skin() default "";

	/** Style name from skin to apply to the button. Default - default style of the button type */
	public abstract String style() default "";

	/** Button text (ButtonEx only) */
	public abstract String text() default "";

	/** Icon texture region id "atlas>region" (ButtonEx only) */
	public abstract String icon() default "";

	/** Id of a layout view to build inside the button */
	public abstract String layout() default "";

}
