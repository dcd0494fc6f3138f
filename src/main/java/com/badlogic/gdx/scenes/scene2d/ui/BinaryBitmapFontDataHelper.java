/*
 * Writes and reads a BitmapFontData in a compact binary form: nine float metrics, then three glyph
 * groups whose keys fit a byte, a short or an int, each led by a short count. Each glyph stores
 * its source position as shorts. Its metrics go out as bytes, or as a -1 marker and a short index
 * when the instance resolver already holds an equal glyph. load must read in the order save
 * writes, and the resolver keeps its glyphs across calls until reset.
 */
package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.graphics.g2d.BitmapFont;

import java.io.IOException;
import java.util.Comparator;

import lorvario.common.gdx.serialize.ComparableInstanceResolver;
import lorvario.common.gdx.serialize.SerializeDataInput;
import lorvario.common.gdx.serialize.SerializeDataOutput;
import lorvario.util.lang.arraymap.ArrayMap;

/**
 * Binary serialization of {@link BitmapFont.BitmapFontData}.
 */
public class BinaryBitmapFontDataHelper {

    /**
     * Glyphs compare as equal only when width, height, offsets and xadvance all match. srcX and
     * srcY are ignored, so glyphs at different texture positions can share metrics.
     */
    private final ComparableInstanceResolver<BitmapFont.Glyph> instanceResolver 
            = new ComparableInstanceResolver<BitmapFont.Glyph>(
                    new Comparator<BitmapFont.Glyph>() {

                        @Override
                        public int compare(BitmapFont.Glyph first, BitmapFont.Glyph second) {
                            return compareGlyphs(first, second);
                        }
                        
                        public int compareGlyphs(BitmapFont.Glyph first, BitmapFont.Glyph second) {
                            return first.width == second.width 
                                    && first.height == second.height
                                    && first.xoffset == second.xoffset
                                    && first.yoffset == second.yoffset
                                    && first.xadvance == second.xadvance
                                    ? 0 : -1;
                        }
                    }
            ); 
    
    /**
     * Glyph key range.
     */
    enum KeyRange {
        /**
         * BYTE covers keys -127 to 127 because inRange excludes min. SHORT covers 128 to 32767 and
         * INTEGER everything above, so a key falls in at most one group.
         */
        BYTE(Byte.MIN_VALUE, Byte.MAX_VALUE),
        SHORT(Byte.MAX_VALUE, Short.MAX_VALUE),
        INTEGER(Short.MAX_VALUE, Integer.MAX_VALUE)
        ;
        
        public final int min; 
        public final int max; 
        
        KeyRange(int min, int max) {
            this.max = max;
            this.min = min;
        }
        
        public boolean inRange(Integer key) {
            return key > min && key <= max;
        }
    }
    
    public void save(BitmapFont.BitmapFontData bitmapFontData, SerializeDataOutput out) throws IOException 
    {
        out.writeFloat(bitmapFontData.lineHeight);     
        out.writeFloat(bitmapFontData.capHeight);     
        out.writeFloat(bitmapFontData.ascent);     
        out.writeFloat(bitmapFontData.descent);     
        out.writeFloat(bitmapFontData.down);     
        out.writeFloat(bitmapFontData.scaleX);     
        out.writeFloat(bitmapFontData.scaleY);     
        out.writeFloat(bitmapFontData.spaceWidth);     
        out.writeFloat(bitmapFontData.xHeight);     
        
        // Flattens the two-level glyph table into key/glyph pairs. For example, outer index 1 and
        // inner index 65 become key 577, which lands in the SHORT group.
        ArrayMap<Integer, BitmapFont.Glyph> glyphs = toGlyphMap(bitmapFontData.glyphs);
        
        /* byte keys */
        {
            int count = countKeys(glyphs, KeyRange.BYTE);
            // Each group's count is written before its entries, so readGlyphs knows how many to
            // read.
            out.writeShort(count);
            writeGlyphs(out, glyphs, KeyRange.BYTE);
        }

        /* short keys */
        {
            int count = countKeys(glyphs, KeyRange.SHORT);
            out.writeShort(count);
            writeGlyphs(out, glyphs, KeyRange.SHORT);
        }

        /* integer keys */
        {
            int count = countKeys(glyphs, KeyRange.INTEGER);
            out.writeShort(count);
            writeGlyphs(out, glyphs, KeyRange.INTEGER);
        }
    }
    
    /**
     * Clears the resolver's collected glyphs, so references written or read afterwards cannot
     * point at glyphs from before.
     */
    public void reset() {
        this.instanceResolver.reset();
    }

    private static int countKeys(ArrayMap<Integer, BitmapFont.Glyph> glyphs, KeyRange keyRange) 
    {
        int r = 0;
        // Stops at the first null key, treating the rest of the keys array as unused slots.
        for (Integer k : glyphs.keys) {
            if (k == null)
                break;
            if (keyRange.inRange(k)) {
                r++;
            }
        }
        return r;
    }

    private void writeGlyphs(SerializeDataOutput out, ArrayMap<Integer, BitmapFont.Glyph> glyphs, KeyRange keyRange) 
            throws IOException
    {
        int idx = 0;
        // Walks values and keys in parallel by idx and stops at the first null glyph; idx also
        // advances for entries outside the range, so keys stay aligned.
        for (BitmapFont.Glyph g : glyphs.values) {
            if (g == null)
                break;
            Integer key = glyphs.keys[idx];
            if (keyRange.inRange(key)) {
                // write key
                switch (keyRange) {
                case BYTE:
                    out.writeByte(key); break;
                case SHORT:
                    out.writeShort(key); break;
                case INTEGER:
                    out.writeInt(key); break;
                }
                // write glyph
                writeGlyph(out, g); 
            }
            idx++;
        }
    }

