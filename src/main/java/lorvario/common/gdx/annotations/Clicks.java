package lorvario.common.gdx.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Several {@link Click} on one type or field.
 */
@Target(value = { ElementType.TYPE, ElementType.FIELD })
@Documented
@Inherited
@Retention(value = RetentionPolicy.RUNTIME)
public @interface Clicks {

	Click[] value();

}
