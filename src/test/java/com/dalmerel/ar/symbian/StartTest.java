/*
 * Starts the app with video capture reported as supported, waits for the menu screen, and checks
 * its header and footer bar heights against the label font and its text in order.
 */
package com.dalmerel.ar.symbian;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {

    @Test
    public void startShowsTheMenuUnderBarsCroppedToTheFont() throws Exception {
        // With capture reported, the start goes straight to the menu; the no-camera test shows an
        // ErrorScreen first without it.
        Phone.start("supports.video.capture", "true");
        MainScreen menu = Phone.waitFor(MainScreen.class);

        // Each bar is the font height plus 6, so a 14-pixel font gives 20-pixel bars.
        assertEquals(Index.labelFont.getHeight() + 6, menu.headerImage.getHeight());
        assertEquals(Index.labelFont.getHeight() + 6, menu.footerImage.getHeight());
        assertEquals("2,000,000 Book Search\nMenu\nShotBook\nLogo\nWine\nViewPoint\nSearch ISBN\nAboutUs\nExit\n",
            Phone.text(menu));
    }
}
