/*
 * Creates the level screen on the first start only and shows it on every start; destroying the
 * MIDlet stops that screen.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The game's MIDlet: shows the level screen.
 */
public final class GameMIDlet extends MIDlet {

    private LevelScreen screen;

    protected void startApp() {
        // A start after a pause reuses the screen, so the loaded level is kept.
        if (screen == null) {
            screen = new LevelScreen(this);
        }
        Display.getDisplay(this).setCurrent(screen);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        screen.stop();
    }
}
