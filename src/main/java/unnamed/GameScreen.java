/*
 * Runs a game loop on its own thread over a full-screen Nokia canvas. The constructor starts the
 * thread; run waits until the canvas is shown, records the screen size, creates a back buffer when
 * the platform does not double-buffer, and calls init. It then repeats: dispatch queued key
 * events, update with the elapsed milliseconds, repaint and wait for the paint, and sleep to hold
 * the frame rate. Key events arrive on the UI thread and pass to the game thread through two
 * 16-slot ring buffers. state is 0 before init, then 1 for direct painting or 2 for the back
 * buffer, and its sign bit is set while the canvas is hidden, which pauses updates, input and
 * painting.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public abstract class GameScreen extends FullCanvas implements Runnable {

    /**
     * Key codes that mapKey never turns into a game action.
     */
    public static int softKeyLeft = -6, softKeyRight = -7;
    public static MIDlet midlet;

    /**
     * Set by run before init, so they read 0 until the canvas has been shown.
     */
    public static int screenWidth, screenHeight, halfWidth, halfHeight;

    /**
     * While true, key presses and releases are dropped instead of queued.
     */
    public boolean inputLocked;

    private Thread gameThread;
    private int state;
    private Image backBuffer;
    private Graphics backGraphics;

    public static Graphics currentGraphics;
    public static DirectGraphics directGraphics;


    /**
     * Last queued event, encoded as keyCode << 1 with the low bit set for a press. It is used to
     * drop repeated presses and to release a held key in showNotify.
     */
    private int lastKeyEvent;
    private int[] keyQueue;
    private int[] keyActionQueue;
    /**
     * keyWriteIndex is advanced only by the key handlers and keyReadIndex only by the game thread;
     * both wrap at 16.
     */
    private int keyReadIndex, keyWriteIndex;

    /**
     * Sum of elapsed milliseconds over the frames run while shown, shared by all screens.
     */
    private static int elapsedTime;
    private static int frameDelay;

    /**
     * Starts the thread at once, but run spins until the canvas is shown, so init is never called
     * from this constructor.
     */
    public GameScreen(MIDlet midlet, int fps) {
        this.midlet = midlet;
        setFrameRate(fps);

        keyQueue = new int[16];
        keyActionQueue = new int[16];

        gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * Stops the game thread.
     */
    public void stop() {
        // run checks this field once per frame, so the loop ends after the current frame and the
        // MIDlet is then destroyed.
        gameThread = null;
    }

    /**
     * The GameScreen was created.
     */
    public abstract void init();

    /**
     * Update the GameScreen. The elapsed time is in milliseconds.
     *
     * @param elapsed the amount of time passed since the last frame in milliseconds
     */
    public abstract void update(int elapsed);

    public final void paint(Graphics g) {
        // A negative (hidden) state matches no branch and paints nothing.
        if (state == 1) {
            g.setClip(0, 0, screenWidth, screenHeight);
            render(g);
        } else if (state == 2) {
            // Without platform double buffering the frame is rendered off-screen and copied in one
            // draw.
            backGraphics.setClip(0, 0, screenWidth, screenHeight);
            render(backGraphics);
            g.setClip(0, 0, screenWidth, screenHeight);
            g.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        } else if (state == 0) {
            // Before init finishes, only a black screen is drawn.
            g.setColor(0);
            g.fillRect(0, 0, getWidth(), getHeight());
        }
    }

    public abstract void render(Graphics g);

    public final void keyPressed(int keyCode) {
        if (state > 0 && !inputLocked) {
            // A second press of the same key with no release in between encodes equal and is not
            // queued again.
            int keyEvent = (keyCode << 1) | 1;
            if (lastKeyEvent != keyEvent) {
                keyQueue[keyWriteIndex] = lastKeyEvent = keyEvent;
                keyActionQueue[keyWriteIndex] = mapKey(keyCode);
                keyWriteIndex = (keyWriteIndex + 1) & 15;
            }
        }
    }

    public final void keyReleased(int keyCode) {
        if (state > 0 && !inputLocked) {
            // Releases are always queued, and storing the release in lastKeyEvent lets the next
            // press of that key through.
            keyQueue[keyWriteIndex] = lastKeyEvent = keyCode << 1;
            keyActionQueue[keyWriteIndex] = mapKey(keyCode);
            keyWriteIndex = (keyWriteIndex + 1) & 15;
        }
    }

    public final int mapKey(int keyCode) {
        try {
            // Number keys (codes 48 to 57) and the two soft keys map to action 0. Any other code
            // goes through getGameAction, and an exception from it for a code it rejects also
            // yields 0.
            return (keyCode < 48 || keyCode > 57) && keyCode != softKeyLeft && keyCode != softKeyRight ? getGameAction(keyCode) : 0;
        } catch (Exception e) {
        }
        return 0;
    }

    public void onKeyDown(int keyCode, int keyAction) {
    }

    public void onKeyUp(int keyCode, int keyAction) {
    }

    public final void showNotify() {
        // The sign bit is cleared first because keyReleased ignores events while state is not
        // positive.
        state &= Integer.MAX_VALUE;
        // release a key that was still held when the screen was hidden
        if ((lastKeyEvent & 1) != 0) {
            keyReleased(lastKeyEvent >> 1);
        }
    }

    public final void hideNotify() {
        state |= 0x80000000;
    }

    public final void run() {
        while (!isShown()) {
            Thread.yield();
        }
        screenWidth = getWidth();
        screenHeight = getHeight();
        halfWidth = screenWidth >> 1;
        halfHeight = screenHeight >> 1;
        if (!isDoubleBuffered()) {
            backBuffer = Image.createImage(screenWidth, screenHeight);
            backGraphics = backBuffer.getGraphics();
        }
        init();
        // state becomes nonzero only after init returns, so paint shows black and keys are dropped
        // during init.
        state = backBuffer == null ? 1 : 2;

        int keyEvent, keyCode, keyAction;
        long start = System.currentTimeMillis();
        long msSleep = 0;
        while (gameThread != null) {
            // elapsed spans the whole previous iteration, including its sleep.
            long elapsed = System.currentTimeMillis() - start;
            start = System.currentTimeMillis();

            if (state > 0) {
                elapsedTime += elapsed;

                // dispatch any key events still in the queue
                int c = keyWriteIndex;
                // Reads only up to a write index taken before the loop, so events queued during
                // dispatch wait for the next frame; the low bit chooses onKeyDown or onKeyUp.
                while (keyReadIndex != c) {
                    keyEvent = keyQueue[keyReadIndex];
                    keyCode = keyEvent >> 1;
                    keyAction = keyActionQueue[keyReadIndex];
                    if ((keyEvent & 1) != 0) {
                        onKeyDown(keyCode, keyAction);
                    } else {
                        onKeyUp(keyCode, keyAction);
                    }
                    keyReadIndex = (keyReadIndex + 1) & 15;
                }

                // update the game
                update((int) elapsed);

                // paint the frame
                repaint();
                // Blocks until paint has run, so each render follows the update of the same frame.
                serviceRepaints();
            }

            try {
                long at = System.currentTimeMillis();

                long deltaSleep;
                // The sleep is frameDelay minus this frame's work and last frame's oversleep. At
                // 15 fps frameDelay is 66, so 20 ms of work gives a 46 ms sleep, and waking 4 ms
                // late makes the next sleep 4 ms shorter.
                if ((deltaSleep = frameDelay - (at - start) - msSleep) > 0) {
                    Thread.sleep(deltaSleep);

                    // when we slept too long, take the extra sleep time from the next frame
                    msSleep = System.currentTimeMillis() - at - deltaSleep;
                } else {
                    // A frame that overruns only yields and drops the oversleep carry.
                    Thread.yield();
                    msSleep = 0;
                }
            } catch (Exception e) {
            }
        }
        midlet.notifyDestroyed();
    }

    public static final void setFrameRate(int fps) {
        // Integer milliseconds per frame, so 30 fps gives 33; fps must be positive.
        frameDelay = 1000 / fps;
    }

    public static final int getElapsedTime() {
        return elapsedTime;
    }

    /**
     * Takes the same parameters as Graphics.drawRegion with Sprite transform codes, but draws
     * through DirectGraphics. Anchors apply to the transformed size, a rectangle wholly off the
     * clip returns early, and the clip is narrowed to the destination so drawing the whole
     * transformed image shows only the region.
     */
    public static final void drawRegion(Graphics g, Image src, int x_src, int y_src, int width, int height,
            int transform, int x_dest, int y_dest, int anchor) {

        // the quarter turns (Sprite transforms 4 to 7) swap width and height on screen
        int destWidth = (transform & 4) != 0 ? height : width;
        int destHeight = (transform & 4) != 0 ? width : height;

        // crop clip
        int cmx = g.getClipX();
        int cmw = g.getClipWidth();
        if ((anchor & Graphics.LEFT) == 0) {
            if ((anchor & Graphics.RIGHT) != 0) {
                x_dest -= destWidth;
            } else {
                x_dest -= (destWidth >> 1);
            }
        }
        // Returns early when the anchored rectangle lies wholly left or right of the clip; the
        // vertical test follows.
        if (x_dest + destWidth < cmx || x_dest >= cmx + cmw) {
            return;
        }
        int cmy = g.getClipY();
        int cmh = g.getClipHeight();
        if ((anchor & Graphics.TOP) == 0) {
            if ((anchor & Graphics.BOTTOM) != 0) {
                y_dest -= destHeight;
            } else {
                y_dest -= (destHeight >> 1);
            }
        }
        if (y_dest + destHeight < cmy || y_dest >= cmy + cmh) {
            return;
        }

        // Sprite transform codes differ from the DirectGraphics flags
        if (transform != 0) {
            int transX = g.getTranslateX();
            int transY = g.getTranslateY();
            // The translation is removed for the DirectGraphics call and added into the
            // destination, which keeps the on-screen position; it is put back after drawing.
            g.translate(-transX, -transY);
            x_dest += transX;
            y_dest += transY;

            // retrieve the directGraphics instance from g
            if (currentGraphics != g) {
                currentGraphics = g;
                directGraphics = DirectUtils.getDirectGraphics(g);
            }
            int srcX = x_src;
            int srcY = y_src;
            // Each case maps the Sprite code to DirectGraphics flags, clips to the destination
            // size, and finds where the region's top-left lies in the transformed whole image. For
            // ROT180 on a 64-pixel-wide image with x_src 16 and width 16, the region sits at x 64
            // - 16 - 16 = 32, so the image is drawn at x_dest - 32.
            switch (transform) {
                case 5: // Sprite.TRANS_ROT90
                    transform = DirectGraphics.ROTATE_270;
                    g.clipRect(x_dest, y_dest, height, width);
                    srcX = src.getHeight() - y_src - height;
                    srcY = x_src;
                    break;
                case 3: // Sprite.TRANS_ROT180
                    transform = DirectGraphics.ROTATE_180;
                    g.clipRect(x_dest, y_dest, width, height);
                    srcX = src.getWidth() - x_src - width;
                    srcY = src.getHeight() - y_src - height;
                    break;
                case 6: // Sprite.TRANS_ROT270
                    transform = DirectGraphics.ROTATE_90;
                    g.clipRect(x_dest, y_dest, height, width);
                    srcX = y_src;
                    srcY = src.getWidth() - x_src - width;
                    break;
                case 2: // Sprite.TRANS_MIRROR
                    transform = DirectGraphics.FLIP_HORIZONTAL;
                    g.clipRect(x_dest, y_dest, width, height);
                    srcX = src.getWidth() - x_src - width;
                    break;
                case 7: // Sprite.TRANS_MIRROR_ROT90
                    transform = DirectGraphics.FLIP_VERTICAL | DirectGraphics.ROTATE_270;
                    g.clipRect(x_dest, y_dest, height, width);
                    srcX = src.getHeight() - y_src - height;
                    srcY = src.getWidth() - x_src - width;
                    break;
                case 1: // Sprite.TRANS_MIRROR_ROT180
                    transform = DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_180;
                    g.clipRect(x_dest, y_dest, width, height);
                    srcY = src.getHeight() - y_src - height;
                    break;
                case 4: // Sprite.TRANS_MIRROR_ROT270
                    transform = DirectGraphics.FLIP_VERTICAL | DirectGraphics.ROTATE_90;
                    g.clipRect(x_dest, y_dest, height, width);
                    srcX = y_src;
                    srcY = x_src;
                    break;
            }
            directGraphics.drawImage(src, x_dest - srcX, y_dest - srcY, Graphics.LEFT | Graphics.TOP, transform);
            g.translate(transX, transY);
        } else { // no transform
            g.clipRect(x_dest, y_dest, width, height);
            g.drawImage(src, x_dest - x_src, y_dest - y_src, Graphics.LEFT | Graphics.TOP);
        }

        // Restores the caller's clip, which both branches narrowed.
        g.setClip(cmx, cmy, cmw, cmh);
    }
}
