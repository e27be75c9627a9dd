package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text wrapped inside a rectangle. Lines break at '\n', and a line that grows too wide breaks
 * after its last space, or before the character that does not fit when it has none (Chinese text
 * has no spaces). Lines that would pass the bottom edge are not drawn.
 */
public final class TextPanel {

    private static final int MARGIN = 2;
    private final Font font;
    private final int rgb;
    private final int x;
    private final int y;
    private final int w;
    private final int h;
    private String text = "";

    public TextPanel(Font font, int rgb, int x, int y, int w, int h) {
        this.font = font;
        this.rgb = rgb;
        this.x = x + MARGIN;
        this.y = y + MARGIN;
        this.w = w - 2 * MARGIN;
        this.h = h - 2 * MARGIN;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void paint(Graphics g) {
        g.setFont(font);
        g.setColor(rgb);
        int line = 0;
        int start = 0;
        int space = -1;
        for (int i = 0; i < text.length(); ++i) {
            char c = text.charAt(i);
            if (c == '\n') {
                drawLine(g, start, i, line++);
                start = i + 1;
                space = -1;
                continue;
            }
            if (c == ' ') {
                space = i;
            }
            // The width is measured over the whole line: on some fonts the sum of charWidth is
            // less than the drawn width.
            if (font.substringWidth(text, start, i + 1 - start) > w && i > start) {
                int end = space > start ? space + 1 : i;
                drawLine(g, start, end, line++);
                start = end;
                space = -1;
            }
        }
        drawLine(g, start, text.length(), line);
    }

    private void drawLine(Graphics g, int start, int end, int line) {
        int top = y + line * font.getHeight();
        if (top + font.getHeight() <= y + h) {
            g.drawSubstring(text, start, end - start, x, top, Graphics.TOP | Graphics.LEFT);
        }
    }
}
