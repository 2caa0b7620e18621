/*
 * Lets the user pick photos for a DIY lock background. It loads the gallery in the background and
 * turns each folder's photos into an album tile. Tapping a tile opens a photo picker for that
 * album, and the chosen images are handed, with the template, to the DIY password setup screen.
 * onCreate reads the template, builds views and data, then starts the loader only if storage
 * permission is granted. The loader reports back through the listener callbacks.
 * galleryListSelected is the shared selection: it goes to the picker and is replaced by whatever
 * the picker returns.
 */
package com.bradator.applock.security.fingerprint.activity.changepassword;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.bradator.applock.security.fingerprint.items.FATemplate;
import com.bradator.applock.security.fingerprint.utils.MyLogs;
import com.bradator.applock.security.fingerprint.utils.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

public class FAAlbumDIYSelectedActivity extends BaseActivity implements AdapterView.OnItemClickListener, FAILoadGalleryListener {

    public static final String ACTION_OK_KEY = "ACTION_OK_KEY";
    public static final String IMAGE_SELECTED_KEY = "IMAGE_SELECTED_KEY";
    /**
     * onActivityResult matches this request code to recognise the photo picker's result.
     */
    private static final int IMAGE_SELECTED_SCREEN_CODE = 123;

    /**
     * The photo at this index supplies the tile's folder name and thumbnail path. Reading it works
     * because albums with no photos are skipped before this point.
     */
    private static final int DEFAULT_INDEX_THUMB = 0;

    private FAAlbumFolderAdapter adapter;
    private List<FAAlbumItem> albumItems;

    /**
     * The controls in screen
     */
    private GridView gv_list_album;

    /**
     * gallery loader task
     */
    private FAGalleryLoader mFAGalleryLoader;

    /**
     * used to show loading dialog while the gallery is loading
     */
    private ProgressDialog loadingDialog;

    /**
     * Holds the current selection. It is sent to the picker as the already-chosen items and drives
     * both the confirm label and the ten-image check.
     */
    public List<FAGallery> galleryListSelected = new ArrayList<>();

    private FATemplate faTemplate;
    private TextView tv_confirm;
    /**
     * Becomes true once the picker returns RESULT_OK. It decides whether going back reports
     * RESULT_OK or RESULT_CANCELED to the caller.
     */
    private boolean isDataChanged = false;

