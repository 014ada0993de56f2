/*
 * Background service that swaps the wallpaper for an image from an album folder, either on a shake
 * or when the screen turns off. onCreate registers a screen on/off receiver and the accelerometer
 * ShakeDetector, loads the album's file list into mFiles and sizes the wallpaper to the display.
 * Each trigger rereads its preference and, if it is set, calls changeWallpaper. That method works
 * on a background thread: it reloads the list when the chosen album changed, then decodes one file
 * and sets it. The file list, the sequential index mNewCount and the last bitmap are shared across
 * these calls.
 */
package dd.wallchange.service;

import android.app.Service;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import dd.wallchange.utils.GlobalVariable;
import dd.wallchange.utils.ShakeDetector;
import dd.wallchange.utils.Utils;

import java.io.File;
import java.util.Random;

public class ServiceShake extends Service {

	private File[] mFiles;
	private Bitmap mCurrentBitmap;
	private int mCountFiles = 0;
	/**
	 * Index of the next file in sequential mode; it goes back to 0 once it reaches the list
	 * length.
	 */
	private int mNewCount = 0;

	private Sensor mAccelerometer;
	private SensorManager mSensorManager;
	private ShakeDetector mShakeDetector;

	WallpaperManager mWallpaperManager;

	/**
	 * Folder name of the album whose files are in mFiles; it stays empty until a folder loads.
	 */
	private String mAlbumOnProcess = "";
	private boolean mShake;
	private boolean mLookScreen;
	private Random mRandom;
	private BroadcastReceiver mScreenReceiver;
	GlobalVariable gVariable;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		gVariable = GlobalVariable.getInstance();

		Log.d("ServiceShake", "Service started");
		// register broadcastReceiver
		registerBroadcastReceiver();
		// Get an instance of the SensorManager
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		if (mSensorManager != null) {
			mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}

		mShakeDetector = new ShakeDetector();
		// Registered at creation; the screen receiver removes it on screen off and adds it back on
		// screen on, so shakes only count while the screen is on. onDestroy removes it for good.
		mSensorManager.registerListener(mShakeDetector, mAccelerometer, SensorManager.SENSOR_DELAY_UI);

		// get list of file Album
		getAlbumPhotos(Utils.getStringPreference(gVariable.getPrefAlbum()));

		mWallpaperManager = WallpaperManager.getInstance(getApplicationContext());

		DisplayMetrics metrics = new DisplayMetrics();
		final WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		if (windowManager != null) {
			windowManager.getDefaultDisplay().getMetrics(metrics);
		}
		// Width and height come from the default display, or stay 0 when no WindowManager was
		// returned.
		final int height = metrics.heightPixels;
		final int width = metrics.widthPixels;

		mWallpaperManager.setWallpaperOffsetSteps(1, 1);
		mWallpaperManager.suggestDesiredDimensions(width, height);

