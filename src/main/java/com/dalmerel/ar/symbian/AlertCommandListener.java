package com.dalmerel.ar.symbian;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Handles the exit confirmation: Ok ends the MIDlet, Back returns to the screen it came from.
 */
final class AlertCommandListener implements CommandListener {

    // The screen to return to
    private Displayable backScreen;

    AlertCommandListener(Displayable backScreen) {
        this.backScreen = backScreen;
    }

    public final void commandAction(Command cmd, Displayable d) {
        if (Index.okCommand.equals(cmd)) {
            Index.midlet.notifyDestroyed();
        } else if (Index.backCommand.equals(cmd)) {
            Index.display.setCurrent(backScreen);
        }
    }
}
