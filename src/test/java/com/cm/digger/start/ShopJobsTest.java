package com.cm.digger.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.cm.digger.api.ApiHolder;
import com.cm.digger.model.level.Level;
import com.cm.digger.model.location.Location;
import com.cm.digger.model.upgrade.Upgrade;
import com.cm.digger.model.upgrade.UpgradeType;
import com.cm.digger.model.world.PlayMode;
import com.cm.digger.unit.components.Digger;
import com.cm.digger.unit.components.Move;
import com.cm.digger.unit.components.Shooter;
import com.cm.digger.view.gdx.components.common.NotEnoughGoldPopup;
import com.cm.digger.view.gdx.components.common.PurchaseGoldPopup;
import com.cm.digger.view.gdx.components.level.LevelUnlockPopup;
import com.cm.digger.view.gdx.components.location.LocationSharePopup;
import com.cm.digger.view.gdx.components.location.LocationUnlockPopup;
import com.cm.digger.view.gdx.components.powerup.PowerUpsPopup;
import com.cm.digger.view.gdx.components.world.SurvivalLevelResultPopup;
import com.cm.digger.view.gdx.screens.MainScreen;
import com.cm.digger.view.gdx.screens.UpgradesScreen;
import com.cm.digger.view.gdx.screens.WorldScreen;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import lorvario.common.gdx.GdxHelper;
import lorvario.common.gdx.ScreenStage;
import lorvario.common.gdx.api.PaymentApi;
import lorvario.common.gdx.unit.Unit;
import lorvario.util.lang.event.IEvent;
import lorvario.util.lang.event.IEventConsumer;

