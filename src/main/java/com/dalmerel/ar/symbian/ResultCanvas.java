package com.dalmerel.ar.symbian;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A <code>Canvas</code> class that displays a parsed result
 */
public final class ResultCanvas extends Canvas {

    // A screen to use as the back-screen.
    private Displayable backScreen;

    // A vector holding parsed result lines (name, country, price...)
    private Vector textLines;

    //Layout and scrolling state; content that overflows is scrolled vertically
    private int leftMargin, padding = 0,
        contentHeight, viewHeight, drawY, thumbHeight, scrollBarWidth,
        scrollBarX, thumbY, thumbStep, scrollOffset = 0, scrollStep = 20;

    // A flag to denote whether content is long enough to need scrolling.
    private boolean overflow = false;

    // The product image url
    private String imageUrl;

    //If image is present, display it
    private Image image;

    //A vector holding the final text lines after text-wrapping
    private Vector wrappedLines;

    /**
     * Set only while painting an overflowing view. Until then both stay false; the up key scrolls
     * freely, and the down key only once the view overflows.
     */
    private boolean atTop, atBottom;

    public ResultCanvas() {
        // Both margins are 5 pixels. The same padding also separates the image and each text row.
        leftMargin = padding = 5;
        //Yes, scroll bar width is 4
        scrollBarWidth = 4;
        //Yes, scroll bar x is screen-width minor 4
        scrollBarX = this.getWidth() - scrollBarWidth;
        textLines = null;
    }

    //Set the back-screen
    public final void setBackScreen(Displayable screen) {
        this.backScreen=screen;
    }

    //Parses the server response into the lines to display
    public final void parseResult(String jsonString) {
        //Create a new vector or clear existing
        if (textLines == null) {
            textLines = new Vector();
        } else {
            // Clearing reuses the same vector, so a reparse replaces the old lines and image instead
            // of adding to them.
            textLines.removeAllElements();
            imageUrl = null;
            image = null;
        }
        try {
            //Parse str to objects
            JSONArray itemArray = new JSONArray(jsonString);
            //Obtain the first item, only when it carries no error
            JSONObject dataObj;
            // Only the first array element is used. An element whose "error" field is not null
            // produces no lines here, which leads to the no-result text below.
            if (itemArray.length() > 0 && (dataObj = itemArray.getJSONObject(0)).isNull("error")) {
                //Check and add each field.
                if (!dataObj.isNull("name_cn") && dataObj.getString("name_cn").trim().length() != 0) {
                    textLines.addElement(dataObj.getString("name_cn"));
                }
                if (!dataObj.isNull("name_en") && dataObj.getString("name_en").trim().length() != 0) {
                    textLines.addElement(dataObj.getString("name_en"));
                }
                if (!dataObj.isNull("volume") && dataObj.getString("volume").trim().length() != 0) {
                    textLines.addElement(Index.unitLabel + dataObj.getString("volume"));
                }
                if (!dataObj.isNull("country") && dataObj.getString("country").trim().length() != 0) {
                    textLines.addElement(Index.countryLabel + dataObj.getString("country"));
                }
                if (!dataObj.isNull("price") && dataObj.getString("price").trim().length() != 0) {
                    textLines.addElement(Index.priceLabel + dataObj.getString("price"));
                }
                if (!dataObj.isNull("image") && dataObj.getString("image").startsWith("http://")) {
                    imageUrl = dataObj.getString("image");
                }
                //If image is available, after shown the above info, show it
                if(image == null && imageUrl != null){
                    try {
                        image = Image.createImage(((HttpConnection)Connector.open(imageUrl)).openInputStream());
                    } catch (IOException e) {
                    }
                }
            }
        } catch (Exception e) {
            //show parsing error
            Index.showAlert(Index.appTitle, (Index.isChinese?"解析结果出错":"Parse Result Error")
                + e.getClass() + "\n" + e.getMessage(), AlertType.ERROR, backScreen);
            textLines.addElement((Index.isChinese?"解析结果出错":"Parse Result Error")
                + e.getClass() + " " + e.getMessage());
        }
        //If nothing available, show the plain response text
        if (textLines.isEmpty()) {
            // The raw response is appended, so the user still sees what the server returned.
            textLines.addElement((Index.isChinese?"没有找到相关的结果!":"No result found.")+jsonString);
        }
        //If warpedLines is not ready, create a new one
        if(wrappedLines == null){
            wrappedLines = new Vector();
        }else{
            wrappedLines.removeAllElements();
        }
        //for all text to be printed on the screen
        for(int i = 0; i < textLines.size(); i++){
            //if it's not empty
            if(textLines.elementAt(i).toString().length() > 0){
                //Text-wrapping according to screen width;
                Vector wraps = TextWrapper.wrapText(textLines.elementAt(i).toString(),
                    this.getWidth() - (padding << 1));
                for(int j=0; j<wraps.size(); j++){
                    wrappedLines.addElement(wraps.elementAt(j));
                }
            }else{
                // Empty lines are kept as blank rows so the spacing between fields is preserved.
                wrappedLines.addElement("");
            }
        }
    }

