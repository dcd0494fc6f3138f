package com.cm.digger.unit.handlers.digger;

import com.cm.digger.api.ApiHolder;
import com.cm.digger.unit.components.Move;
import com.cm.digger.unit.messages.CellCenterMessage;

import lorvario.common.gdx.unit.Unit;
import lorvario.common.gdx.unit.impl.AbstractUnitMessageHandler;
import lorvario.context.impl.annotations.Autowired;

/**
 * A digger that reaches the centre of a cell finishes its tunnel there, so the cell joins the
 * tunnels monsters walk even when the digger turns or stops in it.
 */
public class CellCenterDiggerHandler extends AbstractUnitMessageHandler<CellCenterMessage> {

	@Autowired
	public ApiHolder apiHolder;

	@Override
	public void handleUnitMessage(Unit unit, CellCenterMessage message) {
		// An immaterial digger passes through earth without digging it.
		if (!unit.get(Move.class).immaterial && !message.cell.isEmpty()) {
			apiHolder.getWorldApi().emptyCell(message.cell);
		}
	}

}
