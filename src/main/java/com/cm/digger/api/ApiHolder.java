/*
 * Creates, wires and exposes the game's feature APIs as one shared bean. `init` builds each
 * implementation, hands it this holder (most of them), the optional game and the context, then
 * calls its `init`, one API at a time in a fixed order. The order matters because some
 * implementations read sibling APIs through this holder's getters inside their own `init`. For
 * example, the award API subscribes to the player, upgrade, level, world and collection APIs, so
 * it is built after all of them. The getters return the interface views of those instances and
 * give null until `init` has run.
 */
package com.cm.digger.api;

import com.cm.digger.api.awards.AwardApi;
import com.cm.digger.api.awards.AwardApiImpl;
import com.cm.digger.api.collections.CollectionApi;
import com.cm.digger.api.collections.CollectionApiImpl;
import com.cm.digger.api.dailybonus.DailyBonusApi;
import com.cm.digger.api.dailybonus.DailyBonusApiImpl;
import com.cm.digger.api.facebook.DiggerFacebookApi;
import com.cm.digger.api.facebook.DiggerFacebookApiImpl;
import com.cm.digger.api.level.LevelApi;
import com.cm.digger.api.level.LevelApiImpl;
import com.cm.digger.api.onetimeoffer.OneTimeOfferApi;
import com.cm.digger.api.onetimeoffer.OneTimeOfferApiImpl;
import com.cm.digger.api.persistence.PersistenceApi;
import com.cm.digger.api.persistence.PersistenceApiImpl;
import com.cm.digger.api.player.PlayerApi;
import com.cm.digger.api.player.PlayerApiImpl;
import com.cm.digger.api.powerup.PowerUpApi;
import com.cm.digger.api.powerup.PowerUpApiImpl;
import com.cm.digger.api.rateus.RateUsApi;
import com.cm.digger.api.rateus.RateUsApiImpl;
import com.cm.digger.api.tutorial.TutorialApi;
import com.cm.digger.api.tutorial.TutorialApiImpl;
import com.cm.digger.api.upgrade.UpgradeApi;
import com.cm.digger.api.upgrade.UpgradeApiImpl;
import com.cm.digger.api.world.WorldApi;
import com.cm.digger.api.world.WorldApiImpl;

import lorvario.common.gdx.GdxContextGame;
import lorvario.context.IContext;
import lorvario.context.impl.annotations.Autowired;
import lorvario.util.lang.bean.impl.GenericBean;

public class ApiHolder extends GenericBean {

    @Autowired
    public IContext context;

    /**
     * Optional, so it may stay null; it is passed unchanged into every implementation built by
     * `init`.
     */
    @Autowired(required = false)
    public GdxContextGame game;

    private AwardApiImpl awardApi;
    private CollectionApiImpl collectionsApi;
    private DailyBonusApiImpl dailyBonusApi;
    private DiggerFacebookApiImpl diggerFacebookApi;
    private LevelApiImpl levelApi;
    private PersistenceApiImpl persistenceApi;
    private PlayerApiImpl playerApi;
    private PowerUpApiImpl powerUpApi;
    private UpgradeApiImpl upgradeApi;
    private WorldApiImpl worldApi;
    private RateUsApiImpl rateUsApi;
    private TutorialApiImpl tutorialApi;
    private OneTimeOfferApiImpl oneTimeOfferApi;

    @Override
    public void init() {
        // The parent is initialised first so that the autowired `context` and `game` are in place
        // before any implementation copies them.
        super.init();

        dailyBonusApi = new DailyBonusApiImpl();
        dailyBonusApi.apiHolder = this;
        dailyBonusApi.game = this.game;
        dailyBonusApi.context = this.context;
        dailyBonusApi.init();

        // The Facebook, player and power-up implementations get no `apiHolder` reference, unlike
        // the others built here.
        diggerFacebookApi = new DiggerFacebookApiImpl();
        diggerFacebookApi.game = this.game;
        diggerFacebookApi.context = this.context;
        diggerFacebookApi.init();

        playerApi = new PlayerApiImpl();
        playerApi.game = this.game;
        playerApi.context = this.context;
        playerApi.init();

        upgradeApi = new UpgradeApiImpl();
        upgradeApi.apiHolder = this;
        upgradeApi.game = this.game;
        upgradeApi.context = this.context;
        upgradeApi.init();

        levelApi = new LevelApiImpl();
        levelApi.apiHolder = this;
        levelApi.game = this.game;
        levelApi.context = this.context;
        levelApi.init();

        worldApi = new WorldApiImpl();
        worldApi.apiHolder = this;
        worldApi.game = this.game;
        worldApi.context = this.context;
        worldApi.init();

        tutorialApi = new TutorialApiImpl();
        tutorialApi.apiHolder = this;
        tutorialApi.game = this.game;
        tutorialApi.context = this.context;
        tutorialApi.init();

        collectionsApi = new CollectionApiImpl();
        collectionsApi.apiHolder = this;
        collectionsApi.game = this.game;
        collectionsApi.context = this.context;
        collectionsApi.init();

        powerUpApi = new PowerUpApiImpl();
        powerUpApi.game = this.game;
        powerUpApi.context = this.context;
        powerUpApi.init();

        // Must stay after the collection, player, upgrade, level and world APIs.
        // `AwardApiImpl.init` fetches and subscribes to each of them through this holder, and a
        // getter still returning null would fail there.
        awardApi = new AwardApiImpl();
        awardApi.apiHolder = this;
        awardApi.game = this.game;
        awardApi.context = this.context;
        awardApi.init();

        rateUsApi = new RateUsApiImpl();
        rateUsApi.apiHolder = this;
        rateUsApi.game = this.game;
        rateUsApi.context = this.context;
        rateUsApi.init();

        persistenceApi = new PersistenceApiImpl();
        persistenceApi.apiHolder = this;
        persistenceApi.game = this.game;
        persistenceApi.context = this.context;
        persistenceApi.init();

        oneTimeOfferApi = new OneTimeOfferApiImpl();
        oneTimeOfferApi.apiHolder = this;
        oneTimeOfferApi.game = this.game;
        oneTimeOfferApi.context = this.context;
        oneTimeOfferApi.init();
    }

    @Override
    public void destroy() {
        // Tears down the persistence API first, then the daily bonus, Facebook and player APIs.
        super.destroy();

        persistenceApi.destroy();
        dailyBonusApi.destroy();
        diggerFacebookApi.destroy();
        playerApi.destroy();
    }

    public DailyBonusApi getDailyBonusApi() {
        return dailyBonusApi;
    }

    public CollectionApi getCollectionApi() {
        return collectionsApi;
    }

    public PlayerApi getPlayerApi() {
        return playerApi;
    }

    public DiggerFacebookApi getDiggerFacebookApi() {
        return diggerFacebookApi;
    }

    public AwardApi getAwardApi() {
        return awardApi;
    }

    public LevelApi getLevelApi() {
        return levelApi;
    }

    public UpgradeApi getUpgradeApi() {
        return upgradeApi;
    }

    public WorldApi getWorldApi() {
        return worldApi;
    }

    public PowerUpApi getPowerUpApi() {
        return powerUpApi;
    }

    public TutorialApi getTutorialApi() {
        return tutorialApi;
    }

    public RateUsApi getRateUsApi() {
        return rateUsApi;
    }

    public PersistenceApi getPersistenceApi() {
        return persistenceApi;
    }

    public OneTimeOfferApi getOneTimeOfferApi() {
        return oneTimeOfferApi;
    }
}
