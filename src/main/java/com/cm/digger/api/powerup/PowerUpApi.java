/*
 * Contract for tracking the selected bullet and the held power-ups, and for reading the bullet and
 * power-up lists offered for sale.
 */
package com.cm.digger.api.powerup;

import com.cm.digger.model.info.BulletInfo;
import com.cm.digger.model.info.PowerUpInfo;

import java.util.List;

import lorvario.common.gdx.api.Api;

public interface PowerUpApi extends Api {

    BulletInfo getBullet();

    void setBullet(BulletInfo bullet);

    List<PowerUpInfo> getPowerUps();

    void setPowerUps(List<PowerUpInfo> powerUps);

    List<PowerUpInfo> getPowerUpsSellList();

    List<BulletInfo> getBulletsSellList();
}
