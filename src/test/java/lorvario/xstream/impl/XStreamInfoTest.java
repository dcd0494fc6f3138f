package lorvario.xstream.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import lorvario.util.lang.AbstractEntity;
import lorvario.util.lang.AbstractIdEntity;

public class XStreamInfoTest {

	public static class Item extends AbstractIdEntity {
		private static final long serialVersionUID = 1L;
		public int value;
	}

	public static class RootInfo extends AbstractEntity {
		private static final long serialVersionUID = 1L;
		public String title;
		public int count;
		public boolean on;
		public float speed;
		public String formula;
		public List<Item> items;
	}

	@Test
	public void readsInfoFileIntoEntities() {
		RootInfo info = XStream.load(RootInfo.class, "classpath:lorvario/xstream/test-info.xml");

		assertEquals("Hello", info.title);
		assertEquals(3, info.count);
		assertTrue(info.on);
		assertEquals(2.5f, info.speed, 0);
		assertEquals("D * 2 + 1", info.formula);
		assertEquals(2, info.items.size());
		assertEquals(1, AbstractIdEntity.findEntity(info.items, "a").value);
		assertEquals(16, AbstractIdEntity.findEntity(info.items, "b").value);
	}
}
