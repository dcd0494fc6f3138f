/*
 * Shows one tutorial page over the world: link sets the tip text and, depending on the page, adds
 * looping unit animations, blinking guide arrows, joysticks or the six on-screen buttons, all
 * placed with the shared componentOffset. Every actor made for a page goes into one of three lists
 * that link creates, so link must run before any setup method. clearPopupActors releases those
 * lists and sets them to null. Any close path ends in closeMe, which clears the actors, marks the
 * page shown, hides the popup, unpauses a paused world and fires the closed event with the page,
 * the linked unit and the shoot direction. Joysticks come from the popup itself through call,
 * which hands out pooled instances.
 */
package com.cm.digger.view.gdx.components.world;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.FadeIn;
import com.badlogic.gdx.scenes.scene2d.actions.FadeOut;
import com.badlogic.gdx.scenes.scene2d.actions.FadeTo;
import com.badlogic.gdx.scenes.scene2d.actions.Forever;
import com.badlogic.gdx.scenes.scene2d.actions.Sequence;
import com.badlogic.gdx.scenes.scene2d.ui.ClickListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.NinePatchImage;
import com.cm.digger.api.ApiHolder;
import com.cm.digger.api.world.WorldApi;
import com.cm.digger.model.player.NavigationType;
import com.cm.digger.model.player.TutorialPage;
import com.cm.digger.model.world.Dir;
import com.cm.digger.model.world.World;
import com.cm.digger.unit.components.Bounds;
import com.cm.digger.unit.components.Digger;
import com.cm.digger.unit.components.Mob;
import com.cm.digger.unit.components.Orientation;
import com.cm.digger.unit.util.DiggerUnitHelper;
import com.cm.digger.view.gdx.components.CheckBoxFocusing;
import com.cm.digger.view.gdx.components.world.navigation.JoystickComponent;
import com.cm.digger.view.gdx.components.world.navigation.NavigationButtonComponent;
import com.cm.digger.view.gdx.screens.AbstractScreen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import lorvario.common.gdx.GdxContextGame;
import lorvario.common.gdx.GdxHelper;
import lorvario.common.gdx.animation.v2.PlayerGdxAdapter;
import lorvario.common.gdx.annotations.Click;
import lorvario.common.gdx.annotations.GdxButton;
import lorvario.common.gdx.annotations.GdxCheckBox;
import lorvario.common.gdx.annotations.GdxLabel;
import lorvario.common.gdx.scenes.scene2d.ui.components.FocusableControl;
import lorvario.common.gdx.unit.Unit;
import lorvario.context.impl.annotations.Autowired;
import lorvario.util.lang.Callable;

/**
 * Serves as its own joystick source: createJoystickAt asks call for each joystick and ignores the
 * index it passes.
 */
public class TutorialPopup extends AbstractWorldComponent implements Callable.CRP<JoystickComponent, Integer> {
    @Autowired
    public ApiHolder apiHolder;

    @Autowired
    public GdxContextGame game;

    @GdxCheckBox(skin = "digger", style = "tutorialPopupCheckBox", text = " Turn off the tutorial")
    @Click
    public CheckBoxFocusing tutorialCheckBox;

    @GdxButton(
            style = "navButtonLong2hand"
    )
    public NavigationButtonComponent btnMiddleLeft;

    @GdxButton(
            style = "navButton2hand"
    )
    public NavigationButtonComponent btnDownLeft;

    @GdxButton(
            style = "navButton2hand"
    )
    public NavigationButtonComponent btnUpLeft;

    @GdxButton(
            style = "navButtonLong2hand"
    )
    public NavigationButtonComponent btnMiddleRight;

    @GdxButton(
            style = "navButton2hand"
    )
    public NavigationButtonComponent btnDownRight;

    @GdxButton(
            style = "navButton2hand"
    )
    public NavigationButtonComponent btnUpRight;

    @Autowired("ui-game-common>ninePathBackground-{29,29,26,26}")
    public NinePatchImage tipBackground;

    @GdxLabel(skin = "digger", style = "digger-icons-30")
    public Label tipText;
    /**
     * Used only on the navigation page. Gamepad id 1 selects the pocket map and id 2 the pro map;
     * any other id leaves whatever region the image already held.
     */
    public Image gamepadLayoutImage = new Image();

