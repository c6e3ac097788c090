/*
 * Loads stages into fresh Level objects on a fixed 176 by 208 screen and checks what LevelLoader
 * leaves. It checks the starting gauge, lives and progress, the first stage's house layout, art
 * that is kept within a world and replaced across worlds, and a failed load.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class LevelTest {

    @BeforeClass
    public static void screen() {
        Emulator.game();
        // The screen size is fixed here, so groundY and the house spacing give known numbers.
        GameScreen.screenWidth = 176;
        GameScreen.screenHeight = 208;
        GameScreen.halfWidth = 88;
        GameScreen.halfHeight = 104;
    }

    private static Level load(Level level, int world, int stage) throws Exception {
        level.load(world, stage);
        // The loader is cleared when a load finishes, whether it succeeds or fails.
        Emulator.await(() -> level.loader == null);
        return level;
    }

    @Test
    public void firstStageLoadsAndLaysOutItsHouses() throws Exception {
        Level level = load(new Level(), 0, 0);
        assertFalse(level.loading);
        assertEquals(200, level.gauge);
        assertEquals(3, level.lives);
        assertEquals(10, level.loadProgress);

        int[] counts = Level.levelData()[0][0];
        int[] casaXs = Level.casaXs(level);
        // Only the variant 0 and variant 1 counts become houses: 3 + 2 = 5 for world 0 stage 0.
        assertEquals(counts[Level.VARIANT_0] + counts[Level.VARIANT_1], casaXs.length);
        int right = GameScreen.screenWidth;
        for (int k = 0; k < casaXs.length; k++) {
            int casaIndex = Level.casaIndexes(level)[k];
            int width = level.casaImages[casaIndex].getWidth();
            int left = casaXs[k] - width / 2;
            // Gaps are measured from the previous house's right edge, starting at the screen's
            // right edge, so the first house starts at 176 + 16 to 176 + 80.
            int gap = left - right, gaps = k == 0 ? 2 : 1; // two gaps before the first house
            assertTrue("gap " + gap, gap >= gaps * Level.minGap() && gap <= gaps * Level.maxGap());
            int offset = Level.chimeneaXs(level)[k] - left;
            int[] range = Level.casaOffsetRanges()[0][casaIndex];
            // The chimney offset must lie within that house type's range and inside the house's
            // width.
            assertTrue("chimney " + offset, offset >= range[0] && offset <= range[1] && offset < width);
            assertEquals(level.groundY(0), Level.casaBases(level)[k]);
            right = left + width;
        }
        assertTrue(level.endX > right);
    }

    @Test
    public void artLoadsOncePerWorld() throws Exception {
        Level level = load(new Level(), 0, 0);
        Image bg = level.bgImage;
        Image[] casas = level.casaImages;
        // Changing stage within world 0 keeps the same image objects, and changing world replaces
        // them.
        load(level, 0, 1);
        assertEquals(1, level.loadedStage);
        assertSame(bg, level.bgImage);
        assertSame(casas, level.casaImages);
        load(level, 1, 0);
        assertEquals(1, level.loadedWorld);
        assertNotSame(bg, level.bgImage);
        assertNotSame(casas, level.casaImages);
    }

    @Test
    public void aWorldWithoutArtFails() throws Exception {
        // World 2 has no art, and the failure shows as gauge 0, which render turns into the
        // failure image.
        Level level = load(new Level(), 2, 0);
        assertEquals(0, level.gauge);
        assertNull(level.loader);
    }
}
