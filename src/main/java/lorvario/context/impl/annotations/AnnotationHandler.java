/*
 * Contract the manager calls for each processed class: processType for a class carrying
 * annotations, then, for each annotated field, the factory pass of all handlers before their
 * target pass.
 */
package lorvario.context.impl.annotations;

import java.lang.reflect.Field;

public interface AnnotationHandler {

	void processFieldFactoryAnnotations(String beanId, Field field, Object factory, Class<?> contextType) throws Exception;

	void processFieldTargetAnnotations(String beanId, Field field, Object factory, Class<?> contextType) throws Exception;

	void processType(String beanId, Object factory, Class<?> contextType) throws Exception;

}
