/*
 * Draws text from a glyph atlas image. layout gives each character from firstChar to lastChar a
 * packed cell position in the atlas. drawChars then blits each glyph by clipping to its cell and
 * drawing the whole atlas shifted under it. Widths come from a per-character table or from one
 * fixed width, and measureWidth adds spacing only between characters. wrapInto splits a string
 * into lines packed as length and start, and drawLines draws those lines, skipping any outside the
 * clip. The static charBuffer and lineBuffer are scratch arrays shared by every instance and
 * reused on each call.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {

    private Image image;
    private int fixedWidth; // only used when charWidths is null
    public int charHeight;
    private int spacing;
    private int leading;
    public int lineHeight; // charHeight + leading
    private byte[] charWidths;
    private char firstChar, lastChar;
    /**
     * Indexed by c - firstChar; x sits in the low 8 bits, so a glyph's x offset in the atlas must
     * stay below 256.
     */
    private short[] charPositions; // y|x

    /**
     * Scratch array for drawSubstring, which limits one drawn substring to 256 characters.
     */
    public static char[] charBuffer = new char[256];
    /**
     * Scratch array for wrap and drawWrapped; slot 0 holds the line count, which leaves room for
     * 127 lines.
     */
    public static int[] lineBuffer = new int[128];

    public BitmapFont(Image image, int y, byte[] charWidths, int charHeight, int spacing, int leading, char firstChar, char lastChar) {
        this.charWidths = charWidths;
        layout(image, y, charHeight, spacing, leading, firstChar, lastChar);
    }

    /**
     * Shares the source's atlas, metrics and width table, and lays the glyphs out again starting
     * from row y of the same image.
     */
    public BitmapFont(BitmapFont source, int y) {
        fixedWidth = source.fixedWidth;
        charWidths = source.charWidths;
        layout(source.image, y, source.charHeight, source.spacing, source.leading, source.firstChar, source.lastChar);
    }

    /**
     * Precomputes the character positions.
     *
     */
    public final void layout(Image image, int y, int charHeight, int spacing, int leading, char firstChar, char lastChar) {
        this.image = image;
        this.charHeight = charHeight;
        this.spacing = spacing;
        this.leading = leading;
        this.lineHeight = charHeight + leading;
        this.firstChar = firstChar;
        this.lastChar = lastChar;
        // One slot per character in the inclusive range, so a char outside it passed to the width
        // or draw methods throws an index exception.
        charPositions = new short[lastChar - firstChar + 1];

        int x = 0;
        // Glyphs are packed left to right and move to the next row when one would pass the image
        // width. With a 100-pixel image and 6-pixel glyphs, the 17th glyph (x 96, ending at 102)
        // moves to x 0 and y + charHeight.
        for (char c = firstChar; c <= lastChar; ++c) {
            int cs = getCharWidth(c);
            if (x + cs > image.getWidth()) {
                x = 0;
                y += charHeight;
            }
            charPositions[c - firstChar] = (short) ((y << 8) | x);
            x += cs;
        }
    }

    /**
     * With no width table every character reports fixedWidth; otherwise c must lie in
     * firstChar..lastChar.
     */
    public final int getCharWidth(char c) {
        return charWidths == null ? fixedWidth : charWidths[c - firstChar];
    }

    /**
     * Returns the pixel width of the specified characters.
     *
     */
    public final int measureWidth(char[] chars, int offset, int length) {
        // Spacing falls only between characters: widths 5 and 7 with spacing 1 give 1 + 5 + 7 =
        // 13, and length 0 gives 0.
        int width = Math.max(0, length - 1) * spacing;
        if (charWidths != null) {
            for (int i = 0; i < length; ++i) {
                width += charWidths[chars[offset++] - firstChar];
            }
        } else {
            width += length * fixedWidth;
        }
        return width;
    }

    /**
     * Returns the pixel width of the specified substring.
     *
     */
    public final int measureWidth(String str, int offset, int length) {
        // Same sum as the char[] overload, read through charAt so the string is never copied into
        // an array.
        int width = Math.max(0, length - 1) * spacing;
        if (charWidths != null) {
            for (int i = 0; i < length; ++i) {
                width += charWidths[str.charAt(offset++) - firstChar];
            }
        } else {
            width += length * fixedWidth;
        }
        return width;
    }

    /**
     * Returns a right-sized copy of the wrapInto result, so the caller keeps it after the next
     * wrap overwrites lineBuffer.
     */
    public final int[] wrap(String str, int wrapWidth) {
        wrapInto(str, wrapWidth, lineBuffer);
        int[] breaks = new int[lineBuffer[0] + 1];
        System.arraycopy(lineBuffer, 0, breaks, 0, breaks.length);
        return breaks;
    }

    /**
     * Fills output with the line count in slot 0 and one entry per line packed as length << 20 |
     * start, so start must be below 2^20 and output must hold count + 1 ints. mark is the index of
     * the current word's first character (-1 while in spaces), and xRef is the width used so far
     * on the current line.
     */
    public final int[] wrapInto(String str, int wrapWidth, int[] output) {
        output[0] = 0;
        int mark = -1;
        int start = 0;
        int xRef = 0;
        for (int cur = 0; cur < str.length(); ++cur) {
            char c;
            // A newline ends the line even when that line is empty; the newline itself belongs to
            // no line.
            if ((c = str.charAt(cur)) == '\n') {
                if (xRef >= 0) {
                    output[++output[0]] = cur - start << 20 | start;
                }
                mark = -1;
                start = cur + 1;
                xRef = 0;
            } else {
                int cw = getCharWidth(c);
                // The test adds spacing before every character, the first on a line included. With
                // width 20, 5-pixel glyphs, no spacing and "ab cd": at 'd' the width would be 25
                // and mark 3 > start 0, so "ab " (length 3, start 0) is emitted and the next line
                // restarts at "cd" with width 10.
                if (xRef + spacing + cw > wrapWidth) {
                    // break s.t. [start, mark) fits
                    if (mark > start) {
                        output[++output[0]] = mark - start << 20 | start;
                        start = mark;
                        xRef = measureWidth(str, mark, cur - mark + 1);
                    } else { // no word start to break at
                        // A word wider than the line is cut just before cur, which opens the next
                        // line.
                        output[++output[0]] = cur - start << 20 | start;
                        start = cur;
                        xRef = cw;
                    }
                } else { // append s.t. [start, cur] fits
                    xRef += spacing + cw;
                }

                if (mark == -1 && c != ' ') {
                    mark = cur;
                } else if (mark != -1 && c == ' ') {
                    // reset to avoid handling trailing space
                    mark = -1;
                }
            }
        }
        // Text ending in a newline gets no trailing empty line, and an empty string yields count
        // 0.
        if (xRef > 0) {
            output[++output[0]] = str.length() - start << 20 | start;
        }
        return output;
    }

    /**
     * Draws the specified characters.
     *
     */
    public final void drawChars(Graphics g, char[] chars, int offset, int length, int x, int y, int anchor) {

        // backup the clip region
        int backupX = g.getClipX();
        int backupY = g.getClipY();
        int backupWidth = g.getClipWidth();
        int backupHeight = g.getClipHeight();

        // Any anchor without TOP or BOTTOM, including 0, is centred vertically on y.
        if ((anchor & Graphics.TOP) == 0) {
            if ((anchor & Graphics.BOTTOM) != 0) {
                y -= charHeight;
            } else {
                y -= charHeight >> 1;
            }
        }

        // HCENTER and RIGHT alignment with measureWidth()
        if ((anchor & Graphics.LEFT) == 0) {
            // Any anchor without LEFT or RIGHT is centred horizontally using the measured width.
            int stringWidth = measureWidth(chars, offset, length);
            if ((anchor & Graphics.RIGHT) != 0) {
                x -= stringWidth;
            } else {
                x -= stringWidth >> 1;
            }
        }

        for (int i = 0; i < length; ++i) {
            char c = chars[offset++];
            int cw;
            // Spaces and zero-width glyphs draw nothing but still advance x.
            if ((cw = charWidths == null ? fixedWidth : charWidths[c - firstChar]) > 0 && c != ' ') {
                int cp = charPositions[c - firstChar];

                // crop clip to char region
                g.clipRect(x, y, cw, charHeight);
                // clipRect intersects the caller's clip. The atlas is offset by the glyph's cell
                // so only that glyph lands at x, y, and the clip is restored before the next
                // glyph.
                g.drawImage(image, x - (cp & 0x00ff), y - (cp >>> 8), Graphics.LEFT | Graphics.TOP);
                g.setClip(backupX, backupY, backupWidth, backupHeight);
            }
            x += cw + spacing;
        }
    }

    /**
     * Draws the specified string.
     *
     */
    public final void drawString(Graphics g, String string, int x, int y, int anchor) {
        drawSubstring(g, string, 0, string.length(), x, y, anchor);
    }

    /**
     * Draws the specified substring.
     *
     */
    public final void drawSubstring(Graphics g, String string, int offset, int length, int x, int y, int anchor) {
        // Length 0 draws nothing, so drawString with an empty string does nothing.
        if (length > 0) {
            string.getChars(offset, offset + length, charBuffer, 0);
            drawChars(g, charBuffer, 0, length, x, y, anchor);
        }
    }

    public final void drawWrapped(Graphics g, String str, int w, int x, int y, int anchor) {
        // Wraps into the shared lineBuffer, so the wrap is recomputed on every call.
        drawLines(g, str, wrapInto(str, w, lineBuffer), x, y, anchor);
    }

    public final void drawLines(Graphics g, String str, int[] lines, int x, int y, int anchor) {

        // manually transform BOTTOM and VCENTER anchors
        if ((anchor & Graphics.BOTTOM) != 0) {
            // The block is count * lineHeight - leading tall, since no leading follows the last
            // line. The BOTTOM or VCENTER bit is then cleared because each line is drawn from its
            // top.
            y -= lines[0] * lineHeight - leading;
            anchor &= ~(anchor & Graphics.BOTTOM);
        } else if ((anchor & Graphics.VCENTER) != 0) {
            y -= (lines[0] * lineHeight - leading) >> 1;
            anchor &= ~(anchor & Graphics.VCENTER);
        }

        // draw only the lines inside the clip
        int clipTop = Math.max(0, g.getClipY() - y);
        int line0 = (clipTop + leading) / lineHeight;
        int line1 = Math.min(lines[0], (clipTop + g.getClipHeight()) / lineHeight + 1);
        y += line0 * lineHeight;
        // lines[] is 1-based, so entry line0 + 1 is the first line drawn; each entry unpacks to
        // start (low 20 bits) and length (upper bits).
        for (int line = line0 + 1; line <= line1; ++line) {
            int line_cur = lines[line];
            drawSubstring(g, str, line_cur & 0xfffff, line_cur >>> 20, x, y, anchor | Graphics.TOP);
            y += lineHeight;
        }
    }
}
