package dd.wallchange.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import dd.wallchange.R;
import dd.wallchange.service.ServiceShake;
import dd.wallchange.utils.GlobalVariable;
import dd.wallchange.utils.Utils;

import java.io.File;
import java.util.ArrayList;

/**
 * Each control writes its preference as soon as it changes. The active switch also starts or stops
 * ServiceShake.
 */
public class ParamFragment extends Fragment implements CompoundButton.OnCheckedChangeListener, AdapterView.OnItemSelectedListener {

    private Context mContext;
    private Spinner mSpinnerListAlbum;
    private Switch mSwitchActive, mSwitchVibrate, mSwitchRandom;
    private RadioButton mRbShake, mRbScreen;
    private ArrayList<File> mListAlbums;
    private Snackbar mSnackBar;
    private TextView mTextAlbum;
    private ImageView mIconTextAlbum;
    private GlobalVariable gVariable;
    private RelativeLayout mLayoutParam;
    private LinearLayout mLayoutChoose, mLayoutSetting;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_param, container, false);
        // initialize global variable
        gVariable = GlobalVariable.getInstance();

        mContext = getActivity();
        // retrieve all albums stored in the storage
        File appRootDir = mContext.getExternalFilesDir(null);
        // getExternalFilesDir can return null when storage is unavailable. mListAlbums then stays
        // null, and addAlbumsToList and getListAlbum treat that as having no albums.
        if (appRootDir != null) {
            mListAlbums = Utils.getAllAlbum(appRootDir.toString() + gVariable.getAlbumDirectory());
        }

        // view initialization
        init(rootView);

        // manage status of views according preference
        if (Utils.getBooleanPreference(gVariable.getPrefActive())) {
            enableView(true);
        } else {
            enableView(false);
            if (Utils.getBooleanPreference(gVariable.getPrefActive()) && TextUtils.isEmpty(Utils.getStringPreference(gVariable.getPrefAlbum()))) {
                showSnackBar();
            }
        }

        return rootView;
    }

    private void init(View container) {
        // service switch initialization
        mSwitchActive = container.findViewById(R.id.switch_active);
        // Listeners are attached before the setChecked calls below, so restoring saved states runs
        // onCheckedChanged. Restoring the active switch to on therefore starts the service again
        // each time the view is created.
        mSwitchActive.setOnCheckedChangeListener(this);

        // vibration switch initialization
        mSwitchVibrate = container.findViewById(R.id.switch_vibrate);
        mSwitchVibrate.setOnCheckedChangeListener(this);

        // random selected album at each change
        mSwitchRandom = container.findViewById(R.id.switch_random);
        mSwitchRandom.setOnCheckedChangeListener(this);

        // radio button shake initialization
        mRbShake = container.findViewById(R.id.rb_shake);
        mRbShake.setOnCheckedChangeListener(this);

        // radio button screen initialization
        mRbScreen = container.findViewById(R.id.rb_screen);
        mRbScreen.setOnCheckedChangeListener(this);

        // text_album
        mTextAlbum = container.findViewById(R.id.text_album);
        // icone album
        mIconTextAlbum = container.findViewById(R.id.icon_text_album);

        // spinner view initialization for list album
        mSpinnerListAlbum = container.findViewById(R.id.spinner_list_album);
        // add selection event listener to spinner
        mSpinnerListAlbum.setOnItemSelectedListener(this);

        // add all albums in the list
        addAlbumsToList();

        // These layouts must be assigned before the setChecked calls below, because checking the
        // active switch calls enableView, which uses them.
        mLayoutChoose = container.findViewById(R.id.layout_choose);
        mLayoutSetting = container.findViewById(R.id.layout_setting);

        // check the views if it is set
        mSwitchActive.setChecked(Utils.getBooleanPreference(gVariable.getPrefActive()));
        mSwitchVibrate.setChecked(Utils.getBooleanPreference(gVariable.getPrefVibrate()));
        mSwitchRandom.setChecked(Utils.getBooleanPreference(gVariable.getPrefRandom()));
        // Order matters here. Checking mRbShake runs its handler, which rewrites the screen
        // preference before the next line reads it. If both were stored as true, shake wins and
        // screen is saved as false.
        mRbShake.setChecked(Utils.getBooleanPreference(gVariable.getPrefShake()));
        mRbScreen.setChecked(Utils.getBooleanPreference(gVariable.getPrefScreen()));
    }

    private void showSnackBar() {
        // text of the dialog box
        String msgToShow = "";
        // With no albums the message has two lines: the no-album-created text, a newline, then the
        // no-album-selected text.
        if (mListAlbums == null || mListAlbums.size() == 0) {
            msgToShow = getResources().getString(R.string.text_no_album_created) + "\n";
        }
        msgToShow = msgToShow + getResources().getString(R.string.text_no_album_selected);
        // initialization of snack bar
        mSnackBar = Snackbar.make(getActivity().findViewById(android.R.id.content), msgToShow, Snackbar.LENGTH_INDEFINITE);

        // get snackbar view
        View snackView = mSnackBar.getView();

        // get textView snackbar
        TextView snackViewText = snackView.findViewById(R.id.snackbar_text);

        // get button snackbar
        Button snackViewButton = snackView.findViewById(R.id.snackbar_action);

        // set background colour to snackbar
        snackView.setBackgroundColor(getResources().getColor(R.color.red));

        // set the colour of the text in snackbar
        snackViewText.setTextColor(Color.WHITE);

        // set the colour of the text in button
        snackViewButton.setTextColor(Color.WHITE);

        // add a button in snackbar
        mSnackBar.setAction(getResources().getString(R.string.yes), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSnackBar.dismiss();
            }
        }).show();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // get the id of the view
        int id = buttonView.getId();
        // check which view is clicked
        switch (id) {
            case R.id.rb_screen:
                // setChecked notifies only on a change, so setting the other button to the
                // opposite state runs its handler once. That handler sets this button to the state
                // it already has, so the calls stop there. The two buttons and their preferences
                // always end up opposite.
                mRbScreen.setChecked(isChecked);
                Utils.setBooleanPreference(gVariable.getPrefScreen(), isChecked);
                mRbShake.setChecked(!isChecked);
                Utils.setBooleanPreference(gVariable.getPrefShake(), !isChecked);
                break;
            case R.id.rb_shake:
                mRbShake.setChecked(isChecked);
                Utils.setBooleanPreference(gVariable.getPrefShake(), isChecked);
                mRbScreen.setChecked(!isChecked);
                Utils.setBooleanPreference(gVariable.getPrefScreen(), !isChecked);
                break;
            // The snackbar appears only when the service is switched on with no stored album.
            // Switching off hides it.
            case R.id.switch_active:
                // manage status of views
                enableView(isChecked);
                // set the text of the switch for active service
                mSwitchActive.setText(isChecked ? getResources().getText(R.string.title_on_service) : getResources().getText(R.string.title_off_service));

                Utils.setBooleanPreference(gVariable.getPrefActive(), isChecked);

                // check the isChecked is checked
                if (!isChecked) {
                    // switch turned off: hide the message
                    if (mSnackBar != null && mSnackBar.isShown()) {
                        mSnackBar.dismiss();
                    }
                } else {
                    // active switch was activated
                    if (TextUtils.isEmpty(Utils.getStringPreference(gVariable.getPrefAlbum()))) {
                        // display a message to inform user to select an album to change wallpaper
                        showSnackBar();
                    }
                }
                // start or stop service
                stopStartService(isChecked);

                break;
            case R.id.switch_vibrate:
                // check on click for vibrate mode
                Utils.setBooleanPreference(gVariable.getPrefVibrate(), isChecked);
                break;
            case R.id.switch_random:
                Utils.setBooleanPreference(gVariable.getPrefRandom(), isChecked);
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        if (parent.getId() == R.id.spinner_list_album) {
            // check if user selected an album (position 0 is the hint)
            if (pos > 0) {
                // store the name of the selected album in shared preference
                Utils.setStringPreference(gVariable.getPrefAlbum(), parent.getSelectedItem().toString());
                mTextAlbum.setText(Utils.getStringPreference(gVariable.getPrefAlbum()));
                mTextAlbum.setTextColor(getResources().getColor(R.color.green));
                mIconTextAlbum.setImageResource(R.mipmap.ic_collections_white_24dp);
                mIconTextAlbum.setColorFilter(ContextCompat.getColor(mContext, R.color.green), PorterDuff.Mode.MULTIPLY);
                // try to close the dialog box
                if (mSnackBar != null && mSnackBar.isShown()) {
                    mSnackBar.dismiss();
                }
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {

    }

    /**
     * enable or disable views
     */
    private void enableView(boolean isChecked) {
        // Requires init to have run, since every view used here is assigned there.
        mSwitchVibrate.setEnabled(isChecked);
        mSwitchRandom.setEnabled(isChecked);
        mSpinnerListAlbum.setEnabled(isChecked);
        mRbShake.setEnabled(isChecked);
        mRbScreen.setEnabled(isChecked);
        mLayoutChoose.setEnabled(isChecked);
        mLayoutSetting.setEnabled(isChecked);
    }

    /**
     * start or stop service based on value
     */
    private void stopStartService(boolean value) {
        // Stopping a service that is not running does nothing, so switching off is harmless either
        // way.
        if (value) {
            // create an intent to start Service of detect shake
            mContext.startService(new Intent(mContext, ServiceShake.class));
        } else {
            mContext.stopService(new Intent(mContext, ServiceShake.class));
        }
    }


    /**
     * add all albums committed by user in the list to make the selection
     */
    private void addAlbumsToList() {
        // set text for selected album
        if (mListAlbums == null || mListAlbums.size() == 0) {
            mTextAlbum.setText(getResources().getString(R.string.text_no_album_created));
            mTextAlbum.setTextColor(getResources().getColor(R.color.red));
            mIconTextAlbum.setImageResource(R.mipmap.ic_info_white_24dp);
            mIconTextAlbum.setColorFilter(ContextCompat.getColor(mContext, R.color.red), PorterDuff.Mode.MULTIPLY);
        } else {
            if (TextUtils.isEmpty(Utils.getStringPreference(gVariable.getPrefAlbum()))) {
                mTextAlbum.setText(getResources().getString(R.string.text_no_album_selected));
                mTextAlbum.setTextColor(getResources().getColor(R.color.red));
                mIconTextAlbum.setImageResource(R.mipmap.ic_info_white_24dp);
                mIconTextAlbum.setColorFilter(ContextCompat.getColor(mContext, R.color.red), PorterDuff.Mode.MULTIPLY);
            } else {
                mTextAlbum.setText(Utils.getStringPreference(gVariable.getPrefAlbum()));
                mTextAlbum.setTextColor(getResources().getColor(R.color.green));
                mIconTextAlbum.setImageResource(R.mipmap.ic_collections_white_24dp);
                mIconTextAlbum.setColorFilter(ContextCompat.getColor(mContext, R.color.green), PorterDuff.Mode.MULTIPLY);
            }
        }

        // creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(mContext, R.layout.support_simple_spinner_dropdown_item, getListAlbum());
        // drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // attaching data adapter to spinner
        mSpinnerListAlbum.setAdapter(dataAdapter);
    }

    /**
     * get list albums
     * return list album
     */
    private ArrayList<String> getListAlbum() {
        // The hint always comes first, even when there are no albums, so the list is never empty.
        ArrayList<String> lstEntries = new ArrayList<>();
        lstEntries.add(getResources().getString(R.string.hint_list_album));
        if (mListAlbums != null && mListAlbums.size() > 0) {
            for (File f : mListAlbums) {
                lstEntries.add(f.getName());
            }
        }

        return lstEntries;
    }

}
