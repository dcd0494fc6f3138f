/*
 * Static helpers that pack, unpack and convert colours held as 32-bit ints and libGDX Color
 * objects. Most int forms are RGBA, with red in the top byte (getFourthByte) and alpha in the
 * lowest (getFirstByte). The argb variants put alpha on top instead, and colorRGBAtoARGB and
 * colorARGBtoRGBA rotate between the two layouts. Channel bytes become floats by multiplying by
 * 1/255, and floats go back by multiplying by 255 and truncating. HSB conversion reads only the
 * RGB bytes and yields hue, saturation and brightness in 0..1.
 */
package lorvario.common.gdx;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.NumberUtils;
import com.esotericsoftware.minlog.Log;

import lorvario.util.math.CalcUtils;

public class ColorHelper {

    /**
     * All bits set, so this is opaque white in both RGBA and ARGB order.
     */
    public static final int DEFAULT_COLOR =                         0xffffffff;

    /**
     * Bit offsets of each channel in the RGBA layout built by colorToIntBits.
     */
    static final int COLOR_SHIFT_R = 			24;
    static final int COLOR_SHIFT_G = 			16;
    static final int COLOR_SHIFT_B = 			8;
    static final int COLOR_SHIFT_A = 			0;

    public static float getAlphaColor(float alpha) {
    	// Alpha goes into the top byte and the lower three bytes are all 255. For example, alpha
    	// 0.5 gives 127 and bits 0x7FFFFFFF, which intToFloatColor turns into libGDX's packed
    	// float colour.
    	int bits = ((int) (255f * alpha)) << COLOR_SHIFT_R | 0xFFFFFF;
    	float result = NumberUtils.intToFloatColor(bits);
    	return result;
    }
    
    private static final int BIT_MASK = 		0xff;
    /**
     * Multiplying by this constant replaces a division by 255 in every byte-to-float conversion.
     */
    private static final float COLOR_MAX_VALUE_MULTIPLICATOR = 	0.003921569f;	// = 1 / 255	

    /**
     * Returns a new object for the selected color. Not as efficient as
     * the other methods.
     * @param rgba
     * @return the color
     */
    public static Color newColor(int rgba) {
            // Allocates a new Color on each call; rgba888ToColor fills an existing one instead.
            return new Color(
                    (getFourthByte(rgba) * COLOR_MAX_VALUE_MULTIPLICATOR),
                    (getThirdByte(rgba)  * COLOR_MAX_VALUE_MULTIPLICATOR),
                    (getSecondByte(rgba) * COLOR_MAX_VALUE_MULTIPLICATOR),
                    (getFirstByte(rgba)  * COLOR_MAX_VALUE_MULTIPLICATOR));
    }
    
    public static int colorRGB(int red, int green, int blue){
      // Shifting left through the channels leaves red in the top byte and alpha fixed at 255, so
      // (255, 128, 0) gives 0xFF8000FF. Each input must lie in 0..255, because the values are not
      // masked.
      return (((red << 8 | green) << 8) | blue) << 8 | 255;
    }
    
    public static int colorRGBA(int red, int green, int blue, int alpha){
      // Same layout as colorRGB, with the given alpha in the low byte in place of 255.
      return (((red << 8 | green) << 8) | blue) << 8 | alpha;
    }


    /**
     * Sets the r,g,b,a values from the 0-255 bytes of the int passed in
     * @param color the color object
     * @param rgba  0 to 0xffffffff
     */
    public static void rgba888ToColor(Color color, int rgba){
            color.r = getFourthByte(rgba) * COLOR_MAX_VALUE_MULTIPLICATOR;
            color.g = getThirdByte(rgba)  * COLOR_MAX_VALUE_MULTIPLICATOR;
            color.b = getSecondByte(rgba) * COLOR_MAX_VALUE_MULTIPLICATOR;
            color.a = getFirstByte(rgba)  * COLOR_MAX_VALUE_MULTIPLICATOR;
    }

    public static int getFourthByte(int colorValue) {
            // The mask removes the sign bits that >> copies in when the top bit is set, so
            // 0xFF0000FF gives 255 and not -1.
            return (colorValue >> 24) & BIT_MASK;
    }

    public static int getThirdByte(int colorValue) {
            return (colorValue >> 16) & BIT_MASK;
    }

    public static int getSecondByte(int colorValue) {
            return (colorValue >> 8) & BIT_MASK;
    }

    public static int getFirstByte(int colorValue) {
            return colorValue & BIT_MASK;
    }
    /**
     * Sets alpha bits 
     */
    public static int colorRGBA_SetAlpha(int color, int alpha) {
    	// The unsigned shift right and then left clears the low byte before alpha is inserted, so
    	// 0x11223344 with alpha 0x80 gives 0x11223380.
    	return ((color >>> 8) << 8) | (alpha & 0xFF);
    }
    
