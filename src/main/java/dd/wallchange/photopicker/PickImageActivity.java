/*
 * Runs a two-level photo picker. A background task walks external storage for folders that hold
 * images; a tap on a folder fills the photo grid with that folder's images, and a tap on a photo
 * adds it to a strip of chosen photos. The adapters report taps back through OnAlbum and
 * OnListAlbum, which this activity implements, and they read the lists held here, so those lists
 * are cleared and refilled in place. mSelectedList and the strip's child views stay in the same
 * order, which lets a tap on the strip remove by index. Done checks the minimum and returns the
 * chosen paths.
 */
package dd.wallchange.photopicker;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import dd.wallchange.R;
import dd.wallchange.photopicker.myinterface.OnAlbum;
import dd.wallchange.photopicker.myinterface.OnListAlbum;
import dd.wallchange.utils.Utils;

import java.io.File;
import java.util.ArrayList;

/**
 * Lets the user choose photos from the folders of the storage. The chosen paths are returned in
 * KEY_DATA_RESULT, with KEY_IS_UPDATE_ALBUM and KEY_ALBUM_NAME handed back as they came.
 */
public class PickImageActivity extends AppCompatActivity implements View.OnClickListener, OnAlbum, OnListAlbum {
    private GridView mGridViewFolder;
    private GridView mGridViewPhoto;
    private LinearLayout mLayoutSelected;
    /**
     * The adapters are built on these very list objects, so the fields must keep the same lists;
     * change them only with clear and add.
     */
    private ArrayList<ImageModel> mFolderList = new ArrayList<ImageModel>();
    private ArrayList<ImageModel> mPhotoList = new ArrayList<ImageModel>();
    private ArrayList<ImageModel> mSelectedList = new ArrayList<ImageModel>();
    private ListFolderAdapter mListFolderAdapter;
    private ListPhotoAdapter mListPhotoAdapter;
    /**
     * Bounds on the number of chosen photos; without the extras the upper bound is
     * Integer.MAX_VALUE and the lower bound is 0.
     */
    private int mLimitMax;
    private int mLimitMin;
    /**
     * Only echoed back in the result, together with mAlbumName.
     */
    private boolean mIsUpdate;
    private String mAlbumName;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_image);
        Intent intent = getIntent();
        mLimitMax = intent.getIntExtra("KEY_LIMIT_MAX_IMAGE", Integer.MAX_VALUE);
        mLimitMin = intent.getIntExtra("KEY_LIMIT_MIN_IMAGE", 0);
        mIsUpdate = intent.getBooleanExtra("KEY_IS_UPDATE_ALBUM", false);
        mAlbumName = intent.getStringExtra("KEY_ALBUM_NAME");

        mGridViewFolder = findViewById(R.id.gridViewFolder);
        mGridViewPhoto = findViewById(R.id.gridViewPhoto);
        mLayoutSelected = findViewById(R.id.layoutSelected);
        findViewById(R.id.btnDone).setOnClickListener(this);

        mListFolderAdapter = new ListFolderAdapter(this, mFolderList, this);
        mGridViewFolder.setAdapter(mListFolderAdapter);
        mListPhotoAdapter = new ListPhotoAdapter(this, mPhotoList, this);
        mGridViewPhoto.setAdapter(mListPhotoAdapter);

        // In update mode the album's photos come chosen.
        ArrayList<ImageModel> preset = (ArrayList<ImageModel>) intent.getSerializableExtra("KEY_LIST_PHOTO");
        // addSelected does not check mLimitMax, so a preset longer than the limit is kept whole.
        if (preset != null)
            for (ImageModel item : preset)
                addSelected(item);

        // Walks storage off the main thread; the folder grid stays empty until onPostExecute fills
        // it.
        new GetFolderTask().execute();
    }

    @Override
    public void onClick(View v) {
        // The minimum is checked only here at Done, while the maximum is checked as each photo is
        // added.
        if (mSelectedList.size() < mLimitMin) {
            Toast.makeText(this, getString(R.string.picker_limit_min, mLimitMin), Toast.LENGTH_SHORT).show();
            return;
        }
        ArrayList<String> paths = new ArrayList<String>();
        for (ImageModel item : mSelectedList)
            paths.add(item.getPathFile());
        Intent data = new Intent();
        data.putStringArrayListExtra("KEY_DATA_RESULT", paths);
        data.putExtra("KEY_IS_UPDATE_ALBUM", mIsUpdate);
        data.putExtra("KEY_ALBUM_NAME", mAlbumName);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back from a folder's photos returns to the folders; otherwise it cancels.
        if (mGridViewPhoto.getVisibility() == View.VISIBLE) {
            mGridViewPhoto.setVisibility(View.GONE);
            mGridViewFolder.setVisibility(View.VISIBLE);
        } else {
            setResult(RESULT_CANCELED);
            super.onBackPressed();
        }
    }

    @Override
    public void OnItemAlbumClick(int position) {
        // position comes from the folder adapter, which indexes this same mFolderList.
        String folder = mFolderList.get(position).getPathFolder();
        mPhotoList.clear();
        // The folder is listed again here on the main thread, because the walk kept only each
        // folder's cover and count.
        for (File f : listImages(new File(folder)))
            mPhotoList.add(new ImageModel(f.getName(), f.getAbsolutePath(), folder, 0));
        mListPhotoAdapter.notifyDataSetChanged();
        mGridViewFolder.setVisibility(View.GONE);
        mGridViewPhoto.setVisibility(View.VISIBLE);
    }

    @Override
    public void OnItemListAlbumClick(ImageModel item) {
        // A tap at the limit only shows a message; a photo already chosen is added again as a
        // second entry.
        if (mSelectedList.size() >= mLimitMax)
            Toast.makeText(this, getString(R.string.picker_limit_max, mLimitMax), Toast.LENGTH_SHORT).show();
        else
            addSelected(item);
    }

    /** Adds a photo to the chosen ones and to the strip; tapping it in the strip takes it out. */
    private void addSelected(ImageModel item) {
        // 72 dp in pixels, for example 144 on a density-2 screen; each thumbnail is that wide and
        // as tall as the strip.
        int size = (int) (72 * getResources().getDisplayMetrics().density);
        ImageView image = new ImageView(this);
        image.setLayoutParams(new LinearLayout.LayoutParams(size, ViewGroup.LayoutParams.MATCH_PARENT));
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(this).load(item.getPathFile()).asBitmap().placeholder(R.drawable.piclist_icon_default).into(image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The index is looked up at tap time, not captured when the view is made, because
                // earlier removals shift later entries; the list and the strip share this index.
                int i = mLayoutSelected.indexOfChild(view);
                mSelectedList.remove(i);
                mLayoutSelected.removeViewAt(i);
            }
        });
        // The list and the strip grow together, which keeps their indices aligned.
        mSelectedList.add(item);
        mLayoutSelected.addView(image);
    }

    /** The images (jpg, jpeg, png) directly in a folder, sorted by name. */
    private static ArrayList<File> listImages(File dir) {
        ArrayList<File> images = new ArrayList<File>();
        for (File f : Utils.getFileAlbum(dir.getPath())) {
            // Lowercasing lets names such as .JPG and .Png match as well.
            String name = f.getName().toLowerCase();
            if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))
                images.add(f);
        }
        return images;
    }

    /** Adds dir and each folder under it that holds images, with its first image and count. */
    private static void findFolders(File dir, ArrayList<ImageModel> folders) {
        // A folder's cover is its first image by name, and its count takes only the images
        // directly in it, not those in subfolders.
        ArrayList<File> images = listImages(dir);
        if (!images.isEmpty())
            folders.add(new ImageModel(dir.getName(), images.get(0).getAbsolutePath(), dir.getAbsolutePath(), images.size()));
        // Recurses into every subfolder, with images or not, so a folder without images is left
        // out but still searched below.
        for (File f : Utils.getAllAlbum(dir.getPath()))
            findFolders(f, folders);
    }

    private class GetFolderTask extends AsyncTask<Void, Void, ArrayList<ImageModel>> {
        @Override
        protected ArrayList<ImageModel> doInBackground(Void... params) {
            ArrayList<ImageModel> folders = new ArrayList<ImageModel>();
            // The walk starts at the root of external storage and touches no views, so it can run
            // off the main thread.
            findFolders(Environment.getExternalStorageDirectory(), folders);
            return folders;
        }

        @Override
        protected void onPostExecute(ArrayList<ImageModel> folders) {
            // Runs on the main thread, so the shared list is only changed there before the grid is
            // told to redraw.
            mFolderList.clear();
            mFolderList.addAll(folders);
            mListFolderAdapter.notifyDataSetChanged();
        }
    }

    private int cellSize(int columns) {
        // Screen width split evenly, for example 1080 / 2 = 540 pixels for folder cells and 1080 /
        // 3 = 360 for photo cells; the result sets the cell image's height.
        return getResources().getDisplayMetrics().widthPixels / columns;
    }

    public class ListFolderAdapter extends ArrayAdapter<ImageModel> {
        OnAlbum onItem;

        ListFolderAdapter(Context context, ArrayList<ImageModel> folderList, OnAlbum onItem) {
            super(context, R.layout.adapter_pick_album, folderList);
            this.onItem = onItem;
        }

        @Override
        public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
            View row = convertView;
            Holder holder;
            // A recycled row keeps its Holder in its tag, so the findViewById lookups run once for
            // each inflated row.
            if (row == null) {
                row = getLayoutInflater().inflate(R.layout.adapter_pick_album, parent, false);
                holder = new Holder();
                holder.mImageAlbum = row.findViewById(R.id.album_image_holder);
                holder.mTitleAlbum = row.findViewById(R.id.album_title);
                holder.mCountPhoto = row.findViewById(R.id.count);
                row.setTag(holder);
            } else
                holder = (Holder) row.getTag();
            // Set on every bind, recycled rows included.
            holder.mImageAlbum.getLayoutParams().height = cellSize(2);

            ImageModel item = getItem(position);
            Glide.with(getContext()).load(item.getPathFile()).asBitmap().placeholder(R.drawable.piclist_icon_default).into(holder.mImageAlbum);
            holder.mTitleAlbum.setText(item.getName());
            holder.mCountPhoto.setText(item.getCount() + " " + getString(R.string.text_photo));
            // The listener is replaced on each bind, so a recycled row reports its current
            // position.
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItem.OnItemAlbumClick(position);
                }
            });
            return row;
        }

        class Holder {
            ImageView mImageAlbum;
            TextView mTitleAlbum;
            TextView mCountPhoto;
        }
    }

    public class ListPhotoAdapter extends ArrayAdapter<ImageModel> {
        OnListAlbum onListAlbum;

        ListPhotoAdapter(Context context, ArrayList<ImageModel> photoList, OnListAlbum onListAlbum) {
            super(context, R.layout.adapter_photo, photoList);
            this.onListAlbum = onListAlbum;
        }

        @Override
        public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
            View row = convertView;
            RecordHolder holder;
            if (row == null) {
                row = getLayoutInflater().inflate(R.layout.adapter_photo, parent, false);
                holder = new RecordHolder();
                holder.imageItem = row.findViewById(R.id.imageItem);
                row.setTag(holder);
            } else
                holder = (RecordHolder) row.getTag();
            holder.imageItem.getLayoutParams().height = cellSize(3);

            // Final so that the listener captures the photo itself instead of looking up its
            // position later.
            final ImageModel item = getItem(position);
            Glide.with(getContext()).load(item.getPathFile()).asBitmap().placeholder(R.drawable.piclist_icon_default).into(holder.imageItem);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onListAlbum.OnItemListAlbumClick(item);
                }
            });
            return row;
        }

        class RecordHolder {
            ImageView imageItem;
        }
    }
}
