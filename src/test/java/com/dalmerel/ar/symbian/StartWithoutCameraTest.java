package com.dalmerel.ar.symbian;

import static org.junit.Assert.assertTrue;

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

        // a camera entry doesn't keep the camera's alert coming back, select with no camera takes
        // no picture, and Back goes on to the menu
        Phone.press(-5);
        Phone.waitFor(SnapshotCanvas.class);
        Phone.press(-5, -7);
        Phone.waitFor(MainScreen.class);
    }
}
