package com.cm.digger.start;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.cm.digger.api.ApiHolder;
import com.cm.digger.model.world.World;
import com.cm.digger.unit.components.Bounds;
import com.cm.digger.unit.components.EmeraldCollector;
import com.cm.digger.unit.components.Mob;
import com.cm.digger.view.gdx.components.powerup.PowerUpsPopup;
import com.cm.digger.view.gdx.components.world.ArcadeLevelResultPopup;
import com.cm.digger.view.gdx.components.world.ContinueLevelPopup;
import com.cm.digger.view.gdx.components.world.PausePopup;
import com.cm.digger.view.gdx.components.world.TutorialPopup;
import com.cm.digger.view.gdx.components.world.navigation.JoystickComponent;
import com.cm.digger.view.gdx.components.world.navigation.NavigationButtonComponent;
import com.cm.digger.view.gdx.components.world.navigation.TwoHandNavigationComponent;
import com.cm.digger.view.gdx.components.world.units.AbstractUnitAnimationAdapter;
import com.cm.digger.view.gdx.components.world.units.CollectibleUnitAnimationAdapter;
import com.cm.digger.view.gdx.screens.LevelSelectionScreen;
import com.cm.digger.view.gdx.screens.WorldScreen;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import lorvario.common.gdx.GdxHelper;
import lorvario.common.gdx.ScreenStage;
import lorvario.common.gdx.animation.v2.PlayerGdxAdapter;
import lorvario.common.gdx.unit.Unit;