    /**
     * The extra key must match the one read in onCreate; a missing extra leaves faTemplate null,
     * and it is passed on as is.
     */
    public static Intent getIntent(Context context, FATemplate theme) {
        Intent intent = new Intent(context, FAAlbumDIYSelectedActivity.class);
        intent.putExtra("DIY_BACKGROUND", theme);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.bradator.applock.security.fingerprint.R.layout.activity_diy_gallery_adding_fa);
        Intent intent = getIntent();
        if (intent != null) {
            faTemplate = intent.getParcelableExtra("DIY_BACKGROUND");
        }
        // Order matters: initData needs the views from initializeWidget, and the loader callbacks
        // use albumItems and adapter created in initData.
        setUpActionBar();
        initializeWidget();
        initData();
        loadGalleryData();
    }

    /**
     * setup actionbar
     */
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
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    /**
     * initialize controls
     */
    private void initializeWidget() {
        MyLogs.e("#initView");
        tv_confirm = findViewById(R.id.tv_confirm);
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirm continues only with at least ten images. For example, with 7 selected
                // the warning toast shows and nothing else happens.
                if (galleryListSelected.size() < 10) {
                    Toast.makeText(FAAlbumDIYSelectedActivity.this, getResources().getString(R.string.notify_diy_warning), Toast.LENGTH_SHORT).show();
                } else {
                    performSetupLocked();
                }
            }
        });
        gv_list_album = findViewById(R.id.gv_list_album);
        gv_list_album.setOnItemClickListener(this);
    }

    /**
     * initialize data to controls
     */
    private void initData() {
        MyLogs.e("#initData");
        // The label ends with the count as (n/10). It shows (0/10) at first because the selection
        // starts empty.
        tv_confirm.setText(getResources().getString(R.string.confirm_image) + "(" + galleryListSelected.size() + "/10)");
        albumItems = new ArrayList<>();
        adapter = new FAAlbumFolderAdapter(this, albumItems);
        gv_list_album.setAdapter(adapter);
    }

    /**
     * load gallery data in the background
     */
    private void loadGalleryData() {
        MyLogs.e("#loadGalleryData");
        boolean isWriteExternalStoragePermissionAllow = PermissionUtils.isWriteExternalStoragePermissionAllow(this);
        // Without the permission no loader is started, so the grid stays empty and no dialog
        // appears. Nothing here asks for the permission.
        if (!isWriteExternalStoragePermissionAllow) {
            MyLogs.e("#loadGalleryData: isWriteExternalStoragePermissionAllow = false");
            return;
        }
        //start the loader task
        mFAGalleryLoader = new FAGalleryLoader(this, this);
        // The loader gets this activity both as its context and as its FAILoadGalleryListener,
        // whose callbacks are implemented below.
        mFAGalleryLoader.execute();
    }

    @Override
    public void startLoadGallery() {
        // The dialog is indeterminate and kept in a field so finishLoadGallery and onDestroy can
        // dismiss it.
        loadingDialog = ProgressDialog.show(this, getResources().getString(R.string.empty_text), getResources().getString(R.string.loading_message_dialog), true);
    }

    @Override
    public void finishLoadGallery(FAGalleryFolderList folderList) {
        MyLogs.e("#finishLoadGallery: size = " + folderList.getAllGalleryFolderList());

        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // The list is cleared before rebuilding, so a repeated callback replaces the tiles instead
        // of adding duplicates.
        albumItems.clear();
        for (String folderName : folderList.getFolderNameList()) {
            List<FAGallery> galleryList = folderList.getGalleryFolderList(folderName);
            if (galleryList == null || galleryList.isEmpty()) {
                MyLogs.e("#finishLoadGallery: galleryList == null");
                continue;
            }
            List<FAGallery> listPhotos = new ArrayList<>();
            //we don't show video in this screen
            for (FAGallery gallery : galleryList) {
                if (!gallery.isVideo()) {
                    listPhotos.add(gallery);
                }
            }
            // A folder holding only videos yields no tile. Tile positions therefore line up only
            // with folders that have at least one photo.
            if (listPhotos.isEmpty()) {
                MyLogs.e("#finishLoadGallery: listVideo.isEmpty()");
                continue;
            }

            FAGallery defaultFAGalleryItem = listPhotos.get(DEFAULT_INDEX_THUMB);
            FAAlbumItem albumItem = new FAAlbumItem(listPhotos, defaultFAGalleryItem.getFolderName(),
                    defaultFAGalleryItem.getPath(), defaultFAGalleryItem.isVideo());
            albumItems.add(albumItem);
        }
        adapter.notifyDataSetChanged();
    }

    public void performSetupLocked() {
        // The current selection goes to setup as it is, and this screen closes without setting a
        // result.
        startActivity(FADiyPasswordSetupActivity.getIntent(this, faTemplate, galleryListSelected));
        finish();
    }

    @Override
    protected void onDestroy() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        //need call cancel if don't use task anymore.
        if (mFAGalleryLoader != null) {
            // The loader stays null when permission was missing, so there is nothing to cancel in
            // that case.
            mFAGalleryLoader.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // The caller learns only whether a picker round trip succeeded, not what was selected.
        if (isDataChanged) {
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED, intent);
        }
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
        ArrayList<FAGallery> listSelect = new ArrayList<>();
        // The index is the tapped tile's position, which is also its position in albumItems
        // because the adapter was built on that list. Only non-video items are copied into the
        // ArrayList handed to the picker.
        List<FAGallery> listTemp = albumItems.get(index).getGalleryList();
        for (FAGallery gallery : listTemp) {
            if (!gallery.isVideo()) {
                listSelect.add(gallery);
            }
        }
        MyLogs.e("AlbumSelectedActivity: onItemClick: listSelect size = " + listSelect.size());

        startActivityForResult(FAPhotosSelectedActivity.getIntent(this, listSelect, galleryListSelected), IMAGE_SELECTED_SCREEN_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply carrying data from the picker counts. A cancelled picker leaves
        // the selection unchanged.
        if (data != null && requestCode == IMAGE_SELECTED_SCREEN_CODE && resultCode == RESULT_OK) {
            boolean isOkButton = data.getBooleanExtra(ACTION_OK_KEY, false);

            isDataChanged = true;
            // The returned list replaces the selection rather than adding to it. If the extra is
            // missing, the selection becomes empty.
            galleryListSelected.clear();
            ArrayList<FAGallery> tempData = data.getParcelableArrayListExtra(IMAGE_SELECTED_KEY);
            if (tempData == null) {
                tempData = new ArrayList<>();
            }
            galleryListSelected.addAll(tempData);
            tv_confirm.setText(getResources().getString(R.string.confirm_image) + "(" + galleryListSelected.size() + "/10)");
            // When ACTION_OK_KEY is true, the flow goes straight to setup without the ten-image
            // check done by tv_confirm. For example, 4 images returned with this flag still reach
            // setup.
            if (isOkButton) {
                performSetupLocked();
            }
        }
    }

}