    public static int colorRGBAtoARGB(int color) {
    	// Rotates right by eight bits, moving alpha from the low byte to the top: 0x11223344
    	// becomes 0x44112233.
    	return ((color >>> 8)  | (color << 24));
    }
    
    /**
     * Converts argb888 value to color r,g,b,a values
     * @param color
     * @param argb
     */
    public static void argb888ToColor(Color color, int argb) {
        color.a = ((argb >> 24) & BIT_MASK) * COLOR_MAX_VALUE_MULTIPLICATOR;
        color.r = ((argb >> 16) & BIT_MASK) * COLOR_MAX_VALUE_MULTIPLICATOR;
        color.g = ((argb >> 8 ) & BIT_MASK) * COLOR_MAX_VALUE_MULTIPLICATOR;
        color.b = ((argb      ) & BIT_MASK)	* COLOR_MAX_VALUE_MULTIPLICATOR;

    }

    public static int colorHSBtoRGB(float h, float s, float b) {
        float r = 0, g = 0, f, p, q, t;
        int i;
        if (s == 0) {
            // Grey case: all three channels become the rounded brightness byte.
            r = g = b = (int)(b * 255.0f + 0.5f);
        } else {
            // Keeps only the fractional part of h, so 1.25 acts like 0.25, then scales it to 0..6.
            // The integer part selects one of six hue sectors, and f is the position within that
            // sector.
            h = (h - (float)Math.floor(h)) * 6.0f;
            f = h - (float)Math.floor(h);
            p = b * (1.0f - s);
            q = b * (1.0f - s * f);
            t = b * (1.0f - (s * (1.0f - f)));
            i = (int)h;
            // In every case b is read before it is overwritten with the blue byte, so the order of
            // the three assignments matters. Example: h 0, s 1, b 1 gives p 0 and t 0, hence r
            // 255, g 0, b 0 and the result 0xFFFF0000.
            switch(i){
                case 0: r = (int)(b * 255.0f + 0.5f);
                        g = (int)(t * 255.0f + 0.5f);
                        b = (int)(p * 255.0f + 0.5f);
                        break;
                case 1: r = (int)(q * 255.0f + 0.5f);
                        g = (int)(b * 255.0f + 0.5f);
                        b = (int)(p * 255.0f + 0.5f);
                        break;
                case 2: r = (int)(p * 255.0f + 0.5f);
                        g = (int)(b * 255.0f + 0.5f);
                        b = (int)(t * 255.0f + 0.5f);
                        break;
                case 3: r = (int)(p * 255.0f + 0.5f);
                        g = (int)(q * 255.0f + 0.5f);
                        b = (int)(b * 255.0f + 0.5f);
                        break;
                case 4: r = (int)(t * 255.0f + 0.5f);
                        g = (int)(p * 255.0f + 0.5f);
                        b = (int)(b * 255.0f + 0.5f);
                        break;
                case 5: r = (int)(b * 255.0f + 0.5f);
                        g = (int)(p * 255.0f + 0.5f);
                        b = (int)(q * 255.0f + 0.5f);
                        break;
                default: r = g = b = 0;
                        break;
            }
        }
        
        // The result is ARGB with alpha fixed at 255, unlike the RGBA packing of colorRGB.
        return ((255 << 24)) | ((((int)r) << 16)) | ((((int)g) << 8)) | ((int)b);
    }    
    
    /**
     * Computes only the hue from the RGB bytes of an RGBA int, ignoring alpha. Example: 0x00FF00FF
     * has green as maximum, so h = 2 + 0 = 2, which divided by 6 gives about 0.333.
     */
    public static float colorRGBAtoHSB_H(int rgba) {
    	int r, g, b;
    	float h = 0, s;
    	r = getFourthByte(rgba);
    	g = getThirdByte(rgba);
    	b = getSecondByte(rgba);
    	
        int bv = CalcUtils.max(r, g, b);
        float cb = (float)bv;
        float db = cb-CalcUtils.min(r, g, b);
        // Saturation is zero for black (max 0) and for greys (max equals min); hue then stays 0.
        s = (bv != 0) ? db/cb : 0;
        if (s != 0) {
            // Red is tested first, so when channels tie for the maximum, red's formula is used.
            if (r == bv)
                h = (g - b) / db;
            else if (g == bv)
                h = 2 + ((b - r) / db);
            else
                h = 4 + ((r - g) / db);
            h /= 6;
            // The red sector goes negative when blue exceeds green; adding 1 wraps the hue back
            // into 0..1.
            if (h < 0)
                h += 1;
        }
        
        return h;
    }

    public static float colorRGBAtoHSB_S(int rgba) {
    	int r, g, b;
    	float s;
        r = getFourthByte(rgba);
        g = getThirdByte(rgba);
        b = getSecondByte(rgba);

        int bv = CalcUtils.max(r, g, b);
        float cb = (float)bv;
        float db = cb-CalcUtils.min(r, g, b);
        s = (bv != 0) ? db/cb : 0;
                
        
        return s;
    }

