package lorvario.common.gdx.unit.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.junit.Before;
import org.junit.Test;

import lorvario.common.gdx.unit.Unit;
import lorvario.util.reflect.ReflectHelper;

public class UnitManagerImplTest {

	public static class Ping extends AbstractUnitMessage {
		public int n;

		@Override
		public void reset() {
			super.reset();
			n = 0;
		}
	}

	public static class Trace extends AbstractUnitComponent {
		public String text = "";

		@Override
		public void reset() {
			super.reset();
			text = "";
		}
	}

	public static class FirstHandler extends AbstractUnitMessageHandler<Ping> {
		@Override
		public void handleUnitMessage(Unit unit, Ping message) {
			unit.get(Trace.class).text += "A" + message.n;
		}
	}

	public static class SecondHandler extends AbstractUnitMessageHandler<Ping> {
		@Override
		public void handleUnitMessage(Unit unit, Ping message) {
			unit.get(Trace.class).text += "B" + message.n;
		}
	}

	UnitManagerImpl manager = new UnitManagerImpl();

	Unit unit;

	@Before
	public void setUp() {
		manager.handlerFactory = type -> ReflectHelper.newInstance(type);
		manager.init();
		unit = manager.addUnit("u", u -> {
			u.addComponent(Trace.class);
			u.addHandler(FirstHandler.class);
			u.addHandler(new SecondHandler());
		});
	}

	private void send(int n, float delay) {
		Ping ping = unit.createMessage(Ping.class);
		ping.n = n;
		if (delay < 0) {
			unit.sendMessage(ping);
		} else {
			unit.scheduleMessage(ping, delay);
		}
	}

	@Test
	public void handlersRunInTheOrderAdded() {
		send(1, -1);
		send(2, -1);
		assertEquals("A1B1A2B2", unit.get(Trace.class).text);
		assertEquals(Ping.class, unit.getMessageHandlers(Ping.class).get(0).getMessageType());
	}

	@Test
	public void scheduledMessagesAndTasksFireAtTheirTime() {
		send(3, 1f);
		unit.scheduleAfter(() -> unit.get(Trace.class).text += "T", 0.5f);
		manager.update(0.4f);
		assertEquals("", unit.get(Trace.class).text);
		manager.update(0.2f);
		assertEquals("T", unit.get(Trace.class).text);
		manager.update(0.5f);
		assertEquals("TA3B3", unit.get(Trace.class).text);
	}

	@Test
	public void componentsArePooledAndReset() {
		Trace trace = unit.get(Trace.class);
		trace.text = "old";
		unit.removeComponent(Trace.class);
		Trace again = unit.addComponent(Trace.class);
		assertSame(trace, again);
		assertEquals("", again.text);
		// a second unit gets another instance while the first one holds it
		assertNotSame(again, manager.addUnit("v").addComponent(Trace.class));
	}
}
