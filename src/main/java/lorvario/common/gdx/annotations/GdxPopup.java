package lorvario.common.gdx.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The field type must declare a public (Actor, Popup.PopupStyle) constructor; it is built with a
 * null actor and the resolved style.
 */
@Target(value = { ElementType.FIELD })
@Documented
@Inherited
@Retention(value = RetentionPolicy.RUNTIME)
public @interface GdxPopup {

	/** Set custom skin name. Default - default skin will be used */
	public abstract String skin() default "";

	/**
	 * Style name from skin to apply to the popup. Default - default popup
	 * style will be used
	 */
	public abstract String style() default "";

}
