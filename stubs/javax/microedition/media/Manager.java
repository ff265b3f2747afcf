/*
 * Stand-in for the phone's camera. MicroEmulator's own Manager answers null for every locator;
 * this one comes before it on the class path and serves capture://image and capture://video with a
 * player whose VideoControl snapshot is the bytes of the picture file named by the camera.picture
 * setting. It draws no live video. Only createPlayer(String), the member the app calls, is here.
 */
package javax.microedition.media;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.media.control.VideoControl;

public final class Manager {

    public static Player createPlayer(String locator) throws IOException, MediaException {
        if (!"capture://image".equals(locator) && !"capture://video".equals(locator)) {
            throw new MediaException("No player for " + locator);
        }
        return new CameraPlayer();
    }

    private static final class CameraPlayer implements Player, VideoControl {
        private int state = UNREALIZED;

        public void realize() {
            state = REALIZED;
        }

        public void prefetch() {
            state = PREFETCHED;
        }

        public void start() {
            state = STARTED;
        }

        public void stop() {
            state = PREFETCHED;
        }

        public void deallocate() {
            state = REALIZED;
        }

        public void close() {
            state = CLOSED;
        }

        public int getState() {
            return state;
        }

        public long setMediaTime(long now) {
            return 0;
        }

        public long getMediaTime() {
            return TIME_UNKNOWN;
        }

        public long getDuration() {
            return TIME_UNKNOWN;
        }

        public String getContentType() {
            return "image/jpeg";
        }

        public void setLoopCount(int count) {
        }

        public void addPlayerListener(PlayerListener listener) {
        }

        public void removePlayerListener(PlayerListener listener) {
        }

        public Control[] getControls() {
            return new Control[] {this};
        }

        public Control getControl(String type) {
            return type.endsWith("VideoControl") ? this : null;
        }

        public Object initDisplayMode(int mode, Object arg) {
            return null;
        }

        public void setDisplayLocation(int x, int y) {
        }

        public void setDisplaySize(int width, int height) {
        }

        public void setDisplayFullScreen(boolean fullScreenMode) {
        }

        public void setVisible(boolean visible) {
        }

        // Every image type gets the picture file's bytes as they are
        public byte[] getSnapshot(String imageType) throws MediaException {
            String picture = System.getProperty("camera.picture");
            if (picture == null) {
                throw new MediaException("camera.picture is not set");
            }
            try {
                return Files.readAllBytes(Paths.get(picture));
            } catch (IOException e) {
                throw new MediaException(e.toString());
            }
        }
    }
}
