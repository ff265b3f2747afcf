package com.dalmerel.ar.symbian;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AboutTest {

    @Test
    public void aboutWrapsItsTextOverTheBackgroundScrollsAndGoesBack() throws Exception {
        Phone.start("supports.video.capture", "true");
        Phone.waitFor(MainScreen.class);
        Phone.press(-1, -1, -5);
        AboutCanvas about = Phone.waitFor(AboutCanvas.class);

        String top = Phone.text(about);
        assertTrue(top, top.startsWith("2,000,000 Book Search\nAboutUs\nimage 176x220\n2,000,000 Book Search(Java)\n"));
        assertFalse(top, top.contains("Email"));

        Phone.press(-2, -2, -2);
        String bottom = Phone.text(about);
        assertFalse(bottom, bottom.contains("2,000,000 Book Search(Java)"));
        assertTrue(bottom, bottom.replace("\n", "").contains("Email: contact@samplemedia.example"));

        Phone.press(-7);
        Phone.waitFor(MainScreen.class);
    }
}
