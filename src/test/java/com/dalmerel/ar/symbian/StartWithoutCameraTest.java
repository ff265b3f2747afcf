package com.dalmerel.ar.symbian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

public class StartWithoutCameraTest {

    @Test
    public void withoutCaptureTheStartSaysSoAndAnyKeyGoesOnToTheMenu() throws Exception {
        Phone.start();
        ErrorScreen error = Phone.waitFor(ErrorScreen.class);
        String text = Phone.text(error);
        assertTrue(text, text.replace("\n", "").contains("Camera not suppot!Can't be used"));

        Phone.press(-2);
        Phone.waitFor(MainScreen.class);

        // a camera entry alerts that there is no camera, once the camera screen's change and what
        // its showNotify queues have run, and the alert's OK goes back to the menu for good
        Phone.press(-5);
        Phone.press();
        Phone.press();
        Alert alert = Phone.waitFor(Alert.class);
        assertEquals("Camera is not supported!", alert.getTitle());
        assertEquals("Snapshot is not supported by your cell phone!", alert.getString());
        Phone.command(Alert.DISMISS_COMMAND);
        Phone.waitFor(MainScreen.class);
        Phone.press();
        assertSame(Index.mainScreen, Index.display.getCurrent());
    }
}
