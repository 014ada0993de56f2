/*
 * Static helpers that reach storage through App.getContext(): settings in one private
 * SharedPreferences file named by GlobalVariable, folder listings for albums and their photos, and
 * bitmap work for the wallpaper. The listing helpers rest on listSorted, which turns a missing or
 * unreadable folder into an empty result. The bitmap helpers decode at a reduced size, turn
 * upright by EXIF, save as JPEG and copy a crop over its source file.
 */
package dd.wallchange.utils;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import dd.wallchange.App;
import dd.wallchange.photopicker.ImageModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Preferences, album folders and photo files, all on the application context.
 */
public class Utils {

    private static SharedPreferences getPreferences() {
        // Each call fetches the preferences again; the file name comes from GlobalVariable, so all
        // readers and writers share one file.
        return App.getContext().getSharedPreferences(GlobalVariable.getInstance().getPrefAppSetting(), Context.MODE_PRIVATE);
    }

    /**
     * The first-launch key reads true until it is set; every other key reads false.
     */
    public static boolean getBooleanPreference(String key) {
        return getPreferences().getBoolean(key, key.equals(GlobalVariable.getInstance().getPrefFirstLaunch()));
    }

    public static void setBooleanPreference(String key, boolean value) {
        // apply writes to disk in the background, and a read right after it already sees the new
        // value in memory.
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public static String getStringPreference(String key) {
        // Returns null when the key was never set.
        return getPreferences().getString(key, null);
    }

    public static void setStringPreference(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    /**
     * Makes the folder of that name in the app's external files folder.
     */
    public static void createDirectory(String name) {
        // getExternalFilesDir returns null when external storage is unavailable, and nothing is
        // made then; mkdirs also makes any missing parent folders.
        File root = App.getContext().getExternalFilesDir(null);
        if (root != null) {
            new File(root, name).mkdirs();
        }
    }

    /**
     * The album folders (the sub-folders) of path, by name.
     */
    public static ArrayList<File> getAllAlbum(String path) {
        ArrayList<File> albums = new ArrayList<>();
        for (File f : listSorted(path)) {
            if (f.isDirectory()) {
                albums.add(f);
            }
        }
        return albums;
    }

    /**
     * The files of one album folder, by name.
     */
    public static ArrayList<File> getFileAlbum(String path) {
        ArrayList<File> files = new ArrayList<>();
        for (File f : listSorted(path)) {
            if (f.isFile()) {
                files.add(f);
            }
        }
        return files;
    }

    public static ArrayList<ImageModel> getListPhoto(String path) {
        ArrayList<ImageModel> photos = new ArrayList<>();
        for (File f : getFileAlbum(path)) {
            photos.add(new ImageModel(f.getName(), f.getAbsolutePath(), path, 0));
        }
        return photos;
    }

    private static File[] listSorted(String path) {
        File[] files = new File(path).listFiles();
        // listFiles gives null for a missing path or a path that is not a folder; an empty array
        // lets callers just loop.
        if (files == null) {
            return new File[0];
        }
        // File compares by path name, so within one folder this sorts by name, case-sensitively,
        // with uppercase before lowercase.
        Arrays.sort(files);
        return files;
    }

    /**
     * Deletes the album folder and its files.
     */
    public static void deleteAlbum(String path) {
        // Only plain files are deleted, and File.delete leaves a folder that is not empty, so the
        // folder itself goes only when it held no subfolders.
        for (File f : getFileAlbum(path)) {
            f.delete();
        }
        new File(path).delete();
    }

    public static void saveImage(Bitmap bitmap, File file) throws IOException {
        // The stream is closed even when compress throws.
        OutputStream out = new FileOutputStream(file);
        try {
            // Always JPEG at quality 90, whatever the file's name.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
    }

    /**
     * Decodes the photo scaled down by a power of two to no less than the wallpaper's desired size,
     * or whole when the manager gives no size.
     */
    public static Bitmap loadBitmap(String path, WallpaperManager wallpaperManager) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds only outWidth and outHeight are filled and no pixels are
        // decoded.
        BitmapFactory.decodeFile(path, options);
        int width = wallpaperManager.getDesiredMinimumWidth();
        int height = wallpaperManager.getDesiredMinimumHeight();
        int sampleSize = 1;
        if (width > 0 && height > 0) {
            // Doubles while the halved image still meets both minimums. For a 4000x3000 photo and
            // a 1080x720 minimum, 2000x1500 passes and 1000x750 fails on width, so the sample size
            // is 2.
            while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
                sampleSize *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        // The loop only yields powers of two, which is what inSampleSize works in.
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Turns the bitmap upright by the EXIF orientation of its file.
     */
    public static Bitmap rotateImageIfRequired(Bitmap bitmap, String path) throws IOException {
        // Files without the tag read as normal; those and the flipped orientations return the
        // bitmap unchanged.
        int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        int degrees;
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degrees = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degrees = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degrees = 270;
                break;
            default:
                return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Returns a new bitmap, with width and height swapped for 90 and 270 degrees; filter set
        // to true smooths the rotated pixels.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Writes the cropped image over the original file.
     */
    public static void replacePhoto(Uri original, Uri crop) throws IOException {
        // Copies raw bytes 8 KB at a time, so the original file gets the crop's JPEG content
        // whatever its own name or format.
        InputStream in = new FileInputStream(crop.getPath());
        OutputStream out = new FileOutputStream(original.getPath());
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