    @Autowired("ui-game-settings>mogaPocketMap")
    public TextureRegion mogaPocketLayout;

    @Autowired("ui-game-settings>mogaProMap")
    public TextureRegion mogaProLayout;

    /**
     * Kept so closeMe can mark this page shown and report it in the closed event.
     */
    private TutorialPage pageType;
    /**
     * The unit the page is about. SHOOT requires it (the animated target the digger aims at); link
     * accepts null for other pages.
     */
    private Unit connectedUnit;
    /**
     * Filled with one sparkle player per emerald unit on a navigation page without a gamepad;
     * cleared to null on close.
     */
    private HashMap<Unit, PlayerGdxAdapter> playerByUnitMap;
    private String emeraldUnitAnimationName;

    /**
     * Per-page cleanup lists, recreated by each link and set to null by clearPopupActors; the
     * setup methods add to them and so depend on link having run first.
     */
    private ArrayList<PlayerGdxAdapter> animationsToClear;
    private ArrayList<JoystickComponent> joysticksToClear;
    private ArrayList<Image> arrowsToClear;

    /**
     * To shift popup sub-components in playing field.
     */
    private int componentOffset = 0;

    /**
     * Stores in which direction digger stands to shoot.
     */
    private Dir diggerShootDirection;

    /**
     * Order matters: the lists and componentOffset must exist before the page switch, because
     * every setup method places actors with the offset and records them for cleanup. All six
     * buttons are hidden first, so only the BOTH navigation setup shows them again.
     */
    public void link(World w, TutorialPage pageType, Unit unit) {
        this.pageType = pageType;
        connectedUnit = unit;
        animationsToClear = new ArrayList<PlayerGdxAdapter>();
        joysticksToClear = new ArrayList<JoystickComponent>();
        arrowsToClear = new ArrayList<Image>();

        btnUpLeft.visible = btnUpRight.visible = btnDownLeft.visible = btnDownRight.visible =
                btnMiddleLeft.visible = btnMiddleRight.visible = false;

        // componentOffset shifts every placeActor call made for this popup, on every page, to where
        // WorldScreen puts the field for the control type in force now; a connected external
        // gamepad takes the two-hand place. The tap placement in setupShootTutorial checks for 85
        // and 170.
        switch (apiHolder.getWorldApi().isExternalJoystickConnected() ? NavigationType.JOYSTICK
                : apiHolder.getPlayerApi().getNavigationType()) {
            case LEFT:
                componentOffset = 170;
                break;
            case RIGHT:
                componentOffset = 0;
                break;
            // BOTH, plain JOYSTICK and the JOYSTICK forced for a connected gamepad all land here
            // and get 85.
            default:
                componentOffset = 85;
                break;
        }

        switch (pageType) {
            case NAVIGATION:
                // With a gamepad the page shows only the text and the layout image; the early
                // break skips the gem sparkles and the on-screen controls.
                if (apiHolder.getWorldApi().isExternalJoystickConnected()) {
                    tipText.setText("Use the gamepad to control Digger");
                    switch (apiHolder.getWorldApi().getExternalJoystickId()) {
                        case 1:
                            GdxHelper.setRegion(gamepadLayoutImage, mogaPocketLayout);
                            break;
                        case 2:
                            GdxHelper.setRegion(gamepadLayoutImage, mogaProLayout);
                            break;
                        default:
                            break;

                    }
                    gamepadLayoutImage.pack();
                    break;
                }
                // Without a gamepad the layout image is emptied, so a map set on an earlier linked
                // page does not carry over.
                GdxHelper.setRegion(gamepadLayoutImage, null);
                gamepadLayoutImage.pack();
                switch (apiHolder.getPlayerApi().getNavigationType()) {
                    case BOTH:
                        tipText.setText("Use the buttons to control Digger");
                        break;
                    case JOYSTICK:
                        tipText.setText("Hold anywhere for the controls to appear");
                        break;
                    case LEFT:
                        // falls through to share the stick tip
                    case RIGHT:
                        tipText.setText("Use the stick to control Digger");
                        break;
                    default:
                        break;

                }
                // Sparkles are added before the controls, so the controls are added to the popup
                // after them.
                addEmeraldAnimations();
                setupNavigationButtons();
                break;
            case SHOOT:
                tipText.setText("Tap anywhere to shoot");
                setupShootTutorial();
                break;
            case RELOAD:
                tipText.setText("Wait until reloaded");
                setupReloadTutorial();
                break;
            default:
                break;
        }
        // Each page starts with the checkbox unchecked, whatever state it was left in on a
        // previous page.
        tutorialCheckBox.setChecked(false);
    }

