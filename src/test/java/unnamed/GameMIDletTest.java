/*
 * Drives the whole game in the headless emulator with key events, reading the screen's level by
 * reflection. It checks flying right, steering, the sound toggle, and saving progress at a stage
 * end, then resuming it after a restart. Each test first waits in loadedLevel for a finished load,
 * because the level loads on another thread.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

public class GameMIDletTest {

    @Test
    public void startsAndFliesRight() throws Exception {
        Object level = Emulator.loadedLevel(Emulator.game());
        int x = Emulator.get(level, "posX");
        Thread.sleep(300);
        assertTrue(Emulator.get(level, "posX") > x);
    }

    @Test
    public void keysSteerAndTurnTheSoundOffAndOn() throws Exception {
        MIDlet game = Emulator.game();
        Object level = Emulator.loadedLevel(game);
        DisplayAccess keys = Emulator.keys(game);
        keys.keyPressed(-2); // DOWN
        Thread.sleep(300);
        // The pause after release lets the last movement settle before y is sampled.
        keys.keyReleased(-2);
        Thread.sleep(100);
        int y = Emulator.get(level, "posY");
        keys.keyPressed(-1); // UP
        Thread.sleep(200);
        // Moving down first takes the player off the top limit, where the clamp in update would
        // hold y.
        assertTrue(Emulator.get(level, "posY") < y);
        keys.keyReleased(-1);
        Thread.sleep(100);
        y = Emulator.get(level, "posY");
        Thread.sleep(200);
        // With no key held the velocity is 0, so y must not change.
        assertEquals(y, Emulator.get(level, "posY"));

        // the left soft key, twice
        Method getVolume = game.getClass().getClassLoader().loadClass("unnamed.SoundManager")
                .getMethod("getVolume", int.class);
        // The first press takes the volume from nonzero to 0, and the second takes it back to 100.
        keys.keyPressed(-6);
        keys.keyReleased(-6);
        Emulator.await(() -> getVolume.invoke(null, 0).equals(0));
        keys.keyPressed(-6);
        keys.keyReleased(-6);
        Emulator.await(() -> getVolume.invoke(null, 0).equals(100));
    }

    @Test
    public void stageEndSavesProgressAndANewStartResumes() throws Exception {
        MIDlet game = Emulator.game();
        Object level = Emulator.loadedLevel(game);
        int world = Emulator.get(level, "world"), stage = Emulator.get(level, "stage");

        // the end of the stage is here
        Emulator.set(level, "endX", Emulator.get(level, "posX"));
        Emulator.await(() -> Emulator.get(level, "stage") == stage + 1);
        // The record holds world and stage + 1, as nextStage writes them.
        assertArrayEquals(new byte[] {(byte) world, (byte) (stage + 1)}, ResourceUtils.loadRecord(LevelScreen.PROGRESS));

        // the right soft key ends the game
        Emulator.keys(game).keyPressed(-7);
        Emulator.await(() -> MIDletBridge.getCurrentMIDlet() != game);

        // A new MIDlet starts in the same emulator, and its init reads the saved record.
        MIDlet again = Emulator.restart();
        assertNotSame(game, again);
        Object resumed = Emulator.loadedLevel(again);
        assertEquals(world, Emulator.get(resumed, "world"));
        assertEquals(stage + 1, Emulator.get(resumed, "stage"));
    }
}
