/*
 * Hosts the CropView. onCreate decodes the file behind the source Uri into the view, and the crop
 * button's onClick saves the framed part as a JPEG in the cache folder and returns both Uris to
 * the caller.
 */
package dd.wallchange.photocrop;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import dd.wallchange.R;
import dd.wallchange.utils.Utils;

import java.io.File;
import java.io.IOException;

/**
 * Crops the photo of CROP_IMAGE_EXTRA_SOURCE to the frame the user sets and returns the JPEG
 * written in the cache folder. Back returns RESULT_CANCELED.
 */
public class CropImageActivity extends AppCompatActivity implements View.OnClickListener {
    private Uri mSource;
    private CropView mCropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        mSource = getIntent().getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_SOURCE);
        mCropView = findViewById(R.id.crop_view);
        // The Uri's path is read as a file path, so the source must be a file Uri.
        mCropView.setBitmap(BitmapFactory.decodeFile(mSource.getPath()));
        findViewById(R.id.crop_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every crop uses the same name and overwrites the previous one, so the caller must read
        // the result before the next crop.
        File file = new File(getCacheDir(), "crop.jpg");
        try {
            Utils.saveImage(mCropView.crop(), file);
            Intent data = new Intent();
            // The source goes back with the result, so the caller knows which photo the crop
            // belongs to.
            data.putExtra(CropImage.CROP_IMAGE_EXTRA_SOURCE, mSource);
            data.putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, Uri.fromFile(file));
            setResult(RESULT_OK, data);
        } catch (IOException e) {
            // nothing written: leaves with RESULT_CANCELED
        }
        // Runs on success and on failure alike; without setResult the caller gets RESULT_CANCELED
        // and a null intent.
        finish();
    }
}
