/*
 * Starts MainActivity under Robolectric and checks that the application is an App, that
 * App.getContext() is ready, and that the active switch and the album grid are both visible in one
 * layout.
 */
package dd.wallchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithAppAndShowsBothScreens() {
        // setupActivity runs create, start and resume, so the layout is inflated and shown.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        assertTrue(activity.getApplication() instanceof App);
        assertNotNull(App.getContext());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.switch_active).getVisibility());
        GridView albums = activity.findViewById(R.id.gridViewAlbum);
        assertEquals(View.VISIBLE, albums.getVisibility());
    }
}