/**
 * The arcade jobs played from the start through the Launcher: main screen, arcade, the first location, level 1-1, play on the
 * power-ups popup, the tutorial turned off with its check box (bottom left). Level 1-1 (WorldsInfo level0) has two emeralds
 * east of the digger, which starts at the bottom of column 7, and no monsters; in level 1-2 the monsters come down column 7
 * to it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class ArcadeJobsTest {
    Launcher l = new Launcher();
    ApiHolder api;

    void play(String script) {
        l.play(script, new StringBuilder());
    }

    void start() {
        l.bootToMain();
        play("tap 270 230\nwait 2\ntap 230 270\nwait 2\ntap 325 175\nwait 5\ntap 600 390\nwait 2");
        for (Actor a : ((Group) popup()).getActors())
            if (a instanceof JoystickComponent)
                tutorialStick = Launcher.onStage(a);
            else if (a instanceof PlayerGdxAdapter) {
                assertTrue(((PlayerGdxAdapter) a).isPlaying());
                tutorialSparkles.add(Launcher.onStage(a)[0]);
            }
        for (Actor a : ((WorldScreen) screen()).worldView.getActors())
            if (a instanceof CollectibleUnitAnimationAdapter)
                emeralds.add(Launcher.onStage(a)[0]);
        play("tap 200 461\nwait 1");
        api = GdxHelper.game.getBean(ApiHolder.class);
    }

    /** The stick that the tutorial page showed, on the stage: x, y. */
    float[] tutorialStick;

    /** The x of the tutorial page's emerald sparkles and of the emeralds on the field, on the stage. */
    Set<Float> tutorialSparkles = new HashSet<Float>(), emeralds = new HashSet<Float>();

    /** start(), level 1-1 won (both emeralds eaten), its result's next button, then level 1-2 on the level selection. */
    void startSecondLevel() {
        start();
        holdKey(KeyEvent.KEYCODE_DPAD_RIGHT, 0.6f);
        play("wait 6\ntap 560 360\nwait 3\ntap 475 175\nwait 5\ntap 600 390\nwait 2");
    }

    void holdKey(int code, float seconds) {
        l.view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        l.frames((long) (seconds * 1000));
        l.view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        l.frames(Launcher.FRAME_MS);
    }

    Screen screen() {
        return GdxHelper.game.getGame().getScreen();
    }

    Object popup() {
        return ((ScreenStage) screen()).getPopup() == null ? null : ((ScreenStage) screen()).getPopup().content;
    }

    World world() {
        return api.getWorldApi().getWorld();
    }

    Bounds digger() {
        return api.getWorldApi().getDiggerUnit().get(Bounds.class);
    }

    @Test
    public void diggerMovesDigsAndEatsAnEmerald() {
        start();
        // right hand: the field at the left edge, the stick right of it; the tutorial page showed its stick over the real one
        // and its sparkles on the emeralds
        WorldScreen s = (WorldScreen) screen();
        assertEquals(0, Launcher.onStage(s.worldView)[0], 0);
        assertTrue(Launcher.onStage(s.joystickComponentContainer.joystickComponentRight)[0] >= s.worldView.width);
        assertArrayEquals(Launcher.onStage(s.joystickComponentContainer.joystickComponentRight), tutorialStick, 0);
        assertEquals(emeralds, tutorialSparkles);
        assertEquals(2, emeralds.size());
        Bounds b = digger();
        // the stick (right of the field, drawn centred at 715, 355) pushed east: the digger eats the emerald beside it
        stick(50, 0);
        play("wait 0.3");
        assertEquals(8, b.x, 0.5f);
        assertEquals(1, api.getWorldApi().getDiggerUnit().get(EmeraldCollector.class).count);
        assertEquals(25, world().score);
        assertEquals("25", ((WorldScreen) screen()).hudBar.scoreValueLabel.getText().toString());
        // DPAD up digs into the earth above, the pad's left side takes it west
        holdKey(KeyEvent.KEYCODE_DPAD_UP, 0.5f);
        assertTrue(b.y < 8);
        float y = b.y;
        play("hold 690 160 0.3");
        assertTrue(b.x < 8);
        assertEquals(y, b.y, 0.6f);
        // a drag up from the stick's drawn centre takes it up
        y = b.y;
        stick(0, -50);
        assertTrue(b.y < y - 0.5f);
    }

    /** Both Hands chosen in the settings: the field between the two button strips; the tutorial page shows its six buttons on
     * the real ones, its tip above them and the field, and a tap on one closes it. Left Hand chosen through pause and settings
     * in level 1-2: its shoot page shows the digger and the monster where they are drawn. */
    @Test
    public void tutorialPagesLieOnTheRealControlsAndUnits() {
        l.bootToMain();
        play("tap 65 65\nwait 2\ntap 531 280\nwait 1\nkey BACK\nwait 2\ntap 270 230\nwait 2\ntap 230 270\nwait 2\ntap 325 175\nwait 5\ntap 600 390\nwait 2");
        WorldScreen s = (WorldScreen) screen();
        TutorialPopup page = (TutorialPopup) popup();
        assertEquals(85, Launcher.onStage(s.worldView)[0], 0);
        TwoHandNavigationComponent left = s.twoHandNavigationComponentLeft, right = s.twoHandNavigationComponentRight;
        NavigationButtonComponent[] shown = {page.btnUpLeft, page.btnMiddleLeft, page.btnDownLeft, page.btnUpRight, page.btnMiddleRight, page.btnDownRight};
        NavigationButtonComponent[] real = {left.btnUp, left.btnLeftRight, left.btnDown, right.btnUp, right.btnLeftRight, right.btnDown};
        for (int i = 0; i < real.length; i++) {
            assertArrayEquals(Launcher.onStage(real[i]), Launcher.onStage(shown[i]), 0);
            assertArrayEquals(new float[] {real[i].width, real[i].height}, new float[] {shown[i].width, shown[i].height}, 0);
        }
        float tipY = Launcher.onStage(page.tipBackground)[1];
        assertTrue(tipY >= s.worldView.height && tipY + page.tipBackground.height <= 480);
        // the right strip's up button (stage [715,300 85x100])
        play("tap 757 130\nwait 1");
        assertFalse(popup() instanceof TutorialPopup);
        api = GdxHelper.game.getBean(ApiHolder.class);
        assertFalse(api.getWorldApi().isPaused());
        // level 1-1 won, level 1-2, Left Hand through pause and settings; the monsters come down column 7 to the digger
        holdKey(KeyEvent.KEYCODE_DPAD_RIGHT, 0.6f);
        play("wait 6\ntap 560 360\nwait 3\ntap 475 175\nwait 5\ntap 600 390\nwait 2\ntap 760 30\nwait 1\ntap 400 245\nwait 2\ntap 531 240\nwait 1\nkey BACK\nwait 1\ntap 400 175\nwait 1");
        for (int i = 0; i < 60 && !(popup() instanceof TutorialPopup); i++)
            l.frames(250);
        assertEquals(170, Launcher.onStage(s.worldView)[0], 0);
        // the hidden digger and monster, each with its picture (placed on its cell) within a pixel
        int hidden = 0;
        for (Actor a : s.worldView.getActors())
            if (a instanceof AbstractUnitAnimationAdapter && !a.visible) {
                boolean pictured = false;
                for (Actor p : ((Group) popup()).getActors())
                    pictured |= p instanceof PlayerGdxAdapter && Math.abs(Launcher.onStage(p)[0] - Launcher.onStage(a)[0]) < 1
                            && Math.abs(Launcher.onStage(p)[1] - Launcher.onStage(a)[1]) < 1;
                assertTrue(pictured);
                hidden++;
            }
        assertEquals(2, hidden);
    }

    /** A drag on the stick from its drawn centre by (dx, dy) screen pixels, held 0.25 s. */
    void stick(float dx, float dy) {
        l.touch(MotionEvent.ACTION_DOWN, 715, 355);
        l.touch(MotionEvent.ACTION_MOVE, 715 + dx, 355 + dy);
        l.frames(250);
        l.touch(MotionEvent.ACTION_UP, 715 + dx, 355 + dy);
    }

    @Test
    public void pausePopupResumesAndExits() {
        start();
        play("tap 760 30\nwait 1");
        assertTrue(popup() instanceof PausePopup);
        assertTrue(api.getWorldApi().isPaused());
        play("tap 400 175\nwait 1");
        assertFalse(api.getWorldApi().isPaused());
        assertEquals(null, popup());
        play("tap 760 30\nwait 1\ntap 400 385\nwait 1\ntap 310 310\nwait 3");
        assertTrue(screen() instanceof LevelSelectionScreen);
    }

    @Test
    public void levelEndsWithItsResultAndNextUnlocksTheNextLevel() {
        start();
        holdKey(KeyEvent.KEYCODE_DPAD_RIGHT, 0.6f);
        play("wait 6");
        ArcadeLevelResultPopup result = (ArcadeLevelResultPopup) popup();
        assertFalse(world().failed);
        assertTrue(world().stars >= 1);
        assertEquals(String.valueOf(world().coins), result.coinsEarnedValue.getText().toString());
        assertTrue(result.nextButton.visible);
        play("tap 560 360\nwait 3");
        assertTrue(screen() instanceof LevelSelectionScreen);
        assertFalse(api.getLevelApi().getLevel(1).locked);
        assertTrue(api.getLevelApi().getLevel(0).completedStars >= 1);
        assertEquals(String.valueOf(api.getLevelApi().getLevel(0).completedStars),
                ((LevelSelectionScreen) screen()).levelHudBar.starAmountLabel.getText().toString());
        assertEquals(10, api.getPlayerApi().getPlayer().coins.getValue().intValue());
    }

    @Test
    public void shootingKillsAMonster() {
        startSecondLevel();
        play("key DPAD_UP");
        Unit mob = null;
        for (int i = 0; i < 40 && mob == null; i++) {
            l.frames(250);
            for (Unit m : api.getWorldApi().getUnitManager().getUnits(Mob.class))
                if (Math.abs(m.get(Bounds.class).x - 7) < 0.1f && m.get(Bounds.class).y > 1)
                    mob = m;
        }
        assertNotNull(mob);
        // a tap on the field fires
        play("tap 400 240\nwait 1");
        assertEquals(1, world().mobCountDestroyed);
    }

    @Test
    public void losingAllLivesEndsTheLevelWithTryAgain() {
        startSecondLevel();
        for (int i = 0; i < 45 && !(popup() instanceof ContinueLevelPopup); i++)
            l.frames(1000);
        assertEquals(0, api.getPlayerApi().getPlayer().lives.getValue().intValue());
        // no paid continue: the result popup tells of the failed level and offers a replay
        play("tap 300 350\nwait 6");
        assertTrue(popup() instanceof ArcadeLevelResultPopup);
        assertTrue(world().failed);
        assertTrue(((ArcadeLevelResultPopup) popup()).replayButton.visible);
        play("tap 400 360\nwait 2");
        assertTrue(popup() instanceof PowerUpsPopup);
        assertEquals(1, world().level.index);
        assertFalse(world().failed);
    }
}
