package com.dalmerel.ar.symbian;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shows the snapshot scaled to the screen under the bars, with the mode's hint as the caption.
 * Select sends it to be analysed; Back takes another picture.
 */
public final class PhotoScreen extends Canvas {

    // The snapshot as taken and the camera hint mode; ProgressScreen uploads both
    byte[] photoData;
    int hintMode;

    // The snapshot scaled to the space between the bars and the label row
    private Image photo;

    public PhotoScreen() {
        // Full-screen mode is set first, so the picture is scaled to the whole screen.
        setFullScreenMode(true);
    }

    public final void setPhotoData(byte[] data) {
        photoData = data;
        photo = Index.scaleImage(Image.createImage(data, 0, data.length), getWidth(),
            getHeight() - Index.mainScreen.headerImage.getHeight() - Index.mainScreen.footerImage.getHeight()
                - Index.labelFont.getHeight());
    }

    public final void setHintMode(int mode) {
        hintMode = mode;
    }

    protected final void paint(Graphics g) {
        // The same hints as SnapshotCanvas draws for each mode
        String hint = "";
        switch (hintMode) {
            case 0:
                hint = Index.bookText;
                break;
            case 4:
                hint = Index.logoText;
                break;
            case 5:
                hint = Index.wineText;
                break;
            case 6:
                hint = Index.viewPointText;
                break;
        }
        g.drawImage(photo, 0, Index.mainScreen.paintBars(g, this, hint), Graphics.TOP | Graphics.LEFT);
        g.drawString(Index.backText, getWidth() - Index.labelFont.stringWidth(Index.backText),
            getHeight() - Index.labelFont.getHeight(), Graphics.TOP | Graphics.LEFT);
        g.drawString(Index.okText, (getWidth() - Index.labelFont.stringWidth(Index.okText)) / 2,
            getHeight() - Index.labelFont.getHeight(), Graphics.TOP | Graphics.LEFT);
    }

    protected final void keyPressed(int keyCode) {
        switch (keyCode) {
            //Right soft key: take another picture in the same mode
            case -7:
                Index.showCameraScreen(Index.mainScreen, hintMode);
                return;

            //Select key
            case -5:
                Index.showProgressScreen(this);
                return;
        }
    }
}
