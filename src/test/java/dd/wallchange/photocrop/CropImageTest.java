/*
 * End-to-end Robolectric test of cropping an album photo. It opens the first album in
 * MainActivity, taps its first photo and captures the CropImageActivity start intent. It runs that
 * activity on its own and then feeds the result back into MainActivity with receiveResult. Backing
 * out must leave the 64x48 photo untouched, while dragging the frame's corner must produce a
 * smaller image that replaces the photo at its original path.
 */
package dd.wallchange.photocrop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import dd.wallchange.MainActivity;
import dd.wallchange.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class CropImageTest {

    @Test
    public void cropsAlbumPhotoToFrame() {
        // AsyncTask work runs inline, so album and photo loading is finished before the grids are
        // inspected.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        GridView albums = main.findViewById(R.id.gridViewAlbum);
        albums.getChildAt(0).findViewById(R.id.album_image_holder).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GridView photos = main.findViewById(R.id.gridViewPhoto);
        photos.getChildAt(0).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), started.intent.getComponent().getClassName());
        // The mask keeps only the low 16 bits of the request code, so the check holds even if
        // higher bits are set on the recorded code.
        assertEquals(203, started.requestCode & 0xffff);
        // The path of the source Uri is the album photo itself, and it is measured again after
        // each result.
        String photo = ((Uri) started.intent.getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_SOURCE)).getPath();

        // Back: canceled, the photo stays 64x48
        ActivityController<CropImageActivity> cancel = Robolectric.buildActivity(CropImageActivity.class, started.intent).setup();
        cancel.get().onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancel.get()).getResultCode());
        // The cancel result is handed back to MainActivity as well, to show that it leaves the
        // file alone.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertSize(64, 48, photo);

        // Drag the top-left corner from (0,0) to bitmap pixel (16,8) in a view of scale 10
        photos.getChildAt(0).performClick();
        started = shadowOf(main).getNextStartedActivityForResult();
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, started.intent).setup().get();
        View view = crop.findViewById(R.id.crop_view);
        view.layout(0, 0, 640, 480);
        // MotionEvent.obtain takes downTime, eventTime, action, x, y and metaState, so these are
        // view coordinates of a single-finger drag.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // At scale 10, (160,80) maps to bitmap pixel (16,8). The frame then runs from (16,8) to
        // (64,48), which is 64-16=48 wide and 48-8=40 high.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 160, 80, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 160, 80, 0));
        crop.findViewById(R.id.crop_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Intent result = shadowOf(crop).getResultIntent();
        // The result keeps the source Uri as the original, while the cropped image is written to a
        // separate Uri.
        assertEquals(photo, CropImage.getActivityResult(result).getOriginalUri().getPath());
        assertSize(48, 40, CropImage.getActivityResult(result).getUri().getPath());

        // Only after MainActivity receives the OK result does the photo at its original path take
        // the cropped 48x40 size.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
        assertSize(48, 40, photo);
    }

    /**
     * inJustDecodeBounds reads only the dimensions. Comparing one "WxH" string shows both values
     * in a failure message.
     */
    private static void assertSize(int width, int height, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        assertEquals(width + "x" + height, options.outWidth + "x" + options.outHeight);
    }
}
