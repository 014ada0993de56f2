/*
 * Drives the album grid in MainActivity through Robolectric: listing albums, opening one, choosing
 * it, deleting it, building a new album from picked photos and updating an existing one.
 * Background tasks run inline through AsyncTask's default executor while their results are posted
 * to the main looper, so the tests call idle to run those posts before checking views. Picker
 * answers are injected with receiveResult instead of running PickImageActivity, and test photos
 * are small PNGs written under DCIM on external storage.
 */
package dd.wallchange.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import dd.wallchange.MainActivity;
import dd.wallchange.R;
import dd.wallchange.photopicker.ImageModel;
import dd.wallchange.photopicker.PickImageActivity;
import dd.wallchange.utils.GlobalVariable;
import dd.wallchange.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlbumFragmentTest {

    private final GlobalVariable gVariable = GlobalVariable.getInstance();
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;
    private GridView albums;

    @Before
    public void setUp() {
        // the fragment's tasks run inline; their results are posted to the main looper
        AsyncTask.setDefaultExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        // Restores the usual executor so the inline one does not carry over into other tests.
        AsyncTask.setDefaultExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    private void start() {
        activity = Robolectric.setupActivity(MainActivity.class);
        // Runs the album load posted during start, so the grid has its rows before the test looks
        // at them.
        idle();
        albums = activity.findViewById(R.id.gridViewAlbum);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private File album(String name) {
        return new File(app.getExternalFilesDir(null), gVariable.getAlbumDirectory() + name);
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Opens a row's popup menu and taps an entry by position; the tests use 0 to choose an album,
     * 2 to update it and 3 to delete it.
     */
    private void menu(int row, int item) {
        albums.getChildAt(row).findViewById(R.id.btn_menu).performClick();
        // The menu's content is a ListView, so performItemClick picks an entry as a tap would.
        ListView list = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        list.performItemClick(null, item, 0);
        idle();
    }

    private static String photo(String name, int colour) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Each photo is a 2x2 bitmap of one colour, so different colours give different files.
            Bitmap.createBitmap(new int[]{colour, colour, colour, colour}, 2, 2, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    @Test
    public void gridShowsAlbumsOpensThemAndSetsOrDeletesThem() {
        String name = app.getString(R.string.first_album_title);
        start();
        View row = albums.getChildAt(0);
        assertEquals(name, text(row, R.id.album_title));
        assertEquals("6 " + app.getString(R.string.text_photo), text(row, R.id.count));
        ImageModel cover = (ImageModel) albums.getItemAtPosition(0);
        // The cover is the album's first file in the order listFiles returns.
        assertEquals(album(name).listFiles()[0].getPath(), cover.getPathFile());

        row.findViewById(R.id.album_image_holder).performClick();
        GridView photos = activity.findViewById(R.id.gridViewPhoto);
        // The photo grid is still empty before idle, which shows the photo list is changed by a
        // post to the main thread and not by the inline background part.
        assertEquals("the shown photos change on the UI thread only", 0, photos.getAdapter().getCount());
        idle();
        assertEquals(View.VISIBLE, photos.getVisibility());
        assertEquals(View.GONE, albums.getVisibility());
        assertEquals(6, photos.getCount());
        // While the photo grid shows, the add button returns to the album grid instead of opening
        // the picker.
        activity.findViewById(R.id.fab_add_album).performClick();
        assertEquals(View.VISIBLE, albums.getVisibility());
        assertEquals(View.GONE, photos.getVisibility());

        menu(0, 0);
        assertEquals(name, Utils.getStringPreference(gVariable.getPrefAlbum()));

        menu(0, 3);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(album(name).exists());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(album(name).exists());
        // Deleting the chosen album resets the preference to an empty string.
        assertEquals("", Utils.getStringPreference(gVariable.getPrefAlbum()));
        // The default album was the only one, so the grid is now empty.
        assertEquals(0, albums.getCount());
    }

    @Test
    public void pickedPhotosMakeANamedAlbum() throws IOException {
        start();
        activity.findViewById(R.id.fab_add_album).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PickImageActivity.class.getName(), pick.intent.getComponent().getClassName());
        ArrayList<String> paths = new ArrayList<>();
        paths.add(photo("a.png", Color.RED));
        paths.add(photo("b.png", Color.GREEN));
        paths.add(photo("c.png", Color.BLUE));
        // Stands in for the picker's answer with three fresh photos.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("KEY_DATA_RESULT", paths));
        idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = dialog.findViewById(R.id.album_name);
        // Each pair is a refused name and the error it must raise: an empty name, a name with a
        // comma, and the name of an album that exists; the dialog stays open every time.
        String[][] refused = {{"", app.getString(R.string.text_enter_album_name)},
                {"Sea, sun", app.getString(R.string.title_album_name_error)},
                {app.getString(R.string.first_album_title), app.getString(R.string.title_album_exist)}};
        for (String[] nameAndError : refused) {
            name.setText(nameAndError[0]);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertEquals(nameAndError[1], String.valueOf(name.getError()));
            assertTrue(dialog.isShowing());
        }

        name.setText("Holidays");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the album reload that follows the save runs its background part alone
        List<Runnable> reload = new ArrayList<>();
        // Collects the reload's background part instead of running it, so the test can run it by
        // hand and check that the grid changes only after the main looper runs.
        AsyncTask.setDefaultExecutor(reload::add);
        idle();
        reload.get(0).run();
        assertEquals("the shown albums change on the UI thread only", 1, albums.getAdapter().getCount());
        idle();
        assertFalse(dialog.isShowing());
        ArrayList<File> saved = Utils.getFileAlbum(album("Holidays").getPath());
        assertEquals(3, saved.size());
        // Saved files keep their source names, and a.png sorts first.
        assertEquals("a.png", saved.get(0).getName());
        assertEquals(2, albums.getCount());
        // The new album comes first in the grid, showing its three photos.
        assertEquals("3 " + app.getString(R.string.text_photo), text(albums.getChildAt(0), R.id.count));
    }

    @Test
    public void updateKeepsTheChosenPhotosAndSavesTheNewOnes() throws IOException {
        String name = app.getString(R.string.first_album_title);
        start();
        menu(0, 2);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // The update entry hands the picker the album's six photos as its preset, along with the
        // album's name.
        ArrayList<ImageModel> preset = (ArrayList<ImageModel>) pick.intent.getSerializableExtra("KEY_LIST_PHOTO");
        assertEquals(6, preset.size());
        assertEquals(name, pick.intent.getStringExtra("KEY_ALBUM_NAME"));

        ArrayList<String> paths = new ArrayList<>();
        // Keeps all but the first preset photo and adds one new photo, as if the user removed one
        // in the picker.
        for (ImageModel model : preset.subList(1, 6)) {
            paths.add(model.getPathFile());
        }
        paths.add(photo("new.png", Color.CYAN));
        Intent result = new Intent().putExtra("KEY_DATA_RESULT", paths)
                .putExtra("KEY_IS_UPDATE_ALBUM", true).putExtra("KEY_ALBUM_NAME", name);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, result);
        idle();

        // The photo left out of the result is deleted from the album.
        assertFalse(new File(preset.get(0).getPathFile()).exists());
        ArrayList<File> files = Utils.getFileAlbum(album(name).getPath());
        assertEquals(6, files.size());
        // The new photo is copied in under its own name and lands at index 5 in name order.
        assertEquals("new.png", files.get(5).getName());
    }
}
