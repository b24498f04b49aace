import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// The screen GameTimerTask repaints in state 3, after a score was sent from the form.
public final class Scene extends Canvas {
    public Scene() {
        this.setFullScreenMode(true);
    }

    protected void paint(Graphics graphics) {
        graphics.setColor(0x0);
        graphics.fillRect(0, 0, 240, 320);
    }
}
