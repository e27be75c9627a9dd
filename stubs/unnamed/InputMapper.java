package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the billing service's page helper, which is outside code and not rebuilt here:
 * it keeps the trial flag and draws the purchase text as plain lines.
 */
public final class InputMapper {
    /** Set to 1 by the game when a level behind the purchase gate is started. */
    public static int trialExpired = 0;

    /** Draws the lines in white, one under the other, on the screen the game has cleared. */
    public static void drawTextPage(Graphics g, String[] lines) {
        g.setColor(0xFFFFFF);
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], 4, 4 + i * (g.getFont().getHeight() + 2), Graphics.TOP | Graphics.LEFT);
        }
    }
}
