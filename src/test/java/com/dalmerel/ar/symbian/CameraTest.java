/*
 * Takes a Logo picture and checks that the photo screen holds the exact file bytes, shows the Logo
 * hint with Back and Ok, and that Back reopens the camera.
 */
package com.dalmerel.ar.symbian;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

public class CameraTest {

    @Test
    public void aSnapshotShowsOnThePhotoScreenWithItsHintAndBackTakesAnother() throws Exception {
        String picture = "src/main/resources/help_aboutus_bg.jpg";
        Phone.start("supports.video.capture", "true", "camera.picture", picture);
        Phone.waitFor(MainScreen.class);
        Phone.press(-2, -5);
        Phone.waitFor(SnapshotCanvas.class);

        Phone.press(-5);
        PhotoScreen photo = Phone.waitFor(PhotoScreen.class);
        assertArrayEquals(Files.readAllBytes(Paths.get(picture)), photo.photoData);
        // 176x172 is the picture scaled to 176 wide and to 220 less both bars and the label row,
        // here 48 px.
        assertEquals("2,000,000 Book Search\nLogo\nimage 176x172\nBack\nOk\n", Phone.text(photo));

        Phone.press(-7);
        assertTrue(Phone.text(Phone.waitFor(SnapshotCanvas.class)).startsWith("Logo\n"));
    }
}