    @Override
    public FocusableControl getDefaultFocusableControl(boolean onDispatching) {
        // The checkbox is the default control only while focus is being dispatched; otherwise
        // nothing gets default focus.
        if (onDispatching) {
            return tutorialCheckBox;
        } else {
            return null;
        }
    }

    @Override
    public void createFocusTransferSystem() {
        // The checkbox is the only focus target set up here, anchored at the top-right angle, with
        // every other argument left null.
        tutorialCheckBox.initFocusDispatcher(AbstractScreen.ANGLE_TOP_RIGHT, this, null, null, null, null, null);
    }

    /**
     * Turns the whole tutorial off, then closes as usual, so this page is still marked shown and
     * the closed event still fires.
     */
    public void tutorialCheckBoxClick() {
        apiHolder.getTutorialApi().switchTutorialState(false);
        closeMe();
    }

    /**
     * Closes the popup on click.
     */
    private ClickListener navigationClickListener = new ClickListener() {
        @Override
        public void click(Actor actor, float x, float y) {
            TutorialPopup.this.closeMe();
        }
    };

    /**
     * Actors are cleared first, so pooled players are disposed and the joystick and arrow actions
     * are stopped before the popup hides. The world is unpaused only if it was paused.
     * diggerShootDirection is set only by the shoot setup, so other pages report the value left by
     * an earlier SHOOT page, or null.
     */
    public void closeMe() {
        clearPopupActors();
        apiHolder.getTutorialApi().markTutorialPageShown(pageType);
        hidePopup();
        if (apiHolder.getWorldApi().isPaused()) {
            apiHolder.getWorldApi().togglePaused(false);
        }
        apiHolder.getTutorialApi().fireTutorialClosedEvent(pageType, connectedUnit, diggerShootDirection);
    }

    /**
     * Each list is released once and then set to null, so a second call skips them. The six
     * buttons are always stopped and hidden, whatever the page was.
     */
    private void clearPopupActors() {
        if (animationsToClear != null) {
            for (PlayerGdxAdapter player : animationsToClear) {
                player.dispose();
            }
            animationsToClear = null;
        }
        playerByUnitMap = null;
        if (joysticksToClear != null) {
            for (JoystickComponent j : joysticksToClear) {
                j.clearActions();
                // The listener and actions are detached before removal, so the removed joystick
                // keeps neither this page's fading nor its close behaviour.
                j.setClickListener(null);
                removeActor(j);
            }
            joysticksToClear = null;
        }
        if (arrowsToClear != null) {
            for (Image arrow : arrowsToClear) {
                arrow.clearActions();
                removeActor(arrow);
            }
            arrowsToClear = null;
        }
        btnUpLeft.clearActions();
        btnUpRight.clearActions();
        btnDownLeft.clearActions();
        btnDownRight.clearActions();
        btnMiddleLeft.clearActions();
        btnMiddleRight.clearActions();
        btnUpLeft.visible = btnUpRight.visible = btnDownLeft.visible = btnDownRight.visible =
                btnMiddleLeft.visible = btnMiddleRight.visible = false;
    }

