/*
 * Checks the exit confirmation: Back returns to the same menu instance and Ok ends the MIDlet.
 */
package com.dalmerel.ar.symbian;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Alert;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

    @Test
    public void backReturnsToTheMenuAndOkEndsTheMidlet() throws Exception {
        Phone.start("supports.video.capture", "true");
        MainScreen menu = Phone.waitFor(MainScreen.class);
        // Up from the first entry wraps to Exit.
        Phone.press(-1, -5);
        Phone.waitFor(Alert.class);

        Phone.command(Index.backCommand);
        assertSame(menu, Phone.waitFor(MainScreen.class));

        Phone.press(-5);
        Phone.waitFor(Alert.class);
        Phone.command(Index.okCommand);
        // Once notifyDestroyed runs, the emulator no longer reports this MIDlet as current.
        assertNotSame(Index.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
