/*
 * Reads a level resource into a WorldInfo. After one skipped header line comes a space-separated
 * width and height. Then come height lines of tab-separated tokens, and the first width tokens of
 * each line are each turned into one map character by toMapChar. The rows are joined with newlines
 * into info.content, which is the format that WorldFactory parses. An IOException is logged and
 * the WorldInfo is returned as far as it was filled. A malformed number, a missing token or an
 * unknown token is not caught.
 */
package com.cm.digger.api.world;

import com.cm.digger.model.info.WorldInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.StringTokenizer;

import lorvario.util.io.IOHelper;
import lorvario.util.log.Log;
import lorvario.util.log.LogFactory;

public class WorldInfoFileFactory {
  /**
   * These are the tokens a level file may use in a cell. toMapChar maps each one to a map
   * character.
   */
  static final String EMERALD = "d";
  
  
  static final String BAG_BOOST = "bboost";
  static final String BAG_GOLD = "b";
  static final String BAG_CHARGE = "bcharge";
  static final String BAG_LIFE = "blife";
  static final String BAG_NAPALM = "bnapalm";
  static final String BAG_FREEZE = "bfreeze";
  static final String BAG_IMMATERIALITY = "bmatter";
  static final String BONUS = "bonus";
  
  

  static final String TUNNEL = "x";
  static final String GROUND = "n";

  protected transient Log log = LogFactory.getLog(getClass());

  public WorldInfo createBean(String path) {
    WorldInfo info = new WorldInfo();
    try {
      // The id is the file title of the path, so two resources with the same title get the same
      // id.
      info.id = IOHelper.getFileTitle(IOHelper.getFile(path));
      BufferedReader in = IOHelper.buffered(IOHelper.getResourceReader(path));
      // first line is skipped
      in.readLine();
      // map size: width and height
      String map_size = in.readLine();
      // For example, the size line "15 10" gives width 15 and height 10, so 10 rows of 15 tokens
      // each are read next.
      StringTokenizer st = new StringTokenizer(map_size, " ");
      int width = Integer.parseInt(st.nextToken());
      int height = Integer.parseInt(st.nextToken());
      StringBuilder mapChrs = new StringBuilder();
      for (int y = 0; y < height; y++) {
        // A newline goes only before each row after the first, so the content has no trailing
        // newline.
        if (y > 0)
          mapChrs.append('\n');
        String lineStr = in.readLine();
        st = new StringTokenizer(lineStr, "\t");
        for (int x = 0; x < width; x++) {
          // If a row has fewer than width tokens, nextToken throws NoSuchElementException. That
          // exception escapes the IOException catch.
          String t = st.nextToken();
          mapChrs.append(toMapChar(t));
        }
      }
      info.content = mapChrs.toString();
    }
    catch (IOException e) {
      log.error("Failed to read level from resource:" + path, e);
    }
    return info;
  }

  /**
   * Both tunnel and bonus map to a space, so WorldFactory makes both into empty cells. Ground maps
   * to '.', which gives a non-empty cell. For example, "bnapalm" becomes 'n' and "d" becomes 'e'.
   */
  private char toMapChar(String t) {
    int chr = ' ';
    if (GROUND.equals(t))
      chr = '.'; 
    else if (TUNNEL.equals(t)) 
      chr = ' ';
    else if (EMERALD.equals(t))
      chr = 'e';
    else if (BONUS.equals(t))
      chr = ' ';
    else if (BAG_GOLD.equals(t))
      chr = 'g';
    else if (BAG_BOOST.equals(t))
      chr = 'b';
    else if (BAG_NAPALM.equals(t))
      chr = 'n';
    else if (BAG_LIFE.equals(t))
      chr = 'l';
    else if (BAG_CHARGE.equals(t))
      chr = 'c';
    else if (BAG_FREEZE.equals(t))
      chr = 'f';
    else if (BAG_IMMATERIALITY.equals(t))
      chr = 'i';
    else
      throw new IllegalArgumentException("Unexpected cell string: " + t);
    // Every assigned value is a single ASCII character, so narrowing the int to char keeps it
    // unchanged.
    return (char) chr;
  }
}
