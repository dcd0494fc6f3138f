package lorvario.util.lang;

import java.util.Arrays;

/**
 * A text canvas of fixed size; writes are relative to the current origin and clipped at the
 * edges. toString gives the rows separated by line breaks.
 */
public class Writer2D {

    protected final char[][] rows;
    protected int originX, originY;

    public Writer2D(int width, int height) {
        rows = new char[height][width];
        for (char[] row : rows) {
            Arrays.fill(row, ' ');
        }
    }

    public void setOrigin(int x, int y) {
        originX = x;
        originY = y;
    }

    protected void put(int x, int y, char c) {
        x += originX;
        y += originY;
        if (y >= 0 && y < rows.length && x >= 0 && x < rows[y].length) {
            rows[y][x] = c;
        }
    }

    public void write(int x, int y, String s) {
        for (int i = 0; i < s.length(); i++) {
            put(x + i, y, s.charAt(i));
        }
    }

    /** writes the text vertically, downwards from (x, y) */
    public void writeDown(int x, int y, String s) {
        for (int i = 0; i < s.length(); i++) {
            put(x, y + i, s.charAt(i));
        }
    }

    /** writes the text horizontally centred on x */
    public void writeCentered(int x, int y, String s) {
        write(x - s.length() / 2, y, s);
    }

    public void fill(int x, int y, int width, int height, char c) {
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                put(x + i, y + j, c);
            }
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (char[] row : rows) {
            sb.append(row).append("\r\n");
        }
        return sb.toString();
    }
}