    /**
     * Walks every unit the unit manager holds and gives each emerald a pooled player looping the
     * location's sparkle. A unit without Bounds still gets a looping player, but placeActor is
     * never called for it.
     */
    private void addEmeraldAnimations() {
        // Add emerald animations
        WorldApi wapi = apiHolder.getWorldApi();
        Iterator<Unit> it = wapi.getUnitManager().units().iterator();

        // Choose the sparkle animation for the gem of the current location
        switch (wapi.getWorld().level.location.locationInfo.index) {
            case 1:
                emeraldUnitAnimationName = "_rubySparkle";
                break;
            case 2:
                emeraldUnitAnimationName = "_sapphireSparkle";
                break;
            default:
                emeraldUnitAnimationName = "_emeraldSparkle";
                break;
        }
        playerByUnitMap = new HashMap<Unit, PlayerGdxAdapter>();

        while (it.hasNext()) {
            Unit unit = it.next();
            if (DiggerUnitHelper.isEmerald(unit)) {
                PlayerGdxAdapter player = poolManager.get(PlayerGdxAdapter.class);
                playerByUnitMap.put(unit, player);
                player.bind("gameTimeAnimations");
                addActor(player);

                Bounds b = unit.getComponent(Bounds.class);
                if (b != null) {
                    placeActor(b, player, componentOffset, null);
                }
                player.loop(emeraldUnitAnimationName);
                animationsToClear.add(player);
            }
        }
    }

    /**
     * Configures tutorial to shoot.
     */
    private void setupShootTutorial() {
        // Checked only when assertions are enabled; otherwise a null unit fails at the first
        // getComponent call.
        assert connectedUnit != null;

        String idleAnimName;
        Dir animationDir;
        Mob m = connectedUnit.getComponent(Mob.class);
        // The hobbin flag wins over the type, and the animation name carries the unit id; for
        // example, id 3 gives "_hobbin3MoveLeft".
        if (m.hobbin) {
            idleAnimName = "_hobbin" + connectedUnit.getId() + "MoveLeft";
            animationDir = connectedUnit.getComponent(Orientation.class).dir;
        } else {
            switch (m.type) {
                case BOBBIN:
                    idleAnimName = "_bobbinMoveUp";
                    // Up-moving animations get a null direction for placeActor; left-moving ones
                    // take the unit's current facing.
                    animationDir = null;
                    break;
                case DOBBIN:
                    idleAnimName = "_dobbinMoveLeft";
                    animationDir = connectedUnit.getComponent(Orientation.class).dir;
                    break;
                case HOBBIN:
                    idleAnimName = "_hobbin" + connectedUnit.getId() + "MoveLeft";
                    animationDir = connectedUnit.getComponent(Orientation.class).dir;
                    break;
                case NOBBIN:
                    idleAnimName = "_nobbinMoveUp";
                    animationDir = null;
                    break;
                case ROBBIN:
                    idleAnimName = "_robbinMoveLeft";
                    animationDir = connectedUnit.getComponent(Orientation.class).dir;
                    break;
                default:
                    // Unlisted types leave the name null, which is passed to loop unchanged.
                    idleAnimName = null;
                    animationDir = null;
                    break;

            }
        }
        PlayerGdxAdapter player = poolManager.get(PlayerGdxAdapter.class);
        player.bind("gameTimeAnimations");
        addActor(player);

        Bounds b = connectedUnit.getComponent(Bounds.class);
        if (b != null) {
            placeActor(b, player, componentOffset, animationDir);
        }
        player.loop(idleAnimName);
        animationsToClear.add(player);

        // Digger animation
        Unit diggerUnit = apiHolder.getWorldApi().getDiggerUnit();
        player = poolManager.get(PlayerGdxAdapter.class);
        player.bind("gameTimeAnimations");
        addActor(player);
        b = diggerUnit.getComponent(Bounds.class);
        assert b != null;

        // Reset here so a direction from an earlier shoot page cannot survive a failed alignment
        // test.
        diggerShootDirection = null;

        // Both positions are rounded to whole cells so that column and row alignment can be tested
        // with ==.
        int u = Math.round(b.x), v = Math.round(b.y);
        int x = Math.round(connectedUnit.getComponent(Bounds.class).x),
                y = Math.round(connectedUnit.getComponent(Bounds.class).y);

        // Digger picks the direction in which he shoots
        if (u == x) {
            diggerShootDirection = y > v ? Dir.S : Dir.N;
        } else {
            if (v == y) {
                diggerShootDirection = x > u ? Dir.E : Dir.W;
            }
        }

        assert diggerShootDirection != null;

        // The digger is placed only after the direction is known, because that direction is passed
        // to placeActor.
        placeActor(b, player, componentOffset, diggerShootDirection);
        String diggerAnimName = diggerUnit.getComponent(Digger.class).angry ? "_superDiggerIdle" : "_diggerIdleCharged";
        player.loop(diggerAnimName);
        animationsToClear.add(player);
        // Three arrows step one cell at a time from the digger toward the target. Example: digger
        // (4,6), target (4,2): u == x and v > y, so y goes 5, 4, 3; the N shift then gives
        // (4.5,4.5), (4.5,3.5), (4.5,2.5).
        for (int i = 0; i < 3; i++) {
            Bounds bounds = new Bounds();
            if (u == x) {
                bounds.x = u;
                bounds.y = v;
                if (v > y) {
                    bounds.y -= 1 * i + 1;
                } else {
                    bounds.y += 1 * i + 1;
                }
            } else {
                // In the row case x steps toward the target while y stays on the digger's row.
                bounds.x = u;
                if (u > x) {
                    bounds.x -= 1 * i + 1;
                } else {
                    bounds.x += 1 * i + 1;
                }
                bounds.y = v;
            }

            // Shift the arrow by half a cell depending on the shoot direction
            switch (diggerShootDirection) {
                case N:
                    bounds.x += 0.5f;
                    bounds.y -= 0.5f;
                    break;
                case S:
                    bounds.x -= 0.5f;
                    bounds.y += 0.5f;
                    break;
                case E:
                    bounds.x += 0.5f;
                    bounds.y += 0.5f;
                    break;
                case W:
                    bounds.x -= 0.5f;
                    bounds.y += 0.5f;
                    break;
                default:
                    break;
            }
            Image arrow = new Image(gdxFactory.getTextureRegion("ui-game-tutorial>guideArrow"));
            addActor(arrow);
            placeActor(bounds, arrow, componentOffset, diggerShootDirection);
            // Each arrow blinks on a one-second cycle, half fading in and half fading out, until
            // clearPopupActors stops it.
            arrow.action(Forever.$(Sequence.$(FadeIn.$(0.5f), FadeOut.$(0.5f))));
            arrowsToClear.add(arrow);
        }

        // Add tap animation
        PlayerGdxAdapter tapEffect = poolManager.get(PlayerGdxAdapter.class);
        tapEffect.bind("effect_tap");
        addActor(tapEffect);
        Bounds fp = new Bounds();
        // The tap cell depends only on the offset: 85 gives (7,5), 170 gives (9,5), and every
        // other value, including 0, gives (5,5).
        if (componentOffset == 85) {
            fp.x = 7;
            fp.y = 5;
        } else {
            if (componentOffset == 170) {
                fp.x = 9;
                fp.y = 5;
            } else {
                fp.x = 5;
                fp.y = 5;
            }
        }
        placeActor(fp, tapEffect, componentOffset, null);
        tapEffect.loop("_tapEffect");
        animationsToClear.add(tapEffect);

        // Tapping anywhere on the popup closes it
        setClickListener(new ClickListener() {
            @Override
            public void click(Actor actor, float x, float y) {
                TutorialPopup.this.closeMe();
            }
        });
    }

