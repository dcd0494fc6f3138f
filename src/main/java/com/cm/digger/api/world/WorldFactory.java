/*
 * Turns a WorldInfo into a World. Each character of the content text becomes one Cell, stored by
 * its x and y through setCell, and each character of the mobs string becomes one MobType in the
 * world's mob sequence.
 */
package com.cm.digger.api.world;

import com.cm.digger.model.info.WorldInfo;
import com.cm.digger.model.world.Cell;
import com.cm.digger.model.world.ContentType;
import com.cm.digger.model.world.MobType;
import com.cm.digger.model.world.World;

import java.util.List;

import lorvario.util.lang.StringHelper;
import lorvario.util.log.Log;
import lorvario.util.log.LogFactory;

public class WorldFactory {
  protected transient Log log = LogFactory.getLog(getClass());

  public World createBean(WorldInfo info) {
    World world = new World();
    world.info = info;

    List<String> list = StringHelper.splitLines(info.content);
    // The width comes from the first line only. A shorter later line makes charAt throw, and any
    // extra characters on a longer line are ignored.
    world.width = list.get(0).length();
    world.height = list.size();
    world.cells = new Cell[world.width * world.height];
    // parse cells
    for (int y = 0; y < world.height; y++) {
      String s = list.get(y);
      for (int x = 0; x < world.width; x++) {
        char chr = s.charAt(x);
        Cell cell = new Cell();
        cell.initialContent = ContentType.fromChr(chr);
        // Only a space marks a cell as empty. Every other character, '.' included, gives a cell
        // that starts out not empty.
        cell.empty = chr == ' ';

        world.setCell(cell, x, y);
      }
    }

    String mobs = info.mobs;
    // An empty mobs string gives a mob sequence of length zero, not a failure.
    if (StringHelper.isEmpty(mobs))
      mobs = "";
    world.mobSequence = new MobType[mobs.length()];
    for (int i = 0; i < mobs.length(); i++) {
      world.mobSequence[i] = MobType.getByCharacter(mobs.charAt(i));
    }

    return world;
  }

}
