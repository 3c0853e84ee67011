/*
 * Paints a white screen with the program's name centred in red, and each time the canvas is shown
 * starts a one-shot timer that hands the display to the next screen after delay milliseconds.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * Shows the program's name, then after delay milliseconds the next screen.
 */
public final class SplashScreen extends Canvas {
    /**
     * Read only when the canvas is shown, so it must be set before that; at 0 the switch is
     * scheduled at once.
     */
    public int delay;
    private Display display;
    private Displayable next;

    public SplashScreen(Display display, Displayable next) {
        this.display = display;
        this.next = next;
    }

    protected final void paint(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0xCC3333);
        g.drawString("ChineseExpressWay", getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.BASELINE);
    }

    protected final void showNotify() {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                // Cancelling inside the single run ends the timer's thread once the task returns.
                timer.cancel();
                display.setCurrent(next);
            }
        }, delay);
    }
}
