package lorvario.common.gdx.annotations;

import com.badlogic.gdx.Screen;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import lorvario.common.gdx.scenes.scene2d.ui.components.AbstractComponent;

@Target(value = { ElementType.TYPE, ElementType.FIELD })
@Documented
@Inherited
@Retention(value = RetentionPolicy.RUNTIME)
public @interface Click {

	boolean animated() default true;

	// If true, the handler method runs through getExecutor() instead of on the thread that
	// delivered the click.
	boolean async() default false;

	float delay() default 0;

	/**
	 * Name of the click handler method. If set, the method must exist.
	 */
	String method() default "";

	// AbstractComponent.class means no popup; the handler stores it as null.
	Class<? extends AbstractComponent> popup() default AbstractComponent.class;

	// Screen.class means no screen; the handler stores it as null.
	Class<? extends Screen> screen() default Screen.class;

	String soundId() default "";

	/** instance property to apply click system. */
	String target() default "";
}