    //Paint result text onto the canvas
    protected final void paint(Graphics g) {
        //Set color for background
        g.setColor(255, 255, 255);
        //Clear the canvas
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        //Set font for printing
        g.setFont(Index.labelFont);

        //Set color for text
        g.setColor(0, 0, 0);

        //Content starts below the title and header bars
        drawY = Index.mainScreen.headerImage.getHeight() +
            Index.mainScreen.footerImage.getHeight() + padding + scrollOffset;
        contentHeight = padding;

        // The image is drawn before the bars, so any part scrolled above them is painted over.
        if(image != null){
            g.drawImage(image, padding, drawY, Graphics.TOP | Graphics.LEFT);
            drawY += image.getHeight() + padding;
            contentHeight += image.getHeight() + padding;
        }

        //App Title at top of the screen
        for (int x = 0; x < this.getWidth(); x += Index.mainScreen.headerImage.getWidth()) {
            g.drawImage(Index.mainScreen.headerImage, x, 0, Graphics.TOP | Graphics.LEFT);
        }
        g.drawString(Index.appTitle, (this.getWidth() - Index.labelFont.stringWidth(Index.appTitle)) / 2,
            (Index.mainScreen.headerImage.getHeight() - Index.labelFont.getHeight()) / 2,
            Graphics.TOP | Graphics.LEFT);

        for (int i = 0; i < this.getWidth(); i += Index.mainScreen.footerImage.getWidth()) {
            g.drawImage(Index.mainScreen.footerImage, i, Index.mainScreen.headerImage.getHeight(),
                Graphics.TOP | Graphics.LEFT);
        }
        g.drawString(Index.resultsHeaderText, leftMargin,
            (Index.mainScreen.footerImage.getHeight() - Index.labelFont.getHeight()) / 2 + Index.mainScreen.headerImage.getHeight(),
            Graphics.TOP | Graphics.LEFT);

        //Display results
        for (int i = 0; i < wrappedLines.size(); i++) {
            // A row that would reach the back-label row, or start under the bars, is skipped but
            // still counted.
            if (drawY + Index.labelFont.getHeight() >= this.getHeight()-Index.labelFont.getHeight()) {
                overflow = true;
            } else if (Index.mainScreen.headerImage.getHeight() + Index.mainScreen.footerImage.getHeight() + padding > drawY) {
                //If this text line is cut by top bar
                overflow = true;
            } else {
                g.drawString(wrappedLines.elementAt(i).toString(), padding, drawY, Graphics.TOP | Graphics.LEFT);
            }
            // The advance happens for skipped rows too, so contentHeight always covers the full
            // content.
            drawY += Index.labelFont.getHeight() + padding;
            contentHeight += Index.labelFont.getHeight() + padding;
        }
        g.drawString(Index.backText, this.getWidth()
            - Index.labelFont.stringWidth(Index.backText), this.getHeight()-Index.labelFont.getHeight(), Graphics.TOP | Graphics.LEFT);

        //If overflowed, draw scroller
        if (overflow) {
            viewHeight = this.getHeight() - (Index.mainScreen.headerImage.getHeight() + Index.mainScreen.footerImage.getHeight() + Index.labelFont.getHeight());
            // With viewHeight 200 and contentHeight 400, the thumb is 200 * 200 / 2 / 400 = 50
            // pixels.
            thumbHeight = viewHeight * viewHeight / 2 / contentHeight;
            scrollBarX = this.getWidth() - scrollBarWidth;
            // Pixels per scroll step. For the same numbers this is (200 - 50) / (400/20 - 200/20)
            // = 15; content that overflows by less than a step counts one.
            thumbStep = (viewHeight - thumbHeight) / Math.max(1, (contentHeight / scrollStep) - (viewHeight / scrollStep));
            // With offset -40 this is 15 * ((200 + 40)/20 - 200/20) = 30 pixels below the bars.
            thumbY = Index.mainScreen.headerImage.getHeight() + Index.mainScreen.footerImage.getHeight() + thumbStep * (((viewHeight - scrollOffset) / scrollStep) - (viewHeight / scrollStep));
            if (thumbY < 0) {
                thumbY = 0;
            }
            // Keeps the thumb above the bottom label row.
            if (thumbY + Index.labelFont.getHeight() + thumbHeight > this.getHeight()) {
                thumbY = this.getHeight() - Index.labelFont.getHeight() - thumbHeight;
            }

            g.setColor(106, 106, 0xff);
            g.fillRoundRect(scrollBarX, thumbY, scrollBarWidth, thumbHeight, 4, 4);
            atTop = scrollOffset == 0;
            // For content 400 and view 200 this needs (200 - offset)/20 == 21, which is first
            // reached at offset -220.
            atBottom = contentHeight / scrollStep + 1 == (viewHeight - scrollOffset) / scrollStep;
        }
    }

    //Handle key-pressed event
    protected final void keyPressed(int keyCode) {
        // The key codes follow the comments below: -2 down, -1 up, -6 left soft, -7 right soft.
        switch (keyCode) {
            //Down key
            case -2:
                if (overflow && !atBottom)
                {
                    // Moving the offset negative shifts the content upward.
                    scrollOffset -= scrollStep;
                    this.repaint();
                }
                return;

            //Up key
            case -1:
                if (!atTop)
                {
                    scrollOffset += scrollStep;
                    this.repaint();
                }
                return;

            //Left soft key
            case -6:
                // The left soft key only acts once the view is scrolled to the bottom.
                if (atBottom) {
                    try {
                        // The MIDlet exits only when platformRequest reports that it must close
                        // first.
                        if (Index.midlet.platformRequest(null)) {
                            Index.midlet.notifyDestroyed();
                        }
                    } catch (ConnectionNotFoundException e) {

                    }
                }
                return;
            //Right soft key
            case -7:
                if (backScreen != null) {
                    Index.display.setCurrent(backScreen);
                } else {
                    Index.display.setCurrent(Index.mainScreen);
                }
                return;
        }
    }
}
