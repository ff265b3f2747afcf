/*
 * Walks the menu from top to bottom, opening each entry and backing out, then checks that the
 * highlight wraps both ways.
 */
package com.dalmerel.ar.symbian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

public class MenuTest {

    @Test
    public void upAndDownMoveTheHighlightAndSelectOpensEachEntry() throws Exception {
        Phone.start("supports.video.capture", "true");
        Phone.waitFor(MainScreen.class);

        // the four camera entries, each with its own hint
        String[] hints = {"Book", "Logo", "Wine", "ViewPoint"};
        // Each pass backs out to the menu and moves down one, so after the four camera entries the
        // highlight rests on ISBN search.
        for (int i = 0; i < hints.length; i++) {
            Phone.press(-5);
            SnapshotCanvas camera = Phone.waitFor(SnapshotCanvas.class);
            assertTrue(Phone.text(camera).startsWith(hints[i] + "\n"));
            Phone.press(-7);
            Phone.waitFor(MainScreen.class);
            Phone.press(-2);
        }

        Phone.press(-5);
        assertTrue(Phone.text(Phone.waitFor(InputCanvas.class)).contains("Search ISBN"));
        Phone.press(-7);
        Phone.waitFor(MainScreen.class);

        // Down past ISBN search to About us.
        Phone.press(-2, -5);
        assertTrue(Phone.text(Phone.waitFor(AboutCanvas.class)).contains("AboutUs"));
        Phone.press(-7);
        Phone.waitFor(MainScreen.class);

        // down from Exit wraps to the first entry, and up from there back to Exit
        Phone.press(-2, -2, -1, -5);
        // Exit asks for confirmation through an alert rather than ending at once.
        assertEquals("Exit ?", Phone.waitFor(Alert.class).getString());
    }
}
