package com.dalmerel.ar.symbian;

import java.io.IOException;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

/**
 * A <code>Canvas</code> class that displays a camera screen to the use to take
 * a snapshot.
 *
 */
public final class SnapshotCanvas extends Canvas {

    // Device media player
    private Player player;

    // Device camera
    private VideoControl videoControl;

    // A screen to go back to
    private Displayable parentScreen;

    // A flag indicating whether the UI is ready to accept user commands or not.
    private boolean ready;

    // a callback for storing photo data
    private PhotoResultHandler callback;

    // Displayed hint mode
    private int hintMode;

    //constructor
    public SnapshotCanvas(Displayable parent) {
        this.parentScreen = parent;
        //initialize camera
        initCamera();
    }

    /**
     * Modes 0, 4, 5 and 6 choose the hint drawn in paint; any other mode draws none. The mode is
     * also passed to the callback.
     */
    public final void setHintMode(int mode) {
        this.hintMode = mode;
    }

    //Initialize camera and playing environment
    private void initCamera() {
        ready = false;
        // Full-screen mode is set first, so getWidth and getHeight below cover the whole screen
        // when sizing the video.
        this.setFullScreenMode(true);
        // The player is reused while it exists. hideNotify clears it, so showNotify builds a new
        // one.
        if (player == null) {
            if(Index.videoCaptureSupported){
                try {
                    try {
                        // If the image locator fails with any exception, the video capture locator
                        // is tried instead.
                        player = Manager.createPlayer("capture://image");
                    } catch (Exception ex) {
                        player = Manager.createPlayer("capture://video");
                    }
                    // realize then prefetch brings the player to PREFETCHED, which the start below
                    // checks.
                    player.realize();
                    player.prefetch();
                } catch (IOException ioe) {
                    Index.showAlert("IO Error.",Index.isChinese?"创建快照失败！":"Snapshot creationg failed.", AlertType.ERROR, parentScreen);
                } catch (MediaException me) {
                    Index.showAlert(Index.isChinese?"媒体错误":"Media Error",(Index.isChinese?"你的手机不支持相机快照！":"Snapshot is not supported!") + me.getClass() + " "
                        + me.getMessage(), AlertType.ERROR, parentScreen);
                }
            }else{
                Index.showAlert(Index.isChinese?"相机不支持":"Camera is not supported!",Index.isChinese?"你的手机不支持拍摄快照":"Snapshot is not supported by your cell phone!",
                        AlertType.WARNING, parentScreen);
            }
        }
        if (player != null && videoControl == null) {
            videoControl = (VideoControl) player.getControl("VideoControl");
            if (videoControl != null) {
                // Video is drawn directly onto this canvas.
                videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, this);
                // One font row is left free at the top for the hint and one at the bottom for the
                // labels.
                videoControl.setDisplayLocation(0, Index.labelFont.getHeight());
                try {
                    videoControl.setDisplaySize(this.getWidth(), this.getHeight() - 2 * Index.labelFont.getHeight());
                } catch (MediaException me) {
                    Index.showAlert(Index.isChinese?"相机不支持":"Camera is not supported",Index.isChinese?"你的手机不支持使用DISPLAY SIZE.":"Your cell phone doesn't support DISPLAY SIZE parameter.", AlertType.WARNING, null);
                }
                try{
                    // Requested after the explicit size. If it fails, the sized area is kept.
                    videoControl.setDisplayFullScreen(true);
                } catch(MediaException me) {
                    Index.showAlert(Index.isChinese?"相机不支持":"Camera is not supported!",Index.isChinese?"你的手机不支持使用全屏拍摄快照":"Your camera doesn't support full-screen functionality!",
                            AlertType.WARNING, null);
                }
                videoControl.setVisible(true);
            }
        }
        // Starts only when prefetching succeeded; a failed setup leaves the player null or
        // unstarted. A camera that can't be had or started alerts and goes back to parentScreen,
        // since showing this canvas again would set it up, and alert, once more.
        if (player != null && player.getState() == Player.PREFETCHED) {
            try {
                player.start();
            } catch (MediaException me) {
                Index.showAlert(Index.isChinese?"媒体错误":"Media Error",Index.isChinese?"无法启动相机快照":"don't start camera.", AlertType.ERROR, parentScreen);
            }
        }
    }

    //Begin to capture cell phone camera events
    protected final void showNotify() {
        initCamera();
    }

    //Stop all capture and playing event handlers;
    //release player instance
    protected final void hideNotify() {
        if (player != null) {
            // Closing releases the camera. The callback is cleared too, so it must be set again
            // after the canvas is shown again.
            player.close();
        }
        player = null;
        videoControl = null;
        callback = null;
    }

    //Paint hints
    protected final void paint(Graphics g) {
        //Set background color
        g.setColor(255, 255, 255);
        //Clear the canvas
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        //Set default font
        g.setFont(Index.labelFont);
        //Set text color
        g.setColor(0, 0, 0);

        switch (hintMode) {
            case 0: {
                // Each hint is centred horizontally on the top row.
                g.drawString(Index.bookText, (this.getWidth() - Index.labelFont.stringWidth(Index.bookText)) / 2, 0, Graphics.LEFT | Graphics.TOP);
                break;
            }
            case 4: {
                g.drawString(Index.logoText, (this.getWidth() - Index.labelFont.stringWidth(Index.logoText)) / 2, 0, Graphics.LEFT | Graphics.TOP);
                break;
            }
            case 5: {
                g.drawString(Index.wineText, (this.getWidth() - Index.labelFont.stringWidth(Index.wineText)) / 2, 0, Graphics.LEFT | Graphics.TOP);
                break;
            }
            case 6: {
                g.drawString(Index.viewPointText, (this.getWidth() - Index.labelFont.stringWidth(Index.viewPointText)) / 2, 0,
                    Graphics.LEFT | Graphics.TOP);
                break;
            }
            default: {
                break;
            }
        }
        g.drawString(Index.backText, this.getWidth()
            - Index.labelFont.stringWidth(Index.backText), this.getHeight()-Index.labelFont.getHeight(), Graphics.TOP | Graphics.LEFT);
        g.drawString(Index.okText, (this.getWidth()-Index.labelFont.stringWidth(Index.okText))/2, this.getHeight()-Index.labelFont.getHeight(), Graphics.TOP | Graphics.LEFT);
    }

    //Set camera snapshot callback
    public final void setCallback(PhotoResultHandler callback) {
        this.callback = callback;
    }

    //Action to be done when some key is pressed.
    protected final void keyPressed(int keyCode) {
        switch (keyCode) {
            //Right soft key
            case -7:
                if (parentScreen != null) {
                    Index.display.setCurrent(parentScreen);
                } else {
                    Index.display.setCurrent(Index.mainScreen);
                }
                return;
            //Select key
            case -5:
                byte[] raw = null;

                try {
                    // A 640x480 JPEG is tried first. Any failure leaves raw null and falls back to
                    // the device default format, when there is a camera.
                    raw = videoControl.getSnapshot("encoding=jpeg&width=640&height=480");
                }catch (Exception e){
                    
                }
                try {
                    if (raw == null && videoControl != null) {
                        try {
                            raw = videoControl.getSnapshot(null);
                        } catch (MediaException me) {
                            Index.showAlert(Index.isChinese?"相机不支持":"camera not support",Index.isChinese?"无法获取照片！":"Unable to get photos", AlertType.WARNING, null);
                        }
                    }
                } catch (SecurityException se) {
                    Index.showAlert(Index.isChinese?"权限不足":"No permission",Index.isChinese?"程序没有权限获取照片！":"no permission.", AlertType.ERROR, null);
                }

                // The callback runs only when a snapshot was obtained, and it gets the current
                // hint mode.
                if (callback != null && raw != null) {
                    callback.onPhotoCaptured(raw, hintMode);
                }
        }
    }
}