    private static ArrayMap<Integer, BitmapFont.Glyph> toGlyphMap(BitmapFont.Glyph[][] glyphs) 
    {
        ArrayMap<Integer, BitmapFont.Glyph> r 
                = new ArrayMap<Integer, BitmapFont.Glyph>(Integer.class, BitmapFont.Glyph.class);
        
        // i is the outer index and i0 the inner one; both advance over null entries, so keys keep
        // their table position.
        int i = 0;
        for (BitmapFont.Glyph[] gs0 : glyphs) {
            if (gs0 != null) {
                 int i0 = 0;
                for (BitmapFont.Glyph g : gs0) {
                    if (g != null) {
                        int key = toKey(i, i0); 
                        r.put(key, g);
                    }
                    i0++;
                }
            }
            i++;
        }
        
        return r;
    }
    
    /**
     * Fills the given BitmapFontData in place and returns it, reading the same layout and key
     * group order that save writes.
     */
    public BitmapFont.BitmapFontData load(BitmapFont.BitmapFontData bmfd, SerializeDataInput in) throws IOException 
    {
        bmfd.lineHeight = in.readFloat();
        bmfd.capHeight = in.readFloat();
        bmfd.ascent = in.readFloat();
        bmfd.descent = in.readFloat();
        bmfd.down = in.readFloat();
        bmfd.scaleX = in.readFloat();
        bmfd.scaleY = in.readFloat();
        bmfd.spaceWidth = in.readFloat();
        bmfd.xHeight = in.readFloat();
        
        /* byte keys */
        readGlyphs(bmfd, in, KeyRange.BYTE);
        
        /* short keys */
        readGlyphs(bmfd, in, KeyRange.SHORT);
        
        /* integer keys */
        readGlyphs(bmfd, in, KeyRange.INTEGER);
        
        return bmfd;
    }

    private void readGlyphs(BitmapFont.BitmapFontData bitmapFontData, SerializeDataInput in, KeyRange keyRange) 
            throws IOException 
    {
        // Count is read as a signed short, matching writeShort in save; the key width of each
        // entry follows the group.
        int n = in.readShort();
        switch (keyRange) {
        case BYTE:
            for (int i = 0; i < n; i++) {
                int key = (int)in.readByte();
                BitmapFont.Glyph glyph = readGlyph(in);
                bitmapFontData.setGlyph(key, glyph);
            }
            break;
        case SHORT:
            for (int i = 0; i < n; i++) {
                int key = (int)in.readShort();
                BitmapFont.Glyph glyph = readGlyph(in);
                bitmapFontData.setGlyph(key, glyph);
            }
            break;
        case INTEGER:
            for (int i = 0; i < n; i++) {
                int key = in.readInt();
                BitmapFont.Glyph glyph = readGlyph(in);
                bitmapFontData.setGlyph(key, glyph);
            }
            break;
        }
    }

    private void writeGlyph(SerializeDataOutput out, BitmapFont.Glyph g) throws IOException 
    {
        // Only upper bounds are checked; any value above 127 rejects the whole save with an
        // IOException.
        if (g.width > Byte.MAX_VALUE || g.height > Byte.MAX_VALUE || g.xoffset > Byte.MAX_VALUE
                || g.yoffset > Byte.MAX_VALUE || g.xadvance > Byte.MAX_VALUE)
            throw new IOException("Glyph metric does not fit in a byte");
        
        // With a negative index the metrics are written in full; otherwise a reference to the
        // returned index is written.
        int idx = instanceResolver.addToInstances(g);
        
        // srcX, srcY
        out.writeShort(g.srcX);
        out.writeShort(g.srcY);

        if (idx < 0) {
            // width, .., xadvance
            out.writeByte(g.width);
            out.writeByte(g.height);
            out.writeByte(g.xoffset);
            out.writeByte(g.yoffset);
            out.writeByte(g.xadvance);
        }
        else {
            // -1 marks a reference to an equal glyph written before
            out.writeByte(-1);
            // index 
            out.writeShort(idx);
        }
    }

    private BitmapFont.Glyph readGlyph(SerializeDataInput in) throws IOException
    {
        BitmapFont.Glyph g = new BitmapFont.Glyph();
        g.srcX = in.readShort();
        g.srcY = in.readShort();
        // The first metric byte doubles as the marker: -1 means the next short is an index whose
        // metrics are copied. srcX and srcY are always read directly.
        int width = in.readByte();
        if (width == -1) {
            // index
            int idx = in.readShort();
            BitmapFont.Glyph oldGlyph = instanceResolver.getObject(idx);
            g.width = oldGlyph.width;
            g.height = oldGlyph.height;
            g.xoffset = oldGlyph.xoffset;
            g.yoffset = oldGlyph.yoffset;
            g.xadvance = oldGlyph.xadvance;
        }
        else {
            // width, .., xadvance
            g.width = width;
            g.height = in.readByte();
            g.xoffset = in.readByte();
            g.yoffset = in.readByte();
            g.xadvance = in.readByte();
        }
        
        // Every read glyph, full or referenced, is registered, so later references in this or a
        // later load can resolve.
        instanceResolver.addToInstances(g);
        
        return g;
    }

    private static int toKey(int i, int i0)
    {
        // Combines the two table indices; for example, (0, 65) gives 65 and (2, 3) gives 1027.
        return i * 512 + i0;
    }
}
