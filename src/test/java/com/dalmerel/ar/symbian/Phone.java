package com.dalmerel.ar.symbian;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.sun.net.httpserver.HttpServer;

import gateway.GatewayServer;

/**
 * Starts the MIDlet in MicroEmulator's headless mode, once per test JVM, and works its screens as
 * the phone does: keys and soft-key commands go through the emulator's display, and what a screen
 * shows is read back by painting it onto an image while noting each string and image it draws.
 * The gateway stand-in runs in the same JVM, reached through the proxy setting as the app is.
 */
final class Phone {

    static void start(String... settings) throws Exception {
        System.setProperty("java.awt.headless", "true");
        for (int i = 0; i < settings.length; i += 2) {
            System.setProperty(settings[i], settings[i + 1]);
        }
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "com.dalmerel.ar.symbian.Index"});
    }

    /** Starts the gateway stand-in on a free loopback port and points the app at it. */
    static HttpServer startGateway() throws IOException {
        HttpServer gateway = GatewayServer.start(0, new File("stubs/gateway"));
        useGateway(gateway.getAddress().getPort());
        return gateway;
    }

    static void useGateway(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /** A loopback port that nothing listens on. */
    static int closedPort() throws IOException {
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        socket.close();
        return socket.getLocalPort();
    }

    /** Waits until the display shows a screen of the given type, and returns it. */
    static <T> T waitFor(Class<T> type) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        Object current = null;
        while (System.currentTimeMillis() < end) {
            current = Index.display == null ? null : Index.display.getCurrent();
            if (type.isInstance(current)) {
                return type.cast(current);
            }
            Thread.sleep(20);
        }
        throw new AssertionError("expected a " + type.getSimpleName() + " on the display, but it shows " + current);
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(Index.midlet).getDisplayAccess();
    }

    /** Presses the keys in turn and waits until the screen has handled them. */
    static void press(int... keyCodes) throws Exception {
        for (int i = 0; i < keyCodes.length; i++) {
            display().keyPressed(keyCodes[i]);
            display().keyReleased(keyCodes[i]);
        }
        onDisplayThread(() -> null);
    }

    /**
     * Runs the task on the emulator's event thread, after the events queued before it, so that it
     * never overlaps the emulator's own painting, and waits for it.
     */
    private static void onDisplayThread(Callable<?> task) throws Exception {
        FutureTask<?> done = new FutureTask<>(task);
        Index.display.callSerially(done);
        done.get(20, TimeUnit.SECONDS);
    }

    /** Picks a soft-key command on the screen shown now, as the emulator does. */
    static void command(Command command) {
        display().commandAction(command, Index.display.getCurrent());
    }

    /** Paints the screen and returns the strings it draws, one a line, top to bottom as drawn. */
    static String text(final Displayable screen) throws Exception {
        final Method paint = screen.getClass().getDeclaredMethod("paint", Graphics.class);
        paint.setAccessible(true);
        final TextGraphics g = new TextGraphics(Image.createImage(screen.getWidth(), screen.getHeight()).getGraphics());
        onDisplayThread(() -> paint.invoke(screen, g));
        return g.text.toString();
    }

    /** Passes every call the screens make on to a real image's Graphics, noting the strings. */
    private static final class TextGraphics extends Graphics {
        private final Graphics image;
        private final StringBuffer text = new StringBuffer();

        TextGraphics(Graphics image) {
            this.image = image;
        }

        public void drawString(String s, int x, int y, int anchor) {
            image.drawString(s, x, y, anchor);
            text.append(s).append('\n');
        }

        public void setColor(int rgb) {
            image.setColor(rgb);
        }

        public void setFont(Font font) {
            image.setFont(font);
        }

        public void fillRect(int x, int y, int width, int height) {
            image.fillRect(x, y, width, height);
        }

        public void drawRect(int x, int y, int width, int height) {
            image.drawRect(x, y, width, height);
        }

        public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
            image.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
        }

        // Notes each image but the bars by its size
        public void drawImage(Image img, int x, int y, int anchor) {
            image.drawImage(img, x, y, anchor);
            if (img != Index.mainScreen.headerImage && img != Index.mainScreen.footerImage) {
                text.append("image ").append(img.getWidth()).append('x').append(img.getHeight()).append('\n');
            }
        }
    }
}
