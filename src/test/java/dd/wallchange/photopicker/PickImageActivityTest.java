/*
 * Robolectric tests of PickImageActivity, a picker that gathers photos from several folders. photo
 * writes small images into folders under external storage, and start launches the picker with a 3
 * to 50 photo limit. choose opens a folder from the folder grid, taps photos and goes back to the
 * folder list, and done presses Done and returns the result intent. The tests cover the
 * minimum-count toast, the selection order in the result, and update mode, which pre-fills the
 * selected strip from an existing album.
 */
package dd.wallchange.photopicker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;
import android.widget.LinearLayout;

import dd.wallchange.R;
import dd.wallchange.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PickImageActivityTest {

    /**
     * Each file holds 4x4 PNG data whatever its extension. The absolute path it returns is what
     * the result list is compared against.
     */
    private static String photo(String folder, String name) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        // mkdirs also creates parents, so nested folders such as Pictures/Trip work.
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getAbsolutePath();
    }

    private static PickImageActivity start(Intent intent) {
        // AsyncTask runs inline, so the folder scan is complete when setup returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The minimum of 3 is what makes a two-photo selection fail with the toast in newAlbum.
        intent.putExtra("KEY_LIMIT_MAX_IMAGE", 50).putExtra("KEY_LIMIT_MIN_IMAGE", 3);
        PickImageActivity activity = Robolectric.buildActivity(PickImageActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Opens a folder by name, checks its count, taps photos, goes back. */
    private static void choose(Activity activity, String folder, int count, int... photos) {
        GridView folders = activity.findViewById(R.id.gridViewFolder);
        int i = -1;
        ImageModel item;
        while (!(item = (ImageModel) folders.getItemAtPosition(++i)).getName().equals(folder));
        assertEquals(count, item.getCount());
        // The item view is built straight from the adapter instead of taken from laid-out
        // children, then clicked to open the folder.
        folders.getAdapter().getView(i, null, folders).performClick();
        GridView grid = activity.findViewById(R.id.gridViewPhoto);
        for (int p : photos)
            grid.getAdapter().getView(p, null, grid).performClick();
        // Back returns from the photo grid to the folder list without finishing the activity, as
        // the later isFinishing checks show.
        activity.onBackPressed();
    }

    private static Intent done(Activity activity) {
        activity.findViewById(R.id.btnDone).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    @Test
    public void newAlbum() throws Exception {
        String a1 = photo("DCIM", "a1.jpg"), a2 = photo("DCIM", "a2.png");
        String b1 = photo("Pictures/Trip", "b1.jpeg");
        PickImageActivity activity = start(new Intent());

        // DCIM holds 2 photos and both are tapped. That is one short of the minimum, so Done shows
        // the toast and the picker stays open.
        choose(activity, "DCIM", 2, 0, 1);
        activity.findViewById(R.id.btnDone).performClick();
        assertEquals("Choose at least 3 photos", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // A nested folder is listed by its last path segment, Trip.
        choose(activity, "Trip", 1, 0);
        // The result lists paths in the order they were tapped, across folders: a1, a2, then b1.
        assertEquals(Arrays.asList(a1, a2, b1), done(activity).getStringArrayListExtra("KEY_DATA_RESULT"));
    }

    @Test
    public void updateAlbum() throws Exception {
        String p1 = photo("Holiday", "p1.jpg"), p2 = photo("Holiday", "p2.jpg"), p3 = photo("Holiday", "p3.jpg");
        String n1 = photo("Camera", "n1.png");
        // Update mode passes the album's current photos and its name, so the picker starts with
        // those photos already selected.
        PickImageActivity activity = start(new Intent().putExtra("KEY_IS_UPDATE_ALBUM", true)
                .putExtra("KEY_LIST_PHOTO", Utils.getListPhoto(new File(p1).getParent()))
                .putExtra("KEY_ALBUM_NAME", "Holiday"));

        LinearLayout strip = activity.findViewById(R.id.layoutSelected);
        assertEquals(3, strip.getChildCount());
        // Tapping the first thumbnail in the strip removes p1 from the selection, which is why the
        // result starts at p2.
        strip.getChildAt(0).performClick();
        choose(activity, "Camera", 1, 0);

        Intent result = done(activity);
        assertEquals(Arrays.asList(p2, p3, n1), result.getStringArrayListExtra("KEY_DATA_RESULT"));
        // The update flag and album name are returned unchanged, so the caller knows which album
        // to rewrite.
        assertTrue(result.getBooleanExtra("KEY_IS_UPDATE_ALBUM", false));
        assertEquals("Holiday", result.getStringExtra("KEY_ALBUM_NAME"));
    }
}
