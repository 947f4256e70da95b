/*
 * Shows a full-screen splash and later hands the display to next. show() loads the optional image,
 * where a failed load just leaves image null, makes this canvas current and, when autoClose is
 * set, schedules close on a Timer. close is reached from the timer and from any key press, and it
 * changes the screen only while this canvas is still current. paint fills the background and
 * stacks the image and each group of lines downward, each drawLines call returning the y where the
 * next group starts.
 */
package com.fp;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws an optional image, then the title, author and other lines and the text, centered on a
 * background of blue intColor. Returns to next after timeout ms when autoClose, or on a key.
 */
public class LogoScreen extends Canvas {

    /**
     * The public fields are read by show() and paint, so they have to be set before show() is
     * called.
     */
    public boolean autoClose = false;
    public int timeout = 3000;
    public String imagePath = null;
    public int intColor = 0;
    public String[] titleLines = null;
    public String[] authorLines = null;
    public String[] lines = null;
    public String text = null;

    private Display display;
    private Displayable next;
    private Image image = null;
    private Timer timer = null;

    public LogoScreen(Display display, Displayable next) {
        this.display = display;
        this.next = next;
        setFullScreenMode(true);
    }

    /** The start splash with the logo. */
    public static void show(Display display, Displayable next) {
        LogoScreen ls = new LogoScreen(display, next);
        ls.autoClose = true;
        ls.timeout = 2000;
        ls.imagePath = "/res/logo.png";
        // intColor is only the blue component of the background, so 100 paints (0, 0, 100).
        ls.intColor = 100;
        ls.show();
    }

    public void show() {
        if (imagePath != null) {
            try {
                image = Image.createImage(imagePath);
            } catch (Exception e) {
                image = null;
            }
        }
        // The canvas becomes current before the timer is scheduled, so a timer firing after
        // timeout ms finds it current and switches to next.
        display.setCurrent(this);
        if (autoClose) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run() {
                    // Runs on the Timer's own thread, not the UI thread.
                    close();
                }
            }, timeout);
        }
    }

    private void close() {
        // Cancelling stops a pending timer when a key closes the screen first; without autoClose
        // timer is null.
        if (timer != null) {
            timer.cancel();
        }
        // Both a key and the timer can call close; once next is shown, or another screen has taken
        // over, the check keeps a second call from changing the display again.
        if (display.getCurrent() == this) {
            display.setCurrent(next);
        }
    }

    protected void keyPressed(int keyCode) {
        close();
    }

    protected void paint(Graphics g) {
        g.setColor(0, 0, intColor);
        g.fillRect(0, 0, getWidth(), getHeight());
        // Drawing starts 4 pixels from the top; the image moves y down by its height plus a
        // 4-pixel gap, so a 40-pixel logo starts the title at 48.
        int y = 4;
        if (image != null) {
            g.drawImage(image, getWidth() / 2, y, Graphics.HCENTER | Graphics.TOP);
            y += image.getHeight() + 4;
        }
        g.setColor(0xffffff);
        y = drawLines(g, titleLines, Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM), y);
        y = drawLines(g, authorLines, Font.getDefaultFont(), y);
        y = drawLines(g, lines, Font.getDefaultFont(), y);
        if (text != null) {
            drawLines(g, new String[] { text }, Font.getDefaultFont(), y);
        }
    }

    /**
     * Returns the y below the last drawn line, one font height per string; a null array draws
     * nothing and returns y unchanged.
     */
    private int drawLines(Graphics g, String[] s, Font f, int y) {
        if (s == null) {
            return y;
        }
        g.setFont(f);
        for (int i = 0; i < s.length; i++) {
            g.drawString(s[i], getWidth() / 2, y, Graphics.HCENTER | Graphics.TOP);
            y += f.getHeight();
        }
        return y;
    }
}
