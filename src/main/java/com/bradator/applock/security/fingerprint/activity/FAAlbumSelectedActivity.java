/*
 * Lists the device's media folders as albums and opens a picker for the album the user taps. The
 * launching intent sets whether albums show photos, videos or both. onCreate reads that type and
 * binds an empty albumItems list to the grid adapter. It then starts an FAGalleryLoader only if
 * write-storage permission is granted, and the loader reports back through startLoadGallery and
 * finishLoadGallery, which fill albumItems. Tapping an album starts FAImageSelectedActivity for a
 * result. An OK result from it reloads the albums and makes this screen return OK when it closes.
 */
package com.bradator.applock.security.fingerprint.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.bradator.applock.security.fingerprint.R;
import com.bradator.applock.security.fingerprint.activity.base.BaseActivity;
import com.bradator.applock.security.fingerprint.adapter.FAAlbumFolderAdapter;
import com.bradator.applock.security.fingerprint.coroutines.FAGalleryLoader;
import com.bradator.applock.security.fingerprint.interfaces.FAILoadGalleryListener;
import com.bradator.applock.security.fingerprint.items.FAAlbumItem;
import com.bradator.applock.security.fingerprint.items.FAGallery;
import com.bradator.applock.security.fingerprint.items.FAGalleryFolderList;
import com.bradator.applock.security.fingerprint.utils.AppPreference;
import com.bradator.applock.security.fingerprint.utils.MyLogs;
import com.bradator.applock.security.fingerprint.utils.PermissionUtils;
import com.bradator.applock.security.fingerprint.utils.UtilRate;

import java.util.ArrayList;
import java.util.List;

