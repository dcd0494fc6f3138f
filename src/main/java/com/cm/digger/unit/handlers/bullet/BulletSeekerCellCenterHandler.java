package com.cm.digger.unit.handlers.bullet;

import com.cm.digger.unit.messages.CellCenterMessage;
import com.cm.digger.unit.messages.UpdatePathMessage;

import lorvario.common.gdx.unit.Unit;
import lorvario.common.gdx.unit.impl.AbstractUnitMessageHandler;

/**
 * A seeker bullet looks for the way to a monster again at every cell centre.
 */
public class BulletSeekerCellCenterHandler extends AbstractUnitMessageHandler<CellCenterMessage> {

    @Override
    public void handleUnitMessage(Unit unit, CellCenterMessage message) {
        unit.sendMessage(UpdatePathMessage.class);
    }

}
