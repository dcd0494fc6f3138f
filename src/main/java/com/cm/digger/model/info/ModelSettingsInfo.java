/*
 * Holds the tunable game rules as one object: lives, mob and digger timings, power-up effects, bag
 * dodger mode, scoring, world timings, prices and collection thresholds. Values that vary with
 * level are stored as formula strings, to be evaluated with the parameters named in the class
 * description. Fixed values are plain ints and floats and cannot depend on level. Nothing in this
 * class parses, evaluates or range-checks a formula.
 */
package com.cm.digger.model.info;

import lorvario.beanmodel.BeanModelInfo;
import lorvario.util.lang.AbstractEntity;

@BeanModelInfo(description =
    "<html>Digger model settings. Formulas accept following parameters:" +
    "<ul>" +
    "<li>D - level difficulty (0-based level index)</li>" +
    "<li>score - score collected on current level</li>" +
    "<li>maxScore - max score possible to collect on current level</li>" +
    "</ul>" +
    "</html>")
public class ModelSettingsInfo extends AbstractEntity {

    /**
     * Used by Java serialization; changing it makes settings serialized earlier unreadable as this
     * class.
     */
    private static final long serialVersionUID = -6753559820483064934L;

    /**
     * Upper limit on lives, separate from playerLives further down, which per its description is
     * the count a new player starts with.
     */
    @BeanModelInfo(description = "Player max lives count")
    public int playerLivesMax;

    /**
     * Paired with mobAngerDeadendValueFormula: per the descriptions, dead-end values add to an
     * anger counter, and reaching this threshold turns the mob into a Hobbin.
     */
    @BeanModelInfo(description = "Mob anger threshold (becomes Hobbin when anger threshold reached)")
    public String mobAngerThresholdFormula;

    @BeanModelInfo(description = "Mob anger value added to counter when located in deadend")
    public String mobAngerDeadendValueFormula;

    @BeanModelInfo(description = "Mob speed formula (cells/sec)")
    public String mobSpeedFormula;

    @BeanModelInfo(description = "Mob speed formula (cells/sec)")
    public String mobSpeedProgressionFormula;
    
    @BeanModelInfo(description = "Mob speed for crossing 1 cell after 90 degree turn (cells/sec)")
    public String mobTurnSpeedFormula;
    
    @BeanModelInfo(description = "Mob start spawn delay formula (sec)")
    public String mobStartSpawnDelayFormula;
    
    @BeanModelInfo(description = "Mob respawn delay formula (sec)")
    public String mobRespawnDelayFormula;
    
    @BeanModelInfo(description = "Probability formula (0..1) of choosing wrong dir by mob when following digger")
    public String mobWrongDirProbabilityFormula;

    /**
     * A fixed float rather than a formula, so the same delay applies on every level.
     */
    @BeanModelInfo(description = "delay between IncomingMobEvent and actual mob create or mutation (!!!)")
    public float mobCreateDelay;
    
    @BeanModelInfo(description = "Nobbin mode duration time formula")
    public String mobHobbinModeDurationFormula;

    /**
     * Teleport time, charge time between teleports and the appearing delay describe one Bobbin
     * cycle; only the appearing delay is fixed, while the other two are formulas and can vary with
     * level.
     */
    @BeanModelInfo(description = "bobbin teleport time")
    public String mobBobbinTeleportTimeFormula;
    
    @BeanModelInfo(description = "bobbin teleport charge time (time between 2 teleportations)")
    public String mobBobbinChargeTimeFormula;
    
    @BeanModelInfo(description = "bobbin teleport appearing delay")
    public float mobBobbinTeleportOutDelay;

    /**
     * The four Robbin fields describe one acceleration ability: a startup delay, a speed
     * multiplier, a recovery delay afterwards and a charge time before the next use, each as its
     * own formula.
     */
    @BeanModelInfo(description = "Robbin acceleration (multiplier for move speed) formula")
    public String mobRobbinAccelerationFormula;
    
    @BeanModelInfo(description = "Charge time formula for robbin acceleration ability")
    public String mobRobbinChargeTimeFormula;
    
    @BeanModelInfo(description = "Startup time (delay befor acceleration) formula for robbin acceleration ability")
    public String mobRobbinStartupTimeFormula;
    
    @BeanModelInfo(description = "Recovery time (delay after acceleration) formula for robbin acceleration ability")
    public String mobRobbinRecoveryTimeFormula;
    
    /**
     * Mob freeze duration and speed multiplier come as a pair, and the digger has its own pair
     * further down; a multiplier of 0.5 halves speed while frozen.
     */
    @BeanModelInfo(description = "Mob freeze duration formula")
    public String mobFreezeDurationFormula;

