/*
 * Robolectric tests of ServiceShake. setUp adds a shadow accelerometer, runs AsyncTask work
 * inline, lists the default album's files and stores that album as the chosen one. Each test sets
 * the mode preferences, creates the service and sends accelerometer readings through shake. It
 * then reads the system wallpaper from the shadow WallpaperManager and maps it back to an album
 * file by its top-left pixel. The tests cover in-order and random stepping, the screen-off trigger
 * and sensor release, and vibration.
 */
package dd.wallchange.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Vibrator;

import dd.wallchange.R;
import dd.wallchange.utils.GlobalVariable;
import dd.wallchange.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ServiceShakeTest {

    private final GlobalVariable gVariable = GlobalVariable.getInstance();
    private Application app;
    private ShadowSensorManager sensors;
    private Sensor accelerometer;
    /**
     * The tests index this listFiles array and expect the service to step through the files in the
     * same order.
     */
    private File[] albumFiles;

    @Before
    public void setUp() {
        // the service's changes run inline
        AsyncTask.setDefaultExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);
        // the default album that App makes on the first launch
        String album = app.getString(R.string.first_album_title);
        albumFiles = new File(app.getExternalFilesDir(null), gVariable.getAlbumDirectory() + album).listFiles();
        // Choosing the album before each test means a newly created service has photos to set.
        Utils.setStringPreference(gVariable.getPrefAlbum(), album);
    }

    @After
    public void tearDown() {
        // Restoring the serial executor keeps inline execution from carrying over into other tests
        // in the same run.
        AsyncTask.setDefaultExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    private void shake(float force) {
        // The system clock moves a second ahead before each reading, so successive shakes carry
        // spaced timestamps.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // The same force goes on all three axes. In these tests 3 changes nothing and 40 always
        // counts as a shake.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{force, force, force}).build());
    }

    private Bitmap wallpaper() {
        // This returns null until a wallpaper has been set, which the gentle-shake check relies
        // on.
        return shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
    }

    private int fileIndexOfWallpaper() {
        // Matching on the top-left pixel relies on each album photo having a different colour
        // there. If no file matches, the result is -1.
        int pixel = wallpaper().getPixel(0, 0);
        for (int i = 0; i < albumFiles.length; i++) {
            if (BitmapFactory.decodeFile(albumFiles[i].getPath()).getPixel(0, 0) == pixel) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void shakesStepThroughTheAlbumInTurn() {
        Utils.setBooleanPreference(gVariable.getPrefShake(), true);
        Robolectric.buildService(ServiceShake.class).create();

        shake(3);
        assertNull("a gentle move changes nothing", wallpaper());
        // The loop runs one more time than there are files, so the last shake must wrap to the
        // start: with 3 files, indexes 0, 1, 2, 0.
        for (int i = 0; i <= albumFiles.length; i++) {
            shake(40);
            assertEquals(i % albumFiles.length, fileIndexOfWallpaper());
        }

        Bitmap last = wallpaper();
        // The change of setting takes effect on the running service without recreating it.
        Utils.setBooleanPreference(gVariable.getPrefShake(), false);
        shake(40);
        assertEquals("shake off: no change", last, wallpaper());
    }

    @Test
    public void screenOffChangesAndScreenOnListensAgain() {
        Utils.setBooleanPreference(gVariable.getPrefScreen(), true);
        ServiceController<ServiceShake> service = Robolectric.buildService(ServiceShake.class).create();

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Turning the screen off sets the first file and unregisters the accelerometer listener.
        assertEquals(0, fileIndexOfWallpaper());
        assertTrue(sensors.getListeners().isEmpty());

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Turning the screen back on registers exactly one listener again.
        assertEquals(1, sensors.getListeners().size());

        service.destroy();
        assertTrue("destroyed with the screen on: the sensor is released", sensors.getListeners().isEmpty());
    }

    @Test
    public void randomOrderSetsPhotosOfTheAlbum() {
        Utils.setBooleanPreference(gVariable.getPrefShake(), true);
        Utils.setBooleanPreference(gVariable.getPrefRandom(), true);
        Robolectric.buildService(ServiceShake.class).create();

        Set<Integer> seen = new HashSet<>();
        // After 30 shakes, every wallpaper must be an album file and at least two different files
        // must have appeared.
        for (int i = 0; i < 30; i++) {
            shake(40);
            int index = fileIndexOfWallpaper();
            assertTrue(index >= 0);
            seen.add(index);
        }
        assertTrue("not always the same photo", seen.size() > 1);
    }

    @Test
    public void vibratesOnlyWhenAsked() {
        Utils.setBooleanPreference(gVariable.getPrefShake(), true);
        Robolectric.buildService(ServiceShake.class).create();
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);

        shake(40);
        // Vibration is off until its preference is set. Once it is set, a shake vibrates for 50
        // ms.
        assertFalse(shadowOf(vibrator).isVibrating());

        Utils.setBooleanPreference(gVariable.getPrefVibrate(), true);
        shake(40);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(50, shadowOf(vibrator).getMilliseconds());
    }
}