		mShakeDetector.setOnShakeListener(new ShakeDetector.OnShakeListener() {

			@Override
			public void onShake(int count) {

				// The shake preference is read on every shake, so toggling it takes effect without
				// restarting the service.
				mShake = Utils.getBooleanPreference( gVariable.getPrefShake());
				if (mShake) {
					changeWallpaper();
				}
			}
		});
	}

	/**
	 * Builds the path from the external files directory, then AlbumDirectory, then the album name:
	 * album Beach gives <ext>/Album/Beach. It stores the folder's entries and their count. If the
	 * directory or folder is missing, mFiles and mAlbumOnProcess keep their earlier values.
	 */
	private void getAlbumPhotos(String album) {

		File myFile = getExternalFilesDir(null);
		if ( myFile == null){
			return;
		}
		File f = new File(myFile.toString() + gVariable.getAlbumDirectory() + album);
		if (f.exists()) {
			mAlbumOnProcess = f.getName();
			mFiles = f.listFiles();
			if (mFiles != null) {
				mCountFiles = mFiles.length;
			}
		}
	}

	/**
	 * Reads the album, vibrate and random preferences on the calling thread, then picks, decodes
	 * and sets the image on a background thread through AsyncTask.execute. Nothing happens when
	 * mFiles is null or empty.
	 */
	private void changeWallpaper() {

		// property album 
		final String mAlbumName = Utils.getStringPreference( gVariable.getPrefAlbum());

		final Boolean mVibrate  = Utils.getBooleanPreference( gVariable.getPrefVibrate());
		final Boolean mRandomly  = Utils.getBooleanPreference( gVariable.getPrefRandom());

		AsyncTask.execute(new Runnable() {
			@Override
			public void run() {

				// The list is reloaded only when the chosen album differs from the name of the
				// loaded folder.
				if (!mAlbumOnProcess.equals(mAlbumName)) {
					getAlbumPhotos(mAlbumName);
				}

				if (mFiles != null) {
					// if file is found
					if (mFiles.length > 0) {
						Log.d("files.length = ", String.valueOf(mFiles.length));
						Log.d("countFiles = ", String.valueOf(mCountFiles));

						String path;
						if (mRandomly) {

							if(mRandom == null){
								mRandom = new Random();
							}
							// nextInt returns 0 to length-1, so any file may be picked, including
							// the one shown now.
							int number = mRandom.nextInt(mFiles.length);
							path = mFiles[number].toString();
							
							// Frees the previous bitmap's pixels before the next one is decoded.
							if(mCurrentBitmap != null){
								mCurrentBitmap.recycle();
							}
							
							mCurrentBitmap = BitmapFactory.decodeFile(path);

						} else {

							// With 3 files the index runs 0, 1, 2, then 3 >= 3 resets it to 0. The
							// check also covers a shorter list after an album reload.
							if (mNewCount >= mFiles.length) {
								mNewCount = 0;
							}
							Log.d("newCount = ", String.valueOf(mNewCount));

							// The post-increment uses the current index, then advances it for the
							// next call.
							path = mFiles[mNewCount++].toString();
							if(mCurrentBitmap != null){
								mCurrentBitmap.recycle();
							}
							mCurrentBitmap = BitmapFactory.decodeFile(path);
						}
						try {
							mWallpaperManager.setBitmap(mCurrentBitmap);
							
						} catch (Exception e) {
							// no wallpaper was set, so no vibration tells of a change
							return;
						}
						// vibrate conditionally
						if (mVibrate) {
							Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
							if (v != null) {
								v.vibrate(50);
							}
						}
					}
				}
			}
		});
	}

	/**
	 * On screen off, shake detection stops and the wallpaper changes if the screen preference is
	 * true. On screen on, detection resumes.
	 */
	private void registerBroadcastReceiver() {
		final IntentFilter theFilter = new IntentFilter();
		/** System Defined Broadcast */
		theFilter.addAction(Intent.ACTION_SCREEN_ON);
		theFilter.addAction(Intent.ACTION_SCREEN_OFF);

		mScreenReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String strAction = intent.getAction();

				if (Intent.ACTION_SCREEN_OFF.equals(strAction)) {
					Log.i("ContentValues", "ACTION_SCREEN_OFF");

					mSensorManager.unregisterListener(mShakeDetector);
					mLookScreen = Utils.getBooleanPreference(gVariable.getPrefScreen());

					// if property change on lock screen
					if (mLookScreen) {
						changeWallpaper();
					}

				} else if (Intent.ACTION_SCREEN_ON.equals(strAction)) {
					Log.i("ContentValues", "ACTION_SCREEN_ON");
					mSensorManager.registerListener(mShakeDetector, mAccelerometer, SensorManager.SENSOR_DELAY_UI);
				}
			}
		};
		registerReceiver(mScreenReceiver, theFilter);
	}

	@Override
	public void onDestroy() {
		// Undoes both registrations from onCreate; a receiver left registered would leak with the
		// service.
		mSensorManager.unregisterListener(mShakeDetector);
		unregisterReceiver(mScreenReceiver);
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}
}
