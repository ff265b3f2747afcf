package com.dalmerel.ar.symbian;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The main menu. It also owns the two bar images that every screen tiles across its top: the
 * header bar holds the app title and the footer bar, right under it, the screen's caption.
 */
public final class MainScreen extends Canvas {

    // Loaded here and cropped to the label font by Index.startApp
    Image headerImage;
    Image footerImage;

    // Menu entries in display order; the first four open the camera in the hint mode beside them
    private static final String[] entries = {Index.shotBookText, Index.logoText, Index.wineText,
        Index.viewPointText, Index.searchIsbnText, Index.aboutUsText, Index.exitMenuText};
    private static final int[] cameraModes = {0, 4, 5, 6};

    // The highlighted entry
    private int selected = 0;

    private int padding = 5;

    public MainScreen() {
        // Read through this class, since Index creates the menu before the MIDlet exists
        try {
            headerImage = Image.createImage(getClass().getResourceAsStream("/header_bar.png"));
            footerImage = Image.createImage(getClass().getResourceAsStream("/footer_bar.png"));
        } catch (IOException e) {
        }
    }

    /**
     * Clears the screen, tiles both bars across its top with the app title centred on the first and
     * the caption on the second, and returns the y just below the bars.
     */
    final int paintBars(Graphics g, Canvas screen, String caption) {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, screen.getWidth(), screen.getHeight());
        g.setFont(Index.labelFont);
        g.setColor(0, 0, 0);
        for (int x = 0; x < screen.getWidth(); x += headerImage.getWidth()) {
            g.drawImage(headerImage, x, 0, Graphics.TOP | Graphics.LEFT);
        }
        g.drawString(Index.appTitle, (screen.getWidth() - Index.labelFont.stringWidth(Index.appTitle)) / 2,
            (headerImage.getHeight() - Index.labelFont.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
        for (int x = 0; x < screen.getWidth(); x += footerImage.getWidth()) {
            g.drawImage(footerImage, x, headerImage.getHeight(), Graphics.TOP | Graphics.LEFT);
        }
        g.drawString(caption, padding, headerImage.getHeight() + (footerImage.getHeight() - Index.labelFont.getHeight()) / 2,
            Graphics.TOP | Graphics.LEFT);
        return headerImage.getHeight() + footerImage.getHeight();
    }

    protected final void paint(Graphics g) {
        int y = paintBars(g, this, Index.menuText) + padding;
        int rowHeight = Index.labelFont.getHeight() + 4;
        for (int i = 0; i < entries.length; i++) {
            // The highlighted entry gets the yellow of InputCanvas's focused box
            if (i == selected) {
                g.setColor(255, 255, 151);
                g.fillRoundRect(padding, y, getWidth() - (padding << 1), rowHeight, 3, 3);
                g.setColor(0, 0, 0);
            }
            g.drawString(entries[i], padding << 1, y + 2, Graphics.TOP | Graphics.LEFT);
            y += rowHeight + padding;
        }
    }

    protected final void keyPressed(int keyCode) {
        switch (keyCode) {
            //Up key, wrapping from the first entry to the last
            case -1:
                selected = (selected + entries.length - 1) % entries.length;
                repaint();
                return;

            //Down key, wrapping from the last entry to the first
            case -2:
                selected = (selected + 1) % entries.length;
                repaint();
                return;

            //Select key
            case -5:
                switch (selected) {
                    case 4:
                        Index.showIsbnScreen(this);
                        return;
                    case 5:
                        Index.showAboutScreen(this);
                        return;
                    case 6:
                        Index.showExitConfirm(this);
                        return;
                    default:
                        Index.showCameraScreen(this, cameraModes[selected]);
                        return;
                }
        }
    }
}
