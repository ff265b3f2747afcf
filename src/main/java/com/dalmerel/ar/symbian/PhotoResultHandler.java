/*
 * Receives captured photo bytes and a hint mode, loads them into the shared photo screen from
 * Index, makes that screen current and always returns null.
 */
package com.dalmerel.ar.symbian;

/**
 * Callback handler responsible for displaying the captured
 * photo
 */

public class PhotoResultHandler {
    public Object onPhotoCaptured(byte[] photoData, int mode){
        Index.photoScreen.setPhotoData(photoData);
        Index.photoScreen.setTitle(Index.appTitle);
        Index.photoScreen.setFullScreenMode(true);
        Index.photoScreen.setHintMode(mode);
        Index.display.setCurrent(Index.photoScreen);
        
        return null;
    }

    PhotoResultHandler() {
    }
}
