package com.dalmerel.ar.symbian;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * Shows that the picture is being analysed while a BackgroundTask uploads it, then shows the
 * reply on the result screen of the picture's mode.
 */
final class ProgressScreen extends Canvas {

    // Shown again, under an alert, when the upload fails
    private Displayable backScreen;

    ProgressScreen(Displayable backScreen) {
        this.backScreen = backScreen;
    }

    // The upload runs on its own thread so this screen can paint meanwhile
    final void start() {
        new Thread(new BackgroundTask(this)).start();
    }

    protected final void paint(Graphics g) {
        Index.mainScreen.paintBars(g, this, Index.analyzingText);
    }

    /**
     * Posts Index.photoScreen's picture with its hint mode to the gateway. A 200 reply goes to the
     * mode's result screen: 4 logo, 5 wine, 6 viewpoint, otherwise book. Anything else alerts.
     */
    static void runTask(final ProgressScreen owner) {
        // Index starts the task before it shows this screen; waiting until it is shown keeps the
        // screen from replacing a quick reply or alert.
        while (!owner.isShown()) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
            }
        }
        final int mode = Index.photoScreen.hintMode;
        try {
            Hashtable formFields = new Hashtable();
            formFields.put("mode", String.valueOf(mode));
            HttpClient client = new HttpClient(
                "http://gateway.example/ar_gateway/?vsid=java1234567890&type=json&search_type=0&webitemnum=0&itemnum=1",
                formFields, "image", "snapshot.jpg", "image/jpeg", Index.photoScreen.photoData);
            client.send();
            if (client.getResponseCode() == HttpConnection.HTTP_OK) {
                final String reply = client.getResponseText();
                switch (mode) {
                    case 4:
                        Index.showInfoScreen(reply, owner.backScreen);
                        return;
                    case 5:
                        Index.showDetailScreen(reply, owner.backScreen);
                        return;
                    case 6:
                        Index.showSearchResult(reply, owner.backScreen);
                        return;
                    default:
                        Index.showSearchScreen(reply, owner.backScreen);
                        return;
                }
            }
        } catch (IOException e) {
        }
        Index.showAlert(Index.appTitle, Index.searchFailedText, AlertType.ERROR, owner.backScreen);
    }
}
