import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Draws text in one of the handset font's styles.
public final class TextDrawer {
    /**
     * The styles are MIDP's own Font style values, so they go straight to Font.getFont; WIDE is
     * bold.
     */
    public static final int PLAIN = Font.STYLE_PLAIN;
    public static final int WIDE = Font.STYLE_BOLD;

    // the painter whose font and colour, and whose Graphics when none is given, the text takes;
    // a drawer with no painter draws in its own style, on the shared painter's Graphics when none is given
    private TextPainter painter;
    private int style = PLAIN;

    // draws white text
    public static void drawText(Graphics g, String text, int x, int y, int anchor, int style) {
        // The font stays set on g after the call, so later text on the same Graphics keeps this
        // style.
        g.setFont(Font.getFont(Font.FACE_SYSTEM, style, Font.SIZE_SMALL));
        TextPainter.drawText(g, text, x, y, anchor, TextPainter.STYLE_PRIMARY);
    }

    public void setPalette(TextPainter painter) {
        this.painter = painter;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void drawText(String text, int x, int y, int anchor) {
        // With no painter the shared Fonts.textPainter lends only its Graphics; the text still
        // takes this drawer's style.
        drawString((painter == null ? Fonts.textPainter : painter).graphics, text, x, y, anchor);
    }

    public void drawString(Graphics g, String text, int x, int y, int anchor) {
        if (painter == null) {
            drawText(g, text, x, y, anchor, style);
        } else {
            painter.drawText(g, text, x, y, anchor);
        }
    }
}
