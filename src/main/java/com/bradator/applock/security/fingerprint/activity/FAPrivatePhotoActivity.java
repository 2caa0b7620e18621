/*
 * Shows the hidden photos as a grid of folder albums and lets the user add more photos or open an
 * album. onCreate wires the grid and the add button, binds an adapter to albumItemList, and starts
 * FAGallerySecretLoader only when storage permission is already held. endTransfer later refills
 * that same list with one FAAlbumItem per folder that has at least one non-video item, then
 * notifies the adapter. Adding and viewing are started for a result, and a RESULT_OK from either
 * reloads the list and sets isChanged. Back and the toolbar arrow both pass through the
 * rate-dialog counter before the screen can finish.
 */
package com.bradator.applock.security.fingerprint.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.melnykov.fab.FloatingActionButton;
import com.bradator.applock.security.fingerprint.R;
import com.bradator.applock.security.fingerprint.activity.base.BaseActivity;
import com.bradator.applock.security.fingerprint.adapter.FAAlbumFolderAdapter;
import com.bradator.applock.security.fingerprint.coroutines.FAGallerySecretLoader;
import com.bradator.applock.security.fingerprint.interfaces.FAIGalleryListener;
import com.bradator.applock.security.fingerprint.items.FAAlbumItem;
import com.bradator.applock.security.fingerprint.items.FAGallery;
import com.bradator.applock.security.fingerprint.items.FAGalleryFolderList;
import com.bradator.applock.security.fingerprint.utils.AppPreference;
import com.bradator.applock.security.fingerprint.utils.MyLogs;
import com.bradator.applock.security.fingerprint.utils.PermissionUtils;
import com.bradator.applock.security.fingerprint.utils.SharedPreMng;
import com.bradator.applock.security.fingerprint.utils.UtilRate;

import java.util.ArrayList;
import java.util.List;

public class FAPrivatePhotoActivity extends BaseActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener, FAIGalleryListener {
    /**
     * Index, within a folder's photo list, of the item whose folder name and path are passed to
     * FAAlbumItem; 0 takes the first photo.
     */
    private static final int DEFAULT_INDEX_THUMB = 0;
    /**
     * Request code for the add screen. onActivityResult reloads on RESULT_OK for this code or for
     * GALLERY_SECRET_VIEW_CODE.
     */
    private static final int GALLERY_ADDING_CODE = 110;
    private static final int GALLERY_SECRET_VIEW_CODE = 111;


