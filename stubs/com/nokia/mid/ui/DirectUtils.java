/*
 * Stand-in for Nokia's UI API, which no registry serves: a DirectGraphics that draws the whole
 * image through MIDP's Graphics.drawRegion with the Sprite transform of the manipulation.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectUtils {

    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
                g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform(manipulation), x, y, anchor);
            }
        };
    }

    // the Sprite transform that GameScreen.drawRegion turns into this manipulation
    private static int transform(int manipulation) {
        switch (manipulation) {
            case DirectGraphics.ROTATE_270:
                return Sprite.TRANS_ROT90;
            case DirectGraphics.ROTATE_180:
                return Sprite.TRANS_ROT180;
            case DirectGraphics.ROTATE_90:
                return Sprite.TRANS_ROT270;
            case DirectGraphics.FLIP_HORIZONTAL:
                return Sprite.TRANS_MIRROR;
            case DirectGraphics.FLIP_VERTICAL | DirectGraphics.ROTATE_270:
                return Sprite.TRANS_MIRROR_ROT90;
            case DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_180:
                return Sprite.TRANS_MIRROR_ROT180;
            case DirectGraphics.FLIP_VERTICAL | DirectGraphics.ROTATE_90:
                return Sprite.TRANS_MIRROR_ROT270;
        }
        // Other mixes, even FLIP_VERTICAL alone, draw unflipped here; Nokia's applies every
        // flip-rotation combination.
        return Sprite.TRANS_NONE;
    }
}
