package com.cm.digger.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.cm.digger.api.ApiHolder;
import com.cm.digger.api.collections.CollectionApi;
import com.cm.digger.model.awards.Award;
import com.cm.digger.model.collections.Collection;
import com.cm.digger.model.dailybonus.DailyBonus;
import com.cm.digger.model.info.RootInfo;
import com.cm.digger.model.player.NavigationType;
import com.cm.digger.model.player.Player;
import com.cm.digger.view.gdx.components.collections.CollectionComponent;
import com.cm.digger.view.gdx.components.common.HelpPopup;
import com.cm.digger.view.gdx.components.common.SettingsPopup;
import com.cm.digger.view.gdx.screens.AwardsScreen;
import com.cm.digger.view.gdx.screens.CollectionsScreen;
import com.cm.digger.view.gdx.screens.DailyBonusScreen;
import com.cm.digger.view.gdx.screens.HelpScreen;
import com.cm.digger.view.gdx.screens.LocationSelectionScreen;
import com.cm.digger.view.gdx.screens.LevelSelectionScreen;
import com.cm.digger.view.gdx.screens.MainScreen;
import com.cm.digger.view.gdx.screens.SettingsScreen;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import lorvario.common.gdx.GdxHelper;
import lorvario.common.gdx.api.InfoApi;
import lorvario.common.gdx.api.OfferRequestApi;
import lorvario.common.gdx.api.PreferencesApi;
import lorvario.common.gdx.audio.GdxAudioManager;
import lorvario.common.gdx.scenes.scene2d.ui.screens.debug.AppDebugScreen;
import lorvario.common.gdx.scenes.scene2d.ui.screens.debug.ContextScreen;
import lorvario.common.gdx.scenes.scene2d.ui.screens.debug.DebugSettingsScreen;
import lorvario.common.gdx.scenes.scene2d.ui.screens.debug.SystemScreen;
import lorvario.common.gdx.scenes.scene2d.ui.screens.debug.components.BeanDefInfoComponent;
import lorvario.util.net.http.impl.HttpServerImpl;
import offers.LocalOffersServer;

