import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Draws text in the handset's own font; a painter draws it in the small size,
// as TextDrawer does. Its glyph image has 32 columns and 3 rows of cells;
// the last two cells of the last row hold the page arrows.
public final class TextPainter {
    // the styles of the static drawText are the colours the text is drawn in
    public static final int STYLE_PRIMARY = 0xFFFFFF;
    public static final int STYLE_ALERT = 0xFF0000;

    // the Graphics that the last text was drawn on
    Graphics graphics;
    Image arrowImage = ImageLoader.loadImage("/glyphs.png");
    int arrowWidth = arrowImage.getWidth() / 32;
    int arrowHeight = arrowImage.getHeight() / 3;

    private int color;

    public static void drawText(Graphics g, String text, int x, int y, int anchor, int style) {
        g.setColor(style);
        g.drawString(text, x, y, anchor);
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void drawText(Graphics g, String text, int x, int y, int anchor) {
        graphics = g;
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        drawText(g, text, x, y, anchor, color);
    }
}
