package com.dalmerel.ar.symbian;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * Shows a start-up message, wrapped under the bars, and goes on to the next screen on any key.
 */
final class ErrorScreen extends Canvas {

    // The screen shown once a key is pressed
    private Displayable nextScreen;

    private Vector lines;

    private int padding = 5;

    ErrorScreen(Displayable nextScreen, String message) {
        // Full-screen mode is set first, so the message wraps to the whole width.
        setFullScreenMode(true);
        this.nextScreen = nextScreen;
        lines = TextWrapper.wrapText(message, getWidth() - (padding << 1));
    }

    protected final void paint(Graphics g) {
        int y = Index.mainScreen.paintBars(g, this, "") + padding;
        for (int i = 0; i < lines.size(); i++) {
            g.drawString(lines.elementAt(i).toString(), padding, y, Graphics.TOP | Graphics.LEFT);
            y += Index.labelFont.getHeight() + padding;
        }
        g.drawString(Index.okText, getWidth() - Index.labelFont.stringWidth(Index.okText),
            getHeight() - Index.labelFont.getHeight(), Graphics.TOP | Graphics.LEFT);
    }

    protected final void keyPressed(int keyCode) {
        Index.display.setCurrent(nextScreen);
    }
}
