package lorvario.common.gdx.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The field receives a TransformLabel named after the field unless name is set. With a holder
 * bound, its value replaces the text at creation and again after every set.
 */
@Target(value = { ElementType.FIELD })
@Documented
@Inherited
@Retention(value = RetentionPolicy.RUNTIME)
public @interface GdxLabel {

	// String constants for the alignment attributes below.
	public static final String BOTTOM = "bottom";

	public static final String CENTER = "center";

	public static final String LEFT = "left";

	public static final String RIGHT = "right";

	public static final String TOP = "top";

	/** Color name from skin to apply for the label */
	public abstract String color() default "";

	/**
	 * Font name from skin to apply for the label. Ignored if {@link #style()}
	 * is set.
	 */
	public abstract String font() default "";

	/**
	 * Format to apply to holder value. Default: just use {@link String#valueOf(Object)}
	 */
	public abstract String format() default "";

	/** Create label bound to named holder source */
	public abstract String holder() default "";

	/** Holder provider type; a bean of this type is fetched from the context before the holder is resolved */
	public abstract Class<?> holderProviderType() default Object.class;

	// Parsed by GdxHelper.getAlign. Alignment is applied only if this or lineAlign is set; an
	// empty value falls back to 8.
	public abstract String labelAlign() default "";

	public abstract String lineAlign() default "";

	/** Name of a label */
	public abstract String name() default "";

	/** Set custom skin name. Default - default skin will be used */
	public abstract String skin() default "";

	/**
	 * Style name from skin to apply to the label. Default - a style built from
	 * <b>font</b> and <b>color</b> if both are set, else the default label
	 * style
	 */
	public abstract String style() default "";

	/** Static text to set to the label */
	public abstract String text() default "";

	/**
	 * Whether to enable text word wrapping Default - false
	 */
	public abstract boolean wrap() default false;

}
