/*
 * Shows wallpaper albums, each stored as a folder under the app's external files directory, in an
 * album grid and a photo grid that share one screen and swap visibility. GetAlbumTask scans the
 * folders off the UI thread and refills mAlbumsList, the same list object that ListAlbumAdapter
 * binds. Tapping an album runs showListAlbum, which fills mPhotosList through GetListAlbumTask.
 * New or updated photo sets come back from PickImageActivity under request code 1001 and are
 * written to disk by SavePhotosTask, which then reruns GetAlbumTask. Tapping a photo opens
 * CropImage, and ReplacePhotosTask passes the crop result to Utils.replacePhoto.
 */
package dd.wallchange.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import dd.wallchange.R;
import dd.wallchange.photocrop.CropImage;
import dd.wallchange.photopicker.ImageModel;
import dd.wallchange.photopicker.PickImageActivity;
import dd.wallchange.photopicker.myinterface.OnAlbum;
import dd.wallchange.photopicker.myinterface.OnListAlbum;
import dd.wallchange.utils.GlobalVariable;
import dd.wallchange.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class AlbumFragment extends Fragment implements View.OnClickListener, OnAlbum, OnListAlbum {
	private Context mContext;
	private ProgressBar mProgressbar;
	private FloatingActionButton mFabAddAlbum;
	private GridView mGridViewAlbum;
	private GridView mGridViewPhoto;
	/**
	 * Shared by reference with ListAlbumAdapter. GetAlbumTask clears and refills it, and
	 * OnItemAlbumClick indexes into it with the adapter's row positions, so the two must stay the
	 * same object.
	 */
	private ArrayList<ImageModel> mAlbumsList = new ArrayList<ImageModel>();
	/**
	 * Cleared by showListAlbum before each load and appended to by GetListAlbumTask, so it only
	 * ever holds the photos of the album last opened.
	 */
	private ArrayList<ImageModel> mPhotosList = new ArrayList<ImageModel>();
	private ListPhotoAdapter mListPhotoAdapter;
	private ListAlbumAdapter mListAlbumAdapter;
	/**
	 * Created lazily in SavePhotosTask.doInBackground and handed to Utils.loadBitmap for every
	 * photo saved.
	 */
	private WallpaperManager mWallpaperManager;
	private GlobalVariable gVariable;
	/**
	 * True while the photo grid is showing. It is set in showListAlbum and cleared in onClick, and
	 * it decides both what the floating button does and which adapter onConfigurationChanged
	 * notifies.
	 */
	private boolean isInListPhoto;
	/**
	 * An album name is rejected if it contains any of these strings, because the name becomes a
	 * folder name in showAlbumNameDialog. Matching is by substring.
	 */
	private String[] mNotAcceptedChar = { ",", ";", "?", ":", "/", "\\", "!", "§", "%", "*", "µ", "$", "£", "€", "=", "+", "}", ")", "°", "]", "(", "'", "\"", "&", "~", "#", "{", "[", "|", "`", "\\", "^", "@", "]", "}", "²" };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_album, container, false);
		mContext = getActivity();
		mFabAddAlbum = rootView.findViewById(R.id.fab_add_album);
		mFabAddAlbum.setOnClickListener(this);
		mGridViewAlbum = rootView.findViewById(R.id.gridViewAlbum);
		mGridViewPhoto = rootView.findViewById(R.id.gridViewPhoto);
		gVariable = GlobalVariable.getInstance();
		mProgressbar = rootView.findViewById(R.id.myProgressBar);
		// Hides the floating button only when the grid is scrolled to its end and not every item
		// fits on screen. Example: 10 albums with 4 visible and last visible position 9 equals 10
		// - 1, so the button hides; with all 10 visible, the second branch shows it instead.
		mGridViewAlbum.setOnScrollListener(new AbsListView.OnScrollListener() {

            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (totalItemCount == 0) {
                    if (!mFabAddAlbum.isShown())
                        mFabAddAlbum.show();
                } else if (visibleItemCount == totalItemCount) {
                    if (!mFabAddAlbum.isShown())
                        mFabAddAlbum.show();
                } else if (view.getLastVisiblePosition() == totalItemCount - 1) {
                    if (mFabAddAlbum.isShown())
                        mFabAddAlbum.hide();
                } else {
                    if (!mFabAddAlbum.isShown())
                        mFabAddAlbum.show();
                }
            }
        });
		// Each view creation starts a fresh album scan. The progress bar is hidden in showAlbum,
		// which runs after a scan that found at least one album.
		new GetAlbumTask().execute();
		return rootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fab_add_album:
			// While the photo grid is showing, this button acts as "back to albums"; its icon is
			// swapped here and in showListAlbum.
			if (isInListPhoto) {
				isInListPhoto = false;
				mFabAddAlbum.setImageResource(R.mipmap.ic_add_white_24dp);
				mGridViewAlbum.setVisibility(View.VISIBLE);
				mGridViewPhoto.setVisibility(View.GONE);
			} else
				addNewAlbum();
			break;
		}
	}

	/**
	 * Binds each photo path to a square thumbnail. Tapping a thumbnail starts CropImage on that
	 * file, with this fragment as the result target.
	 */
	public class ListPhotoAdapter extends ArrayAdapter<ImageModel> {
		OnListAlbum onListAlbum;
		ArrayList<ImageModel> mPhotoList = new ArrayList<ImageModel>();
		int itemSize = 0;
		int layoutResourceId;
		Context context;

		public ListPhotoAdapter(Context context, int layoutResourceId, ArrayList<ImageModel> photoList) {
			super(context, layoutResourceId, photoList);
			this.layoutResourceId = layoutResourceId;
			this.context = context;
			this.mPhotoList = photoList;
		}

		@Override
		public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
			// Recomputed on every bind, so after a rotation the cells follow the new screen width.
			// Example: a width of 1080 px gives 360 px squares.
			itemSize = getDisplayInfo((Activity) context).widthPixels / 3;
			View row = convertView;
			RecordHolder holder;

			if (row == null) {
				LayoutInflater inflater = ((Activity) context).getLayoutInflater();
				row = inflater.inflate(layoutResourceId, parent, false);

				holder = new RecordHolder();
				holder.imageItem = row.findViewById(R.id.imageItem);
				holder.layoutRoot = row.findViewById(R.id.layoutRoot);
				holder.layoutRoot.getLayoutParams().height = itemSize;
				holder.imageItem.getLayoutParams().width = itemSize;
				holder.imageItem.getLayoutParams().height = itemSize;

				row.setTag(holder);
			} else {
				holder = (RecordHolder) row.getTag();
				// Recycled rows may have been inflated under another width, so the sizes are
				// reapplied here and not only at inflation.
				holder.layoutRoot.getLayoutParams().height = itemSize;
				holder.imageItem.getLayoutParams().width = itemSize;
				holder.imageItem.getLayoutParams().height = itemSize;
			}

			final ImageModel item = mPhotoList.get(position);
			Glide.with(context).load(item.getPathFile()).asBitmap().placeholder(R.drawable.piclist_icon_default).into(holder.imageItem);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					final Uri uri = Uri.fromFile(new File(item.getPathFile()));
					// Passing the fragment makes the crop result arrive in onActivityResult under
					// CROP_IMAGE_ACTIVITY_REQUEST_CODE.
					CropImage.activity(uri).start(mContext, AlbumFragment.this);
				}
			});
			return row;
		}

		class RecordHolder {
			ImageView imageItem;
			RelativeLayout layoutRoot;
		}

		public OnListAlbum getOnListAlbum() {
			return onListAlbum;
		}

		private void setOnListAlbum(OnListAlbum onListAlbum) {
			this.onListAlbum = onListAlbum;
		}
	}

	/**
	 * Binds each album to a square cover half the screen wide, with its name and photo count, and
	 * a popup menu to select, delete, open or repick the album.
	 */
	public class ListAlbumAdapter extends ArrayAdapter<ImageModel> {
		OnAlbum onItem;
		ArrayList<ImageModel> mAlbumList = new ArrayList<ImageModel>();
		int itemSize = 0;
		int iconSize = 0;
		int layoutResourceId;
		Context context;

		public ListAlbumAdapter(Context context, int layoutResourceId, ArrayList<ImageModel> albumList) {
			super(context, layoutResourceId, albumList);
			this.layoutResourceId = layoutResourceId;
			this.context = context;
			this.mAlbumList = albumList;
			itemSize = getDisplayInfo((Activity) context).widthPixels / 2;
		}

		@Override
		public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
			// The value set in the constructor is overwritten here on each bind, so a width change
			// is picked up. Example: 1080 px portrait gives 540 px covers, and 1920 px landscape
			// gives 960 px.
			itemSize = getDisplayInfo((Activity) context).widthPixels / 2;
			View row = convertView;
			Holder holder;

			if (row == null) {
				LayoutInflater inflater = ((Activity) context).getLayoutInflater();
				row = inflater.inflate(layoutResourceId, parent, false);

				holder = new Holder();
				holder.mTitleAlbum = row.findViewById(R.id.album_title);
				holder.mImageAlbum = row.findViewById(R.id.album_image_holder);
				holder.mCountPhoto = row.findViewById(R.id.count);
				holder.mBtnMenu = row.findViewById(R.id.btn_menu);
				holder.mImageAlbum.getLayoutParams().width = itemSize;
				holder.mImageAlbum.getLayoutParams().height = itemSize;
				row.setTag(holder);
			} else {
				holder = (Holder) row.getTag();
				holder.mImageAlbum.getLayoutParams().width = itemSize;
				holder.mImageAlbum.getLayoutParams().height = itemSize;
			}

			final ImageModel item = mAlbumList.get(position);

			Glide.with(context).load(item.getPathFile()).asBitmap().placeholder(R.drawable.piclist_icon_default).into(holder.mImageAlbum);
			holder.mTitleAlbum.setText(item.getName());
			holder.mCountPhoto.setText(item.getCount() + " " + getResources().getString(R.string.text_photo));

			holder.mBtnMenu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					PopupMenu popup = new PopupMenu(mContext, view);
					MenuInflater inflater = popup.getMenuInflater();
					inflater.inflate(R.menu.menu_album, popup.getMenu());
					popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
						public boolean onMenuItemClick(MenuItem menu) {
							switch (menu.getItemId()) {
							case R.id.mn_set_album:
								// Stores the album name under the preference key from
								// gVariable.getPrefAlbum(). deleteAlbum clears that preference
								// when the selected album is the one deleted.
								Utils.setStringPreference(gVariable.getPrefAlbum(), item.getName());
								break;
							case R.id.mn_delete:
								deleteAlbum(position, item.getPathFolder(), item.getName());
								break;
							case R.id.mn_update_photo:
								if (onItem != null)
									onItem.OnItemAlbumClick(position);
								break;
							case R.id.mn_update_album:
								// Sends the album's current files to the picker in update mode, so
								// the result reaches SavePhotosTask with isUpdate set.
								updateAlbum(Utils.getListPhoto(item.getPathFolder()), item.getName());
								break;
							default: {
							}
							}
							return false;
						}
					});
					popup.show();
				}
			});

			holder.mImageAlbum.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onItem != null)
						onItem.OnItemAlbumClick(position);
				}
			});
			return row;
		}

		class Holder {
			TextView mTitleAlbum;
			TextView mCountPhoto;
			ImageView mBtnMenu;
			ImageView mImageAlbum;
		}

		public OnAlbum getOnItem() {
			return onItem;
		}

		void setOnItem(OnAlbum onItem) {
			this.onItem = onItem;
		}

		/**
		 * This is the fragment's own startActivityForResult, because the adapter is an inner
		 * class, so the picker result lands in onActivityResult under 1001. Limits of 50 and 3
		 * images go under the picker's keys.
		 */
		private void updateAlbum(ArrayList<ImageModel> listPhoto, String nameAlbum) {
			Intent mIntent = new Intent(mContext, PickImageActivity.class);
			mIntent.putExtra("KEY_LIMIT_MAX_IMAGE", 50);
			mIntent.putExtra("KEY_LIMIT_MIN_IMAGE", 3);
			mIntent.putExtra("KEY_IS_UPDATE_ALBUM", true);
			mIntent.putExtra("KEY_LIST_PHOTO", listPhoto);
			mIntent.putExtra("KEY_ALBUM_NAME", nameAlbum);
			startActivityForResult(mIntent, 1001);
		}

		/**
		 * Asks in a dialog that cannot be cancelled from outside. On yes it deletes the folder on
		 * the UI thread, then drops the row and rebuilds the grid.
		 */
		private void deleteAlbum(final int position, final String pathFolder, final String nameFolder) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage(getResources().getString(R.string.text_del_album_ask));
			builder.setTitle(getResources().getString(R.string.title_del_album));
			builder.setCancelable(false);
			builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					Utils.deleteAlbum(pathFolder);
					if (TextUtils.equals(nameFolder, Utils.getStringPreference(gVariable.getPrefAlbum())))
						Utils.setStringPreference(gVariable.getPrefAlbum(), "");
					Toast.makeText(mContext, getResources().getString(R.string.text_del_album_ok), Toast.LENGTH_SHORT).show();
					// mAlbumList is the same list object as mAlbumsList (passed in by showAlbum
					// and refreshGridViewAlbum), so the rebuild in refreshGridViewAlbum sees the
					// removal. The position was captured when the row was bound.
					mAlbumList.remove(position);
					refreshGridViewAlbum();
				}
			});
			builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});

			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/**
	 * Produces one ImageModel per album folder that holds at least one file. The first file listed
	 * is the cover, and the count is the file count. Example: a folder "Beach" with 5 files gives
	 * the name "Beach", the first file's path, the folder path and a count of 5.
	 */
	private class GetAlbumTask extends AsyncTask<Void, Void, String> {
		// Albums found off the UI thread; they replace the shown list in onPostExecute.
		private ArrayList<ImageModel> mFoundAlbums = new ArrayList<ImageModel>();

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				// Returns null when external storage is unavailable. No albums are then found, and
				// the result is still the empty success string.
				File rootDir = mContext.getExternalFilesDir(null);
				if (rootDir != null) {
					ArrayList<File> ListAlbum = Utils.getAllAlbum(rootDir.toString() + gVariable.getAlbumDirectory());

					if (ListAlbum != null && ListAlbum.size() > 0) {
						for (File folder : ListAlbum) {
							File[] listPhoto = folder.listFiles();
							// Empty folders are skipped, so they never show as albums.
							if (listPhoto.length > 0) {
								File p = listPhoto[0];
								mFoundAlbums.add(new ImageModel(p.getParentFile().getName(), p.getPath(), p.getParent(), listPhoto.length));
							}
						}
					}
				}
				return "";
			} catch (Exception ex) {
				// A null exception message reaches onPostExecute as null. TextUtils.isEmpty(null)
				// is true, so such a failure follows the success branch with no toast.
				return ex.getMessage();
			}
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected void onPostExecute(String result) {
			// The list is rebuilt from scratch on each run, on the UI thread.
			mAlbumsList.clear();
			mAlbumsList.addAll(mFoundAlbums);
			if (mListAlbumAdapter != null)
				mListAlbumAdapter.notifyDataSetChanged();
			if (TextUtils.isEmpty(result)) {
				// showAlbum attaches a new adapter each time. With no albums found, the earlier
				// notify is the only change to the grid.
				if (mAlbumsList != null && mAlbumsList.size() > 0) {
					showAlbum();
				}
			} else
				Toast.makeText(mContext, result, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Lists every existing entry of one album folder as an ImageModel. The absolute path serves as
	 * both the file path and the folder path, and the count is 0. A path that is not a directory
	 * yields an empty list.
	 */
	private class GetListAlbumTask extends AsyncTask<Void, Void, String> {
		String pathAlbum;
		// Photos found off the UI thread; they are added to the shown list in onPostExecute.
		ArrayList<ImageModel> mFoundPhotos = new ArrayList<ImageModel>();

		GetListAlbumTask(String pathAlbum) {
			this.pathAlbum = pathAlbum;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(Void... params) {
			File file = new File(pathAlbum);
			if (file.isDirectory()) {
				for (File fileTmp : file.listFiles()) {
					if (fileTmp.exists()) {
						mFoundPhotos.add(new ImageModel(fileTmp.getName(), fileTmp.getAbsolutePath(), fileTmp.getAbsolutePath(), 0));
						publishProgress();
					}
				}
			}
			return "";
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected void onPostExecute(String result) {
			// Appends rather than replaces. This relies on showListAlbum having cleared
			// mPhotosList before the task started.
			mPhotosList.addAll(mFoundPhotos);
			mListPhotoAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Shows a modal spinner while Utils.replacePhoto works off the UI thread with the original and
	 * cropped image URIs.
	 */
	private class ReplacePhotosTask extends AsyncTask<Void, Void, String> {
		private ProgressDialog mDialogue;
		private Uri mOriginalUri;
		private Uri mCropUri;

		private ReplacePhotosTask(Uri originalUri, Uri cropUri) {
			this.mOriginalUri = originalUri;
			this.mCropUri = cropUri;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialogue = new ProgressDialog(getActivity());
			mDialogue.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDialogue.setMessage(getResources().getString(R.string.text_msg_waiting));
			mDialogue.setIndeterminate(false);
			mDialogue.setCancelable(false);
			mDialogue.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				// An IOException's message is shown as a toast; the dialog is dismissed either way.
				Utils.replacePhoto(mOriginalUri, mCropUri);
			} catch (IOException e) {
				return e.getMessage();
			}
			return "";
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected void onPostExecute(String result) {
			mDialogue.dismiss();
			if (!TextUtils.isEmpty(result))
				Toast.makeText(mContext, result, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Writes picked photos into an album folder, then rescans all albums. In update mode it first
	 * deletes album files whose paths were not returned by the picker and drops the returned paths
	 * that already match album files, so only new photos are written. Example: the album holds
	 * a.jpg and b.jpg, and the picker returns the album's own b.jpg path plus /sdcard/c.jpg. a.jpg
	 * is deleted, b.jpg is kept and removed from the list, and only c.jpg is written.
	 */
	private class SavePhotosTask extends AsyncTask<Void, Void, String> {
		private ProgressDialog mDialogue;
		private boolean mIsUpdate;
		ArrayList<String> mPathList;
		String mAlbumName;

		private SavePhotosTask(boolean isUpdate, String albumName, ArrayList<String> pathList) {
			this.mIsUpdate = isUpdate;
			this.mPathList = pathList;
			this.mAlbumName = albumName;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialogue = new ProgressDialog(getActivity());
			mDialogue.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDialogue.setMessage(getResources().getString(R.string.text_msg_waiting));
			mDialogue.setIndeterminate(false);
			mDialogue.setCancelable(false);
			mDialogue.show();
		}
		/**
		 * Removes the first matching path from mPathList as a side effect. After the update pass,
		 * mPathList holds only photos not already in the album, so the save loop in
		 * doInBackground writes just those.
		 */
		private boolean isFileInFolder(String in) {
			boolean retour = false;
			for (int i = 0; i < mPathList.size(); i++) {
				if (TextUtils.equals(mPathList.get(i), in)) {
					retour = true;
					mPathList.remove(i);
					break;
				}
			}
			return retour;
		}
		@Override
		protected String doInBackground(Void... params) {
			if (mWallpaperManager == null)
				mWallpaperManager = WallpaperManager.getInstance(mContext);
			String result = "";
			if (mIsUpdate) {
				ArrayList<File> fileAlbum = Utils.getFileAlbum(getActivity().getExternalFilesDir(null) + gVariable.getAlbumDirectory() + mAlbumName);
				for (File f : fileAlbum)
					if (!isFileInFolder(f.getAbsolutePath())) f.delete();
					
			}
			// Each remaining path is loaded, then rotated, then saved. If rotation fails, the
			// loaded bitmap is saved as it is.
			for (int i = 0; i < mPathList.size(); i++) {
				Bitmap b = Utils.loadBitmap(mPathList.get(i), mWallpaperManager);
				try {
					b = Utils.rotateImageIfRequired(b, mPathList.get(i));
				} catch (Exception e) {
				}

				// The slash is kept in photoName. Example: "/sdcard/DCIM/x.jpg" gives "/x.jpg",
				// which is appended to the album directory plus the album name to form the target
				// file.
				String photoName = mPathList.get(i).substring(mPathList.get(i).lastIndexOf("/"));
				File mChoosedPhotoFile = new File(getActivity().getExternalFilesDir(null), gVariable.getAlbumDirectory() + mAlbumName + photoName);
				try {
					Utils.saveImage(b, mChoosedPhotoFile);
				} catch (Exception e) {
					// A failed save is reported as a toast after the loop.
					result = e.getMessage();
				}

			}
			// Holds only the message of the last failed save; an earlier failure's message is
			// overwritten.
			return result;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected void onPostExecute(String result) {
			mDialogue.dismiss();
			if (!TextUtils.isEmpty(result))
				Toast.makeText(mContext, result, Toast.LENGTH_LONG).show();
			// Rescans albums on success or failure, so the grid reflects whatever reached disk.
			new GetAlbumTask().execute();
		}
	}

	/**
	 * Reads the current default display, so the width it returns follows the present orientation.
	 */
	private DisplayMetrics getDisplayInfo(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	/**
	 * Leaves out KEY_IS_UPDATE_ALBUM, so the result comes back as a new album and goes to
	 * showAlbumNameDialog.
	 */
	private void addNewAlbum() {
		try {
			Intent mIntent = new Intent(mContext, PickImageActivity.class);
			mIntent.putExtra("KEY_LIMIT_MAX_IMAGE", 50);
			mIntent.putExtra("KEY_LIMIT_MIN_IMAGE", 3);
			startActivityForResult(mIntent, 1001);
		} catch (Exception ex) {
			Toast.makeText(mContext, ex.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		try {
			super.onActivityResult(requestCode, resultCode, intent);
			if (resultCode == Activity.RESULT_OK) {
				if (requestCode == 1001) {
					// If the result intent or its extras are missing, the exception goes to the
					// outer catch and is shown as a toast.
					boolean isUpdate = intent.getExtras().getBoolean("KEY_IS_UPDATE_ALBUM");
					String albumName = intent.getExtras().getString("KEY_ALBUM_NAME");
					ArrayList<String> pathList = intent.getExtras().getStringArrayList("KEY_DATA_RESULT");
					// A missing or empty selection does nothing.
					if (pathList != null && !pathList.isEmpty()) {
						if (isUpdate)
							new SavePhotosTask(true, albumName, pathList).execute();
						else
							showAlbumNameDialog(false, albumName, pathList);
					}
				} else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
					CropImage.ActivityResult result = CropImage.getActivityResult(intent);
					if (result != null && result.getOriginalUri() != null && result.getUri() != null)
						new ReplacePhotosTask(result.getOriginalUri(), result.getUri()).execute();
				}
			}
		} catch (Exception ex) {
			Toast.makeText(mContext, ex.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * isUpdate only decides whether the name field starts filled in. Callers here pass false, so
	 * the field starts empty.
	 */
	private void showAlbumNameDialog(boolean isUpdate, String albumName, final ArrayList<String> pathList) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_edit_text, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		final EditText mAlbumName = view.findViewById(R.id.album_name);

		if (isUpdate)
			mAlbumName.setText(albumName);

		mAlbumName.requestFocus();
		mAlbumName.setTextColor(Color.BLACK);
		try {
			builder.setTitle(getResources().getString(R.string.album));
			builder.setMessage(getResources().getString(R.string.album_name));
			builder.setView(view);
			// This listener is deliberately empty: the real handler is attached after show()
			// below, so a failed check can leave the dialog open. An AlertDialog closes on any
			// button set through the builder, and getButton only works once the dialog has been
			// shown.
			builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			builder.setNegativeButton(getResources().getString(R.string.calncel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			final AlertDialog dialog = builder.create();
			dialog.show();
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (TextUtils.isEmpty(mAlbumName.getText().toString())) {
						mAlbumName.setFocusable(true);
						mAlbumName.setError(getResources().getString(R.string.text_enter_album_name));

					} else if (isContainSpecialChar(mAlbumName.getText().toString())) {
						mAlbumName.setFocusable(true);
						mAlbumName.setError(getResources().getString(R.string.title_album_name_error));

					} else {
						// The album folder sits under the external files dir plus
						// gVariable.getAlbumDirectory(). An existing folder is rejected, so two
						// albums never share a name.
						File myDir = new File(getActivity().getExternalFilesDir(null), gVariable.getAlbumDirectory() + mAlbumName.getText().toString());
						if (!myDir.exists()) {
							myDir.mkdir();
							// The dialog closes only after the folder is made, and the save then
							// writes into that folder.
							dialog.dismiss();
							new SavePhotosTask(false, mAlbumName.getText().toString(), pathList).execute();

						} else {
							mAlbumName.setFocusable(true);
							mAlbumName.setError(getResources().getString(R.string.title_album_exist));

						}
					}
				}
			});
		} catch (Exception ex) {
		}
	}

	/**
	 * Returns true if any listed string occurs anywhere in the name. Example: "My/Album" contains
	 * "/" and is rejected. An empty or null name returns false.
	 */
	private boolean isContainSpecialChar(String name) {
		if (!TextUtils.isEmpty(name)) {
			for (String str : mNotAcceptedChar) {
				if (name.contains(str))
					return true;
			}
		}
		return false;
	}

	@Override
	public void OnItemAlbumClick(int position) {
		showListAlbum(mAlbumsList.get(position).getPathFolder());

	}
	
	@Override
	public void OnItemListAlbumClick(ImageModel item) {
	}

	/**
	 * Notifying the visible adapter rebinds its rows, and getView recomputes the cell size for the
	 * new screen width.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		if (isInListPhoto)
			mListPhotoAdapter.notifyDataSetChanged();
		else
			mListAlbumAdapter.notifyDataSetChanged();
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Wraps the shared mAlbumsList in a new adapter and registers this fragment for album taps.
	 */
	private void showAlbum() {
		try {
			mListAlbumAdapter = new ListAlbumAdapter(mContext, R.layout.adapter_album, mAlbumsList);
			mListAlbumAdapter.setOnItem(this);
			mGridViewAlbum.setAdapter(mListAlbumAdapter);
			mProgressbar.setVisibility(View.GONE);
		} catch (Exception ex) {
			Toast.makeText(mContext, ex.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The list is cleared before the new adapter and task are set up, because GetListAlbumTask
	 * only appends to it.
	 */
	void showListAlbum(String pathAlbum) {
		try {
			mPhotosList.clear();
			mListPhotoAdapter = new ListPhotoAdapter(mContext, R.layout.adapter_photo, mPhotosList);
			mListPhotoAdapter.setOnListAlbum(this);
			mGridViewPhoto.setAdapter(mListPhotoAdapter);
			mGridViewAlbum.setVisibility(View.GONE);
			mGridViewPhoto.setVisibility(View.VISIBLE);
			isInListPhoto = true;

			if (!mFabAddAlbum.isShown())
				mFabAddAlbum.show();
			// The icon becomes a back arrow. onClick sets it back to the add icon when it leaves
			// the photo grid.
			mFabAddAlbum.setImageResource(R.mipmap.ic_arrow_back_white_24dp);
			new GetListAlbumTask(pathAlbum).execute();

		} catch (Exception ex) {
			Toast.makeText(mContext, ex.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Rebinds the album grid after a deletion with a new adapter over the shared list, then hides
	 * and reshows the grid in the same pass.
	 */
	public void refreshGridViewAlbum() {
		try {
			System.gc();
			mListAlbumAdapter = new ListAlbumAdapter(mContext, R.layout.adapter_album, mAlbumsList);
			mListAlbumAdapter.setOnItem(this);
			mGridViewAlbum.setAdapter(mListAlbumAdapter);
			mGridViewAlbum.setVisibility(View.GONE);
			mGridViewAlbum.setVisibility(View.VISIBLE);
		} catch (Exception ex) {
			Toast.makeText(mContext, ex.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
}