    @BeanModelInfo(description = "Mob freeze speed multiplier formula")
    public String mobFreezeSpeedMultiplierFormula;
    
    @BeanModelInfo(description = "duration (seconds) formula for digger anger time after eating cherry")
    public String diggerAngerDurationFormula;

    /**
     * Measured back from the end of anger: with 10 seconds of anger and a 2 second notification,
     * the warning begins 8 seconds in.
     */
    @BeanModelInfo(description = "duration (seconds) formula for digger anger expiration notification (before it ends)")
    public String diggerAngerExpirationNotificationTimeFormula;

    @BeanModelInfo(description = "duration (seconds) formula for digger boost time")
    public String diggerBoostDurationFormula;

    /**
     * Multiplies digger speed while boosted, so 1.5 makes the digger move one and a half times as
     * fast.
     */
    @BeanModelInfo(description = "acceleration (multiplier) formula for digger speed when boosed")
    public String diggerBoostAccelerationFormula;

    @BeanModelInfo(description = "duration (seconds) when UI will show boost ending animation")
    public String diggerBoostExpirationNotificationTimeFormula;

    /**
     * Immateriality uses the same duration and expiration-notification pattern as anger and boost
     * above.
     */
    @BeanModelInfo(description = "duration (seconds) formula for digger immateriality time")
    public String diggerImmaterialityDurationFormula;

    @BeanModelInfo(description = "duration (seconds) formula for digger anger expiration notification (before it ends)")
    public String diggerImmaterialityExpirationNotificationTimeFormula;

    @BeanModelInfo(description = "Digger freeze speed multiplier formula")
    public String diggerFreezeSpeedMultiplierFormula;
    
    @BeanModelInfo(description = "Digger freeze duration formula")
    public String diggerFreezeDurationFormula;
    
    /**
     * Independent of the boxed Float emeraldComboDelay in ViewSettingsInfo; nothing here keeps the
     * two equal.
     */
    @BeanModelInfo(description = "delay after which combo score will appear on the last eaten emerald position")
    public float emeraldComboDelay;
    
    @BeanModelInfo(description = "delay (seconds) formula for cherry appearance after last monster")
    public String worldCherryRespawnDelayFormula;

    @BeanModelInfo(description = "Probability to get a boost bonus in bag dodger mode (from 0 to 1, 0.05 means 5%)")
    public float bagDodgerBoostProbability;

    @BeanModelInfo(description = "Probability to get a gold in bag dodger mode (from 0 to 1, 0.1 means 10%)")
    public float bagDodgerGoldProbability;

    @BeanModelInfo(description = "Bag jittering time in bag dodger mode")
    public float bagDodgerBagJitteringDelay;
    
    @BeanModelInfo(description = "initial delay after which bags start to falling in bag dodger mode")
    public float bagDodgerBagFallingInitialDelay;

    @BeanModelInfo(description = "delay (seconds) formula for bag falling in bag dodger mode")
    public String bagDodgerBagFallingFormula;

    /**
     * A fixed float that, per its description, is the lowest value the bag falling formula may
     * produce.
     */
    @BeanModelInfo(description = "minimum possible value for bagDodgerBagFallingFormula")
    public float bagDodgerBagFallingFormulaMinPossibleValue;

    /**
     * With 5, completing five survival levels in a row earns the bag dodger bonus level.
     */
    @BeanModelInfo(description = "Number of survival levels to complete in a row to get the bag dodger bonus level")
    public int bagDodgerLevelNum;

    @BeanModelInfo(description = "Digger rebirth price")
    public int diggerRebithPrice;

    // JUST SCORE::

    @BeanModelInfo(description = "score for collecting gold")
    public int playerPointsGold;

    @BeanModelInfo(description = "score for collecting emerald")
    public int playerPointsEmerald;

    /**
     * A separate value from playerPointsEmerald: at 25 per emerald, eight emeralds earn 200 one by
     * one, and this field is a separate figure.
     */
    @BeanModelInfo(description = "score for collecting combo of 8 emeralds")
    public int playerPointsEmeraldCombo8;

    @BeanModelInfo(description = "score for killing mob")
    public int playerPointsMobKill;

    @BeanModelInfo(description = "score for collecting life")
    public int playerPointsLife;

    @BeanModelInfo(description = "score for collecting charge")
    public int playerPointsCharge;

    @BeanModelInfo(description = "score for collecting cherry")
    public int playerPointsCherry;

    /**
     * Cherry mode has its own kill score, separate from playerPointsMobKill.
     */
    @BeanModelInfo(description = "score for killing mob in cherry mode")
    public int playerPointsMobKillCherry;

    @BeanModelInfo(description = "score for collecting boost")
    public int playerPointsBoost;

