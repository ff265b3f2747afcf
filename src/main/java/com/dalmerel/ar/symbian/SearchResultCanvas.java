/*
 * Shows one book lookup result as a scrollable full-screen page. parseResults turns a JSON array
 * string into labeled lines taken from its first object and downloads a cover image when a URL is
 * given. It then wraps the lines to the screen width into wrappedLines, so it has to run before
 * paint, which walks that vector. paint draws the cover and rows from scrollOffset, then the tiled
 * header and footer strips, the back label and a scrollbar thumb. It records contentHeight and
 * viewportHeight for keyPressed, which uses them to decide whether the down key may scroll
 * further.
 */
package com.dalmerel.ar.symbian;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SearchResultCanvas
    extends Canvas {
    /**
     * Screen the right soft key returns to, with the main screen used when it is null; it is also
     * passed along with the alert raised on a parse error.
     */
    private Displayable backScreen;
    /**
     * Unwrapped label-plus-value lines built by parseResults and used only as input to the
     * wrapping step.
     */
    private Vector lines;
    private int margin;
    private int padding;
    /**
     * Set by paint: padding, plus the cover height and a padding when a cover is loaded, plus one
     * font height and one padding per wrapped row.
     */
    private int contentHeight;
    private int viewportHeight;
    private int cursorY;
    private int thumbHeight;
    private int scrollbarWidth;
    private int scrollbarX;
    private int thumbY;
    private int thumbStep;
    /**
     * Vertical shift of the content in pixels; it starts at 0 and goes down by scrollStep per down
     * press, so it stays zero or a negative multiple of 20.
     */
    private int scrollOffset;
    private int scrollStep;
    private boolean scrollbarVisible;
    /**
     * Cover URL found by the last parse, or null when neither URL field held a usable value.
     */
    private String imageUrl;
    private Image coverImage;
    /**
     * Rows that paint actually draws: each entry of lines cut to the screen width minus padding on
     * both sides.
     */
    private Vector wrappedLines;

    public SearchResultCanvas() {
        margin = 5;
        padding = 5;
        scrollOffset = 0;
        scrollStep = 20;
        scrollbarVisible = false;
        scrollbarWidth = 4;
        // Computed before the canvas is shown; paint computes it again whenever the scrollbar
        // shows.
        scrollbarX = getWidth() - scrollbarWidth;
        lines = null;
    }

    public final void setBackScreen(final Displayable backScreen) {
        this.backScreen = backScreen;
    }

    public final void parseResults(final String source) {
        if (lines == null) {
            lines = new Vector();
        }
        else {
            // Reusing the vector clears the previous result, and the cover fields are cleared with
            // it so the old cover is neither shown nor blocks a new download.
            lines.removeAllElements();
            imageUrl = null;
            coverImage = null;
        }

        JSONObject jsonObject;
        try {
            final JSONArray jsonArray = new JSONArray(source);
            // Only the first array element is read, and only when its error key is missing or
            // null. An empty array or an error object leaves lines empty, and the no-results line
            // is added further down.
            if (jsonArray.length() > 0
                && (jsonObject = jsonArray.getJSONObject(0)).isNull("error")) {
                // Each field below is added only when it is present and not blank after trimming,
                // in this fixed order and with its localized label in front; the untrimmed value
                // is what gets shown.
                if (!jsonObject.isNull("name")
                    && jsonObject.getString("name").trim().length()
                    != 0) {
                    lines.addElement(jsonObject.getString("name"));
                }

                if (!jsonObject.isNull("author")
                    && jsonObject.getString("author").trim().length()
                    != 0) {
                    lines.addElement(Index.authorLabel
                        + jsonObject.getString("author"));
                }

                if (!jsonObject.isNull("press")
                    && jsonObject.getString("press").trim().length()
                    != 0) {
                    lines.addElement(Index.publisherLabel
                        + jsonObject.getString("press"));
                }

                if (!jsonObject.isNull("publicationdate")
                    && jsonObject
                        .getString("publicationdate").trim()
                        .length() != 0) {
                    lines.addElement(Index.publishDateLabel
                        + jsonObject
                            .getString("publicationdate"));
                }

                if (!jsonObject.isNull("words")
                    && jsonObject.getString("words").trim().length()
                    != 0) {
                    lines.addElement(Index.wordCountLabel
                        + jsonObject.getString("words"));
                }

                if (!jsonObject.isNull("edition")
                    && jsonObject.getString("edition").trim().length()
                    != 0) {
                    lines.addElement(Index.editionLabel
                        + jsonObject.getString("edition"));
                }

                if (!jsonObject.isNull("pages")
                    && jsonObject.getString("pages").trim().length()
                    != 0) {
                    lines.addElement(Index.pagesLabel
                        + jsonObject.getString("pages"));
                }

                if (!jsonObject.isNull("printingtime")
                    && jsonObject
                        .getString("printingtime").trim()
                        .length() != 0) {
                    lines.addElement(Index.printDateLabel
                        + jsonObject
                            .getString("printingtime"));
                }

                if (!jsonObject.isNull("folio")
                    && jsonObject.getString("folio").trim().length()
                    != 0) {
                    lines.addElement(Index.formatLabel
                        + jsonObject.getString("folio"));
                }

                if (!jsonObject.isNull("yinci")
                    && jsonObject.getString("yinci").trim().length()
                    != 0) {
                    lines.addElement(Index.printEditionLabel
                        + jsonObject.getString("yinci"));
                }

                if (!jsonObject.isNull("paper")
                    && jsonObject.getString("paper").trim().length()
                    != 0) {
                    lines.addElement(Index.paperLabel
                        + jsonObject.getString("paper"));
                }

                if (!jsonObject.isNull("isbn")
                    && jsonObject.getString("isbn").trim().length()
                    != 0) {
                    lines.addElement(Index.isbnLabel
                        + jsonObject.getString("isbn"));
                }

                if (!jsonObject.isNull("packaging")
                    && jsonObject
                        .getString("packaging").trim()
                        .length() != 0) {
                    lines.addElement(Index.buildLabel
                        + jsonObject
                            .getString("packaging"));
                }

                if (!jsonObject.isNull("price")
                    && jsonObject.getString("price").trim().length()
                    != 0) {
                    lines.addElement(Index.priceLabel
                        + jsonObject.getString("price"));
                }

                if (!jsonObject.isNull("categorys")
                    && jsonObject
                        .getString("categorys").trim()
                        .length() != 0) {
                    lines.addElement(Index.categoryLabel
                        + jsonObject
                            .getString("categorys"));
                }

                if (!jsonObject.isNull("compositeRating")
                    && jsonObject
                        .getString("compositeRating")
                        .trim().length() != 0) {
                    // The rating keeps at most its first 3 characters and gets /ratingPeoples
                    // appended when that field is present. For example, compositeRating 8.75 with
                    // ratingPeoples 120 gives the rating label followed by 8.7/120.
                    lines.addElement(Index.ratingLabel
                        + jsonObject
                            .getString("compositeRating")
                            .substring(
                                0,
                                Math.min(
                                    3,
                                    jsonObject
                                        .getString(
                                            "compositeRating")
                                        .length()))
                        + (!jsonObject
                            .isNull("ratingPeoples")
                            && jsonObject
                                .getString("ratingPeoples")
                                .trim()
                                .length() != 0
                            ? "/"
                                + jsonObject
                                    .getString("ratingPeoples")
                            : ""));
                }

                if (!jsonObject.isNull("desc")
                    && jsonObject.getString("desc").trim().length()
                    != 0) {
                    lines.addElement(Index.descLabel
                        + jsonObject.getString("desc"));
                }

                if (!jsonObject.isNull("imgurl")
                    && jsonObject.getString("imgurl").startsWith(
                        "http://")) {
                    imageUrl = jsonObject.getString("imgurl");
                }
                else if (!jsonObject
                    .isNull("imageurl")
                    && jsonObject
                        .getString("imageurl").startsWith(
                            "http://")) {
                    imageUrl = jsonObject.getString("imageurl");
                }

                // The cover is fetched once per parse, and the calling thread blocks while it
                // downloads. An IOException leaves coverImage null, so paint draws no cover.
                if (coverImage == null
                    && imageUrl != null) {
                    try {
                        final HttpConnection connection = (HttpConnection)Connector
                                .open(imageUrl);
                        coverImage = Image
                                .createImage(connection
                                    .openInputStream());
                    }
                    catch (final IOException e) {
                    }
                }
            }
        }
        catch (final Exception e) {
            // Any exception from parsing lands here, including a source that is not a JSON array
            // or a first element that is not an object. It raises an alert with the exception
            // class and message and adds an error line after any lines already added, so the page
            // is not left empty.
            Index.showAlert(
                Index.appTitle,
                (Index.isChinese ? "解析结果出错"
                : "Result Parse  Error!")
                    + e.getClass() + "\n"
                    + e.getMessage(),
                AlertType.ERROR, backScreen);
            lines.addElement((Index.isChinese ? "解析结果出错!"
                : "Result Parse  Error!")
                    + e.getClass()
                    + " "
                    + e.getMessage());
        }

        // Reached with nothing added when the array is empty, when the first object carries an
        // error, or when every field is blank.
        if (lines.isEmpty()) {
            lines.addElement(Index.isChinese ? "没有找到相关的结果!"
                : "No results found.");
        }

        // The wrapped vector is reused the same way as lines, so rows from a previous result never
        // mix in.
        if (wrappedLines == null) {
            wrappedLines = new Vector();
        }
        else {
            wrappedLines.removeAllElements();
        }

        // Same wrapping as the about page: an empty entry becomes one blank row, since wrapText
        // returns nothing for it.
        for (int i = 0; i < lines.size(); i++) {
            if (lines.elementAt(i).toString().length() > 0) {
                final Vector newLines = TextWrapper
                    .wrapText(lines
                        .elementAt(i)
                        .toString(), getWidth()
                        - (padding<<1));
                for (int j = 0; j < newLines.size(); j++) {
                    wrappedLines
                        .addElement(newLines.elementAt(j));
                }
            }
            else {
                wrappedLines.addElement("");
            }
        }
    }

    protected final void paint(final Graphics g) {
        g.setColor(0xFF, 0xFF, 0xFF);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setFont(Index.labelFont);

        g.setColor(0, 0, 0);

        // The first item sits one padding below the two strips, shifted by scrollOffset.
        cursorY = Index.mainScreen.headerImage
            .getHeight()
            + Index.mainScreen.footerImage
                .getHeight() + padding + scrollOffset;
        contentHeight = padding;

        // The cover is drawn before the strips, so once it scrolls up, the strips painted
        // afterwards hide the part above the text area. It also pushes the rows down by its height
        // plus a padding and counts toward contentHeight.
        if (coverImage != null) {
            g.drawImage(coverImage, padding,
                cursorY, Graphics.TOP
                    | Graphics.LEFT);
            cursorY += coverImage.getHeight()
                + padding;
            contentHeight += coverImage.getHeight()
                + padding;
        }

        for (int x = 0; x < getWidth(); x += Index.mainScreen.headerImage
            .getWidth()) {
            g.drawImage(
                Index.mainScreen.headerImage, x, 0,
                Graphics.TOP | Graphics.LEFT);
        }
        // Centers the title horizontally on the screen and vertically inside the header strip.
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
        // The results caption sits at margin, centered vertically in the footer strip.
        g.drawString(
            Index.resultsHeaderText,
            margin,
            (Index.mainScreen.footerImage
                .getHeight() - Index.labelFont
                .getHeight()) / 2
                + Index.mainScreen.headerImage
                    .getHeight(), Graphics.TOP
                | Graphics.LEFT);

        for (int i = 0; i < wrappedLines.size(); i++) {
            // A row is drawn only when it lies fully between the top of the text area and the
            // back-label row. Rows outside that band are skipped and show the scrollbar, but they
            // still advance cursorY and contentHeight, so the total height stays right.
            if (cursorY
                + Index.labelFont.getHeight() >= (getHeight() - Index.labelFont
                .getHeight())) {
                scrollbarVisible = true;
            }
            else if ((Index.mainScreen.headerImage
                .getHeight()
                + Index.mainScreen.footerImage
                    .getHeight() + padding) > cursorY) {
                scrollbarVisible = true;
            }
            else {
                g.drawString(
                    wrappedLines.elementAt(i)
                        .toString(), padding, cursorY,
                    Graphics.TOP | Graphics.LEFT);
            }
            cursorY += Index.labelFont.getHeight()
                + padding;
            contentHeight += Index.labelFont
                .getHeight() + padding;
        }

        g.drawString(Index.backText, getWidth()
            - Index.labelFont.stringWidth(Index.backText),
            getHeight() - Index.labelFont.getHeight(),
            Graphics.TOP | Graphics.LEFT);

        if (scrollbarVisible) {
            // Screen height minus both strips and the back-label row.
            viewportHeight = getHeight()
                - (Index.mainScreen.headerImage
                    .getHeight()
                    + Index.mainScreen.footerImage
                        .getHeight() + Index.labelFont
                    .getHeight());
            // The thumb gets shorter as content grows: with viewportHeight 200 and contentHeight
            // 500 it is 200 * 200 / 2 / 500 = 40 px.
            thumbHeight = (viewportHeight
                * viewportHeight / 2)
                / contentHeight;
            scrollbarX = getWidth() - scrollbarWidth;
            // Pixels the thumb moves per scroll step. With scrollStep 20 there are 800/20 - 200/20
            // = 30 steps, so the thumb moves (200 - 25)/30 = 5 px per step; content that overflows
            // by less than a step counts one.
            thumbStep = (viewportHeight - thumbHeight)
                / Math.max(1, contentHeight
                    / scrollStep - viewportHeight
                    / scrollStep);
            // Counts how many whole 20 px steps (viewportHeight - scrollOffset) has moved past
            // viewportHeight. At scrollOffset -100 with the 5 px per step above, 300/20 - 200/20 =
            // 5 steps put the thumb 25 px below the strips.
            thumbY = (Index.mainScreen.headerImage
                .getHeight()
                + Index.mainScreen.footerImage
                    .getHeight() + thumbStep
                * ((viewportHeight - scrollOffset)
                    / scrollStep - viewportHeight
                    / scrollStep));
            // A thumb position above the screen top is pulled back to 0.
            if (thumbY < 0) {
                thumbY = 0;
            }

            // Keeps the thumb above the back-label row at the bottom of the screen.
            if (thumbY + Index.labelFont.getHeight()
                + thumbHeight > getHeight()) {
                thumbY = getHeight()
                    - Index.labelFont.getHeight()
                    - thumbHeight;
            }

            g.setColor(0x6A, 0x6A, 0xFF);
            g.fillRoundRect(scrollbarX, thumbY,
                scrollbarWidth, thumbHeight, 4, 4);
        }
    }

    protected final void keyPressed(final int keyCode) {
        switch (keyCode) {
        // right soft key
        case -7:
            if (backScreen != null) {
                Index.display.setCurrent(backScreen);
            }
            else {
                Index.display
                    .setCurrent(Index.mainScreen);
            }
            break;

        // up
        case -1:
            // The offset only moves in whole 20 px steps from 0, so the up key brings it back to
            // exactly 0 and then stops.
            if (scrollOffset != 0) {
                scrollOffset += scrollStep;
            }
            repaint();
            break;

        // down
        case -2:
            // Scrolling down stops once (viewportHeight - scrollOffset)/scrollStep reaches
            // contentHeight/scrollStep + 1. With the numbers above, that happens at scrollOffset
            // -620. Both heights come from the last paint. Content that fits does not scroll.
            if (scrollbarVisible && contentHeight
                / scrollStep + 1 != (viewportHeight - scrollOffset)
                / scrollStep) {
                // Each accepted press moves the content up one 20 px step and the thumb down by
                // thumbStep on the next paint.
                scrollOffset -= scrollStep;
            }
            repaint();
            break;
        }
    }

}
