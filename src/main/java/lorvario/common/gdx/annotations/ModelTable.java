package lorvario.common.gdx.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import lorvario.common.gdx.scenes.scene2d.ui.components.ModelAwareComponent;

/**
 * Configures the ModelAwareComponentTable held by the field. Zero cols, rows or pad keep the
 * table's own value.
 */
@Target(value = { ElementType.FIELD })
@Documented
@Inherited
@Retention(value = RetentionPolicy.RUNTIME)
public @interface ModelTable {

	/** Type of the component made for each model */
	public abstract Class<? extends ModelAwareComponent> componentType();

	/** Type of the models */
	public abstract Class<?> componentModelType();

	public abstract int cols() default 0;

	public abstract int rows() default 0;

	public abstract int pad() default 0;

}