    /**
     * Configures tutorial to reload.
     */
    private void setupReloadTutorial() {
        // Two players loop the charged and the empty digger idle at the same cell and facing.
        // Their opposite fades make the digger appear to flicker between the two states.
        // Orientation is read without a null check, and only Bounds is guarded.
        Unit diggerUnit = apiHolder.getWorldApi().getDiggerUnit();
        PlayerGdxAdapter player1 = poolManager.get(PlayerGdxAdapter.class);
        player1.bind("gameTimeAnimations");
        addActor(player1);
        Bounds b = diggerUnit.getComponent(Bounds.class);
        if (b != null) {
            placeActor(b, player1, componentOffset, diggerUnit.getComponent(Orientation.class).dir);
        }
        player1.loop("_diggerIdleCharged");

        PlayerGdxAdapter player2 = poolManager.get(PlayerGdxAdapter.class);
        player2.bind("gameTimeAnimations");
        addActor(player2);
        if (b != null) {
            placeActor(b, player2, componentOffset, diggerUnit.getComponent(Orientation.class).dir);
        }
        player2.loop("_diggerIdleEmpty");

        animationsToClear.add(player1);
        animationsToClear.add(player2);

        // Cycle of 0.8 s: player1 fades out in 0.1 s, stays hidden for 0.3 s, fades in in 0.1 s
        // and stays shown for 0.3 s; player2 runs the mirror image, so its opacity is always 1
        // minus player1's.
        player1.action(Forever.$(Sequence.$(FadeTo.$(0.0f, 0.1f), FadeTo.$(0.0f, 0.3f), FadeTo.$(1.0f, 0.1f),
                FadeTo.$(1.0f, 0.3f))));
        player2.action(Forever.$(Sequence.$(FadeTo.$(1.0f, 0.1f), FadeTo.$(1.0f, 0.3f), FadeTo.$(0.0f, 0.1f),
                FadeTo.$(0.0f, 0.3f))));
    }

