/*
 * Compares GameScreen.drawRegion pixel by pixel with MIDP's Graphics.drawRegion. Both draw the
 * same 3 by 2 region of a 4 by 3 image onto black 12 by 12 images. Every Sprite transform is tried
 * at a top-left anchor, and other anchors must match an equivalent top-left draw.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class GameScreenTest {

    private static Image source;

    @BeforeClass
    public static void image() {
        Emulator.game();
        // 4 by 3 pixels, each of its own colour
        int[] argb = new int[12];
        for (int i = 0; i < argb.length; i++) {
            // Each pixel gets its own opaque colour, so a misplaced pixel changes the result; the
            // largest, 12 * 0x141210 = 0xF0D8C0, stays clear of the alpha byte.
            argb[i] = 0xff000000 | (i + 1) * 0x141210;
        }
        source = Image.createRGBImage(argb, 4, 3, false);
    }

    // the 3 by 2 region at (1, 1) drawn on a black 12 by 12 image
    private static int[] draw(boolean midp, int transform, int x, int y, int anchor) {
        Image target = Image.createImage(12, 12);
        Graphics g = target.getGraphics();
        g.fillRect(0, 0, 12, 12);
        if (midp) {
            g.drawRegion(source, 1, 1, 3, 2, transform, x, y, anchor);
        } else {
            GameScreen.drawRegion(g, source, 1, 1, 3, 2, transform, x, y, anchor);
        }
        int[] pixels = new int[144];
        target.getRGB(pixels, 0, 12, 0, 0, 12, 12);
        return pixels;
    }

    @Test
    public void drawsEachTransformAsMidpDoes() {
        // Values 0 to 7 cover all eight Sprite transform constants.
        for (int transform = 0; transform < 8; transform++) {
            assertArrayEquals("transform " + transform, draw(true, transform, 5, 4, Graphics.LEFT | Graphics.TOP),
                    draw(false, transform, 5, 4, Graphics.LEFT | Graphics.TOP));
        }
    }

    @Test
    public void anchorShiftsTheRegion() {
        int[] topLeft = draw(false, 3, 2, 2, Graphics.LEFT | Graphics.TOP);
        // For the 3 by 2 region, right-bottom at (5, 4) and centre at (3, 3), using halves 1 and
        // 1, both put the top-left corner at (2, 2).
        assertArrayEquals(topLeft, draw(false, 3, 5, 4, Graphics.RIGHT | Graphics.BOTTOM));
        assertArrayEquals(topLeft, draw(false, 3, 3, 3, Graphics.HCENTER | Graphics.VCENTER));
        // a quarter turn makes the 3 by 2 region 2 wide and 3 high
        int[] turned = draw(false, 5, 2, 2, Graphics.LEFT | Graphics.TOP);
        // Right-bottom at (4, 5) minus the turned size of 2 by 3 gives the same top-left corner,
        // (2, 2).
        assertArrayEquals(turned, draw(false, 5, 4, 5, Graphics.RIGHT | Graphics.BOTTOM));
    }
}
