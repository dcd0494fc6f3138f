/*
 * Unit message describing a collision between two units: each side's bounds, move and message
 * list, plus the other unit and a shared rigid holder. reset nulls every reference field.
 */
package com.cm.digger.unit.messages;

import com.cm.digger.unit.components.Bounds;
import com.cm.digger.unit.components.Move;

import java.util.List;

import lorvario.common.gdx.unit.Unit;
import lorvario.common.gdx.unit.UnitMessage;
import lorvario.common.gdx.unit.impl.AbstractUnitMessage;
import lorvario.util.lang.Holder;

public class UnitCollisionMessage extends AbstractUnitMessage {

	public Bounds bounds;
	public Bounds otherBounds;
	public Move move;
	public Move otherMove;
	public Unit otherUnit;
	public Holder<Boolean> rigid;
	public List<UnitMessage> messages;
	public List<UnitMessage> otherMessages;
	
	@Override
	public void reset() {
		super.reset();
		bounds = null;
		move = null;
		otherUnit = null;
		otherBounds = null;
		otherMove = null;
		rigid = null;
		messages = null;
		otherMessages = null;
	}
	
	@Override
	public void assertState(Unit unit) {
		super.assertState(unit);
		// Only bounds is checked here; the other fields may stay null.
		assert (bounds != null);
	}
	
}
