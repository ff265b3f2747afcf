/*
 * Drives the ISBN screen against the local gateway: the box keeps or discards typed text, a found
 * book shows and scrolls to its details, an unknown ISBN shows no results, and a dead gateway
 * leaves a failure message until a retry succeeds.
 */
package com.dalmerel.ar.symbian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class IsbnSearchTest {

    private static HttpServer gateway;

    @BeforeClass
    public static void startOnTheIsbnEntry() throws Exception {
        // The gateway and its proxy settings are in place before the MIDlet starts.
        gateway = Phone.startGateway();
        Phone.start("supports.video.capture", "true");
        Phone.waitFor(MainScreen.class);
        // Four Downs leave the menu's highlight on ISBN search, where every later Select in this
        // class finds it.
        Phone.press(-2, -2, -2, -2);
    }

    /** Opens the ISBN screen from the menu and types the ISBN in its box. */
    private static InputCanvas type(String isbn) throws Exception {
        Index.display.setCurrent(Index.mainScreen);
        Phone.waitFor(MainScreen.class);
        Phone.press(-5);
        InputCanvas input = Phone.waitFor(InputCanvas.class);
        // Up then Select opens the text box for the ISBN.
        Phone.press(-1, -5);
        Phone.waitFor(TextBox.class).setString(isbn);
        Phone.command(Index.okCommand);
        // Ok hands the text back to the same input screen, which draws it as its own line.
        assertSame(input, Phone.waitFor(InputCanvas.class));
        assertTrue(Phone.text(input).contains("\n" + isbn + "\n"));
        return input;
    }

    /** Types the ISBN and presses the search button. */
    private static InputCanvas search(String isbn) throws Exception {
        InputCanvas input = type(isbn);
        Phone.press(-2, -5);
        return input;
    }

    @Test
    public void backFromTheBoxKeepsTheIsbnTypedBefore() throws Exception {
        InputCanvas input = type("1000000028");
        Phone.press(-5);
        Phone.waitFor(TextBox.class).setString("999");
        // Back from the box must discard the 999 typed there.
        Phone.command(Index.backCommand);
        assertSame(input, Phone.waitFor(InputCanvas.class));
        String text = Phone.text(input);
        assertTrue(text, text.contains("\n1000000028\n") && !text.contains("999"));
    }

    @Test
    public void aTypedIsbnShowsItsBookLineByLineUnderItsCover() throws Exception {
        InputCanvas input = search("1000000028");
        SearchResultCanvas book = Phone.waitFor(SearchResultCanvas.class);
        assertTrue(Phone.text(book).startsWith("image 40x56\n2,000,000 Book Search\nResults:\nThe Sample Sea\n"
            + "Author:Ann Example\nPublisher:Sample House Press\nPublishDate:2009-05\n"));

        String scrolled = "";
        // Scrolls at most 20 times, so a missing description fails instead of hanging.
        for (int i = 0; i < 20 && !scrolled.contains("Desc:"); i++) {
            Phone.press(-2);
            scrolled = Phone.text(book);
        }
        assertTrue(scrolled, scrolled.contains("\nISBN:1000000028\nBuild:Paperback\nPrice:29.80\nCategory:Fiction\n"
            + "Rating:4.5/120\nDesc:An old sailor"));

        Phone.press(-7);
        assertSame(input, Phone.waitFor(InputCanvas.class));
    }

    @Test
    public void anUnknownIsbnShowsNoResultsThatDoNotScrollAway() throws Exception {
        search("1200000021");
        SearchResultCanvas result = Phone.waitFor(SearchResultCanvas.class);
        String text = Phone.text(result);
        assertTrue(text, text.endsWith("Results:\nNo results found.\nBack\n"));
        // A result that fits the view must not move when scrolled.
        Phone.press(-2, -2);
        assertEquals(text, Phone.text(result));
    }

    @Test
    public void aGatewayThatDoesNotAnswerLeavesSearchFailedOnTheIsbnScreenUntilASearchGoesThrough() throws Exception {
        // Nothing listens on this port, so the upload cannot connect.
        Phone.useGateway(Phone.closedPort());
        InputCanvas input;
        try {
            input = search("1000000028");
            long end = System.currentTimeMillis() + 20000;
            while (!Phone.text(input).contains("Search failed!") && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            assertTrue(Phone.text(input).contains("Search failed!"));
            // The failure is drawn on the input screen itself, which stays current rather than
            // being covered by an alert.
            assertSame(input, Index.display.getCurrent());
        } finally {
            // Restored in finally so the other tests in this class still reach the gateway.
            Phone.useGateway(gateway.getAddress().getPort());
        }
        // Focus is still on the search button, so Select retries the search, now through the
        // restored gateway.
        Phone.press(-5);
        assertTrue(Phone.text(Phone.waitFor(SearchResultCanvas.class)).contains("\nThe Sample Sea\n"));
    }
}
