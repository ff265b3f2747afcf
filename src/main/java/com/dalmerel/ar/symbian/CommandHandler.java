package com.dalmerel.ar.symbian;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * A <code>CommandListener</code> class that handles user
 * commands from the UPC input screen.
 */
final class CommandHandler implements CommandListener {

    // The screen that owns the handler
    private InputCanvas owner = null;

    //Constructor
    CommandHandler(InputCanvas owner) {
        this.owner = owner;
    }

    //Command-user triggered command processor
    public final void commandAction(Command cmd, Displayable d) {
        // If the user has pressed OK, store the entered UPC number
        if (Index.okCommand.equals(cmd)) {
            //Trim and store the input number
            InputCanvas.setInputText(InputCanvas.getTextBox(owner).getString().trim());
        } else if (Index.backCommand.equals(cmd)) {
            //Nothing implemented now
        }
        //Go back to the owner screen
        Index.display.setCurrent(owner);
    }
}
