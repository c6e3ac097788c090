/*
 * Checks BitmapFont measuring, wrapping and drawing with a font cut from a blank image in the
 * running emulator. Widths add one pixel between glyphs but not after the last, wrapping breaks at
 * spaces and new lines, and drawn pixels land where the measured width puts them for left, right
 * and centred anchors.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class BitmapFontTest {

    private static BitmapFont font;

    @BeforeClass
    public static void font() {
        // The emulator must be running before MIDP images can be created.
        Emulator.game();
        // ' ' to 'c' 4 pixels wide, 'b' 6, in white cells 5 high, 1 pixel apart
        byte[] widths = new byte['c' - ' ' + 1];
        Arrays.fill(widths, (byte) 4);
        widths['b' - ' '] = 6;
        font = new BitmapFont(Image.createImage(64, 32), 0, widths, 5, 1, 2, ' ', 'c');
    }

    private static String[] lines(String text, int width) {
        int[] breaks = font.wrap(text, width);
        String[] lines = new String[breaks[0]];
        for (int i = 0; i < lines.length; i++) {
            // wrap returns the line count in slot 0, then one int per line with the start in the
            // low 20 bits and the length above them, so start 3 and length 3 is 3 | 3 << 20.
            int start = breaks[i + 1] & 0xfffff;
            lines[i] = text.substring(start, start + (breaks[i + 1] >>> 20));
        }
        return lines;
    }

    @Test
    public void measuresWidthWithSpacing() {
        // Three glyphs with two gaps give 16; one glyph alone gives 6, with no spacing.
        assertEquals(4 + 1 + 6 + 1 + 4, font.measureWidth("abc", 0, 3));
        assertEquals(6, font.measureWidth("abc", 1, 1));
    }

    @Test
    public void wrapsAtSpacesAndNewLines() {
        // "ab " measures 16, within 20, but "ab ab" measures 28, so the line breaks after the
        // space, which stays on the line.
        assertArrayEquals(new String[] {"ab ", "ab ", "ab"}, lines("ab ab ab", 20));
        assertArrayEquals(new String[] {"ab ab", "b"}, lines("ab ab\nb", 40));
    }

    // the first and the last column that the string lights in a black image
    private static int[] drawnColumns(int x, int anchor) {
        Image target = Image.createImage(40, 10);
        Graphics g = target.getGraphics();
        // The default colour is black, so this blacks out the white image.
        g.fillRect(0, 0, 40, 10);
        font.drawString(g, "ab", x, 2, anchor);
        int[] row = new int[40];
        target.getRGB(row, 0, 40, 0, 2, 40, 1);
        int first = -1, last = -1;
        for (int i = 0; i < row.length; i++) {
            if ((row[i] & 0xffffff) != 0) {
                last = i;
                first = first < 0 ? i : first;
            }
        }
        return new int[] {first, last};
    }

    @Test
    public void drawsWhereMeasuredForEachAnchor() {
        // "ab" is 4 + 1 + 6 = 11 pixels wide: from x 10 it lights 10..20, right-anchored at 30 it
        // lights 19..29, and centred at 20 it starts at 20 - 5 = 15.
        assertArrayEquals(new int[] {10, 20}, drawnColumns(10, Graphics.LEFT | Graphics.TOP));
        assertArrayEquals(new int[] {19, 29}, drawnColumns(30, Graphics.RIGHT | Graphics.TOP));
        assertArrayEquals(new int[] {15, 25}, drawnColumns(20, Graphics.HCENTER | Graphics.TOP));
    }
}
