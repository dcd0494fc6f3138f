package lorvario.context.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import lorvario.context.IContext;
import lorvario.context.impl.annotations.Autowired;
import lorvario.context.impl.annotations.Bean;

public class ContextFactoryTest {

	public static class Bar {
	}

	@Bean
	public static class Foo {
		public int count;
		public String name;
		public Bar bar;
		public List<String> items;
		public Map<String, Integer> map;
		public boolean started;
		@Autowired
		public Bar autoBar;

		public void start() {
			started = true;
		}
	}

	@Test
	public void wiresBeansFromContextFile() {
		System.setProperty("h1test.name", "fromSystem");
		IContext context = new ContextFactory().createContext("classpath:lorvario/context/test-context.xml");
		Foo foo = context.getBean("foo");

		assertEquals(7, foo.count);
		assertEquals("fromSystem", foo.name);
		assertSame(context.getBean("bar"), foo.bar);
		assertEquals(Arrays.asList("a", "b"), foo.items);
		assertEquals(Integer.valueOf(5), foo.map.get("k"));
		assertTrue(foo.started);
		assertSame(foo.bar, foo.autoBar);
	}
}
