/*
 * Robolectric tests that click MainActivity's settings controls and check what each click stores
 * in preferences, which ServiceShake intents are started or stopped, and what the snackbar reports
 * about albums. albumDir gives the album folder under the app's external files directory, and
 * snackbarText reads the snackbar message once the main looper has drained. Each test builds its
 * own activity. The second and third tests change the album folder before setup, so the activity
 * sees that state when it is created.
 */
package dd.wallchange.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import dd.wallchange.MainActivity;
import dd.wallchange.R;
import dd.wallchange.service.ServiceShake;
import dd.wallchange.utils.GlobalVariable;
import dd.wallchange.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ParamFragmentTest {

    /**
     * Preference keys and the album folder name come from the same GlobalVariable singleton the
     * app uses, so the tests never hard-code them.
     */
    private final GlobalVariable gVariable = GlobalVariable.getInstance();
    private final Application app = RuntimeEnvironment.getApplication();

    private File albumDir() {
        // A null type passed to getExternalFilesDir gives the root of the app's external files
        // directory, and the album folder is a child of it.
        return new File(app.getExternalFilesDir(null), gVariable.getAlbumDirectory());
    }

    private String snackbarText(MainActivity activity) {
        // Draining the main looper first lets posted work, such as showing the snackbar, finish
        // before its text view is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString();
    }

    @Test
    public void controlsStoreTheirPreferencesAndDriveTheService() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        activity.findViewById(R.id.switch_active).performClick();
        assertTrue(Utils.getBooleanPreference(gVariable.getPrefActive()));
        // getNextStartedService removes the intent it returns, so each start is checked once and a
        // later check sees only newer starts.
        assertEquals(ServiceShake.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The album preference has not been set in this fresh activity, so turning the service on
        // reports that no album is selected.
        assertEquals(app.getString(R.string.text_no_album_selected), snackbarText(activity));

        activity.findViewById(R.id.switch_vibrate).performClick();
        activity.findViewById(R.id.switch_random).performClick();
        assertTrue(Utils.getBooleanPreference(gVariable.getPrefVibrate()));
        assertTrue(Utils.getBooleanPreference(gVariable.getPrefRandom()));

        // The two radio buttons store opposite values: choosing one clears the other's preference,
        // checked in both directions.
        activity.findViewById(R.id.rb_screen).performClick();
        assertTrue(Utils.getBooleanPreference(gVariable.getPrefScreen()));
        assertFalse(Utils.getBooleanPreference(gVariable.getPrefShake()));
        activity.findViewById(R.id.rb_shake).performClick();
        assertTrue(Utils.getBooleanPreference(gVariable.getPrefShake()));
        assertFalse(Utils.getBooleanPreference(gVariable.getPrefScreen()));

        activity.findViewById(R.id.switch_active).performClick();
        assertFalse(Utils.getBooleanPreference(gVariable.getPrefActive()));
        // Switching off again stops the same service that the first click started.
        assertEquals(ServiceShake.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void snackbarSaysWhenNoAlbumExists() {
        // The default album is deleted before setup, so the activity finds no album at all and the
        // snackbar joins two messages with a newline.
        Utils.deleteAlbum(new File(albumDir(), app.getString(R.string.first_album_title)).getPath());
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        activity.findViewById(R.id.switch_active).performClick();
        assertEquals(app.getString(R.string.text_no_album_created) + "\n" + app.getString(R.string.text_no_album_selected), snackbarText(activity));
    }

    @Test
    public void spinnerListsTheAlbumsAndStoresTheChoice() {
        // The folder is created before setup so that the spinner's list already includes it.
        new File(albumDir(), "Beach").mkdir();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Spinner spinner = activity.findViewById(R.id.spinner_list_album);

        // Three entries: the hint at position 0, then the two album names, with Beach before the
        // default album.
        assertEquals(3, spinner.getCount());
        assertEquals(app.getString(R.string.hint_list_album), spinner.getItemAtPosition(0));
        assertEquals("Beach", spinner.getItemAtPosition(1));
        assertEquals(app.getString(R.string.first_album_title), spinner.getItemAtPosition(2));

        spinner.setSelection(1);
        // The selection listener runs through the looper, so the preference and label are only
        // updated after idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Beach", Utils.getStringPreference(gVariable.getPrefAlbum()));
        TextView text = activity.findViewById(R.id.text_album);
        assertEquals("Beach", text.getText().toString());
        // The label turns green once an album has been chosen.
        assertEquals(app.getColor(R.color.green), text.getCurrentTextColor());
    }
}