    /**
     * Sets up navigation buttons depending on navigation method.
     */
    private void setupNavigationButtons() {
        // Picks the controls from the player's setting only; link returns before calling this when
        // a gamepad is connected.
        WorldApi wapi;
        switch (apiHolder.getPlayerApi().getNavigationType()) {
            case LEFT:
                // Joystick centres are in root coordinates: x 85 on the left, 715 on the right, y
                // 125 in single-stick modes and 230 in JOYSTICK mode.
                JoystickComponent leftJoystick = createJoystickAt(85, 125);
                leftJoystick.action(Forever.$(Sequence.$(FadeIn.$(0.5f), FadeOut.$(0.5f))));
                joysticksToClear.add(leftJoystick);
                break;
            case RIGHT:
                JoystickComponent rightJoystick = createJoystickAt(715, 125);
                rightJoystick.action(Forever.$(Sequence.$(FadeIn.$(0.5f), FadeOut.$(0.5f))));
                joysticksToClear.add(rightJoystick);
                break;
            case BOTH:
                wapi = apiHolder.getWorldApi();
                // Skin regions are looked up by location name, so each location provides its own
                // active (down) and inactive (up) backgrounds for the long and short buttons.
                String longBtnBg = "ui-game-" + wapi.getWorld().level.location.locationInfo.name + ">2HandLongButtonActive";
                String longBtnBgInactive = "ui-game-" + wapi.getWorld().level.location.locationInfo.name +
                        ">2HandLongButtonInactive";
                btnMiddleLeft.style.down = gdxFactory.getNinePatch(longBtnBg);
                btnMiddleLeft.style.up = gdxFactory.getNinePatch(longBtnBgInactive);
                btnMiddleRight.style.down = gdxFactory.getNinePatch(longBtnBg);
                btnMiddleRight.style.up = gdxFactory.getNinePatch(longBtnBgInactive);
                String shortBtnBg = "ui-game-" + wapi.getWorld().level.location.locationInfo.name +
                        ">2HandButtonActive";
                String shortBtnBgInactive = "ui-game-" + wapi.getWorld().level.location.locationInfo.name +
                        ">2HandButtonInactive";
                btnUpLeft.style.down = gdxFactory.getNinePatch(shortBtnBg);
                btnUpLeft.style.up = gdxFactory.getNinePatch(shortBtnBgInactive);
                btnUpRight.style.down = gdxFactory.getNinePatch(shortBtnBg);
                btnUpRight.style.up = gdxFactory.getNinePatch(shortBtnBgInactive);
                btnDownLeft.style.down = gdxFactory.getNinePatch(shortBtnBg);
                btnDownLeft.style.up = gdxFactory.getNinePatch(shortBtnBgInactive);
                btnDownRight.style.down = gdxFactory.getNinePatch(shortBtnBg);
                btnDownRight.style.up = gdxFactory.getNinePatch(shortBtnBgInactive);
                // All six buttons share the right-pointing arrow regions, and setDirection gives
                // each its own W, E, N or S.
                String arrowActive = "ui-game-" + wapi.getWorld().level.location.locationInfo.name + ">arrowActiveRight";
                String arrowInactive = "ui-game-" + wapi.getWorld().level.location.locationInfo.name + ">arrowInactiveRight";
                btnMiddleLeft.setArrowRegions(arrowActive, arrowInactive);
                btnMiddleRight.setArrowRegions(arrowActive, arrowInactive);
                btnUpLeft.setArrowRegions(arrowActive, arrowInactive);
                btnUpRight.setArrowRegions(arrowActive, arrowInactive);
                btnDownLeft.setArrowRegions(arrowActive, arrowInactive);
                btnDownRight.setArrowRegions(arrowActive, arrowInactive);
                btnMiddleLeft.setDirection(Dir.W);
                btnMiddleRight.setDirection(Dir.E);
                btnUpLeft.setDirection(Dir.N);
                btnUpRight.setDirection(Dir.N);
                btnDownLeft.setDirection(Dir.S);
                btnDownRight.setDirection(Dir.S);
                btnUpLeft.setClickListener(navigationClickListener);
                btnUpRight.setClickListener(navigationClickListener);
                btnDownLeft.setClickListener(navigationClickListener);
                btnDownRight.setClickListener(navigationClickListener);
                btnMiddleLeft.setClickListener(navigationClickListener);
                btnMiddleRight.setClickListener(navigationClickListener);
                // This is the only place the buttons are made visible; link and clearPopupActors
                // hide them again.
                btnUpLeft.visible = btnUpRight.visible = btnDownLeft.visible = btnDownRight.visible =
                        btnMiddleLeft.visible = btnMiddleRight.visible = true;

                btnUpLeft.action(Forever.$(Sequence.$(FadeIn.$(0.5f), FadeOut.$(0.5f))));
                btnUpRight.action(Forever.$(Sequence.$(FadeIn.$(0.5f), FadeOut.$(0.5f))));
                btnDownLeft.action(Forever.$(Sequence.$(FadeIn.$(0.5f), FadeOut.$(0.5f))));
                btnDownRight.action(Forever.$(Sequence.$(FadeIn.$(0.5f), FadeOut.$(0.5f))));
                btnMiddleLeft.action(Forever.$(Sequence.$(FadeIn.$(0.5f), FadeOut.$(0.5f))));
                btnMiddleRight.action(Forever.$(Sequence.$(FadeIn.$(0.5f), FadeOut.$(0.5f))));
                break;
            case JOYSTICK:
                JoystickComponent leftJoystick1 = createJoystickAt(85, 230);
                JoystickComponent rightJoystick1 = createJoystickAt(715, 230);
                // Cycle of 1.3 s: the left stick fades in over 0.1 s and holds for 0.5 s, then
                // fades out over 0.2 s and stays hidden for 0.5 s. The right stick does the
                // opposite, so the two sticks take turns.
                leftJoystick1.action(Forever.$(
                        Sequence.$(
                                FadeTo.$(1.0f, 0.1f),
                                FadeTo.$(1.0f, 0.5f),
                                FadeTo.$(0.0f, 0.2f),
                                FadeTo.$(0.0f, 0.5f)
                        )
                ));
                rightJoystick1.action(Forever.$(
                        Sequence.$(
                                FadeTo.$(0.0f, 0.1f),
                                FadeTo.$(0.0f, 0.5f),
                                FadeTo.$(1.0f, 0.2f),
                                FadeTo.$(1.0f, 0.5f)
                        )
                ));
                joysticksToClear.add(leftJoystick1);
                joysticksToClear.add(rightJoystick1);
                break;
            default:
                break;
        }
    }


    /**
     * Converts the centre (posX, posY) to a lower-left corner by subtracting half the size. layout
     * runs before the centre is registered with the joystick, and every joystick made here closes
     * the popup when clicked.
     */
    private JoystickComponent createJoystickAt(int posX, int posY) {
        JoystickComponent joystick = call(0);
        joystick.x = posX - joystick.width / 2;
        joystick.y = posY - joystick.height / 2;
        joystick.layout();
        joystick.initializeComponentCenterInRootCoordinates(posX, posY);
        joystick.setClickListener(navigationClickListener);
        return joystick;
    }

    /**
     * Obtains a joystick from the pool and adds it to this popup.
     */
    @Override
    public JoystickComponent call(Integer index) {
        // World resources are loaded before the joystick is added, so it joins the popup already
        // loaded.
        JoystickComponent joystick = obtainPooled(JoystickComponent.class);
        joystick.loadWorldResources();
        this.addActor(joystick);
        return joystick;
    }

    @Override
    public void loadWorldResources() {
        // Nothing to load
    }

    @Override
    public void destroyWorldResources() {
        // Nothing to destroy
    }
}
