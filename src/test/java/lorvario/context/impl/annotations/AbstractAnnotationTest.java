/*
 * Base for annotation tests: the single test registers the instance as bean "test", runs the
 * annotations manager on it directly, and then lets the subclass check the outcome. The
 * class-level @Bean lets process act on the subclasses.
 */
package lorvario.context.impl.annotations;

import lorvario.context.impl.AbstractContextTest;

import org.junit.Test;

/**
 * Base class for annotation test cases
 */
@Bean
abstract public class AbstractAnnotationTest extends AbstractContextTest {

	/**
	 * Set only when test runs, so getManager returns null before then.
	 */
	private ContextAnnotationsManager annotationsManager;

	public ContextAnnotationsManager getManager() {
		return annotationsManager;
	}

	@Test
	final public void test() {
		getContext().registerBean("test", null, this);
		annotationsManager = getBean(ContextAnnotationsManager.class);
		annotationsManager.process("test", this);
		
		assertResult();
	}

	abstract public void assertResult();

}
