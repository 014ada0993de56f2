/*
 * Sets up app-wide state when the process starts: stores the application context in a static field
 * for getContext, makes sure the Album directory exists, and on first launch fills a default album
 * with six bundled images before clearing the first-launch preference.
 */
package dd.wallchange;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import dd.wallchange.utils.GlobalVariable;
import dd.wallchange.utils.Utils;

import java.io.File;

public class App extends Application {
    /**
     * Assigned in onCreate, so getContext returns null if called before the Application is
     * created.
     */
    private static Context context;
    private GlobalVariable gVariable;


    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // create a directory "Album"
        Utils.createDirectory("Album");
        // if it's the first launch, create the default album
        if (Utils.getBooleanPreference("pref_first_lunch")) {
            createDefaultAlbum();
            // Cleared after the copy attempt returns; createDefaultAlbum catches its own
            // exceptions, so this runs whether or not any image was saved.
            Utils.setBooleanPreference("pref_first_lunch", false);
        }
    }

    public static Context getContext() {
        return context;
    }

    private void createDefaultAlbum() {
        try {
            // directory of the default album
            File myDir = new File(context.getExternalFilesDir(null), "/Album/" + context.getResources().getString(R.string.first_album_title));
            // if the default album doesn't exist, create it
            if (!myDir.exists()) {
                // mkdir creates only the last path level, so it depends on onCreate having created
                // the Album directory first.
                myDir.mkdir();
                // copy images to first album
                String strImageTitle[] = {"img1.jpg", "img2.jpg", "img3.jpg", "img4.jpg", "img5.jpg", "img6.jpg"};
                // Each name is decoded from its matching drawable and saved under the same file
                // name, e.g. img3.jpg from R.drawable.img3.
                for (String nameImage : strImageTitle) {
                    // directory of the destination photo
                    File mChoosedPhotoFile = new File(getContext().getExternalFilesDir(null), "/Album/" + context.getResources().getString(R.string.first_album_title) + "/" + nameImage);
                    // extract resource bitmap
                    Bitmap bImage = BitmapFactory.decodeResource(getResources(), getIdImage(nameImage));

                    // save the image in the album directory
                    Utils.saveImage(bImage, mChoosedPhotoFile);
                }
            }
        } catch (Exception e) {
        }

    }

    private int getIdImage(String s) {
        int idImage = 0;
        switch (s) {
            case "img1.jpg":
                idImage = R.drawable.img1;
                break;
            case "img2.jpg":
                idImage = R.drawable.img2;
                break;
            case "img3.jpg":
                idImage = R.drawable.img3;
                break;
            case "img4.jpg":
                idImage = R.drawable.img4;
                break;
            case "img5.jpg":
                idImage = R.drawable.img5;
                break;
            case "img6.jpg":
                idImage = R.drawable.img6;
                break;
        }

        // A name outside the six listed returns 0.
        return idImage;
    }
}
