/*
 * Runs one game level on screen, from loading the world to the popups that follow a loss or a
 * finished level. Lifecycle calls register the screen with the world and tutorial APIs. world and
 * tutorial events then arrive through consumeEvent, which schedules the continue and result
 * runnables on the world's unit manager. Result, rate-us and one-time-offer popups form a chain
 * that ends in goToLevel, which either reloads a level in place or leaves the screen. Popups are
 * fetched from the game context on first use and kept in fields, so their click listeners are
 * replaced on each showing. onBack maps the back key onto the same paths as the popup buttons.
 */
package com.cm.digger.view.gdx.screens;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ClickListener;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.tablelayout.Table;
import com.cm.digger.api.ApiHolder;
import com.cm.digger.api.onetimeoffer.OneTimeOfferInfo;
import com.cm.digger.api.tutorial.TutorialApi;
import com.cm.digger.api.world.WorldApi;
import com.cm.digger.model.info.RootInfo;
import com.cm.digger.model.player.NavigationType;
import com.cm.digger.model.world.World;
import com.cm.digger.view.gdx.DiggerAnimation;
import com.cm.digger.view.gdx.DiggerViewDebugSettings;
import com.cm.digger.view.gdx.audio.DiggerSoundAdapter;
import com.cm.digger.view.gdx.components.common.HudBar;
import com.cm.digger.view.gdx.components.common.NotEnoughGoldPopup;
import com.cm.digger.view.gdx.components.common.PurchaseGoldPopup;
import com.cm.digger.view.gdx.components.powerup.PowerUpsPopup;
import com.cm.digger.view.gdx.components.world.ArcadeLevelResultPopup;
import com.cm.digger.view.gdx.components.world.ContinueLevelPopup;
import com.cm.digger.view.gdx.components.world.OneTimeOfferCongratulationsPopup;
import com.cm.digger.view.gdx.components.world.OneTimeOfferPopup;
import com.cm.digger.view.gdx.components.world.RateUsPopup;
import com.cm.digger.view.gdx.components.world.SurvivalLevelResultPopup;
import com.cm.digger.view.gdx.components.world.WorldComponent;
import com.cm.digger.view.gdx.components.world.navigation.JoystickComponentContainer;
import com.cm.digger.view.gdx.components.world.navigation.OneHandNavigationComponent;
import com.cm.digger.view.gdx.components.world.navigation.TwoHandNavigationComponent;
import com.cm.digger.view.gdx.components.world.navigation.VirtualJoystickComponentContainer;
import com.esotericsoftware.tablelayout.Cell;

import lorvario.animation.v2.impl.ClipFactory;
import lorvario.common.gdx.GdxFactory;
import lorvario.common.gdx.GdxHelper;
import lorvario.common.gdx.ScreenManager;
import lorvario.common.gdx.animation.v2.PlayerGdxAdapter;
import lorvario.common.gdx.annotations.Click;
import lorvario.common.gdx.annotations.GdxButton;
import lorvario.common.gdx.annotations.Info;
import lorvario.common.gdx.annotations.Preferences;
import lorvario.common.gdx.api.PreferencesApi;
import lorvario.common.gdx.api.SystemApi;
import lorvario.common.gdx.audio.GdxAudioManager;
import lorvario.common.gdx.scenes.scene2d.ui.components.PopupView;
import lorvario.context.impl.annotations.Autowired;
import lorvario.context.impl.annotations.Consume;
import lorvario.util.lang.Callable;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.event.IEvent;
import lorvario.util.lang.pool.PoolManager;
import lorvario.util.reflect.DefaultProxy;

/**
 * Screen shown during play; every popup it opens is shown over this screen through showPopup and
 * closed through hidePopup or hidePopups.
 */
public class WorldScreen extends AbstractScreen
{
    /**
     * Screen-manager parameter key whose Integer value is the level index loaded by showInternal
     * when no world is loaded yet.
     */
    public static final String PARAM_LEVEL = "LEVEL";

    @Autowired
    public ApiHolder apiHolder;

    @Autowired
    public ClipFactory clipFactory;

    @Preferences
    public DiggerViewDebugSettings debugSettings;

    @Autowired
    public DiggerSoundAdapter diggerSoundAdapter;

    @Autowired
    public HudBar hudBar;

    @Autowired
    public JoystickComponentContainer joystickComponentContainer;

