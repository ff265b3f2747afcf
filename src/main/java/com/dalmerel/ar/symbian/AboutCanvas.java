/*
 * Shows a full-screen, scrollable about page. The page has a tiled header strip with the centered
 * app title, a tiled footer strip with a caption and a background image. Below them sits the about
 * text wrapped to the screen width, with a right-aligned back label at the bottom. loadLines fills
 * the wrapped line list and has to run before the first paint, which walks that list. paint lays
 * the rows out from scrollOffset and records contentHeight and viewportHeight, which keyPressed
 * reads from the last paint to decide whether the down key may scroll further.
 */
package com.dalmerel.ar.symbian;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class AboutCanvas
    extends Canvas {
    /**
     * Screen the right soft key returns to; when it is null the main screen is shown instead.
     */
    private Displayable backScreen;
    /**
     * Horizontal inset of the caption drawn in the footer strip.
     */
    private int margin;
    /**
     * Gap above the first row and between rows, and the side inset used when wrapping.
     */
    private int padding;
    /**
     * Set by paint: padding plus one font height and one padding per wrapped row, so 20 rows with
     * a 15 px font and padding 5 give 5 + 20 * 20 = 405.
     */
    private int contentHeight;
    /**
     * Height of the text area below the two strips and above the back-label row; set by paint only
     * while the scrollbar shows.
     */
    private int viewportHeight;
    private int cursorY;
    private int thumbHeight;
    private int scrollbarWidth;
    private int scrollbarX;
    private int thumbY;
    private int thumbStep;
    /**
     * Vertical shift of the text in pixels. 0 shows the top, and each down press subtracts
     * scrollStep, so it stays zero or a negative multiple of scrollStep.
     */
    private int scrollOffset;
    private int scrollStep;
    private boolean scrollbarVisible;
    /**
     * Wrapped about text, one entry per drawn row, with empty strings for blank separator rows.
     */
    private Vector lines;
    private Image backgroundImage;
    /**
     * Chosen once when the class is initialized, so a later change to Index.isChinese does not
     * switch the text; empty entries become blank rows.
     */
    private static String[] aboutLines = Index.isChinese ? new String[] {
        "慧眼识书(Java)",
        "",
        "示例软件公司 版权所有",
        "Copyright@2010",
        "Sample Media Inc. All Rights Reserved",
        "",
        "此版本适用于诺基亚手机。",
        "本软件的下载，安装和使用完全免费，示例软件公司不收取任何费用，下载使用过程中产生的数据流量费用，由运营商收取。",
        "用户问题，建议，或合作，欢迎联系我们：", "客服邮件：contact@samplemedia.example", "网址：http://www.samplemedia.example"
    } : new String[] {
        "2,000,000 Book Search(Java)",
        "",
        "Copyright@2010 Sample Media, Inc. All Right Reserved.",
        "This program is for Nokia.",
        "All download, installation and use of this program are totally free. Sample Media, Inc. will not charge any fee. Wireless data usage charges will apply by carriers for downloading and using the application though. Please contact your carrier for more detail.",
        "You are very welcome to contact us for any questions, feedbacks or cooperation requests. We can be reached by:",
        "Email: contact@samplemedia.example", "website: http://www.samplemedia.example"
    };

    AboutCanvas(final Displayable backScreen) {
        setFullScreenMode(true);
        this.backScreen = backScreen;

        margin = 5;
        padding = 5;
        scrollOffset = 0;
        // One scroll step is a third of the screen width, for example 80 px on a 240 px wide
        // screen.
        scrollStep = getWidth() / 3;
        scrollbarVisible = false;
        scrollbarWidth = 4;
        // Puts the thumb against the right edge; paint computes it again whenever the scrollbar
        // shows.
        scrollbarX = getWidth() - scrollbarWidth;
    }

    /**
     * Appends the wrapped form of every aboutLines entry, wrapping at the width minus padding on
     * both sides. Each call appends to what lines already holds.
     */
    public final void loadLines() {
        if (lines == null) {
            lines = new Vector();
        }

        for (int i = 0; i < AboutCanvas.aboutLines.length; i++) {
            if (AboutCanvas.aboutLines[i].length() > 0) {
                final Vector newLines = TextWrapper
                    .wrapText(AboutCanvas.aboutLines[i],
                        getWidth() - (padding << 1));
                for (int j = 0; j < newLines.size(); j++) {
                    lines.addElement(newLines.elementAt(j));
                }
            }
            else {
                // wrapText returns no pieces for an empty string, so the blank separator row has
                // to be added here; without it the gap between paragraphs would vanish.
                lines.addElement("");
            }
        }
    }

    protected final void paint(final Graphics g) {
        g.setColor(0xFF, 0xFF, 0xFF);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setFont(Index.labelFont);

        g.setColor(0, 0, 0);

        // Tiles the header image across the width from x 0; the last tile may be cut at the right
        // edge.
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

        // The footer strip is tiled the same way, starting right below the header strip.
        for (int x = 0; x < getWidth(); x += Index.mainScreen.footerImage
            .getWidth()) {
            g.drawImage(
                Index.mainScreen.footerImage, x,
                Index.mainScreen.headerImage
                    .getHeight(), Graphics.TOP
                    | Graphics.LEFT);
        }

        g.drawString(
            Index.aboutUsText,
            margin,
            (Index.mainScreen.footerImage
                .getHeight() - Index.labelFont
                .getHeight()) / 2
                + Index.mainScreen.headerImage
                    .getHeight(), Graphics.TOP
                | Graphics.LEFT);

        // The background starts below both strips, at the left edge.
        g.drawImage(backgroundImage, 0,
            Index.mainScreen.headerImage
                .getHeight()
                + Index.mainScreen.footerImage
                    .getHeight(), Graphics.TOP
                | Graphics.LEFT);

        // The first row sits one padding below the strips, moved up by the zero or negative
        // scrollOffset.
        cursorY = Index.mainScreen.headerImage
            .getHeight()
            + Index.mainScreen.footerImage
                .getHeight() + padding + scrollOffset;
        contentHeight = padding;

        for (int i = 0; i < lines.size(); i++) {
            // A row is drawn only when it lies fully between the top of the text area and the
            // back-label row. A row outside that band is skipped and shows the scrollbar, but it
            // still advances cursorY and contentHeight, so later rows keep their places.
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
                    lines.elementAt(i).toString(),
                    padding, cursorY,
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
            viewportHeight = getHeight() - (
                (Index.mainScreen.headerImage
                    .getHeight()) + (Index.mainScreen.footerImage
                    .getHeight()) + Index.labelFont.getHeight());
            // The thumb shrinks as the content grows: with viewportHeight 200 and contentHeight
            // 400 it is 200 * 200 / 2 / 400 = 50 px.
            thumbHeight = (viewportHeight
                * viewportHeight / 2)
                / contentHeight;
            scrollbarX = getWidth() - scrollbarWidth;
            // Pixels the thumb moves per scroll step. With scrollStep 80 there are 400/80 - 200/80
            // = 3 steps, so it moves (200 - 50) / 3 = 50 px per step. Math.max keeps the divisor
            // at 1 or more when the content overflows by less than a step.
            thumbStep = (viewportHeight - thumbHeight)
                / Math.max(1, contentHeight
                    / scrollStep - viewportHeight
                    / scrollStep);
            // Counts how many whole steps (viewportHeight - scrollOffset) has moved past
            // viewportHeight. At scrollOffset -80 that is 280/80 - 200/80 = 1, which puts the
            // thumb 50 px below the strips.
            thumbY = (Index.mainScreen.headerImage
                .getHeight()
                + Index.mainScreen.footerImage
                    .getHeight() + thumbStep
                * ((viewportHeight - scrollOffset)
                    / scrollStep - viewportHeight
                    / scrollStep));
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
            // The offset only moves in whole scrollStep units from 0, so it comes back to exactly
            // 0 and stops there.
            if (scrollOffset != 0) {
                scrollOffset += scrollStep;
            }
            repaint();
            break;

        // down
        case -2:
            // Scrolling down stops once the step count past the viewport reaches
            // contentHeight/scrollStep + 1, using heights from the last paint. Text that fits does
            // not scroll.
            if (scrollbarVisible && contentHeight
                / scrollStep + 1 != (viewportHeight - scrollOffset)
                / scrollStep) {
                // With the numbers used in paint, the limit is 400/80 + 1 = 6. Successive presses
                // give 3, 4, 5 and then 520/80 = 6 at scrollOffset -320, so four presses reach the
                // end.
                scrollOffset -= scrollStep;
            }
            repaint();
            break;
        }
    }

    /**
     * Loads the background each time the canvas is shown, since hideNotify releases it.
     */
    protected final void showNotify() {
        if (backgroundImage == null) {
            try {
                // The background is scaled to the full screen size. A missing resource leaves
                // backgroundImage null.
                backgroundImage = Index.scaleImage(Image.createImage("/help_aboutus_bg.jpg"),
                    getWidth(), getHeight());
            }
            catch (final IOException e) {
            }
        }
        super.showNotify();
    }

    /**
     * Releases the background image when the canvas leaves the screen so its memory can be
     * reclaimed; showNotify loads it again.
     */
    protected final void hideNotify() {
        backgroundImage = null;
        super.hideNotify();
    }
}
