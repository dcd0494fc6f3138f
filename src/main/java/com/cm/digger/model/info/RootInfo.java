/*
 * Gathers every kind of game definition into one object: a list for each kind of per-item info,
 * plus single objects for model, view and sound settings. All fields are references with no
 * initializer, so each stays null until assigned.
 */
package com.cm.digger.model.info;

import java.util.ArrayList;

import lorvario.beanmodel.BeanModelInfo;
import lorvario.common.gdx.audio.impl.unit.info.SoundSettingsInfo;
import lorvario.util.lang.AbstractEntity;

@BeanModelInfo(description = "digger info root container")
public class RootInfo extends AbstractEntity {

    /**
     * Leaves every field null; callers fill the lists and settings afterwards.
     */
    public RootInfo() {
    }

    private static final long serialVersionUID = -5314233033099317628L;

    @BeanModelInfo(description = "game objects")
    public ArrayList<ObjectInfo> objects;

    @BeanModelInfo(description = "game locations")
    public ArrayList<LocationInfo> locations;

    @BeanModelInfo(description = "game bullets")
    public ArrayList<BulletInfo> bullets;

    @BeanModelInfo(description = "game powerups")
    public ArrayList<PowerUpInfo> powerUps;

    @BeanModelInfo(description = "game awards")
    public ArrayList<AwardInfo> awards;

    @BeanModelInfo(description = "game upgrades")
    public ArrayList<UpgradeInfo> upgrades;

    /**
     * Each GoldPriceInfo carries its own index field, and nothing here keeps that index equal to
     * the entry's position in this list.
     */
    @BeanModelInfo(description = "game gold prices")
    public ArrayList<GoldPriceInfo> goldPrices;

    @BeanModelInfo(description = "game archeological collections")
    public ArrayList<CollectionInfo> collections;
    
    @BeanModelInfo(description = "help pages")
    public ArrayList<HelpPageInfo> helpPages;

    /**
     * Entries identify their day through dayNr, and nothing here ties list order to that number.
     */
    @BeanModelInfo(description = "dailyBonus")
    public ArrayList<DailyBonusInfo> dailyBonus;
    
    @BeanModelInfo(description = "tips")
    public ArrayList<TipsInfo> tips;
    
    public ModelSettingsInfo modelSettings;

    @BeanModelInfo(description = "view settings")
    public ViewSettingsInfo viewSettings;
    
    /**
     * Audio settings type from the lorvario audio package.
     */
    @BeanModelInfo(description = "sound settings")
    public SoundSettingsInfo soundSettings;
}
