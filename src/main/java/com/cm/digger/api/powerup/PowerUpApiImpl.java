/*
 * Keeps the selected bullet and the held power-up list in memory, and serves the two sale lists
 * from the game's RootInfo loaded through InfoApi. The setters store the given references as they
 * are. The getters return null until the matching setter has run.
 */
package com.cm.digger.api.powerup;

import com.cm.digger.model.info.BulletInfo;
import com.cm.digger.model.info.PowerUpInfo;
import com.cm.digger.model.info.RootInfo;

import java.util.List;

import lorvario.common.gdx.api.InfoApi;
import lorvario.common.gdx.api.impl.AbstractApi;

public class PowerUpApiImpl extends AbstractApi implements PowerUpApi {

    public InfoApi infoApi;

    private BulletInfo currentBullet;
    private List<PowerUpInfo> powerUps;

    @Override
    public void init() {
        super.init();

        // Must run before either sell-list getter, because both of them read through infoApi.
        infoApi = context.getBean(InfoApi.class);
    }

    @Override
    public List<PowerUpInfo> getPowerUpsSellList() {
        // The sale lists come straight from RootInfo on each call, so they reflect whatever info
        // InfoApi currently holds.
        return infoApi.getInfo(RootInfo.class).powerUps;
    }

    @Override
    public List<BulletInfo> getBulletsSellList() {
        return infoApi.getInfo(RootInfo.class).bullets;
    }

    @Override
    public BulletInfo getBullet() {
        return currentBullet;
    }

    @Override
    public void setBullet(BulletInfo bullet) {
        this.currentBullet = bullet;
    }

    @Override
    public List<PowerUpInfo> getPowerUps() {
        return powerUps;
    }

    @Override
    public void setPowerUps(List<PowerUpInfo> powerUps) {
        this.powerUps = powerUps;
    }
}