    @BeanModelInfo(description = "score for collecting immateriality")
    public int playerPointsImmateriality;

    // ///////////////////
    // WORLD SETTINGS //
    // ///////////////////

    @BeanModelInfo(description = "time (seconds) to destroy bugs after digger died")
    public float worldBugsDelayTime;

    @BeanModelInfo(description = "time (seconds) to destroy power ups and golds after digger died")
    public float worldPowerUpsDestroyDelayTime;

    /**
     * Both this delay and worldDiggerRebirthDelay count from the digger's death: with 1 and 3,
     * monsters go 1 second after death and the digger returns 2 seconds after that.
     */
    @BeanModelInfo(description = "time (seconds) between digger death and monsters destroy")
    public float worldMonstersDestroyDelay;

    @BeanModelInfo(description = "time (seconds) between digger death and rebirth")
    public float worldDiggerRebirthDelay;

    /**
     * Unlike the death-based delays above, this one counts from the completion event.
     */
    @BeanModelInfo(description = "time (seconds) to destroy world after completion event")
    public float worldDestroyDelay;

    @BeanModelInfo(description = "radius of explosive bullet (cells)")
    public int worldNapalmBulletRadius;

    @BeanModelInfo(description = "number of maximum turns seeker bullet will make")
    public int worldNumOfMaxSeekerTurns;
    
    /**
     * A float, so unlike the int napalm radii it can take a fractional value.
     */
    @BeanModelInfo(description = "freeze radius of nitrogen")
    public float worldNitrogenFreezeRadius;
    
    /**
     * Boxed Float, so it may be null, unlike the primitive floats around it; unboxing a null value
     * throws NullPointerException.
     */
    @BeanModelInfo(
        description="часть клетки, зайдя на которую, при попытке повернуть на 90 мы повернемся назад," +
            " вернемся на клетку и повернем, а не поедем вперед до след. клетки")
    public Float worldCellPartToReverse;

    @BeanModelInfo(description = "life time of napalm particle in a cell")
    public float worldNapalmLifeTime;

    @BeanModelInfo(description = "radius of napalm (cells)")
    public int worldNapalmRadius;

    /**
     * Since spreading takes this delay per adjacent cell, a radius of 3 with a delay of 0.1
     * reaches the outermost ring 0.3 seconds after the first cell.
     */
    @BeanModelInfo(description = "napalm spread delay (time between creating napalms in 2 adjacent cells)")
    public float worldNapalmSpreadDelay;

    @BeanModelInfo(description = "Unlock level price")
    public int unlockLevelPrice;

    /**
     * Starting lives for a new player, while playerLivesMax is the upper limit.
     */
    @BeanModelInfo(description = "New player lives count")
    public int playerLives;

    @BeanModelInfo(description = "maximum possible power-up slots amount")
    public int playerPowerUpSlots;

    /**
     * The three thresholds are independent ints, and nothing here checks that bronze is at most
     * silver and silver is at most gold.
     */
    @BeanModelInfo(description = "Number of items in collection to get a bronze level")
    public int collectionLevelBronze;

    @BeanModelInfo(description = "Number of items in collection to get a silver level")
    public int collectionLevelSilver;

    @BeanModelInfo(description = "Number of items in collection to get a gold level")
    public int collectionLevelGold;

    /**
     * Given as a fraction between 0 and 1, like the bag dodger probabilities.
     */
    @BeanModelInfo(description = "Probability to get a collection item on level (from 0 to 1, 0.05 means 5%)")
    public float collectionItemProbabilityOnLevel;

    @BeanModelInfo(description = "Score required for player live add")
    public int   playerLiveAddScore;

    /**
     * A server name stored as a plain string; nothing here validates it.
     */
    @BeanModelInfo(description = "Server to fetch internet time from")
    public String   timeServer;
    
    @BeanModelInfo(description = "Number of victories needed to get initial rate us popup shown")
    public int neededVictoriesForRateUsPopup;
    
    @BeanModelInfo(description = "Number of wins before one time offer will be possible")
    public int neededVictoriesForOneTimeOffer;
    
    /**
     * Counted in hours, unlike the second-based delays elsewhere in this class: 48 means two days.
     */
    @BeanModelInfo(description = "One time offer expiration period in hours")
    public int oneTimeOfferExpirationInHours;

    @BeanModelInfo(description = "formula for calculating coins for level completion")
    public String levelCoinsFormula;

    @BeanModelInfo(description = "formula for calculating stars for level completion")
    public String levelStarsFormula;
    
    /**
     * A fixed cap that goes with levelStarsFormula, which can vary per level.
     */
    @BeanModelInfo(description = "max stars possible for level completion")
    public int levelStarsMax;
}