    /**
     * Placeholder label that fills the left layout cell whenever the chosen navigation puts no
     * controls on that side.
     */
    @Autowired
    public Label leftComponent;

    @Autowired(id = "oneHandNavigationComponentLeft")
    public OneHandNavigationComponent oneHandNavigationComponentLeft;

    @Autowired(id = "oneHandNavigationComponentRight")
    public OneHandNavigationComponent oneHandNavigationComponentRight;

    @Autowired
    public PoolManager poolManager;

    @Autowired
    @Consume
    public PreferencesApi preferencesApi;

    @GdxButton(text = "print world")
    @Click
    public Button printWorldButton;

    /**
     * Placeholder label for the right cell, used the same way as leftComponent.
     */
    @Autowired
    public Label rightComponent;

    @Info
    public RootInfo rootInfo;

    @Autowired
    public SystemApi systemApi;

    @Autowired(id = "twoHandNavigationComponentLeft")
    public TwoHandNavigationComponent twoHandNavigationComponentLeft;

    @Autowired(id = "twoHandNavigationComponentRight")
    public TwoHandNavigationComponent twoHandNavigationComponentRight;

    @Autowired
    public VirtualJoystickComponentContainer virtualJoystickComponentContainer;

    @Autowired
    public WorldComponent worldView;

    /**
     * The popup fields below start null and are each filled by game.getBean the first time they
     * are needed, then reused for later showings.
     */
    public ArcadeLevelResultPopup arcadeLevelResultPopup;

    /**
     * Layout cells that hold leftComponent and rightComponent; set in layoutCreated and swapped by
     * applyNavigationType.
     */
    protected Cell<Actor> leftCell;

    protected Cell<Actor> rightCell;

    public PowerUpsPopup powerUpsPopup;

    public RateUsPopup rateUsPopup;

    public SurvivalLevelResultPopup survivalLevelResultPopup;

    public ContinueLevelPopup continueLevelPopup;

    /**
     * Nearest Table ancestor of leftComponent, invalidated after the navigation widgets are
     * swapped so the layout is recomputed.
     */
    protected Table table;

    public PurchaseGoldPopup purchaseGoldPopup;

    public NotEnoughGoldPopup notEnoughGoldPopup;

    public OneTimeOfferPopup oneTimeOfferPopup;

    public OneTimeOfferCongratulationsPopup oneTimeOfferCongratulationsPopup;

