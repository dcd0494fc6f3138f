package com.cm.digger.unit.util;

import com.cm.digger.model.world.Cell;
import com.cm.digger.model.world.Dir;
import com.cm.digger.model.world.World;
import com.cm.digger.unit.components.Bounds;
import com.cm.digger.unit.components.Move;
import com.cm.digger.unit.components.PowerUp;
import com.cm.digger.unit.messages.DestroyMessage;

import lorvario.common.gdx.unit.Unit;

/**
 * Unit kinds by id, cell lookups for bounds and destroy shortcuts.
 */
public final class DiggerUnitHelper {

	public static final String UNIT_ID_NOBBIN = "nobbin";
	public static final String UNIT_ID_HOBBIN = "hobbin";
	public static final String UNIT_ID_ROBBIN = "robbin";
	public static final String UNIT_ID_DOBBIN = "dobbin";
	public static final String UNIT_ID_BOBBIN = "bobbin";

	private DiggerUnitHelper() {
	}

	// UNIT KINDS (by id, so they also hold for removed units)

	public static boolean isDigger(Unit unit) {
		return "digger".equals(unit.getId());
	}

	public static boolean isBag(Unit unit) {
		return "bag".equals(unit.getId());
	}

	public static boolean isEmerald(Unit unit) {
		return "emerald".equals(unit.getId());
	}

	public static boolean isGold(Unit unit) {
		return "gold".equals(unit.getId());
	}

	public static boolean isBullet(Unit unit) {
		return "bullet".equals(unit.getId());
	}

	public static boolean isNapalm(Unit unit) {
		return "napalm".equals(unit.getId());
	}

	public static boolean isNapalmGroup(Unit unit) {
		return "napalmGroup".equals(unit.getId());
	}

	public static boolean isNitrogen(Unit unit) {
		return "nitrogen".equals(unit.getId());
	}

	public static boolean isCherry(Unit unit) {
		return "cherry".equals(unit.getId());
	}

	/** true also for a born hobbin, which looks and behaves like a nobbin that digs */
	public static boolean isNobbin(Unit unit) {
		return UNIT_ID_NOBBIN.equals(unit.getId()) || isHobbin(unit);
	}

	/** a born hobbin; a mutated mob has Mob.hobbin instead */
	public static boolean isHobbin(Unit unit) {
		return UNIT_ID_HOBBIN.equals(unit.getId());
	}

	public static boolean isRobbin(Unit unit) {
		return UNIT_ID_ROBBIN.equals(unit.getId());
	}

	public static boolean isDobbin(Unit unit) {
		return UNIT_ID_DOBBIN.equals(unit.getId());
	}

	public static boolean isBobbin(Unit unit) {
		return UNIT_ID_BOBBIN.equals(unit.getId());
	}

	public static boolean isMonster(Unit unit) {
		return isMonster(unit.getId());
	}

	public static boolean isMonster(String id) {
		return UNIT_ID_NOBBIN.equals(id) || UNIT_ID_HOBBIN.equals(id) || UNIT_ID_ROBBIN.equals(id)
				|| UNIT_ID_DOBBIN.equals(id) || UNIT_ID_BOBBIN.equals(id);
	}

	/** a collectible power-up (never napalm or nitrogen) */
	public static boolean isPowerUp(Unit unit) {
		return unit.containsComponent(PowerUp.class);
	}

	public static boolean isFrozen(Unit unit) {
		Move move = unit.getComponent(Move.class);
		return move != null && move.isSpeedModifierApplied(Move.SpeedModifierType.FREEZE);
	}

	// DESTROY

	/**
	 * A destroy of victim by killer, to be put in the victim's message list.
	 */
	public static DestroyMessage createDestroy(Unit victim, Unit killer) {
		DestroyMessage m = victim.createMessage(DestroyMessage.class);
		m.reason = DestroyMessage.Reason.DESTROYED_BY_OTHER_UNIT;
		m.otherUnitRef = killer.getRef();
		m.otherUnitId = killer.getId();
		return m;
	}

	public static void sendDestroy(Unit unit) {
		sendDestroy(unit, null);
	}

	public static void sendDestroy(Unit unit, DestroyMessage.Reason reason) {
		DestroyMessage m = unit.createMessage(DestroyMessage.class);
		m.reason = reason;
		unit.sendMessage(m);
	}

	// CELLS

	/**
	 * The cell that contains the centre of bounds. On a cell border, dir (if not null) picks the
	 * cell on its side; find gives null instead of failing outside the world.
	 */
	public static Cell getCell(Bounds bounds, Dir dir, boolean find) {
		World world = bounds.world;
		int x = dir == null || dir.vx == 0 ? Cell.getCellIndex(bounds.x) : Cell.getCellIndex(bounds.x, dir.vx);
		int y = dir == null || dir.vy == 0 ? Cell.getCellIndex(bounds.y) : Cell.getCellIndex(bounds.y, dir.vy);
		return find ? world.findCell(x, y) : world.getCell(x, y);
	}

	public static Cell getCell(Unit unit) {
		return unit.get(Bounds.class).cell;
	}

	/**
	 * The other cell the bounds reach into when off the centre of their cell; null when centred or
	 * when that cell is outside the world.
	 */
	public static Cell getSecondaryCell(Bounds bounds) {
		Cell cell = bounds.cell;
		int dx = (int) Math.signum(bounds.x - cell.x);
		int dy = (int) Math.signum(bounds.y - cell.y);
		if (dx != 0) {
			return cell.world.findCell(cell.x + dx, cell.y);
		}
		if (dy != 0) {
			return cell.world.findCell(cell.x, cell.y + dy);
		}
		return null;
	}

	public static Cell getSecondaryCell(Unit unit) {
		return getSecondaryCell(unit.get(Bounds.class));
	}

	/** of two sibling cells, the one met first when going in dir */
	public static Cell getBeginCell(Cell a, Cell b, Dir dir) {
		return (b.x - a.x) * dir.vx + (b.y - a.y) * dir.vy > 0 ? a : b;
	}

	/** of two sibling cells, the one met last when going in dir */
	public static Cell getEndCell(Cell a, Cell b, Dir dir) {
		return getBeginCell(a, b, dir) == a ? b : a;
	}

	/**
	 * A unit may take a direction only on its lane: centred across that direction.
	 */
	public static boolean canMoveTo(Bounds bounds, Dir dir) {
		return dir.isHorz() ? bounds.isCenteredByY() : bounds.isCenteredByX();
	}
}
