/*
 * Packs a photo's Uri into an intent for CropImageActivity and unpacks the Uris it sends back. A
 * caller gets an ActivityBuilder from activity(uri) and calls start, which opens the crop screen
 * from a fragment under CROP_IMAGE_ACTIVITY_REQUEST_CODE. The intent returned to that fragment
 * then goes to getActivityResult. Both sides share the two extra keys: the source Uri travels out
 * and back under the source key, and the cropped file's Uri comes back under the result key.
 */
package dd.wallchange.photocrop;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

/**
 * Starts the crop screen for a photo and reads its result.
 */
public class CropImage {

    /**
     * Passed to startActivityForResult in start, so a result that carries this code came from the
     * crop screen.
     */
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    static final String CROP_IMAGE_EXTRA_SOURCE = "CROP_IMAGE_EXTRA_SOURCE";
    static final String CROP_IMAGE_EXTRA_RESULT = "CROP_IMAGE_EXTRA_RESULT";

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /**
     * The result that the crop screen put in its intent, or null when it holds none.
     */
    public static ActivityResult getActivityResult(Intent data) {
        // A failed crop in CropImageActivity sets no result intent, so this returns null then.
        if (data == null || !data.hasExtra(CROP_IMAGE_EXTRA_RESULT)) {
            return null;
        }
        return new ActivityResult(data.getParcelableExtra(CROP_IMAGE_EXTRA_SOURCE), data.getParcelableExtra(CROP_IMAGE_EXTRA_RESULT));
    }

    public static final class ActivityBuilder {
        private final Uri mSource;

        private ActivityBuilder(Uri source) {
            mSource = source;
        }

        public void start(Context context, Fragment fragment) {
            Intent intent = new Intent(context, CropImageActivity.class);
            intent.putExtra(CROP_IMAGE_EXTRA_SOURCE, mSource);
            // The result goes back to this fragment rather than to its activity, so the fragment's
            // own onActivityResult receives it.
            fragment.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static final class ActivityResult {
        private final Uri mOriginalUri;
        private final Uri mUri;

        ActivityResult(Uri originalUri, Uri uri) {
            mOriginalUri = originalUri;
            mUri = uri;
        }

        public Uri getOriginalUri() {
            return mOriginalUri;
        }

        public Uri getUri() {
            return mUri;
        }
    }
}
