package unnamed;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * The game run in MicroEmulator with no window, as its Headless starter runs it. The game's
 * classes come from the emulator's MIDlet class loader, so the tests reach them by reflection.
 */
final class Emulator {

    /**
     * Returns the current MIDlet, starting the emulator with the game the first time.
     */
    static MIDlet game() {
        // The emulator starts once per test run; later calls share the running game, its screen
        // size and its record store.
        if (MIDletBridge.getMicroEmulator() == null) {
            Headless.main(new String[] {"--quiet", "unnamed.GameMIDlet"});
        }
        return MIDletBridge.getCurrentMIDlet();
    }

    /**
     * Starts the game again in the running emulator.
     */
    static MIDlet restart() {
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        return MIDletBridge.getCurrentMIDlet();
    }

    static DisplayAccess keys(MIDlet game) {
        return MIDletBridge.getMIDletAccess(game).getDisplayAccess();
    }

    /**
     * Returns the level of the game's screen once it is loaded.
     */
    static Object loadedLevel(MIDlet game) throws Exception {
        // startApp sets the screen on the emulator's thread, so it may not be current yet.
        await(() -> Display.getDisplay(game).getCurrent() != null);
        Object screen = Display.getDisplay(game).getCurrent();
        Field field = screen.getClass().getDeclaredField("level");
        field.setAccessible(true);
        Object level = field.get(screen);
        // A gauge above 0 also rules out a load not yet begun, when loading is still false, and a
        // failed one.
        await(() -> !level.getClass().getField("loading").getBoolean(level) && get(level, "gauge") > 0);
        return level;
    }

    static int get(Object level, String name) throws Exception {
        return level.getClass().getField(name).getInt(level);
    }

    static void set(Object level, String name, int value) throws Exception {
        level.getClass().getField(name).setInt(level, value);
    }

    /**
     * Waits up to ten seconds for a condition.
     */
    static void await(Callable<Boolean> condition) throws Exception {
        // 1000 tries 10 ms apart; the check after the loop lets a condition met during the final
        // sleep pass.
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            Thread.sleep(10);
        }
        if (!condition.call()) {
            throw new AssertionError("timed out");
        }
    }
}
