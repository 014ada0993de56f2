/*
 * Checks the default album that the app creates at first launch under its external files folder:
 * it holds six photos, each with its own colour at the top-left pixel. Once deleted, it is not
 * made again when the application's onCreate runs a second time.
 */
package dd.wallchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;

import dd.wallchange.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void firstLaunchMakesTheDefaultAlbumOnce() {
        App app = (App) RuntimeEnvironment.getApplication();
        File album = new File(app.getExternalFilesDir(null), "Album/" + app.getString(R.string.first_album_title));

        ArrayList<File> photos = Utils.getFileAlbum(album.getPath());
        assertEquals(6, photos.size());
        Set<Integer> colours = new HashSet<>();
        for (File photo : photos) {
            colours.add(BitmapFactory.decodeFile(photo.getPath()).getPixel(0, 0));
        }
        // Comparing pixel (0, 0) of each decoded file shows six distinct images, not six copies of
        // one.
        assertEquals("six pictures of their own", 6, colours.size());

        Utils.deleteAlbum(album.getPath());
        assertFalse(album.exists());
        app.onCreate();
        assertFalse("not made again after it was deleted", album.exists());
        // The parent Album folder itself remains after the album is deleted.
        assertTrue(album.getParentFile().isDirectory());
    }
}
