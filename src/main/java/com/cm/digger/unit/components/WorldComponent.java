package com.cm.digger.unit.components;

import com.cm.digger.model.world.World;

import lorvario.common.gdx.unit.impl.AbstractUnitComponent;
import lorvario.util.lang.ToString;

/**
 * Base of every component of a world unit. The world is set by WorldApiImpl when the component is
 * added, so reset leaves it.
 */
public class WorldComponent extends AbstractUnitComponent {
	@ToString(skip = true)
	public World world;
}