    /**
     * Scheduled after a failed world outside the tutorial; offers to revive the digger for coins.
     */
    Runnable continueLevelPopupRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if (continueLevelPopup == null)
            {
                continueLevelPopup = game.getBean(ContinueLevelPopup.class);
            }
            // The price grows with the number of rebirths so far, e.g. a count of 3 and a setting
            // of 50 gives 150; a count of zero gives a price of zero. It is computed once per
            // showing and captured by the Yes listener.
            final int price =
                    apiHolder.getWorldApi().getWorld().diggerRebirthCount * rootInfo.modelSettings.diggerRebithPrice;
            continueLevelPopup.setNoClickListener(new ClickListener()
            {
                @Override
                public void click(Actor actor, float x, float y)
                {
                    // Declining ends the level: the world is completed as-is and the decline is
                    // reported.
                    hidePopup();
                    apiHolder.getWorldApi().completeWorld(null);
                    apiHolder.getWorldApi().declineContinueLevel();
                }
            });
            continueLevelPopup.setYesClickListener(new ClickListener()
            {
                @Override
                public void click(Actor actor, float x, float y)
                {
                    // Coins are checked against the captured price, not recomputed at click time.
                    if (apiHolder.getPlayerApi().getPlayer().coins.getValue().intValue() >= price)
                    {
                        // Coins are deducted before the rebirth, so the digger only returns after
                        // the payment is made.
                        apiHolder.getPlayerApi().addCoins(-price);
                        hidePopup();
                        apiHolder.getWorldApi().rebirthDigger();
                        apiHolder.getWorldApi().acceptContinueLevel();
                    }
                    else
                    {
                        // With too few coins the continue popup is left open and the
                        // not-enough-gold popup is shown over it.
                        if (notEnoughGoldPopup == null)
                        {
                            notEnoughGoldPopup = game.getBean(NotEnoughGoldPopup.class);
                        }
                        showPopup(notEnoughGoldPopup);
                    }
                }
            });
            continueLevelPopup.setContinuePrice(price);
            // The close button is hidden, so the player must answer Yes or No; onBack treats the
            // back key as No.
            showPopup(continueLevelPopup, PopupView.PopupViewSettings.HIDE_CLOSE_BUTTON);
        }
    };

    /**
     * Proxy that implements the factory listener interface; it is added to the GdxFactory
     * listeners when a world loads and removed when it is destroyed.
     */
    GdxFactory.Listener gdxFactoryLogger = DefaultProxy.createProxy(GdxFactory.Listener.class, 2);

    /**
     * Listener proxy attached to the sound adapter's audio manager over the same span as
     * gdxFactoryLogger.
     */
    GdxAudioManager.Listener gdxAudioManagerLogger = DefaultProxy.createProxy(GdxAudioManager.Listener.class, 2);

    /**
     * Scheduled after EVENT_WORLD_COMPLETED; opens the result popup for the current play mode, and
     * play modes other than SURVIVAL and ARCADE show nothing.
     */
    Runnable worldEndedRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            World world = apiHolder.getWorldApi().getWorld();
            switch (apiHolder.getLevelApi().getPlayMode())
            {
                case SURVIVAL:
                    if (survivalLevelResultPopup == null)
                    {
                        survivalLevelResultPopup = game.getBean(SurvivalLevelResultPopup.class);
                    }
                    // The survival popup's Next and Save buttons share one listener, which leaves
                    // the screen; Next Level goes through survivalNextLevelPopupListener.
                    survivalLevelResultPopup.link(world);
                    survivalLevelResultPopup.setNextLevelClickListener(survivalNextLevelPopupListener);
                    survivalLevelResultPopup.setNextClickListener(survivalNextPopupListener);
                    survivalLevelResultPopup.setSaveClickListener(survivalNextPopupListener);
                    showPopup(survivalLevelResultPopup, PopupView.PopupViewSettings.HIDE_CLOSE_BUTTON);
                    break;
                case ARCADE:
                    if (arcadeLevelResultPopup == null)
                    {
                        arcadeLevelResultPopup = game.getBean(ArcadeLevelResultPopup.class);
                    }
                    arcadeLevelResultPopup.link(world);
                    // Next passes -1, so the chain ends by leaving the screen rather than loading
                    // a level.
                    arcadeLevelResultPopup.setNextClickListener(new ClickListener()
                    {
                        @Override
                        public void click(Actor actor, float x, float y)
                        {
                            hidePopup();
                            if (apiHolder.getRateUsApi().isTimeToRate())
                            {
                                showRateUsPopup(-1);
                            }
                            else
                            {
                                showOneTimeOfferPopup(-1);
                            }
                        }
                    });
                    arcadeLevelResultPopup.setReplayClickListener(new ClickListener()
                    {
                        @Override
                        public void click(Actor actor, float x, float y)
                        {
                            hidePopup();
                            // Replay passes the current level index, so goToLevel destroys the
                            // world and loads the same level again.
                            int index = apiHolder.getWorldApi().getWorld().level.index;
                            showOneTimeOfferPopup(index);
                        }
                    });
                    showPopup(arcadeLevelResultPopup, PopupView.PopupViewSettings.HIDE_CLOSE_BUTTON);
                    break;
            }
        }
    };

    /**
     * Passes -1 down the offer chain, so after any offer the screen is left.
     */
    ClickListener survivalNextPopupListener = new ClickListener()
    {
        @Override
        public void click(Actor actor, float x, float y)
        {
            hidePopup();
            showOneTimeOfferPopup(-1);
        }
    };

    /**
     * Picks the next survival level inside the current location, or -1 when the world failed,
     * which leaves the screen.
     */
    ClickListener survivalNextLevelPopupListener = new ClickListener()
    {
        @Override
        public void click(Actor actor, float x, float y)
        {
            hidePopup();
            int levelIndex = -1;
            World world = apiHolder.getWorldApi().getWorld();
            if (!world.failed)
            {
                int firstLevelIndex = world.level.location.locationInfo.firstLevelIndex;
                int lastLevelIndex = world.level.location.locationInfo.lastLevelIndex;
                // Survival levels cycle through the location's level range, e.g. first=10,
                // last=14, survivalLevel=7 gives 10 + 7 % 5 = 12.
                levelIndex = firstLevelIndex + world.level.location.survivalLevel % (lastLevelIndex - firstLevelIndex + 1);
            }

            if (apiHolder.getRateUsApi().isTimeToRate())
            {
                showRateUsPopup(levelIndex);
            }
            else
            {
                // Every bagDodgerLevelNum-th survival level (e.g. 5, 10, 15 with a setting of 5)
                // loads the bag-dodger world instead, but only from a world with no bonus mode.
                // This test skips the one-time offer and runs even when the world failed.
                if (world.bonusMode == null && world.level.location.survivalLevel
                        % apiHolder.getWorldApi().getRootInfo().modelSettings.bagDodgerLevelNum == 0)
                {

                    apiHolder.getWorldApi().destroyWorld();
                    apiHolder.getWorldApi().loadBagDodgerWorld();
                }
                else
                {
                    showOneTimeOfferPopup(levelIndex);
                }
            }
        }
    };

    /**
     * Debug info provider registered with the screen manager by showInternal when showWorldInfo is
     * on; it appends emerald, mob and score counts, and nothing while no world exists.
     */
    Callable.CP<StringBuilder> infoBuilder = new Callable.CP()
    {
        @Override
        public void call(Object info)
        {
            appendInfo((StringBuilder) info);
        }

        public void appendInfo(StringBuilder builder)
        {
            World world = apiHolder.getWorldApi().getWorld();
            if (world != null)
            {
                builder.append("emeralds=").append(world.emeraldCount).append(", collected=")
                        .append(world.emeraldCollectedCount).append("\r\n");
                builder.append("mobs, total=").append(world.info.mobCountTotal).append(", destroyed=")
                        .append(world.mobCountDestroyed).append(", generated=").append(world.mobCountGenerated)
                        .append(", onScreen=").append(world.info.mobCountOnScreen).append("\r\n");
                builder.append("world, maxScore=").append(world.maxScore).append("\r\n");
            }
        }
    };

    /**
     * Click handler bound to printWorldButton; writes the world's prettyPrint output to the log at
     * warn level.
     */
    public void printWorldButtonClick()
    {
        log.warn("world:\r\n" + apiHolder.getWorldApi().getWorld().prettyPrint());
    }

    @Override
    public void init()
    {
        super.init();
        apiHolder.getWorldApi().addEventConsumer(this);
        apiHolder.getTutorialApi().addEventConsumer(this);
        // The print-world button is only visible when the debug setting asks for it.
        printWorldButton.visible = debugSettings.showPrintWorldButton;
    }

    @Override
    public void destroy()
    {
        super.destroy();
        apiHolder.getWorldApi().removeEventConsumer(this);
        apiHolder.getTutorialApi().removeEventConsumer(this);
    }

    @Override
    public void act(float delta)
    {
        if (apiHolder.getWorldApi().getWorld() != null)
        {
            apiHolder.getWorldApi().updateWorld(delta);
        }
        super.act(delta);
    }

    @Override
    public void pause()
    {
        super.pause();
        // The world is paused through the HUD bar only while it is running and not already paused;
        // finished or absent worlds are left alone.
        if (apiHolder.getWorldApi().getWorld() != null && !apiHolder.getWorldApi().getWorld().isFinished()
                && !apiHolder.getWorldApi().isPaused())
        {
            hudBar.pauseWorld();
        }
    }

    @Override
    public void showInternal()
    {
        super.showInternal();

        if (!apiHolder.getWorldApi().isWorldLoaded())
        {
            Integer parameter = screenManager.getParameter(Integer.class, PARAM_LEVEL);
            int levelIndex = 0;
            if (parameter != null)
            {
                levelIndex = parameter;
            }
            apiHolder.getWorldApi().loadWorld(levelIndex);
        }

        if (debugSettings.showWorldInfo)
        {
            // The contains check keeps repeated showings from registering the info builder more
            // than once.
            if (!screenManager.infoBuilders().contains(infoBuilder))
            {
                screenManager.infoBuilders().add(infoBuilder);
            }
        }

        // Needs leftCell, rightCell and table, so layoutCreated must already have run.
        applyNavigationType(apiHolder.getPlayerApi().getNavigationType());
    }

    @Override
    public void layoutCreated(Object bean)
    {
        super.layoutCreated(bean);
        leftCell = GdxHelper.getCell(leftComponent);
        rightCell = GdxHelper.getCell(rightComponent);
        table = GdxHelper.findParent(Table.class, leftComponent);
    }

    @Override
    public void consumeEvent(IEvent event)
    {
        super.consumeEvent(event);
        // A change to the stored navigation type is applied right away, even mid-level.
        if (preferencesApi.isEntityUpdateEvent(event, apiHolder.getPlayerApi().getNavigationTypeEntry()))
        {
            applyNavigationType(apiHolder.getPlayerApi().getNavigationType());
        }
        else
            if (event.is(WorldApi.EVENT_WORLD_COMPLETED))
            {
                // a failed level outside the tutorial shows its result without delay
                boolean delayFlag =
                        apiHolder.getTutorialApi().getTipsId() == -1 && apiHolder.getWorldApi().getWorld().failed;
                apiHolder
                        .getWorldApi()
                        .getUnitManager()
                        .scheduleAfter(worldEndedRunnable,
                                delayFlag ? 0f : rootInfo.viewSettings.levelEndedPopupDelay);
            }
            else
                if (event.is(WorldApi.EVENT_WORLD_LOADED))
                {
                    // After a world loads, the first clip of every animation is played once, then
                    // play starts either behind the power-ups popup or at once.
                    WorldApi worldApi = apiHolder.getWorldApi();

                    preloadAnimations();

                    // togglePaused(false) is only called when the world reports it is not paused.
                    if (!worldApi.isPaused())
                    {
                        worldApi.togglePaused(false);
                    }

                    // Bonus-mode worlds and the skipPowerUpsPopup debug setting start the game
                    // directly; otherwise the power-ups popup is shown first.
                    if (!debugSettings.skipPowerUpsPopup && worldApi.getWorld().bonusMode == null)
                    {
                        if (powerUpsPopup == null)
                        {
                            powerUpsPopup = game.getBean(PowerUpsPopup.class);
                        }
                        powerUpsPopup.link(worldApi.getWorld().level);
                        showPopup(powerUpsPopup, PopupView.PopupViewSettings.HIDE_CLOSE_BUTTON);
                    }
                    else
                    {
                        worldApi.startGame();
                    }

                    // Each load adds the two listener proxies; EVENT_WORLD_DESTROYED removes them
                    // again.
                    gdxFactory.listeners().add(gdxFactoryLogger);
                    diggerSoundAdapter.audioManager.listeners().add(gdxAudioManagerLogger);
                }
                else
                    if (event.is(WorldApi.EVENT_WORLD_DESTROYED))
                    {
                        gdxFactory.listeners().remove(gdxFactoryLogger);
                        diggerSoundAdapter.audioManager.listeners().remove(gdxAudioManagerLogger);
                    }
                    else
                        if (event.is(WorldApi.EVENT_WORLD_FAILED))
                        {
                            // Outside the tutorial the world's units are destroyed and the
                            // continue offer follows after the view delay; inside the tutorial the
                            // world is completed at once with no offer.
                            if (apiHolder.getTutorialApi().getTipsId() == -1)
                            {
                                apiHolder.getWorldApi().destroyWorldUnits();
                                apiHolder
                                        .getWorldApi()
                                        .getUnitManager()
                                        .scheduleAfter(continueLevelPopupRunnable,
                                                rootInfo.viewSettings.levelEndedPopupDelay);
                            }
                            else
                            {
                                apiHolder.getWorldApi().completeWorld(null);
                            }
                        }
                        else
                            if (event.is(TutorialApi.EVENT_PREFIX_SHOW_TUTORIAL_PAGE))
                            {
                                // Tutorial pages hide the on-screen navigation controls until the
                                // page is closed.
                                setNavigationButtonsVisible(false);
                            }
                            else
                                if (event.is(TutorialApi.EVENT_PREFIX_CLOSED_TUTORIAL_PAGE))
                                {
                                    setNavigationButtonsVisible(true);
                                }
                                else
                                    if (event.is(ScreenManager.EVENT_POPUP_HIDDEN) && shown && event.getArgs().length > 2)
                                    {
                                        // Closing the congratulations popup closes every popup and
                                        // moves on to the level stored with the offer.
                                        if (event.getArg(2).getClass() == OneTimeOfferCongratulationsPopup.class
                                                && oneTimeOfferCongratulationsPopup != null)
                                        {
                                            hidePopups();
                                            goToLevel(oneTimeOfferCongratulationsPopup.getNextLevelToLoad());
                                        }
                                        // Closing the purchase-gold popup retries the offer that
                                        // was saved when coins ran short; if the coins now cover
                                        // the new price it is bought and the congratulations popup
                                        // is shown.
                                        if (event.getArg(2).getClass() == PurchaseGoldPopup.class
                                                && oneTimeOfferPopup != null)
                                        {
                                            OneTimeOfferInfo offerInfo = oneTimeOfferPopup.getOfferInfo();
                                            if (offerInfo != null
                                                    && apiHolder.getPlayerApi().isEnoughCoins(offerInfo.newPrice))
                                            {
                                                apiHolder.getOneTimeOfferApi().buyOneTimeOffer(offerInfo);
                                                if (oneTimeOfferCongratulationsPopup == null)
                                                {
                                                    oneTimeOfferCongratulationsPopup =
                                                            game.getBean(OneTimeOfferCongratulationsPopup.class);
                                                }
                                                oneTimeOfferCongratulationsPopup.setupPopup(offerInfo,
                                                        oneTimeOfferPopup.getNextLevelToLoad());
                                                showPopup(oneTimeOfferCongratulationsPopup,
                                                        PopupView.PopupViewSettings.HIDE_CLOSE_BUTTON);
                                                // Clearing the offer means a later hiding of the
                                                // purchase popup does not buy it a second time.
                                                oneTimeOfferPopup.setOfferInfo(null);
                                            }
                                        }
                                    }
    }

    /**
     * Puts the navigation widgets for the given type into the two layout cells, then passes the
     * type to the joystick containers and the world view.
     */
    private void applyNavigationType(NavigationType type)
    {
        assert leftCell != null && rightCell != null;

        // A connected external joystick overrides the stored preference.
        if (apiHolder.getWorldApi().isExternalJoystickConnected())
        {
            type = NavigationType.JOYSTICK;
        }

        switch (type)
        {

            // One-hand types fill one side with navigation and the other side with its placeholder
            // label.
            case LEFT:
                leftCell.setWidget(oneHandNavigationComponentLeft);
                rightCell.setWidget(rightComponent);
                break;

            case RIGHT:
                leftCell.setWidget(leftComponent);
                rightCell.setWidget(oneHandNavigationComponentRight);
                break;

            // BOTH and JOYSTICK share the two-hand components, which are told the exact type.
            case BOTH:
            case JOYSTICK:
                leftCell.setWidget(twoHandNavigationComponentLeft);
                rightCell.setWidget(twoHandNavigationComponentRight);
                twoHandNavigationComponentLeft.setNavigation(type);
                twoHandNavigationComponentRight.setNavigation(type);
                break;
        }

        joystickComponentContainer.setNavigation(type);
        virtualJoystickComponentContainer.setNavigation(type);
        table.invalidate();

        worldView.navigationChanged(type);
    }

    /**
     * Shows or hides the touch controls for the stored navigation type; with an external joystick
     * connected, or with the JOYSTICK type, nothing changes.
     */
    private void setNavigationButtonsVisible(boolean visible)
    {
        if (!apiHolder.getWorldApi().isExternalJoystickConnected())
        {
            switch (apiHolder.getPlayerApi().getNavigationType())
            {
                case BOTH:
                    twoHandNavigationComponentLeft.btnDown.visible = visible;
                    twoHandNavigationComponentLeft.btnLeftRight.visible = visible;
                    twoHandNavigationComponentLeft.btnUp.visible = visible;
                    twoHandNavigationComponentRight.btnDown.visible = visible;
                    twoHandNavigationComponentRight.btnLeftRight.visible = visible;
                    twoHandNavigationComponentRight.btnUp.visible = visible;
                    break;
                // For one-hand types the joystick inside joystickComponentContainer is toggled,
                // not the one-hand navigation component placed in the cell.
                case RIGHT:
                    joystickComponentContainer.joystickComponentRight.visible = visible;
                    break;
                case LEFT:
                    joystickComponentContainer.joystickComponentLeft.visible = visible;
                    break;
            }
        }
    }

    /**
     * Plays the first clip of every DiggerAnimation value on one pooled adapter, then disposes the
     * adapter.
     */
    private void preloadAnimations()
    {
        PlayerGdxAdapter adapter = poolManager.get(PlayerGdxAdapter.class);
        for (DiggerAnimation animation : DiggerAnimation.values())
        {
            adapter.play(clipFactory.call(animation.toString()).clips.get(0));
        }
        adapter.dispose();
    }

    /**
     * Shows the rate-us popup; both buttons record the answer and then continue to nextLevel,
     * where -1 leaves the screen.
     */
    private void showRateUsPopup(final int nextLevel)
    {
        if (rateUsPopup == null)
        {
            rateUsPopup = game.getBean(RateUsPopup.class);
        }
        // Listeners are set again on every call because they capture this call's nextLevel.
        rateUsPopup.setCancelClickListener(new ClickListener()
        {
            @Override
            public void click(Actor actor, float x, float y)
            {
                hidePopup();
                apiHolder.getRateUsApi().onRatingCancel();
                goToLevel(nextLevel);
            }
        });
        rateUsPopup.setRateClickListener(new ClickListener()
        {
            @Override
            public void click(Actor actor, float x, float y)
            {
                hidePopup();
                apiHolder.getRateUsApi().onRatingGiven();
                // The level change runs before the app page URL, read from a system property, is
                // opened.
                goToLevel(nextLevel);
                String url = LangHelper.nvl(System.getProperty("googlePlayAppPageUrl"));
                systemApi.openFile(url);
            }
        });

        // Stored on the popup so onBack can continue to the same level.
        rateUsPopup.nextLevelToLoad = nextLevel;
        showPopup(rateUsPopup, PopupView.PopupViewSettings.HIDE_CLOSE_BUTTON);
    }

    /**
     * Shows a one-time offer if one is available and otherwise goes straight to levelIndex; the
     * offer's buttons also end in goToLevel with that index.
     */
    private void showOneTimeOfferPopup(final int levelIndex)
    {
        if (debugSettings.oneTimeOfferCheatEnabled)
        {
            // Debug cheat that sets the victory count needed for an offer to 2.
            apiHolder.getOneTimeOfferApi().setNeededVictoriesCountForOffer(2);
        }
        // A newly earned offer takes precedence; otherwise an offer saved earlier because coins
        // were short is shown again.
        OneTimeOfferInfo oneTimeOffer = apiHolder.getOneTimeOfferApi().getOneTimeOffer();
        if (oneTimeOffer == null)
        {
            oneTimeOffer = apiHolder.getOneTimeOfferApi().getSavedOneTimeOffer();
        }
        if (oneTimeOffer != null)
        {
            if (oneTimeOfferPopup == null)
            {
                oneTimeOfferPopup = game.getBean(OneTimeOfferPopup.class);
            }
            oneTimeOfferPopup.setOfferInfo(oneTimeOffer);
            oneTimeOfferPopup.setNextLevelToLoad(levelIndex);
            oneTimeOfferPopup.setSureButtonClickListener(new ClickListener()
            {
                @Override
                public void click(Actor actor, float x, float y)
                {
                    // The offer is read from the popup at click time, because the purchase path
                    // may clear it.
                    OneTimeOfferInfo offerInfo = oneTimeOfferPopup.getOfferInfo();
                    if (apiHolder.getPlayerApi().isEnoughCoins(offerInfo.newPrice))
                    {
                        apiHolder.getOneTimeOfferApi().buyOneTimeOffer(offerInfo);
                        if (oneTimeOfferCongratulationsPopup == null)
                        {
                            oneTimeOfferCongratulationsPopup = game.getBean(OneTimeOfferCongratulationsPopup.class);
                        }
                        oneTimeOfferCongratulationsPopup.setupPopup(offerInfo, oneTimeOfferPopup.getNextLevelToLoad());
                        showPopup(oneTimeOfferCongratulationsPopup, PopupView.PopupViewSettings.HIDE_CLOSE_BUTTON);
                    }
                    else
                    {
                        // With too few coins the offer is saved for the POPUP_HIDDEN retry in
                        // consumeEvent and the purchase-gold popup is opened.
                        apiHolder.getOneTimeOfferApi().saveOneTimeOffer(offerInfo);
                        if (purchaseGoldPopup == null)
                        {
                            purchaseGoldPopup = game.getBean(PurchaseGoldPopup.class);
                        }
                        showPopup(purchaseGoldPopup);
                    }
                }
            });
            oneTimeOfferPopup.setCloseButtonClickListener(new ClickListener()
            {
                @Override
                public void click(Actor actor, float x, float y)
                {
                    hidePopup();
                    // Closing drops any saved offer, so it is not offered again.
                    apiHolder.getOneTimeOfferApi().saveOneTimeOffer(null);
                    goToLevel(oneTimeOfferPopup.getNextLevelToLoad());
                }
            });
            showPopup(oneTimeOfferPopup, PopupView.PopupViewSettings.HIDE_CLOSE_BUTTON);
        }
        else
        {
            goToLevel(levelIndex);
        }
    }

    /**
     * A level index of 0 or more reloads that level in place; a negative index leaves this screen.
     */
    private void goToLevel(int levelIndex)
    {
        // Every popup is closed first, so nothing stays over the new world or the next screen.
        hidePopups();

        WorldApi worldApi = apiHolder.getWorldApi();
        if (levelIndex >= 0)
        {
            worldApi.destroyWorld();
            worldApi.loadWorld(levelIndex);
        }
        else
        {
            // Destroying the world is deferred until the screen is hidden, so the world is still
            // there for the isLastLocationLevel check just below.
            screenManager.callOnScreenHide(new Runnable()
            {
                @Override
                public void run()
                {
                    if (apiHolder.getWorldApi().getWorld() != null)
                    {
                        apiHolder.getWorldApi().destroyWorld();
                    }
                }
            });
            // After the last level of a location the player goes back to location selection;
            // otherwise back one screen.
            if (apiHolder.getLevelApi().isLastLocationLevel(worldApi.getWorld().level))
            {
                screenManager.back(LocationSelectionScreen.class);
            }
            else
            {
                screenManager.back();
            }
        }
    }

    @Override
    public boolean onBack()
    {
        if (apiHolder.getWorldApi().getWorld() != null)
        {
            PopupView popup = getPopup();

            // The continue popup is checked first and is answered as No, which ends the level.
            if (popup != null && continueLevelPopup != null && popup.content.equals(continueLevelPopup))
            {
                continueLevelPopup.noButtonClick();
                return true;
            }

            // While the world is running and not paused, back only pauses it.
            if (!apiHolder.getWorldApi().getWorld().isFinished() && !apiHolder.getWorldApi().isPaused())
            {
                hudBar.pauseWorld();
                return true;
            }

            if (popup != null)
            {
                if (powerUpsPopup != null && popup.content.equals(powerUpsPopup))
                {
                    // Backing out of the power-ups popup hides it, then destroys the world if one
                    // is left and leaves the screen.
                    powerUpsPopup.hidePopup(new Callable.CRP()
                    {
                        @Override
                        public Object call(Object actor)
                        {
                            return destroyAndGoBack((Actor) actor);
                        }

                        public Actor destroyAndGoBack(Actor actor)
                        {
                            if (apiHolder.getWorldApi().getWorld() != null)
                            {
                                apiHolder.getWorldApi().destroyWorld();
                            }
                            screenManager.back();
                            return actor;
                        }
                    });
                    return true;
                }

                // Backing out of either result popup acts like Next: the one-time offer follows,
                // then the screen is left.
                if (arcadeLevelResultPopup != null && popup.content.equals(arcadeLevelResultPopup))
                {
                    hidePopup();
                    showOneTimeOfferPopup(-1);
                    return true;
                }

                if (survivalLevelResultPopup != null && popup.content.equals(survivalLevelResultPopup))
                {
                    hidePopup();
                    showOneTimeOfferPopup(-1);
                    return true;
                }

                // Backing out of the offer skips it and goes to its stored level, without clearing
                // a saved offer as the close button does.
                if (oneTimeOfferPopup != null && popup.content.equals(oneTimeOfferPopup))
                {
                    hidePopup();
                    goToLevel(oneTimeOfferPopup.getNextLevelToLoad());
                    return true;
                }

                // On the pause popup the world is unpaused if still paused, and the key is then
                // also passed to the base screen.
                if (popup.content.equals(hudBar.pausePopup))
                {
                    if (apiHolder.getWorldApi().isPaused())
                    {
                        apiHolder.getWorldApi().togglePaused(true);
                    }
                }
                else
                    if (continueLevelPopup != null && popup.content.equals(continueLevelPopup))
                    {
                        apiHolder.getWorldApi().completeWorld(null);
                    }
                    else
                        if (popup.content.equals(worldView.tutorialPopup))
                        {
                            // The tutorial popup closes itself and the key is handled.
                            worldView.tutorialPopup.closeMe();
                            return true;
                        }
                        else
                            if (rateUsPopup != null && popup.content.equals(rateUsPopup))
                            {
                                // Backing out of the rate-us popup counts as a cancel and
                                // continues to the level stored on the popup.
                                hidePopup();
                                apiHolder.getRateUsApi().onRatingCancel();
                                goToLevel(rateUsPopup.nextLevelToLoad);
                                return true;
                            }
            }
        }
        return super.onBack();
    }
}