    private GridView gv_list_gallery;
    private FAAlbumFolderAdapter adapter;
    /**
     * One list instance is shared with the adapter. endTransfer clears and refills it in place
     * instead of replacing it, so the adapter built in loadData keeps showing the current albums.
     */
    private List<FAAlbumItem> albumItemList;
    private SharedPreMng sharedPreMng;
    /**
     * Set once any child screen returns RESULT_OK; showRateDialog turns it into this activity's
     * own result.
     */
    private boolean isChanged = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private_photo_fa);
        sharedPreMng = new SharedPreMng(this);
        // Must run before loadData, which sets the adapter on the grid view found here.
        initializeWidget();
        setUpActionBar();
        // The adapter is bound to the still-empty list first, so it exists before any load result
        // arrives in endTransfer.
        loadData();

        // Only checks the permission and never prompts for it. On a first launch without
        // permission the grid stays empty until the add screen returns RESULT_OK.
        syncData();
    }

    private void setUpActionBar() {
        MyLogs.e("#setUpActionBar");

        //setup action bar
        Toolbar toolbar = findViewById(R.id.toolbar_image_selected);
        setSupportActionBar(toolbar);
        ActionBar supportActionBar = getSupportActionBar();

        if (supportActionBar != null) {
            supportActionBar.setTitle(R.string.private_photo);
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setDisplayShowHomeEnabled(true);
        }
        // The arrow goes through onBackPressed, so it follows the same rate-dialog and result path
        // as the back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void initializeWidget() {
        FloatingActionButton fab = findViewById(R.id.fab_add);
        gv_list_gallery = findViewById(R.id.gv_list_gallery);
        gv_list_gallery.setOnItemClickListener(this);
        fab.setOnClickListener(this);
    }


    private void loadData() {
        // albumItemList has no initializer in this class, so the first call creates it; that
        // instance then stays in use.
        if (albumItemList == null) {
            albumItemList = new ArrayList<>();
        }
        adapter = new FAAlbumFolderAdapter(this, albumItemList);
        gv_list_gallery.setAdapter(adapter);
    }

    private void syncData() {
        MyLogs.e("#loadGalleryData");
        if (!PermissionUtils.isWriteExternalStoragePermissionAllow(this)) {
            MyLogs.e("#loadGalleryData: isWriteExternalStoragePermissionAllow = false");
            return;
        }
        // The loader gets this activity as its FAIGalleryListener. A fresh load starts on create
        // and again after every RESULT_OK from a child screen.
        new FAGallerySecretLoader(this).execute();
    }

    private void loadGalleryAddingScreen() {
        MyLogs.e("#loadGalleryData");
        // Unlike syncData, this check may request the permission. When it returns false, the flow
        // resumes in onRequestPermissionsResult, which calls back here once the permission is
        // granted.
        if (!PermissionUtils.checkAndRequestWriteExternalStoragePermission(this)) {
            MyLogs.e("#loadGalleryData: isWriteExternalStoragePermissionAllow = false");
            return;
        }
        // INDEX_PHOTO_TYPE makes the album picker work with photos; the video screen passes
        // INDEX_VIDEO_TYPE instead.
        Intent intent = FAAlbumSelectedActivity.getIntent(this, FAAlbumSelectedActivity.INDEX_PHOTO_TYPE);
        startActivityForResult(intent, GALLERY_ADDING_CODE);

    }


    /**
     * Rate dialog
     */
    private void showRateDialog() {

        // The back-press count is kept in preferences across sessions. The stored value plus this
        // press is compared, e.g. a stored 2 becomes 3 and reaches the threshold.
        int count = AppPreference.getInstance(this).getKeyShowAds("KEY_COUNT_SHOW_RATE", 0);
        boolean isCheckedShowRate = AppPreference.getInstance(this).getKeyRate("EXTRA_CHECKED_SHOW_RATE", false);
        count = count + 1;
        // At 3 or more, unless the stored rate flag is set, the counter resets to 0 and the rate
        // dialog is shown while this activity stays open. No result is set and finish is not
        // called on this path.
        if (count >= 3 && !isCheckedShowRate) {
            AppPreference.getInstance(this).setKeyShowAds("KEY_COUNT_SHOW_RATE", 0);
            UtilRate.showDialogRate(this);
        } else {
            // Below the threshold, or with the flag set, the incremented count is saved and the
            // screen closes. It returns RESULT_OK only if some child screen reported a change.
            AppPreference.getInstance(this).setKeyShowAds("KEY_COUNT_SHOW_RATE", count);
            Intent intent = new Intent();
            if (isChanged) {
                setResult(RESULT_OK, intent);
            } else {
                setResult(RESULT_CANCELED, intent);
            }
            finish();
        }
    }



    @Override
    public void startTransfer() {

    }

    @Override
    public void endTransfer(List<FAGallery> galleryList) {
        // A null list empties the grid instead of keeping the old albums. An empty non-null list
        // gives the same result through the loop below.
        if (galleryList == null) {
            MyLogs.e("#loadGalleryData: galleryList == null || galleryList.isEmpty()");
            albumItemList.clear();
            adapter.notifyDataSetChanged();
            return;
        }
        albumItemList.clear();
        // Groups the flat list by folder. Each folder that keeps at least one photo becomes one
        // album, in the order getFolderNameList yields.
        FAGalleryFolderList folderList = new FAGalleryFolderList(galleryList);
        for (String key : folderList.getFolderNameList()) {
            List<FAGallery> galleries = folderList.getGalleryFolderList(key);

            if (galleries == null || galleries.isEmpty()) {
                MyLogs.e("#finishLoadGallery: galleryList == null");
                continue;
            }
            ArrayList<FAGallery> listPhoto = new ArrayList<>();
            for (FAGallery fa : galleries) {
                // Videos are dropped so this screen lists photos only. For example, a folder with
                // 3 videos and 2 photos becomes an album of the 2 photos.
                if (!fa.isVideo()) {
                    listPhoto.add(fa);
                }
            }
            // A folder holding only videos produces no album.
            if (listPhoto.isEmpty()) {
                MyLogs.e("#finishLoadGallery: listVideo.isEmpty()");
                continue;
            }
            FAGallery gallery = listPhoto.get(DEFAULT_INDEX_THUMB);
            // The last argument is false here, because listPhoto holds only items for which
            // isVideo returned false.
            albumItemList.add(new FAAlbumItem(listPhoto, gallery.getFolderName(), gallery.getPath(), gallery.isVideo()));
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MyLogs.e(" ---------------- #onActivityResult: resultCode == " + resultCode + " requestCode = " + requestCode);

        // A cancelled child screen changes nothing and leaves isChanged as it was.
        if (resultCode != RESULT_OK) return;
        if ((requestCode == GALLERY_ADDING_CODE || requestCode == GALLERY_SECRET_VIEW_CODE)) {
            syncData();
            isChanged = true;
        }

    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.fab_add) {
            loadGalleryAddingScreen();
        } else {
            MyLogs.e("#onClick: Default case id");
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MyLogs.e("#onRequestPermissionsResult");
        switch (requestCode) {
            case PermissionUtils.REQUEST_WRITE_EXTERNAL_STORAGE_CODE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    MyLogs.e("#onRequestPermissionsResult: External Storage is allowed");
                    // On grant, this retries the add flow that asked for the permission. A refusal
                    // only shows a toast and leaves the grid unchanged.
                    loadGalleryAddingScreen();

                } else {
                    MyLogs.e("#onRequestPermissionsResult: User refused to grant permission");
                    Toast.makeText(this, getResources().getString(R.string.message_denied_external_storage_toast), Toast.LENGTH_SHORT).show();
                }
            }

        }

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes albumItemList directly, so the list order must match the grid order.
        Intent intent = FAImageSecretViewActivity.getIntent(this, albumItemList.get(position));
        // Started for a result, so a RESULT_OK from the viewer triggers a reload of the albums
        // here.
        startActivityForResult(intent,GALLERY_SECRET_VIEW_CODE);
    }


    @Override
    public void onBackPressed() {

        // Back never finishes directly; showRateDialog decides whether to show the dialog or close
        // with a result.
        showRateDialog();
    }


}