    public static float colorRGBAtoHSB_B(int rgba) {
    	int r, g, b;
    	float v;
        r = getFourthByte(rgba);
        g = getThirdByte(rgba);
        b = getSecondByte(rgba);

        // Brightness is the largest channel scaled to 0..1.
        v = CalcUtils.max(r,  g, b) * COLOR_MAX_VALUE_MULTIPLICATOR;
        return v;
    }

    public static float[] colorRGBAtoHSB(int rgba, float[] hsbvals) {
    	return colorRGBtoHSB(getFourthByte(rgba), getThirdByte(rgba), getSecondByte(rgba), hsbvals);
    }
	public static float[] colorRGBtoHSB(int r, int g, int b, float[] hsbvals) {
		float h, s, v;
		// A null array is replaced by a new three-element one. Otherwise the caller's array is
		// overwritten and returned, which avoids an allocation per call.
		if (hsbvals == null) {
		    hsbvals = new float[3];
		}		
        int cmax = (r > g) ? r : g;
        if (b > cmax) cmax = b;
        int cmin = (r < g) ? r : g;
        if (b < cmin) cmin = b;

        float cb = (float)cmax;
        v = cb * COLOR_MAX_VALUE_MULTIPLICATOR;

        float db = cb-cmin;
        s = (cmax != 0) ? db/cb : 0;
        if (s != 0) {
            if (r == cmax)
                h = (g - b) / db;
            else if (g == cmax)
                h = 2 + ((b - r) / db);
            else
                h = 4 + ((r - g) / db);
            h /= 6;
            if (h < 0)
                h += 1;
        } else {
            h = 0;
        }

        hsbvals[0] = h;
        hsbvals[1] = s;
        hsbvals[2] = v;
        return hsbvals;
        
	}

    /**
     * Reads the value as ARGB: it prints alpha from the top byte, then red, green and blue, then
     * the raw signed int.
     */
    static public String debug_argb888(int argb888) {
    	
		return "A " + ((argb888 >> 24) & BIT_MASK) + " R " + ((argb888 >> 16) & BIT_MASK) + " G " + ((argb888 >> 8) & BIT_MASK) + " B " + ((argb888 & BIT_MASK)) + " v " + argb888;    	
    }
    
    static public void debugColor(int argb888) {
		// Prints the raw value and then the bytes from lowest to highest, so for an ARGB value the
		// order is blue, green, red, alpha.
		Log.warn("ColorHelper.debugColor() " + argb888 + " " + getFirstByte(argb888) + " " + getSecondByte(argb888) + " " + getThirdByte(argb888) + " " + getFourthByte(argb888) + " ");
    }

    static public int colorARGBtoRGBA(int color) {
    	// Rotates left by eight bits, the inverse of colorRGBAtoARGB: 0x44112233 becomes
    	// 0x11223344.
    	return ((color << 8) | (color >>> 24));
    }
    

	/**
	 * Leaves out.a unchanged.
	 */
	public static void setColor(Color out, int red, int green, int blue) {
		out.r = red * ColorHelper.COLOR_MAX_VALUE_MULTIPLICATOR;
		out.g = green * ColorHelper.COLOR_MAX_VALUE_MULTIPLICATOR;
		out.b = blue * ColorHelper.COLOR_MAX_VALUE_MULTIPLICATOR;
	}
	
	/**
	 * RGBA color bits
	 */
	public static int colorToIntBits(Color c) {
		return colorToIntBits(c.r, c.g, c.b, c.a);
	}
	
	/**
	 * RGBA color bits
	 */
	public static int colorToIntBits(float r, float g, float b, float a) {
		// Each component is scaled by 255 and truncated rather than rounded, so 0.5 gives 127.
		// Components must stay in 0..1, or they spill into the neighbouring byte.
		int colorIntBits = ((((int)(255 * a)) << COLOR_SHIFT_A) |
							(((int)(255 * b)) << COLOR_SHIFT_B) |
							(((int)(255 * g)) << COLOR_SHIFT_G) |
							(((int)(255 * r)) << COLOR_SHIFT_R));
		return colorIntBits;
	}
	
	public static int getRandomRGBAColor(int zerobased) {
		// Each channel is drawn from zerobased up to 254; for example, zerobased 100 gives
		// channels in 100..254. Alpha is always 255.
		int g = 255-zerobased;
		return colorRGBA((int)(Math.random() * (g)) + zerobased, (int)(Math.random() * (g)) + zerobased, (int)(Math.random() * (g)) + zerobased, 255);
	}
	
	public static int getRandomRGBAColor() {
		// Each channel lies in 0..254 because the random factor is below 1; alpha is 255.
		return colorRGBA((int)(Math.random() * 255), (int)(Math.random() * 255), (int)(Math.random() * 255), 255);
	}
}
