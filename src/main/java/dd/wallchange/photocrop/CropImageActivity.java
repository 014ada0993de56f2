package dd.wallchange.photocrop;

import android.app.Activity;

public class CropImageActivity extends Activity {
}
