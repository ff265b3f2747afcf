/*
 * Runs the picture search end to end against the local gateway or a throwaway server: each camera
 * mode's sample reaches its own result screen, a reply that barely overflows still scrolls, an
 * unmatched picture and a non-JSON reply show their messages, and a dead gateway alerts and
 * returns to the photo. Tests that swap the server restore the gateway in finally so the others
 * still reach it.
 */
package com.dalmerel.ar.symbian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.function.Function;

import javax.imageio.ImageIO;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Displayable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.ui.Message;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class PictureSearchTest {

    private static HttpServer gateway;

    // The last URL the app handed to the phone's browser
    private static volatile String browsed;

    @BeforeClass
    public static void start() throws Exception {
        gateway = Phone.startGateway();
        Phone.start("supports.video.capture", "true");
        Phone.waitFor(MainScreen.class);
        // Every message the emulator posts overwrites browsed with its text; the viewpoint test
        // reads the opened site from it.
        Message.addListener((level, title, text, throwable) -> browsed = text);
    }

    /**
     * Starts a server on a loopback port in the gateway's place, answering each request with the
     * bytes that reply picks for it.
     */
    private static HttpServer serve(final Function<HttpExchange, byte[]> reply) throws IOException {
        // Port 0 lets the system pick a free loopback port.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = reply.apply(exchange);
            // Every request gets status 200 and a body whose length is sent up front.
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        server.start();
        Phone.useGateway(server.getAddress().getPort());
        return server;
    }

    /** Takes the picture with the camera shown now and sends it from the photo screen. */
    private static PhotoScreen snapAndSend(String picture) throws Exception {
        // Set before the picture is taken, so the snapshot returns this file's bytes.
        System.setProperty("camera.picture", picture);
        Phone.waitFor(SnapshotCanvas.class);
        // The first Select takes the picture, the second sends it from the photo screen.
        Phone.press(-5);
        PhotoScreen photo = Phone.waitFor(PhotoScreen.class);
        Phone.press(-5);
        return photo;
    }

    @Test
    public void eachCameraEntrysSampleFindsItsItem() throws Exception {
        // No other test here presses keys on the menu, so its highlight is still on the book
        // entry.
        Index.display.setCurrent(Index.mainScreen);
        Phone.waitFor(MainScreen.class);
        Phone.press(-5);
        PhotoScreen photo = snapAndSend("stubs/gateway/pictures/book-sea.jpg");
        assertTrue(Phone.text(Phone.waitFor(SearchResultCanvas.class)).contains("\nThe Sample Sea\nAuthor:Ann Example\n"));
        // the book goes back to its photo, and from there through the camera to the menu
        Phone.press(-7);
        // The same photo screen instance comes back, not a new one.
        assertSame(photo, Phone.waitFor(PhotoScreen.class));
        Phone.press(-7);
        Phone.waitFor(SnapshotCanvas.class);
        Phone.press(-7);
        Phone.waitFor(MainScreen.class);

        // Down then Select opens the Logo camera, whose reply goes to a SearchResultScreen.
        Phone.press(-2, -5);
        snapAndSend("stubs/gateway/pictures/logo-lantern.jpg");
        String logo = Phone.text(Phone.waitFor(SearchResultScreen.class));
        assertTrue(logo, logo.startsWith("image 48x32\n2,000,000 Book Search\nResults:\nRed Lantern Tea Company\n"));
        // Line breaks are dropped because the description wraps; Back and Site are the last labels
        // drawn.
        assertTrue(logo, logo.replace("\n", "").endsWith("Desc:A tea house brand whose red lantern has hung over its shops since 1920.BackSite"));
        Phone.press(-7);
        Phone.waitFor(MainScreen.class);

        Phone.press(-2, -5);
        snapAndSend("stubs/gateway/pictures/wine-red.jpg");
        ResultCanvas wine = Phone.waitFor(ResultCanvas.class);
        String wineText = Phone.text(wine);
        // The whole text is compared, so nothing may be drawn beyond these lines.
        assertEquals("image 24x60\n2,000,000 Book Search\nResults:\nHong Shan Gan Hong 2006\nRed Hill Dry Red 2006\n"
            + "Unit:750ml\nCountry:France\nPrice:198.00\nBack\n", wineText);
        // it fits, so it doesn't scroll away under the bars
        Phone.press(-2, -2, -2, -2, -2);
        assertEquals(wineText, Phone.text(wine));
        Phone.press(-7);
        Phone.waitFor(MainScreen.class);

        // the viewpoint offers its site once scrolled to the bottom, and the left soft key opens it
        Phone.press(-2, -5);
        snapAndSend("stubs/gateway/pictures/viewpoint-lake.jpg");
        SearchResultScreen viewpoint = Phone.waitFor(SearchResultScreen.class);
        assertTrue(Phone.text(viewpoint).contains("\nExample Lake\nDesc:A long lake"));
        // Before the view reaches the bottom, the left soft key must not open anything, which
        // browsed staying null shows below.
        Phone.press(-6);
        // At most 30 Downs, until Back and Site are the last labels drawn.
        for (int i = 0; i < 30 && !Phone.text(viewpoint).endsWith("Back\nSite\n"); i++) {
            Phone.press(-2);
        }
        assertTrue(Phone.text(viewpoint).endsWith("Back\nSite\n"));
        assertEquals(null, browsed);
        Phone.press(-6);
        // Waits at most 100 times 20 ms, about 2 s, for the message.
        for (int i = 0; i < 100 && browsed == null; i++) {
            Thread.sleep(20);
        }
        assertTrue(browsed, browsed.endsWith(" http://wiki.example/Example_Lake"));
    }

    @Test
    public void aResultThatOnlyJustOverflowsScrollsToItsLine() throws Exception {
        // On the 176x220 screen a 150 px tall picture and one line overflow the view by less than one
        // 20 px scroll step
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 10x150 PNG, served as the item's picture.
        ImageIO.write(new BufferedImage(10, 150, BufferedImage.TYPE_INT_RGB), "png", png);
        final byte[] picture = png.toByteArray();
        final byte[] reply = ("[{\"name\":\"Tall\",\"name_cn\":\"Tall\",\"imgurl\":\"http://img.example/tall.png\","
            + "\"image\":\"http://img.example/tall.png\"}]").getBytes("UTF-8");
        // GET requests, the item's image fetches, get the PNG; anything else, such as the snapshot
        // upload, gets the one-item JSON reply.
        HttpServer tall = serve(exchange -> "GET".equals(exchange.getRequestMethod()) ? picture : reply);
        try {
            // Modes 0, 5 and 6, paired by index with the result screen each opens.
            int[] modes = {0, 5, 6};
            Class<?>[] screens = {SearchResultCanvas.class, ResultCanvas.class, SearchResultScreen.class};
            for (int i = 0; i < modes.length; i++) {
                Index.showCameraScreen(Index.mainScreen, modes[i]);
                snapAndSend("stubs/gateway/pictures/book-sea.jpg");
                Displayable screen = (Displayable) Phone.waitFor(screens[i]);
                // Before scrolling, the name line lies just below the view; one Down must bring it
                // in even though the overflow is less than a step.
                assertFalse(Phone.text(screen).contains("\nTall\n"));
                Phone.press(-2);
                assertTrue(Phone.text(screen).contains("image 10x150\n2,000,000 Book Search\nResults:\nTall\n"));
            }
        } finally {
            Phone.useGateway(gateway.getAddress().getPort());
            tall.stop(0);
        }
    }

    @Test
    public void aPictureThatMatchesNothingShowsNoResult() throws Exception {
        // A picture the gateway matches to nothing, searched in mode 5.
        Index.showCameraScreen(Index.mainScreen, 5);
        snapAndSend("src/main/resources/help_aboutus_bg.jpg");
        String text = Phone.text(Phone.waitFor(ResultCanvas.class));
        // The message is followed by the raw reply, so the test matches only its opening.
        assertTrue(text, text.contains("\nNo result found.[{\"error\":"));
    }

    @Test
    public void aGatewayThatDoesNotAnswerAlertsAndReturnsToThePhoto() throws Exception {
        // Nothing listens on this port, so the upload fails.
        Phone.useGateway(Phone.closedPort());
        try {
            Index.showCameraScreen(Index.mainScreen, 4);
            PhotoScreen photo = snapAndSend("stubs/gateway/pictures/logo-lantern.jpg");
            Alert alert = Phone.waitFor(Alert.class);
            assertEquals("Search failed!", alert.getString());
            assertSame(AlertType.ERROR, alert.getType());
            Phone.command(Alert.DISMISS_COMMAND);
            // Dismissing the alert returns to the same photo screen the picture was sent from.
            assertSame(photo, Phone.waitFor(PhotoScreen.class));
        } finally {
            Phone.useGateway(gateway.getAddress().getPort());
        }
    }

    @Test
    public void aReplyThatIsNotJsonShowsTheParseErrorAfterAnalyzing() throws Exception {
        // The server holds its reply until the test has read the Analyzing screen, so a quick
        // reply cannot replace it first.
        final CountDownLatch analyzingSeen = new CountDownLatch(1);
        final byte[] page = "<html>Service busy</html>".getBytes("UTF-8");
        HttpServer notJson = serve(exchange -> {
            try {
                analyzingSeen.await();
            } catch (InterruptedException e) {
            }
            return page;
        });
        try {
            Index.showCameraScreen(Index.mainScreen, 5);
            snapAndSend("stubs/gateway/pictures/wine-red.jpg");
            // While waiting, the progress screen draws only the bars with the Analyzing caption.
            assertEquals("2,000,000 Book Search\nAnalyzing...\n", Phone.text(Phone.waitFor(ProgressScreen.class)));
            analyzingSeen.countDown();
            String text = Phone.text(Phone.waitFor(ResultCanvas.class));
            // A body that is not JSON shows the parse error with the exception's class name.
            assertTrue(text, text.replace("\n", "").contains("Parse Result Errorclass org.json.JSONException"));
        } finally {
            Phone.useGateway(gateway.getAddress().getPort());
            notJson.stop(0);
        }
    }
}
