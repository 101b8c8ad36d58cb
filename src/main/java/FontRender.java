import javax.microedition.lcdui.Graphics;

/**
 * A type of text renderer that uses small images instead of strings to draw the
 * characters in the engine.
 */
public class FontRender {
    /**
     * The sprite holding one frame per digit.
     */
    public static Imp font;

    /**
     * List of characters allowed to be displayed using this renderer.
     */
    private static char[] charSet = { '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9' };

    /**
     * The width of each character.
     */
    private static int[] charWidth = { 9, 6, 9, 9, 9, 9, 9, 9, 9, 9 };
    /**
     * The left-most pixel of each character
     */
    private static int[] charLeft = { 1, 3, 1, 1, 1, 1, 1, 1, 1, 1 };

    /**
     * Initializes the font renderer.
     */
    public static void init() {
    }

    /**
     * Determines the width of a line to be drawn.
     * 
     * @param text
     *            The text of the line to be drawn
     * @return The width in pixels of the text string given in the parameter.
     */
    public static int stringWidth(final String text) {
        int totalWidth = 0;
        for (int charIndex = 0; charIndex < text.length(); charIndex++) {
            if (text.charAt(charIndex) != ' ') {
                for (int digitIndex = 0; digitIndex < charSet.length; digitIndex++) {
                    if (charSet[digitIndex] == text.charAt(charIndex)) {
                        totalWidth += charWidth[digitIndex];
                        break;
                    }
                }
            } else {
                // a space is 4 pixels wide
                totalWidth += 4;
            }
        }
        return totalWidth;
    }

    /**
     * Writes a line of text at the given location.
     * 
     * @param graphics
     *            The Graphics object that the text will be written to
     * @param text
     *            The text to be drawn
     * @param x
     *            The screen x coordinate of the left edge of the text
     * @param y
     *            The screen y coordinate of the top edge of the text
     */
    public static void writeString(final Graphics graphics, final String text,
            final int x, final int y) {
        int curX = x;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) != ' ') {
                boolean found = false;
                for (int digitIndex = 0; digitIndex < charSet.length; digitIndex++) {
                    if (charSet[digitIndex] == text.charAt(i)) {
                        font.setPosition(curX - charLeft[digitIndex], y);
                        font.setFrame(digitIndex);
                        font.paint(graphics);
                        curX += charWidth[digitIndex];
                        found = true;
                        break;
                    }
                }

            } else {
                curX += 4;
            }
        }

    }
}
