package com.cm.digger.api.world;

import com.cm.digger.api.ApiHolder;
import com.cm.digger.model.info.RootInfo;
import com.cm.digger.model.info.WorldsInfo;
import com.cm.digger.model.world.Dir;
import com.cm.digger.unit.components.Bounds;
import com.cm.digger.unit.messages.MoveMessage;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.function.BiFunction;

import org.junit.After;
import org.junit.Before;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Preferences;

import lorvario.common.gdx.GdxContextGame;
import lorvario.common.gdx.GdxGameSettings;
import lorvario.common.gdx.api.FacebookApi;
import lorvario.common.gdx.api.SponsorPayApi;
import lorvario.common.gdx.unit.Unit;
import lorvario.common.gdx.unit.impl.UnitManagerImpl;
import lorvario.context.IContext;
import lorvario.context.impl.ContextFactory;

/**
 * Starts the game's APIs as ApiHolder joins them, on the test data under digger/, and plays worlds
 * in steps of 1/60 s.
 */
public abstract class WorldTestBase {
	static final float DT = 1 / 60f;

	protected IContext context;
	protected ApiHolder apiHolder;
	protected WorldApi worldApi;
	/** ids of the WorldApi events in the order they came */
	protected final List<String> events = new ArrayList<String>();

	@Before
	public void startGame() {
		System.setProperty(RootInfo.class.getName(), "classpath:digger/RootInfo.xml");
		System.setProperty(WorldsInfo.class.getName(), "classpath:digger/WorldsInfo.xml");
		context = new ContextFactory().createContext("classpath:digger/context.xml");
		// A desktop application whose preferences live in memory; no social or offer service.
		GdxGameSettings settings = new GdxGameSettings();
		settings.appName = "diggerTest";
		context.registerBean("gdxContextGame", GdxContextGame.class, stub(GdxContextGame.class,
				(m, a) -> m.getName().equals("getSettings") ? settings : null));
		Map<String, Object> stored = new HashMap<String, Object>();
		Preferences preferences = stub(Preferences.class, (m, a) -> preference(stored, m, a));
		context.registerBean("gdxApplication", Application.class, stub(Application.class,
				(m, a) -> m.getName().equals("getType") ? Application.ApplicationType.Desktop
						: m.getName().equals("getPreferences") ? preferences : null));
		context.registerBean("facebookApi", FacebookApi.class, stub(FacebookApi.class, (m, a) -> null));
		context.registerBean("sponsorPayApi", SponsorPayApi.class, stub(SponsorPayApi.class, (m, a) -> null));
		UnitManagerImpl unitManager = context.getBean(UnitManagerImpl.class);
		unitManager.handlerFactory = type -> context.getBean(type);
		unitManager.controllerFactory = type -> context.getBean(type);
		apiHolder = context.getBean(ApiHolder.class);
		worldApi = apiHolder.getWorldApi();
		worldApi.addEventConsumer(event -> events.add(event.getId()));
	}

	@After
	public void stopGame() {
		context.getBean(ScheduledExecutorService.class).shutdownNow();
		System.clearProperty(RootInfo.class.getName());
		System.clearProperty(WorldsInfo.class.getName());
	}

	@SuppressWarnings("unchecked")
	static <T> T stub(Class<T> type, BiFunction<Method, Object[], Object> answer) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
				(proxy, method, args) -> answer.apply(method, args));
	}

	/** Preferences kept in a map; a missing key reads as the given default or as 0, false or "". */
	static Object preference(Map<String, Object> stored, Method m, Object[] a) {
		String name = m.getName();
		if (name.startsWith("put") && a.length == 2) {
			stored.put((String) a[0], a[1]);
		} else if (name.equals("remove")) {
			stored.remove(a[0]);
		} else if (name.equals("clear")) {
			stored.clear();
		} else if (name.equals("get")) {
			return stored;
		} else if (name.startsWith("get")) {
			Object value = stored.get(a[0]);
			Class<?> t = m.getReturnType();
			return value != null ? value : a.length > 1 ? a[1] : t == String.class ? "" : t == boolean.class ? Boolean.FALSE
					: t == int.class ? Integer.valueOf(0) : t == long.class ? Long.valueOf(0) : Float.valueOf(0);
		}
		return null;
	}

	protected Unit digger() {
		return worldApi.getDiggerUnit();
	}

	protected void play(float seconds) {
		for (float t = 0; t < seconds; t += DT) {
			worldApi.updateWorld(DT);
		}
	}

	protected void move(Dir dir) {
		digger().postMessage(MoveMessage.class).dir = dir;
	}

	/**
	 * Steers the digger to the centre of cell (x, y): along its current lane first, turning at cell
	 * centres, and stops it there.
	 */
	protected void driveTo(int x, int y) {
		for (int i = 0; i < 1200 && digger() != null; i++) {
			Bounds b = digger().get(Bounds.class);
			float step = 0.2f;
			float dx = x - b.x, dy = y - b.y;
			if (Math.abs(dx) < step && Math.abs(dy) < step) {
				move(null);
				worldApi.updateWorld(DT);
				return;
			}
			boolean horz = Math.abs(dx) >= step && (Math.abs(dy) < step || b.isCenteredByY());
			move(horz ? (dx > 0 ? Dir.E : Dir.W) : (dy > 0 ? Dir.S : Dir.N));
			worldApi.updateWorld(DT);
		}
	}
}
