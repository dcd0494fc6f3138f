package com.cm.digger.start;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.cm.digger.DiggerActivity;
import com.cm.digger.view.gdx.screens.DailyBonusScreen;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Delayed;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import lorvario.common.gdx.GdxHelper;
import lorvario.common.gdx.impl.SplashScreen;
import lorvario.common.gdx.impl.TransitionScreen;
import lorvario.util.net.http.impl.HttpServerImpl;
import ntp.LocalTimeServer;
import offers.LocalOffersServer;

/**
 * Plays the device: starts DiggerActivity, runs its frames on the main looper and follows a script (system property
 * "script", a file or a class path resource; default start/main.script) of lines "tap X Y" (screen pixels, y down),
 * "key CODE" (an Android key code or its name, e.g. BACK), "hold X Y SECONDS" (a touch held that long), "wait SECONDS"
 * and "show", which prints the current screen and its visible actors. Run alone: mvn -B test -Dtest=Launcher -Dscript=start/main.script
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class Launcher {
    static final long FRAME_MS = 16;
    /** A debuggable start (system property "debuggable"): the application gets FLAG_DEBUGGABLE, so the game runs with debug on. */
    boolean debuggable = Boolean.getBoolean("debuggable");
    ActivityController<DiggerActivity> activity;
    View view;
    StringBuilder out = new StringBuilder();

    @Test
    public void start() throws Exception {
        String script = System.getProperty("script", "start/main.script");
        boot();
        StringBuilder shown = new StringBuilder();
        play(read(script), shown);
        if (System.getProperty("script") == null) {
            // the default script: the splash has given way to the daily bonus and, after BACK, the main screen with its buttons
            assertTrue(shown.toString(), shown.indexOf("screen DailyBonusScreen") >= 0 && shown.indexOf("screen MainScreen") >= 0);
            for (String button : new String[] {"arcadeButton", "survivalButton", "awardsButton", "settingsButton"})
                assertTrue(shown.toString(), shown.indexOf(button) >= 0);
        }
    }

    /**
     * Starts the stand-in time and offers servers (the JVM's HTTP proxy is set to the latter), then DiggerActivity, and
     * runs its frames until the game is up and has settled: on a first start the daily bonus is due, so the daily bonus
     * screen is then on (the main screen asks the time server).
     */
    public void boot() {
        LocalTimeServer.start();
        LocalOffersServer.start();
        if (debuggable)
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(
                    RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        activity = Robolectric.buildActivity(DiggerActivity.class).setup();
        view = ((ViewGroup) activity.get().findViewById(android.R.id.content)).getChildAt(0);
        waitForGame();
        settle();
    }

    /** boot(), then leaves the daily bonus screen, if it is on, with BACK (no bonus taken): the main screen is on. */
    public void bootToMain() {
        boot();
        if (GdxHelper.game.getGame().getScreen() instanceof DailyBonusScreen)
            play("key BACK\nwait 2", new StringBuilder());
    }

    /** Runs frames until the executor's due jobs (the daily bonus check, screen loading) are done and no transition is on, at most 10 s. */
    void settle() {
        ThreadPoolExecutor executor = (ThreadPoolExecutor) GdxHelper.game.getBean(ScheduledExecutorService.class);
        long end = System.currentTimeMillis() + 10000;
        for (int quiet = 0; quiet < 5 && System.currentTimeMillis() < end; ) {
            frames(FRAME_MS);
            // the debug server's accept loop, when on, holds one of the executor's threads for good
            int serving = GdxHelper.game.getDebugServer() != null && ((HttpServerImpl) GdxHelper.game.getDebugServer()).isStarted() ? 1 : 0;
            boolean busy = executor.getActiveCount() > serving || executor.getQueue().stream().anyMatch(r -> ((Delayed) r).getDelay(TimeUnit.MILLISECONDS) <= 0)
                    || GdxHelper.game.getGame().getScreen() instanceof TransitionScreen;
            quiet = busy ? 0 : quiet + 1;
        }
    }

    /** Follows the script's lines; "show" appends to shown. */
    public void play(String script, StringBuilder shown) {
        for (String line : script.split("\n")) {
            String[] w = line.trim().split("\\s+");
            if (w[0].equals("hold")) {
                touch(MotionEvent.ACTION_DOWN, Float.parseFloat(w[1]), Float.parseFloat(w[2]));
                frames((long) (Float.parseFloat(w[3]) * 1000));
                touch(MotionEvent.ACTION_UP, Float.parseFloat(w[1]), Float.parseFloat(w[2]));
            } else if (w[0].equals("tap")) {
                touch(MotionEvent.ACTION_DOWN, Float.parseFloat(w[1]), Float.parseFloat(w[2]));
                touch(MotionEvent.ACTION_UP, Float.parseFloat(w[1]), Float.parseFloat(w[2]));
            } else if (w[0].equals("key")) {
                int code = w[1].matches("\\d+") ? Integer.parseInt(w[1]) : KeyEvent.keyCodeFromString("KEYCODE_" + w[1]);
                view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                frames(FRAME_MS);
                view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
            } else if (w[0].equals("wait")) {
                frames((long) (Float.parseFloat(w[1]) * 1000));
            } else if (w[0].equals("show")) {
                show(shown);
            }
            frames(FRAME_MS);
        }
    }

    /** Runs frames until the game is built and a screen other than the splash or a transition is on, at most 2 minutes. */
    void waitForGame() {
        long end = System.currentTimeMillis() + 120000;
        while (System.currentTimeMillis() < end) {
            frames(FRAME_MS);
            Screen s = GdxHelper.game == null ? null : GdxHelper.game.getGame().getScreen();
            if (GdxHelper.game != null && GdxHelper.game.isInitialized() && s != null && !(s instanceof SplashScreen) && !(s instanceof TransitionScreen))
                return;
        }
        throw new AssertionError("The game did not start; screen: " + (GdxHelper.game == null ? null : GdxHelper.game.getGame().getScreen()));
    }

    void frames(long ms) {
        for (long t = 0; t < ms; t += FRAME_MS)
            ShadowLooper.idleMainLooper(FRAME_MS, TimeUnit.MILLISECONDS);
    }

    void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
        frames(FRAME_MS);
    }

    void show(StringBuilder shown) {
        Screen s = GdxHelper.game.getGame().getScreen();
        line("screen " + s.getClass().getSimpleName() + " (view " + view.getWidth() + "x" + view.getHeight() + ")");
        if (s instanceof Stage)
            show(((Stage) s).getRoot(), 0, 0, "  ");
        shown.append(out);
        System.out.print(out);
        System.out.flush();
        out.setLength(0);
    }

    /** Visible actors, depth first: class, name, text, bounds on the stage (x, y from the bottom left, width, height), touchable. */
    void show(Group group, float ox, float oy, String indent) {
        for (Actor a : group.getActors()) {
            if (!a.visible)
                continue;
            float x = ox + a.x, y = oy + a.y;
            Object text = text(a);
            line(String.format("%s%s%s%s [%.0f,%.0f %.0fx%.0f]%s%s", indent, a.getClass().getSimpleName(), a.name == null ? "" : " " + a.name,
                    text == null ? "" : " \"" + text + "\"", x, y, a.width, a.height, a.touchable ? " touchable" : "",
                    a instanceof Button && ((Button) a).isChecked() ? " checked" : ""));
            if (a instanceof Group)
                show((Group) a, x, y, indent + "  ");
        }
    }

    /** The actor's place on the stage: x, y. */
    static float[] onStage(Actor a) {
        float x = 0, y = 0;
        for (; a != null; a = a.parent) {
            x += a.x;
            y += a.y;
        }
        return new float[] {x, y};
    }

    static Object text(Actor a) {
        try {
            Method m = a.getClass().getMethod("getText");
            return m.invoke(a);
        } catch (Exception e) {
            return null;
        }
    }

    void line(String s) {
        out.append(s).append('\n');
    }

    static String read(String script) throws Exception {
        File f = new File(script);
        if (f.exists())
            return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        try (InputStream in = Launcher.class.getClassLoader().getResourceAsStream(script)) {
            if (in == null)
                throw new IllegalArgumentException("No script " + script);
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