/**
 * The menu jobs played from the start as the Launcher plays them (taps in screen pixels, y down): settings, help, awards,
 * collections, the Facebook sign-in and the daily bonus. Main screen buttons: settings 65 65, awards 165 65, collections
 * 265 65, help 365 65, Facebook sign-in 80 430.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MenuJobsTest {
    Launcher l = new Launcher();
    StringBuilder shown = new StringBuilder();

    static ApiHolder api() {
        return GdxHelper.game.getBean(ApiHolder.class);
    }

    static <T> T screen(Class<T> type) {
        return type.cast(GdxHelper.game.getGame().getScreen());
    }

    static List<String> texts(Group group) {
        List<String> texts = new ArrayList<String>();
        for (Actor a : group.getActors())
            texts.add(String.valueOf(Launcher.text(a)));
        return texts;
    }

    /** The player leaves (BACK, yes): the activity finishes and pauses, so the game is disposed and saves; it is started again. */
    void restart() {
        l.play("key BACK\nwait 1\ntap 310 310\nwait 1", shown);
        assertTrue(l.activity.get().isFinishing());
        l.activity.pause(); // not destroyed: GdxContextGameActivity.onDestroy ends the process
        l.boot();
    }

    @Test
    public void settingsAreKept() {
        l.bootToMain();
        // level 1-1 played first with the tutorial turned off, won (two emeralds east), back to the main screen
        l.play("tap 270 230\nwait 2\ntap 230 270\nwait 2\ntap 325 175\nwait 5\ntap 600 390\nwait 2\ntap 200 461\nwait 1", shown);
        l.view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        l.frames(600);
        l.view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
        l.play("wait 6\ntap 560 360\nwait 3", shown);
        screen(LevelSelectionScreen.class);
        // then the Popcorn track, sound off, music off, tutorial on again, left hand controls
        l.play("key BACK\nwait 2\nkey BACK\nwait 2\ntap 65 65\nwait 2\ntap 250 211\ntap 215 131\ntap 215 171\ntap 327 341\ntap 531 240\nwait 1", shown);
        GdxAudioManager audio = GdxHelper.game.getBean(GdxAudioManager.class);
        assertTrue(audio.isMuteSounds() && audio.isMuteMusic());
        assertTrue(api().getTutorialApi().isTutorialOn());
        assertEquals(NavigationType.LEFT, api().getPlayerApi().getNavigationType());
        l.play("key BACK\nwait 2", shown);
        restart();
        l.play("key BACK\nwait 2\ntap 65 65\nwait 2", shown);
        SettingsPopup settings = screen(SettingsScreen.class).settingsPopup;
        assertFalse(settings.soundCheckBox.isChecked() || settings.musicCheckBox.isChecked());
        assertTrue(!settings.tutorialCheckButton.isChecked() && settings.navLeftRadioButton.isChecked() && settings.musicPopcornRadioButton.isChecked());
        assertFalse(settings.navRightRadioButton.isChecked() || settings.musicBalatchiRadioButton.isChecked());
    }

    /** With a MOGA Pocket connected (the stand-in never connects one), settings' gamepad button opens its help screen. */
    @Test
    public void gamepadHelp() {
        l.bootToMain();
        api().getWorldApi().joystickConnection(true, 1);
        l.play("tap 65 65\nwait 2\ntap 482 338\nwait 2\nshow", shown);
        for (String actor : new String[] {"screen GamepadHelpScreen", "GamepadHelpPopup [150,70 500x340]", "Image [200,150 400x240]", "Image [340,80 120x60]"})
            assertTrue(shown.toString(), shown.indexOf(actor) >= 0);
    }

    @Test
    public void helpPages() {
        l.bootToMain();
        l.play("tap 365 65\nwait 2", shown);
        HelpPopup help = screen(HelpScreen.class).helpPopup;
        RootInfo info = GdxHelper.game.getBean(InfoApi.class).getInfo(RootInfo.class);
        assertEquals(info.helpPages.get(0).lines, texts(help.helpTable));
        assertTrue(help.nextButton.visible && !help.prevButton.visible);
        l.play("tap 640 270\nwait 1", shown);
        assertEquals(info.helpPages.get(1).lines, texts(help.helpTable));
        assertTrue(help.prevButton.visible && !help.nextButton.visible);
        l.play("tap 160 270\nwait 1", shown);
        assertEquals(info.helpPages.get(0).lines, texts(help.helpTable));
    }

    @Test
    public void earnedAwardShows() {
        l.bootToMain();
        l.play("tap 165 65\nwait 2\nkey BACK\nwait 2", shown);
        // a collection item found (in a level or a daily bonus bag) earns the "lucky find" award
        CollectionApi collections = api().getCollectionApi();
        collections.addCollectionItem(collections.getRandomCollectionItemForDailyBonus());
        Award[] awards = api().getAwardApi().getAwards();
        Award lucky = api().getAwardApi().getAward(Award.AwardType.luckyFind);
        assertTrue(!lucky.isLocked && lucky.isNew && lucky == awards[19]);
        l.play("tap 165 65\nwait 2", shown);
        AwardsScreen screen = screen(AwardsScreen.class);
        int listed = 0;
        for (int page = 0; page < screen.awardSlotsScroll.getComponents().size(); page++)
            listed += screen.awardSlotsScroll.getComponents().get(page).awardSlotsComponent.getComponents().size();
        assertEquals(awards.length, listed);
        // the new award is selected on its page (the third) and described; it is new no more
        assertSame(lucky, screen.awardItemDetailsComponent.getModel());
        assertEquals(lucky.awardInfo.description, String.valueOf(screen.awardItemDetailsComponent.description.getText()));
        assertFalse(lucky.isNew);
        // the first award of that page, still locked, selected
        l.play("tap 160 210\nwait 1", shown);
        assertSame(awards[18], screen.awardItemDetailsComponent.getModel());
        assertTrue(awards[18].isLocked);
        assertEquals(awards[18].awardInfo.description, String.valueOf(screen.awardItemDetailsComponent.description.getText()));
    }

    @Test
    public void collectionsShowItems() {
        l.bootToMain();
        Collection[] collections = api().getCollectionApi().getCollections();
        // two of an item (bronze at 1, silver 2 more): one of the two toward silver
        collections[0].items[0].numOfItems = 2;
        l.play("tap 265 65\nwait 2", shown);
        CollectionsScreen screen = screen(CollectionsScreen.class);
        List<CollectionComponent> page = screen.collectionSlotsScroll.getComponents().get(0).collectionSlotsComponent.getComponents();
        assertEquals(collections.length, page.size());
        for (int i = 0; i < collections.length; i++) {
            assertSame(collections[i], page.get(i).getModel());
            assertEquals(collections[i].items.length, page.get(i).collectionItemsSlotsComponent.getComponents().size());
        }
        assertEquals("1/2", page.get(0).collectionItemsSlotsComponent.getComponents().get(0).lblNum.getText().toString());
        // an item tapped shows where to find it
        l.play("tap 241 182\nwait 1", shown);
        assertSame(screen.itemHintPopup, screen.getPopup().content);
    }

    @Test
    public void facebookSignInFails() {
        l.bootToMain();
        MainScreen main = screen(MainScreen.class);
        l.play("tap 80 430\nwait 1", shown);
        // the stand-in never signs in: the sign-in button stays, and the menu still works
        assertFalse(api().getDiggerFacebookApi().isAuthorized());
        assertTrue(main.signInButton.visible && !main.signOutButton.visible);
        l.play("tap 165 65\nwait 2", shown);
        screen(AwardsScreen.class);
    }

    @Test
    public void dailyBonusOncePerDay() {
        l.boot();
        DailyBonusScreen screen = screen(DailyBonusScreen.class);
        DailyBonus bonus = api().getDailyBonusApi().getDailyBonus();
        assertEquals(1, bonus.dayNum);
        // the first bag: its coins show above it; collected, they are the player's
        l.play("tap 230 380\nwait 1", shown);
        assertTrue(screen.moneyLbl.visible);
        assertEquals(String.valueOf(bonus.givenMoneyBonus), String.valueOf(screen.moneyLbl.getText()));
        l.play("key SPACE\nwait 2", shown);
        screen(MainScreen.class);
        assertEquals(bonus.givenMoneyBonus, (int) api().getPlayerApi().getPlayer().coins.getValue());
        // not again the same day
        restart();
        screen(MainScreen.class);
        Player player = api().getPlayerApi().getPlayer();
        assertEquals(bonus.givenMoneyBonus, (int) player.coins.getValue());
        // a day later it is due again, the second day's
        player.lastDailyBonusTime -= 86400000L + 60000;
        restart();
        screen(DailyBonusScreen.class);
        assertEquals(2, api().getDailyBonusApi().getDailyBonus().dayNum);
    }

    /**
     * The gold popup (the main screen's add-coins button) and its offer button register a user id with the offers server,
     * kept in preferences; coins that the server credits to that id reach the player at the next start, with a toast.
     */
    @Test
    public void offerAccruals() {
        l.bootToMain();
        l.play("tap 742 58\nwait 1\ntap 120 200\nwait 1", shown);
        String uid = GdxHelper.game.getBean(PreferencesApi.class).getPreferences().getString("uid");
        assertTrue(uid, uid.length() > 0);
        int coins = api().getPlayerApi().getPlayer().coins.getValue();
        LocalOffersServer.credit(uid, 25);
        l.play("key BACK\nwait 1\nkey BACK\nwait 1", shown); // the offer wall, then the gold popup closed
        restart();
        l.play("wait 1", shown);
        assertEquals(uid, GdxHelper.game.getBean(OfferRequestApi.class).getUserId());
        assertEquals(coins + 25, (int) api().getPlayerApi().getPlayer().coins.getValue());
        l.play("wait 0.1", shown); // the request's thread adds the coins, then posts the toast to the main thread
        assertEquals("You have received 25 coins", ShadowToast.getTextOfLatestToast());
    }

    /**
     * A debuggable start: the debug button (bottom left) opens the debug menu with the framework's screens and the game's
     * test screens; Context shows its counts, System the app's version; DebugSettings saves the debug server on, and after
     * a restart the server answers on localhost while the screens still change.
     */
    @Test
    public void debugMenu() throws Exception {
        l.debuggable = true;
        l.bootToMain();
        l.play("tap 32 464\nwait 3", shown);
        AppDebugScreen menu = screen(AppDebugScreen.class);
        assertEquals(Arrays.asList("Animations", "Context", "DebugSettings", "Preferences", "PoolManager", "System", "MemoryTest"),
                texts(menu.defaultScreensTable));
        assertEquals(Arrays.asList("PlayerInfoTest", "WorldTest"), texts(menu.customScreensTable));
        // Context: every row's count on the screen; System: the app's version from the manifest
        l.play("tap 230 104\nwait 2", shown);
        for (BeanDefInfoComponent row : screen(ContextScreen.class).table.getComponents())
            assertTrue(row.countLabel.getText().toString(), Launcher.onStage(row.countLabel)[0] + row.countLabel.width <= 800);
        l.play("key BACK\nwait 2\ntap 230 376\nwait 2", shown);
        assertTrue(screen(SystemScreen.class).infoLabel.getText().toString().startsWith("App: digger 1.0 (1)"));
        l.play("key BACK\nwait 2", shown);
        // DebugSettings, its GdxDebugSettings form, startDebugServer checked, SAVE
        l.play("tap 230 172\nwait 3\ntap 280 38\nwait 1\ntap 560 172\ntap 400 440\nwait 1", shown);
        assertTrue(screen(DebugSettingsScreen.class).form.getActors().size() > 0);
        l.play("key BACK\nwait 2\nkey BACK\nwait 2", shown);
        screen(MainScreen.class);
        restart();
        HttpServerImpl server = (HttpServerImpl) GdxHelper.game.getDebugServer();
        try (java.io.InputStream in = new URL("http://localhost:9876/").openStream()) {
            assertTrue(new String(in.readAllBytes()).contains("/timelog"));
        }
        // the daily bonus (not taken) left with BACK, then Arcade
        l.play("key BACK\nwait 2\ntap 270 230\nwait 2", shown);
        screen(LocationSelectionScreen.class);
        server.stop();
    }
}
