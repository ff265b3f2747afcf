/*
 * Shows a full-screen form with one numeric entry row and a search button below the tiled header
 * and footer strips, plus a status line and a back label. The up and down keys move focus between
 * the row and the button. The select key on the row opens a numeric TextBox whose commands go to a
 * CommandHandler built with this canvas. On the button it starts a SearchTask thread and shows the
 * searching text. The entered text is held in a static field, and static accessors let other
 * classes read and set it along with the searching and failed flags.
 */
package com.dalmerel.ar.symbian;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

final class InputCanvas
    extends Canvas {
    private Displayable backScreen;
    /**
     * True while the entry row has focus and false while the search button has it; paint fills the
     * focused item in pale yellow.
     */
    private boolean selected;
    private int margin;
    private int padding;
    /**
     * One font height plus 4 px, which leaves room for the two 1 px borders drawn inside the row.
     */
    private int rowHeight;
    /**
     * Static, so every InputCanvas shows the same text, and each constructor call resets it to
     * empty.
     */
    private static String inputText;
    /**
     * When both flags are set, paint shows only the searching text.
     */
    private boolean searching;
    private boolean failed;
    /**
     * A new TextBox is created each time the select key is pressed on the entry row.
     */
    private TextBox textBox;
    private CommandListener commandListener;

    InputCanvas() {
        selected = false;
        margin = 5;
        padding = 5;
        rowHeight = Index.labelFont.getHeight() + 4;
        searching = false;
        failed = false;
        inputText = "";
        // One listener per canvas, reused for every TextBox this canvas opens.
        commandListener = new CommandHandler(this);
    }

    InputCanvas(final Displayable backScreen) {
        this();
        // Runs the shared setup first, then records where the right soft key leads; without a back
        // screen it leads to the main screen.
        this.backScreen = backScreen;
    }

    protected final void paint(final Graphics g) {
        g.setColor(0xFF, 0xFF, 0xFF);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setFont(Index.labelFont);
        g.setColor(0, 0, 0);

        for (int x = 0; x < getWidth(); x += Index.mainScreen.headerImage
            .getWidth()) {
            g.drawImage(
                Index.mainScreen.headerImage, x, 0,
                Graphics.TOP | Graphics.LEFT);
        }
        g.drawString(
            Index.appTitle,
            (getWidth() - Index.labelFont
                .stringWidth(Index.appTitle)) / 2,
            (Index.mainScreen.headerImage
                .getHeight() - Index.labelFont
                .getHeight()) / 2, Graphics.TOP
                | Graphics.LEFT);

        for (int x = 0; x < getWidth(); x += Index.mainScreen.footerImage
            .getWidth()) {
            g.drawImage(
                Index.mainScreen.footerImage, x,
                Index.mainScreen.headerImage
                    .getHeight(), Graphics.TOP
                    | Graphics.LEFT);
        }

        g.drawString(
            Index.searchIsbnText,
            margin,
            (Index.mainScreen.footerImage
                .getHeight() - Index.labelFont
                .getHeight()) / 2
                + Index.mainScreen.headerImage
                    .getHeight(), Graphics.TOP
                | Graphics.LEFT);

        g.setColor(192, 192, 192);
        // Entry row outline: one grey rectangle at padding and a second one 1 px inside it.
        g
            .drawRect(
                padding,
                Index.mainScreen.headerImage
                    .getHeight()
                    + Index.mainScreen.footerImage
                        .getHeight() + padding,
                getWidth() - (padding << 1),
                rowHeight);
        g
            .drawRect(
                padding + 1,
                Index.mainScreen.headerImage
                    .getHeight()
                    + Index.mainScreen.footerImage
                        .getHeight() + padding + 1,
                getWidth()
                    - (padding << 1) - 2,
                rowHeight - 2);

        if (!selected) {
            g.setColor(255, 255, 151);
        }
        else {
            g.setColor(192, 192, 192);
        }

        // Search button: a quarter of the width, right-aligned inside padding and placed one
        // padding below the entry row. On a 240 px screen with padding 5 it spans x 175 to 235.
        g
            .fillRoundRect(
                getWidth() - padding - getWidth()
                    / 4,
                Index.mainScreen.headerImage
                    .getHeight()
                    + Index.mainScreen.footerImage
                        .getHeight()
                    + (padding << 1) + rowHeight,
                getWidth() / 4, rowHeight, 3, 3);

        g.setColor(0, 0, 0);

        // Centers the label in the button; a 40 px wide label on the 60 px button above starts at
        // 175 + 10 = 185.
        g.drawString(
            Index.searchText,
            getWidth() - padding
                - getWidth() / 4 + (getWidth() / 4 - Index.labelFont
                .stringWidth(Index.searchText)) / 2,
            Index.mainScreen.headerImage
                .getHeight()
                + Index.mainScreen.footerImage
                    .getHeight()
                + (padding << 1) + rowHeight
                + (rowHeight - Index.labelFont
                    .getHeight()) / 2,
            Graphics.TOP | Graphics.LEFT);

        // The focus fill is drawn before the entered text, so the text stays visible on top of it.
        if( selected){
        g.setColor(255, 255, 151);
        g.fillRect(
            padding + 2,
            Index.mainScreen.headerImage
                .getHeight()
                + Index.mainScreen.footerImage
                    .getHeight() + padding + 2,
            getWidth() - (padding << 1) - 2,
            rowHeight - 2);
        }
        g.setColor(0, 0, 0);

        // The entered text is centered horizontally and vertically in the entry row.
        if (inputText != null) {
            g.drawString(
                inputText,
                (getWidth() - Index.labelFont
                    .stringWidth(inputText)) / 2,
                Index.mainScreen.headerImage
                    .getHeight()
                    + Index.mainScreen.footerImage
                        .getHeight()
                    + padding
                    + (rowHeight - Index.labelFont
                        .getHeight()) / 2, Graphics.TOP
                    | Graphics.LEFT);
        }

        // The status text sits at the left of the button row.
        if (searching) {
            g.setColor(0, 0, 0);
            g.drawString(
                Index.searchingText,
                padding,
                Index.mainScreen.headerImage
                    .getHeight()
                    + Index.mainScreen.footerImage
                        .getHeight()
                    + (padding << 1)
                    + rowHeight
                    + (rowHeight - Index.labelFont
                        .getHeight()) / 2, Graphics.TOP
                    | Graphics.LEFT);
        }
        else if (failed) {
            g.setColor(0, 0, 0);
            g.drawString(
                Index.searchFailedText,
                padding,
                Index.mainScreen.headerImage
                    .getHeight()
                    + Index.mainScreen.footerImage
                        .getHeight()
                    + (padding << 1)
                    + rowHeight
                    + (rowHeight - Index.labelFont
                        .getHeight()) / 2, Graphics.TOP
                    | Graphics.LEFT);
        }

        g.drawString(Index.backText, getWidth()
            - Index.labelFont.stringWidth(Index.backText),
            getHeight() - Index.labelFont.getHeight(), Graphics.TOP
                | Graphics.LEFT);
    }

    protected final void keyPressed(final int keyCode) {
        switch (keyCode) {
        // right soft key
        case -7:
            if (backScreen != null) {
                Index.display.setCurrent(backScreen);
            }
            else {
                Index.display.setCurrent(Index.mainScreen);
            }
            break;

        // select key
        case -5:
            if (selected) {
                // The TextBox starts from the current text, treating null as empty, and accepts at
                // most 13 numeric characters.
                textBox = new TextBox(Index.appTitle, inputText == null ? "" : inputText, 13,
                    TextField.NUMERIC);
                textBox.addCommand(Index.backCommand);
                textBox.addCommand(Index.okCommand);
                textBox.setCommandListener(commandListener);
                Index.display.setCurrent(textBox);
            }
            else {
                // The flag is set and the canvas repainted right away, so the status shows while
                // the search runs on its own thread and the key handler returns at once.
                searching = true;
                new Thread(new SearchTask(this)).start();
                repaint();
            }
            break;

        // up
        case -1:
            // With only two focusable items, up and down both just toggle focus.
            selected = !selected;
            repaint();
            break;

        // down
        case -2:
            selected = !selected;
            repaint();
            break;
        }
    }

    /**
     * These static accessors take the instance so other classes in the package can reach the
     * private fields. The text accessors need no instance because inputText is static.
     */
    static TextBox getTextBox(final InputCanvas instance) {
        return instance.textBox;
    }

    static void setInputText(final String text) {
        inputText = text;
    }

    static void setSearching(final InputCanvas instance,
        final boolean value) {
        instance.searching = value;
    }

    static String getInputText() {
        return inputText;
    }

    static void setFailed(final InputCanvas instance,
        final boolean value) {
        instance.failed = value;
    }

    static boolean isFailed(final InputCanvas instance) {
        return instance.failed;
    }
}
