package dd.wallchange.photopicker;

import android.app.Activity;

public class PickImageActivity extends Activity {
}
