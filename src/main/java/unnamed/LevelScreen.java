/*
 * Plays the saved stage: init loads the font and music, reads the saved world and stage, and
 * starts loading them. Once loading ends, update moves the player right by the fixed-point speed
 * and vertically by the velocity that keys set, clamped between the top line and the ground.
 * Passing endX saves and loads the next stage. render draws a load bar while a loader exists, the
 * failure image when the gauge is 0, and otherwise the scrolling town and the player.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStoreException;

/**
 * The screen that plays a level: Santa flies right over the town, steered up and down.
 */
public final class LevelScreen extends GameScreen {

    // the record of the progress: world, stage
    public static final String PROGRESS = "progress";

    // the font image holds '-' to '9', each 6 by 8 pixels
    private static final byte[] fontWidths = {6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6};
    /**
     * With 8 fraction bits, 2 << 8 = 512 is 2 pixels per update.
     */
    private static final int climbSpeed = 2 << Level.FIXED_SHIFT;

    /**
     * The tests' Emulator.loadedLevel reads this field by the name "level", so renaming it breaks
     * them.
     */
    private final Level level = new Level();
    private BitmapFont font;

    public LevelScreen(MIDlet midlet) {
        super(midlet, 20);
    }

    public void init() {
        try {
            font = new BitmapFont(Image.createImage("/font.png"), 0, fontWidths, 8, 1, 0, '-', '9');
            SoundManager.load(0, 0, 1, ResourceUtils.readResource("/music.wav"));
        } catch (IOException e) {
        }
        int world = 0, stage = 0;
        try {
            byte[] progress = ResourceUtils.loadRecord(PROGRESS);
            // Byte 0 is the world and byte 1 the stage, in the order nextStage writes them.
            world = progress[0];
            stage = progress[1];
        } catch (RecordStoreException e) {
            // nothing saved yet: the first stage
        }
        // The load runs on the LevelLoader; update skips movement while level.loading is set.
        level.load(world, stage);
    }

    public void update(int elapsed) {
        if (!level.loading) {
            // 0 loops: the music plays until it is stopped
            SoundManager.play(0, 0, false);
            level.fixedX += level.speed;
            // With height 208 and world 0, topY is 208 >> 3 = 26 and groundY is 208 * 7 / 8 = 182,
            // so fixedY stays in 6656..46592.
            level.fixedY = Math.max(level.topY(level.world) << Level.FIXED_SHIFT,
                    Math.min(level.groundY(level.world) << Level.FIXED_SHIFT, level.fixedY + level.velocity));
            level.posX = level.fixedX >> Level.FIXED_SHIFT;
            level.posY = level.fixedY >> Level.FIXED_SHIFT;
            // The test is strictly greater, so endX = posX triggers only after the next move
            // right.
            if (level.posX > level.endX) {
                nextStage();
            }
        }
    }

    /**
     * Loads the next stage, after the last stage the next world, and saves the progress.
     */
    private void nextStage() {
        int world = level.world, stage = level.stage + 1;
        // Every world has 3 stages: world 0 stage 2 goes to world 1 stage 0, and world 1 stage 2
        // wraps to world 0 stage 0.
        if (stage == Level.levelData()[world].length) {
            stage = 0;
            world = (world + 1) % Level.levelData().length;
        }
        try {
            // Saving before the load lets a restart resume at the new stage.
            ResourceUtils.saveRecord(PROGRESS, new byte[] {(byte) world, (byte) stage});
        } catch (RecordStoreException e) {
        }
        level.load(world, stage);
    }

    public void render(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        if (level.loader != null) {
            g.setColor(0xffffff);
            // The bar starts 40 pixels left of centre and grows 8 pixels per step, so progress 10
            // gives a centred 80-pixel bar.
            g.fillRect(halfWidth - 40, halfHeight - 2, 8 * level.loadProgress, 4);
        } else if (level.gauge == 0) { // the loader failed
            g.drawImage(level.koImage, halfWidth, halfHeight, Graphics.HCENTER | Graphics.VCENTER);
        } else {
            g.drawImage(level.bgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            g.drawImage(level.starsImage, 0, 0, Graphics.TOP | Graphics.LEFT);

            // the town scrolls with the player, who stays in the middle of the screen
            int viewX = level.posX - level.startX;
            int[] casaIndexes = Level.casaIndexes(level), casaXs = Level.casaXs(level), casaBases = Level.casaBases(level);
            for (int k = 0; k < casaXs.length; k++) {
                // Bottom-centre anchoring makes casaXs the house's centre and casaBases its ground
                // line.
                g.drawImage(level.casaImages[casaIndexes[k]], casaXs[k] - viewX, casaBases[k], Graphics.BOTTOM | Graphics.HCENTER);
            }
            Image player = level.playerImage;
            drawRegion(g, player, 0, 0, player.getWidth(), player.getHeight(), 0, halfWidth, level.posY, Graphics.HCENTER | Graphics.VCENTER);
            // Prints world and stage from 1, such as "1-1", using only the '-' and digit glyphs
            // the font holds.
            font.drawString(g, (level.world + 1) + "-" + (level.stage + 1), halfWidth, 2, Graphics.TOP | Graphics.HCENTER);
        }
    }

    public void onKeyDown(int keyCode, int keyAction) {
        // Steering compares game actions, while the soft keys compare raw key codes.
        if (keyAction == UP) {
            level.velocity = -climbSpeed;
        } else if (keyAction == DOWN) {
            level.velocity = climbSpeed;
        } else if (keyCode == softKeyLeft) {
            // Volume 0 becomes 100, and any other volume becomes 0.
            SoundManager.setVolume(0, SoundManager.getVolume(0) > 0 ? 0 : 100);
        } else if (keyCode == softKeyRight) {
            stop();
        }
    }

    public void onKeyUp(int keyCode, int keyAction) {
        // Any key release, soft keys included, zeroes the vertical velocity.
        level.velocity = 0;
    }
}
