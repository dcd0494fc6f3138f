package lorvario.common.gdx.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.tablelayout.Table;

import org.junit.Test;

public class GdxLayoutManagerTest {

	public static class Bean {
		public Group ok = new Group("ok");
		public Group left = new Group("left");
		public Group right = new Group("right");
	}

	@Test
	public void layoutFileIsBuiltIntoActors() {
		GdxLayoutManager manager = new GdxLayoutManager();
		manager.loadLayout("classpath:lorvario/common/gdx/layout/GdxLayoutManagerTest.layout.xml");
		Bean bean = new Bean();
		Group root = new Group();
		root.width = 200;
		root.height = 100;

		manager.createLayout("TestView", bean, root);

		assertEquals(1, root.getActors().size());
		Table table = (Table) root.getActors().get(0);
		assertEquals(200, table.width, 0);
		assertSame(table, bean.ok.parent);
		assertSame(table, bean.right.parent);
		assertEquals(Integer.valueOf(2), table.getCell(bean.ok).getColspan());
		assertEquals(Integer.valueOf(1), table.getCell(bean.left).getExpandX());
		assertEquals("4", table.getCell(bean.right).getPadTop());
		assertEquals(3, table.getCells().size());
		assertTrue(table.getCell(bean.left).getRow() > table.getCell(bean.ok).getRow());
	}
}