/**
 * The shop jobs played from the start through the launcher (screen pixels, y down): upgrades, the power-ups popup, the
 * gold popup, survival and the locked location.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class ShopJobsTest {
    final Launcher device = new Launcher();
    final StringBuilder shown = new StringBuilder();
    ApiHolder api;

    /** Starts the game on the main screen (the launcher leaves the first day's bonus screen), with no game left from a test before. */
    @Before
    public void start() {
        GdxHelper.game = null;
        device.bootToMain();
        api = GdxHelper.game.getBean(ApiHolder.class);
        assertTrue(String.valueOf(screen()), screen() instanceof MainScreen);
    }

    void play(String... lines) {
        device.play(String.join("\n", lines), shown);
    }

    static Screen screen() {
        return GdxHelper.game.getGame().getScreen();
    }

    static Actor popup() {
        return ((ScreenStage) screen()).getPopup() == null ? null : ((ScreenStage) screen()).getPopup().content;
    }

    int coins() {
        return api.getPlayerApi().getPlayer().coins.getValue().intValue();
    }

    /** Level selection's upgrade button; buying the first upgrade without and with enough coins. */
    @Test
    public void upgrades() {
        // arcade, the first location, the hud bar's upgrade button
        play("tap 270 230", "wait 2", "tap 230 270", "wait 2", "tap 360 40", "wait 2");
        assertTrue(String.valueOf(screen()), screen() instanceof UpgradesScreen);
        Upgrade upgrade = api.getUpgradeApi().getUpgrades().get(0);
        int price = api.getUpgradeApi().getNextLevelPrice(upgrade);
        api.getPlayerApi().addCoins(price - 1 - coins());
        play("tap 590 355", "wait 1"); // the buy button
        assertTrue(String.valueOf(popup()), popup() instanceof NotEnoughGoldPopup);
        play("tap 240 260", "wait 1"); // get gold
        assertTrue(String.valueOf(popup()), popup() instanceof PurchaseGoldPopup);
        play("key BACK", "wait 1");
        api.getPlayerApi().addCoins(1);
        play("tap 590 355", "wait 1", "show");
        assertEquals(0, coins());
        assertEquals(1, upgrade.level);
        assertTrue(shown.toString(), shown.indexOf("textLevel \"Level 2\"") > 0 && shown.indexOf("label \"Level 1\"") > 0);
        // GUN (bottom left): the panel's 10 % off the reload time (3 s) comes with the level bought, none before it
        Upgrade gun = api.getUpgradeApi().getUpgrade(UpgradeType.GUN);
        assertEquals(3, api.getUpgradeApi().getUpgradedValue(3, UpgradeType.GUN), 0);
        api.getPlayerApi().addCoins(api.getUpgradeApi().getNextLevelPrice(gun));
        play("tap 130 350", "wait 1", "show", "tap 590 355", "wait 1");
        assertTrue(shown.toString(), shown.indexOf("text2 \"reload time by 10%\"") > 0);
        assertEquals(1, gun.level);
        assertEquals(2.7f, api.getUpgradeApi().getUpgradedValue(3, UpgradeType.GUN), 1e-5f);
    }

    /** With the tutorial turned off in the settings: the four-way bullet (50) and the cherry (40) before level 1. */
    @Test
    public void powerUps() {
        play("tap 65 65", "wait 2", "tap 250 341", "wait 1", "key BACK", "wait 2"); // settings: turn off the tutorial
        api.getPlayerApi().addCoins(89 - coins());
        // level 1, then in the popup the second bullet, the second power-up and play
        play("tap 270 230", "wait 2", "tap 230 270", "wait 2", "tap 325 175", "wait 3", "tap 400 180", "tap 400 313", "tap 600 390", "wait 1");
        assertTrue(String.valueOf(popup()), popup() instanceof NotEnoughGoldPopup);
        assertEquals(89, coins());
        play("key BACK", "wait 1");
        api.getPlayerApi().addCoins(1);
        play("tap 600 390", "wait 1");
        assertTrue(String.valueOf(screen()), screen() instanceof WorldScreen && popup() == null);
        assertEquals(0, coins());
        assertEquals("fourway", api.getWorldApi().getDiggerUnit().get(Shooter.class).bulletInfo.name);
        assertEquals("cherry", api.getPowerUpApi().getPowerUps().get(0).name);
        // no upgrade bought: the digger's speed and reload are its own; the cherry makes its anger (8 s) last longer
        Unit digger = api.getWorldApi().getDiggerUnit();
        assertEquals(4, digger.get(Move.class).speed, 0);
        assertEquals(3, digger.get(Shooter.class).ammoReloadingTime, 0);
        assertEquals(12, digger.get(Digger.class).angerDuration, 0);
    }

    /** The tutorial's power-up tip: the power-ups are free; a cherry checked there is unchecked at the next tip, and no longer applied. */
    @Test
    public void tutorialPowerUpTip() {
        api.getTutorialApi().setTipsId(PowerUpsPopup.POWER_UP_TIP);
        int before = coins();
        play("tap 270 230", "wait 2", "tap 230 270", "wait 2", "tap 325 175", "wait 3", "tap 400 313", "wait 1"); // level 1, the cherry
        assertEquals("cherry", api.getPowerUpApi().getPowerUps().get(0).name);
        play("key BACK", "wait 3", "tap 325 175", "wait 3", "tap 600 390", "wait 1"); // back, level 1 again at the next tip, play
        assertTrue(String.valueOf(screen()), screen() instanceof WorldScreen && popup() == null);
        assertEquals(before, coins());
        assertTrue(api.getPowerUpApi().getPowerUps().isEmpty());
        assertEquals(8, api.getWorldApi().getDiggerUnit().get(Digger.class).angerDuration, 0);
    }

    /** The main screen's add-coins button: the gold prices, and a purchase that billing on this host does not support. */
    @Test
    public void goldPopup() {
        final List<String> events = new ArrayList<String>();
        PaymentApi payment = GdxHelper.game.getBean(PaymentApi.class);
        payment.addEventConsumer(new IEventConsumer() {
            public void consumeEvent(IEvent event) {
                events.add(event.getId());
            }
        });
        int before = coins();
        play("tap 742 58", "wait 1", "show");
        assertTrue(String.valueOf(popup()), popup() instanceof PurchaseGoldPopup);
        for (String price : new String[] {"100", "300", "700", "1500", "4000"})
            assertTrue(shown.toString(), shown.indexOf("priceText \"" + price + "\"") > 0);
        play("tap 684 124", "wait 2"); // buy 100
        assertEquals(null, popup());
        assertTrue(events.toString(), events.contains(PaymentApi.EVENT_REQUEST_PURCHASE) && events.contains(PaymentApi.EVENT_ERROR_BILLING_IS_NOT_SUPPORTED));
        assertTrue(!payment.isBillingSupported());
        assertEquals(before, coins());
    }

    /** Arcade's second location, antarctic: locked, its unlock popup, too few coins, then its price in coins. */
    @Test
    public void unlockLocation() {
        Location antarctic = api.getLevelApi().getLocation(1);
        api.getPlayerApi().addCoins(antarctic.locationInfo.unlockPrice - 1 - coins());
        play("tap 270 230", "wait 2", "show", "tap 560 270", "wait 1");
        assertTrue(shown.toString(), antarctic.locked && shown.indexOf("lockedLabel2 \"locked!\"") > 0);
        assertTrue(String.valueOf(popup()), popup() instanceof LocationUnlockPopup);
        play("tap 400 360", "wait 1"); // unlock
        assertTrue(String.valueOf(popup()), popup() instanceof NotEnoughGoldPopup);
        play("key BACK", "wait 1");
        api.getPlayerApi().addCoins(1);
        play("tap 400 360", "wait 1");
        assertTrue(!antarctic.locked && !api.getLevelApi().getLevels(antarctic).get(0).locked);
        assertEquals(0, coins());
        assertTrue(String.valueOf(popup()), popup() instanceof LocationSharePopup);
    }

    /** Level selection's locked level 2: its unlock popup, then its price in coins opens it. */
    @Test
    public void unlockLevel() {
        Level level = api.getLevelApi().getLevel(1);
        int price = api.getLevelApi().getLevelUnlockPrice(level);
        api.getPlayerApi().addCoins(price + 5 - coins());
        play("tap 270 230", "wait 2", "tap 230 270", "wait 2", "tap 475 180", "wait 1"); // arcade, mongolia, level 2
        assertTrue(String.valueOf(popup()), level.locked && price > 0 && popup() instanceof LevelUnlockPopup);
        play("tap 400 360", "wait 2"); // unlock
        assertTrue(String.valueOf(screen()), !level.locked && screen() instanceof WorldScreen);
        assertEquals(5, coins());
    }

    /** Survival from the main screen in the first location: level 1 ends when the digger eats the two
     * emeralds beside it; its result popup, then the next level. */
    @Test
    public void survival() {
        play("tap 530 230", "wait 2", "tap 240 270", "wait 3", "tap 600 390", "wait 1"); // survival, mongolia, play
        assertEquals(PlayMode.SURVIVAL, api.getLevelApi().getPlayMode());
        int before = coins();
        device.view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        play("wait 0.6");
        device.view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
        play("wait 7", "show");
        assertTrue(String.valueOf(popup()), popup() instanceof SurvivalLevelResultPopup);
        assertTrue(shown.toString(), shown.indexOf("textTitle \"1 levels run!\"") > 0 && shown.indexOf("nextLevelButton") > 0);
        assertTrue(shown.toString(), shown.indexOf("coinsEarnedValue \"" + (coins() - before) + "\"") > 0 && coins() > before);
        assertEquals(1, api.getLevelApi().getLocation().survivalLevel);
        play("tap 540 280", "wait 3", "show"); // next level
        assertTrue(shown.toString(), shown.indexOf("levelValueLabel \"Survival 1-2\"") > 0 && popup() instanceof PowerUpsPopup);
    }

    /** Survival in antarctic (levels 4 to 7) continued at its saved fifth level wraps to the location's first level. */
    @Test
    public void survivalWrapsInItsLocation() {
        Location antarctic = api.getLevelApi().getLocation(1);
        api.getPlayerApi().addCoins(antarctic.locationInfo.unlockPrice - coins());
        api.getLevelApi().unlockLocation(antarctic);
        antarctic.survivalLevel = 4;
        play("tap 530 230", "wait 2", "tap 560 270", "wait 1", "tap 480 350", "wait 3"); // survival, antarctic, continue
        assertTrue(String.valueOf(screen()), screen() instanceof WorldScreen);
        assertEquals(4, api.getWorldApi().getWorld().level.index);
        assertEquals(4, antarctic.survivalLevel); // continued, not restarted
    }
}