public class FAAlbumSelectedActivity extends BaseActivity
        implements AdapterView.OnItemClickListener, FAILoadGalleryListener {

    private static final String INDEX_TYPE_KEY = "INDEX_TYPE_KEY";
    /**
     * Type values for getIntent; any other value falls to the default branch of both filters and
     * shows every item.
     */
    public static final int INDEX_PHOTO_TYPE = 0;
    public static final int INDEX_VIDEO_TYPE = 1;
    public static final int INDEX_ALL_TYPE = 2;

    /**
     * Request code for FAImageSelectedActivity, matched again in onActivityResult.
     */
    private static final int IMAGE_SELECTED_SCREEN_CODE = 123;
    private static final int DEFAULT_INDEX_THUMB = 0;

    /**
     * Read from the intent in getIntent() during onCreate, and used by both finishLoadGallery and
     * onItemClick to filter items.
     */
    private int type = INDEX_ALL_TYPE;

    private GridView gv_list_album;
    private ProgressDialog loadingDialog;

    private List<FAAlbumItem> albumItems;
    private FAAlbumFolderAdapter adapter;

    /**
     * Keeps the latest loader result; it is replaced on every reload.
     */
    private FAGalleryFolderList galleryFolderList;

    /**
     * Becomes true only after the picker returns RESULT_OK, and decides the result code set in
     * onBackPressed.
     */
    private boolean isDataChanged = false;

    private FAGalleryLoader mFAGalleryLoader;

    /**
     * Builds the launch intent; typeIndex should be one of the INDEX_*_TYPE values.
     */
    public static Intent getIntent(Context context, int typeIndex) {
        Intent intent = new Intent(context, FAAlbumSelectedActivity.class);
        intent.putExtra(INDEX_TYPE_KEY, typeIndex);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_gallery_adding_fa);

        getIndexType();
        setUpActionBar();
        initializeWidget();
        // initData must run before loadGalleryData: finishLoadGallery clears albumItems and
        // notifies the adapter, and both must already exist.
        initData();
        loadGalleryData();
    }

    private void getIndexType() {
        Intent intent = getIntent();
        // A missing extra leaves the screen in show-all mode.
        type = intent.getIntExtra(INDEX_TYPE_KEY, INDEX_ALL_TYPE);
    }

    private void setUpActionBar() {
        MyLogs.e("#setUpActionBar");
        Toolbar toolbar = findViewById(R.id.toolbar_album_selected);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.actionbar_album_selected);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        // Routes toolbar navigation through onBackPressed so the result code is still set before
        // finishing.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void initializeWidget() {
        MyLogs.e("#initView");
        gv_list_album = findViewById(R.id.gv_list_album);
        gv_list_album.setOnItemClickListener(this);
    }

    private void initData() {
        MyLogs.e("#initData");
        albumItems = new ArrayList<>();
        adapter = new FAAlbumFolderAdapter(this, albumItems);
        gv_list_album.setAdapter(adapter);
    }

    private void loadGalleryData() {
        MyLogs.e("#loadGalleryData");

        // Without permission nothing loads: no progress dialog appears and the grid stays empty.
        if (!PermissionUtils.isWriteExternalStoragePermissionAllow(FAAlbumSelectedActivity.this)) {
            MyLogs.e("#loadGalleryData: isWriteExternalStoragePermissionAllow = false");
            return;
        }

        // A new loader is made on every call because a reload also comes through here. The
        // activity is both its context and its listener, and the field keeps the latest one so
        // onDestroy can cancel it.
        mFAGalleryLoader = new FAGalleryLoader(this, this);
        mFAGalleryLoader.execute();
    }

    @Override
    public void startLoadGallery() {
        // Indeterminate, non-cancelable-by-default progress dialog; the reference is kept so
        // finishLoadGallery and onDestroy can dismiss it.
        loadingDialog = ProgressDialog.show(this, getResources().getString(R.string.empty_text),
                getResources().getString(R.string.loading_message_dialog), true);
    }

    @Override
    public void finishLoadGallery(FAGalleryFolderList galleryFolderList) {
        MyLogs.e("#finishLoadGallery: size = " + (galleryFolderList.getAllGalleryFolderList()));
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        this.galleryFolderList = galleryFolderList;

        // Clearing first makes a reload replace the albums instead of appending duplicates of
        // them.
        albumItems.clear();
        List<String> folderNames = galleryFolderList.getFolderNameList();
        List<FAGallery> galleries;
        List<FAGallery> listSelect;
        // loop to push data to list album item
        for (String folderName : folderNames) {
            galleries = galleryFolderList.getGalleryFolderList(folderName);

            // check album have gallery
            if (galleries == null || galleries.isEmpty()) {
                MyLogs.e("#finishLoadGallery: galleryList == null");
                continue;
            }

            // check type for distinct data
            listSelect = new ArrayList<>();

            for (FAGallery gallery : galleries) {
                // Example: with type INDEX_VIDEO_TYPE, a folder of three photos and one video
                // yields a one-item listSelect and becomes an album. A folder of photos only
                // yields an empty list and is skipped below.
                switch (type) {
                    // photo
                    case INDEX_PHOTO_TYPE: {
                        if (!gallery.isVideo()) {
                            listSelect.add(gallery);
                        }
                        break;
                    }

                    // video
                    case INDEX_VIDEO_TYPE: {
                        if (gallery.isVideo()) {
                            listSelect.add(gallery);
                        }
                        break;
                    }

                    // all
                    default: {
                        listSelect.add(gallery);
                        break;
                    }
                }
            }

            // if has one
            if (!listSelect.isEmpty()) {
                // the first item is the album thumbnail
                FAGallery firstImage = listSelect.get(DEFAULT_INDEX_THUMB);
                // The album's name, thumbnail path and video flag all come from the first item
                // that passed the filter, not from the folder's first raw item.
                albumItems.add(new FAAlbumItem(listSelect, firstImage.getFolderName(), firstImage.getPath(), firstImage.isVideo()));
            } else {
                MyLogs.e("#finishLoadGallery: listVideo.isEmpty()");
            }
        }

        // The adapter holds the same albumItems instance, so notifying it is enough to redraw the
        // grid.
        adapter.notifyDataSetChanged();
    }

    // show rate this app dialog
    private void showRateDialog() {
        // Two stored preferences drive the dialog: a counter and a flag recording whether rating
        // was already shown.
        int countShowRate = AppPreference.getInstance(this).getKeyShowAds("KEY_COUNT_SHOW_RATE", 0);
        boolean isShowedRate = AppPreference.getInstance(this).getKeyRate("EXTRA_CHECKED_SHOW_RATE", false);
        countShowRate++;

        // for show first time
        if (countShowRate >= 1 && !isShowedRate) {
            AppPreference.getInstance(this).setKeyShowAds("KEY_COUNT_SHOW_RATE", 0);
            UtilRate.showDialogRate(FAAlbumSelectedActivity.this);
        } else {
            AppPreference.getInstance(this).setKeyShowAds("KEY_COUNT_SHOW_RATE", countShowRate);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case IMAGE_SELECTED_SCREEN_CODE: {
                // The child screen changed something, so the albums are
                // rebuilt and the change is passed on in onBackPressed.
                if (resultCode == RESULT_OK) {
                    isDataChanged = true;
                    loadGalleryData();
                }
                break;
            }

            default: {
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog from outliving its window, and cancelling stops a
        // pending load from calling back into a destroyed activity.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        if (mFAGalleryLoader != null) {
            mFAGalleryLoader.cancel(true);
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        Intent ret = new Intent();
        if (isDataChanged) {
            // RESULT_OK tells the caller the picker changed something; otherwise the caller gets
            // RESULT_CANCELED with an empty intent.
            setResult(RESULT_OK, ret);
        } else {
            setResult(RESULT_CANCELED, ret);
        }
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // get the right list
        ArrayList<FAGallery> listSelect = new ArrayList<>();
        // position indexes albumItems, the list the adapter shows. The same type filter as in
        // finishLoadGallery is applied, so the next screen receives only items of the selected
        // type.
        for (FAGallery gallery : albumItems.get(position).getGalleryList()) {
            switch (type) {
                // photo
                case INDEX_PHOTO_TYPE: {
                    if (!gallery.isVideo()) {
                        listSelect.add(gallery);
                    }
                    break;
                }

                // video
                case INDEX_VIDEO_TYPE: {
                    if (gallery.isVideo()) {
                        listSelect.add(gallery);
                    }
                    break;
                }

                // all
                default: {
                    listSelect.add(gallery);
                    break;
                }
            }
        }

        MyLogs.e("AlbumSelectedActivity: onItemClick: listSelect size = " + listSelect.size());

        // The filtered list travels to the picker inside the intent. Its result returns to
        // onActivityResult under IMAGE_SELECTED_SCREEN_CODE.
        Intent intent = FAImageSelectedActivity.getIntent(this, listSelect);
        startActivityForResult(intent, IMAGE_SELECTED_SCREEN_CODE);
    }
}
