/*
 * Opens the About screen from the menu and checks its wrapped text over the full-screen
 * background, that it scrolls, that it keeps its state under an alert and that Back returns; a
 * second test runs TextWrapper.wrapText at every width from that of "MM" to the whole text.
 */
package com.dalmerel.ar.symbian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

import org.junit.BeforeClass;
import org.junit.Test;

public class AboutTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start("supports.video.capture", "true");
        Phone.waitFor(MainScreen.class);
    }

    @Test
    public void aboutWrapsItsTextOverTheBackgroundScrollsAndGoesBack() throws Exception {
        // Up from the first entry wraps to Exit, a second Up lands on About us, and Select opens
        // it.
        Phone.press(-1, -1, -5);
        AboutCanvas about = Phone.waitFor(AboutCanvas.class);

        String top = Phone.text(about);
        assertTrue(top, top.startsWith("2,000,000 Book Search\nAboutUs\nimage 176x220\n2,000,000 Book Search(Java)\n"));
        assertFalse(top, top.contains("Email"));

        // Three Downs scroll the text far enough that its first line leaves the view.
        Phone.press(-2, -2, -2);
        String bottom = Phone.text(about);
        assertFalse(bottom, bottom.contains("2,000,000 Book Search(Java)"));
        // Line breaks are dropped before matching, since the email line may be split over two
        // wrapped pieces.
        assertTrue(bottom, bottom.replace("\n", "").contains("Email: contact@samplemedia.example"));

        // hidden by an alert and shown again, it still has its background
        Index.showAlert(Index.appTitle, "Incoming call", AlertType.INFO, null);
        Phone.waitFor(Alert.class);
        Phone.command(Alert.DISMISS_COMMAND);
        assertEquals(bottom, Phone.text(Phone.waitFor(AboutCanvas.class)));

        Phone.press(-7);
        Phone.waitFor(MainScreen.class);
    }

    @Test
    public void wrappedPiecesFitTheWidthAndTogetherAreTheWholeText() throws Exception {
        String text = "Sample Media, Inc.";
        // The top width, one past the whole text, covers the case where it all fits in a single
        // piece.
        for (int width = Index.labelFont.stringWidth("MM"); width <= Index.labelFont.stringWidth(text) + 1; width++) {
            Vector pieces = TextWrapper.wrapText(text, width);
            StringBuffer joined = new StringBuffer();
            for (int i = 0; i < pieces.size(); i++) {
                String piece = (String) pieces.elementAt(i);
                assertTrue(piece + " at " + width, Index.labelFont.stringWidth(piece) <= width);
                joined.append(piece);
            }
            assertEquals("at " + width, text, joined.toString());
        }
    }
}
