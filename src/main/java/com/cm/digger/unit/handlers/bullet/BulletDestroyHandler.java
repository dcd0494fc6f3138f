/*
 * Turns an explosive bullet's destruction into a napalm area: when a bullet unit handles a
 * DestroyMessage and its type is EXPLOSIVE, a "napalmGroup" unit is added to the world at the
 * bullet's current cell and given a radius from the model settings. Bullets of any other type
 * leave nothing behind here.
 */
package com.cm.digger.unit.handlers.bullet;

import com.cm.digger.api.ApiHolder;
import com.cm.digger.model.info.RootInfo;
import com.cm.digger.model.powerup.BulletType;
import com.cm.digger.unit.components.Bounds;
import com.cm.digger.unit.components.Bullet;
import com.cm.digger.unit.components.NapalmGroup;
import com.cm.digger.unit.messages.DestroyMessage;

import lorvario.common.gdx.annotations.Info;
import lorvario.common.gdx.unit.Unit;
import lorvario.common.gdx.unit.impl.AbstractUnitMessageHandler;
import lorvario.context.impl.annotations.Autowired;

public class BulletDestroyHandler extends AbstractUnitMessageHandler<DestroyMessage> {
    @Autowired
    public ApiHolder apiHolder;

    @Info
    public RootInfo rootInfo;

    @Override
    public void handleUnitMessage(Unit unit, DestroyMessage message) {
        Bullet bulletComp = unit.get(Bullet.class);

        // Only explosive bullets spawn anything; the DestroyMessage's contents are not consulted,
        // so every destruction reason for such a bullet triggers the napalm group.
        if (bulletComp.bulletType == BulletType.EXPLOSIVE) {
            Bounds boundsComp = unit.get(Bounds.class);
            Unit napalmGroupUnit = apiHolder.getWorldApi().addUnit("napalmGroup", boundsComp.cell);
            NapalmGroup napalmGroup = napalmGroupUnit.getComponent(NapalmGroup.class);
            // The radius comes from the shared settings, so every explosive bullet produces the
            // same size of napalm group.
            napalmGroup.radius = rootInfo.modelSettings.worldNapalmBulletRadius;
        }
    }
}
