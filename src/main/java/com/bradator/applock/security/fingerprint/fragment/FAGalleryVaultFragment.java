/*
 * Shows the hidden-gallery vault as a grid of albums, one tile per folder. syncData checks storage
 * permission and starts a background loader that calls back endTransfer. endTransfer groups the
 * returned items by folder and rebuilds albumItemList in place, so the adapter, which holds that
 * same list, only needs notifying. The add button and grid taps open other screens for a result,
 * and an OK result from either one reloads. A local broadcast also reloads while the view exists.
 */
package com.bradator.applock.security.fingerprint.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melnykov.fab.FloatingActionButton;
import com.bradator.applock.security.fingerprint.R;
import com.bradator.applock.security.fingerprint.activity.FAAlbumSelectedActivity;
import com.bradator.applock.security.fingerprint.activity.FAImageSecretViewActivity;
import com.bradator.applock.security.fingerprint.adapter.FAAlbumFolderAdapter;
import com.bradator.applock.security.fingerprint.coroutines.FAGallerySecretLoader;
import com.bradator.applock.security.fingerprint.interfaces.FAIGalleryListener;
import com.bradator.applock.security.fingerprint.items.FAAlbumItem;
import com.bradator.applock.security.fingerprint.items.FAGallery;
import com.bradator.applock.security.fingerprint.items.FAGalleryFolderList;
import com.bradator.applock.security.fingerprint.utils.MyLogs;
import com.bradator.applock.security.fingerprint.utils.PermissionUtils;
import com.bradator.applock.security.fingerprint.utils.SharedPreMng;

import java.util.ArrayList;
import java.util.List;

public class FAGalleryVaultFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, FAIGalleryListener {

    private static final int GALLERY_SECRET_VIEW_CODE = 111;
    private static final int GALLERY_ADDING_CODE = 110;
    /**
     * Index of the folder item whose path serves as the album thumbnail.
     */
    private static final int DEFAULT_INDEX_THUMB = 0;
    /**
     * Created once and handed to the adapter, so endTransfer changes this same list instead of
     * replacing it.
     */
    private List<FAAlbumItem> albumItemList;
    private GridView gv_list_gallery;
    private FAAlbumFolderAdapter adapter;
    private SharedPreMng sharedPreMng;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreMng = new SharedPreMng(getContext());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.gallery_vault_fragment_fa, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MyLogs.e("#onViewCreated");
        initView(view);
        loadData();
        // The adapter has to exist before loading starts, because endTransfer notifies it.
        syncData();
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(dataChangeReceiver, new IntentFilter("GALLERY_VAULT_SCREEN_BROADCAST"));
    }

    private void initView(View view) {
        FloatingActionButton fab_add = view.findViewById(R.id.fab_add);
        fab_add.setOnClickListener(this);

        gv_list_gallery = view.findViewById(R.id.gv_list_gallery);
        gv_list_gallery.setOnItemClickListener(this);
    }

    private void loadData() {
        if (albumItemList == null) {
            albumItemList = new ArrayList<>();
        }
        adapter = new FAAlbumFolderAdapter(getContext(), albumItemList);
        gv_list_gallery.setAdapter(adapter);
    }

    public void syncData() {
        MyLogs.e("#loadGalleryData");
        // This only checks and never asks, so without permission the grid stays as it is. Asking
        // happens only through the add button.
        if (!PermissionUtils.isWriteExternalStoragePermissionAllow(getActivity())) {
            MyLogs.e("#loadGalleryData: isWriteExternalStoragePermissionAllow = false");
            return;
        }
        new FAGallerySecretLoader(this).execute();
    }

    private void loadGalleryAddingScreen() {
        MyLogs.e("#loadGalleryData");
        // When this returns false, the flow resumes in onRequestPermissionsResult, which calls
        // this method again once storage permission is granted.
        if (!PermissionUtils.checkAndRequestWriteExternalStoragePermission(this)) {
            MyLogs.e("#loadGalleryData: isWriteExternalStoragePermissionAllow = false");
            return;
        }
        if (getActivity() == null) {
            MyLogs.e("#loadGalleryAddingScreen: activity == null");
            return;
        }
        startActivityForResult(FAAlbumSelectedActivity.getIntent(getContext(), FAAlbumSelectedActivity.INDEX_ALL_TYPE), GALLERY_ADDING_CODE);
    }

    private BroadcastReceiver dataChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            MyLogs.e("#AllAppsFragment: changeDataReceiver");
            syncData();
        }
    };

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(dataChangeReceiver);
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MyLogs.e(" ---------------- #onActivityResult: resultCode == " + resultCode + " requestCode = " + requestCode);
        // Cancelled results, or results for other request codes, leave the grid unchanged.
        if (resultCode == Activity.RESULT_OK && (requestCode == GALLERY_ADDING_CODE || requestCode == GALLERY_SECRET_VIEW_CODE)) {
            syncData();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fab_add) {
            loadGalleryAddingScreen();
        } else {
            MyLogs.e("#onClick: Default case id");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MyLogs.e("#onRequestPermissionsResult");
        switch (requestCode) {
            case PermissionUtils.REQUEST_WRITE_EXTERNAL_STORAGE_CODE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    MyLogs.e("#onRequestPermissionsResult: External Storage is allowed");
                    // Runs the add flow again now that the check passes.
                    loadGalleryAddingScreen();

                } else {
                    MyLogs.e("#onRequestPermissionsResult: User refused to grant permission");
                    Toast.makeText(getContext(), getResources().getString(R.string.message_denied_external_storage_toast), Toast.LENGTH_SHORT)
                            .show();
                }

            }
            break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (getActivity() == null) {
            MyLogs.e("#loadGalleryAddingScreen: activity == null");
            return;
        }
        // position indexes albumItemList, the same list the adapter displays.
        Intent intent = FAImageSecretViewActivity.getIntent(getActivity(), albumItemList.get(position));
        startActivityForResult(intent, GALLERY_SECRET_VIEW_CODE);
    }

    @Override
    public void endTransfer(List<FAGallery> galleryList) {
        // A null result empties the grid instead of keeping stale albums.
        if (galleryList == null) {
            MyLogs.e("#loadGalleryData: galleryList == null || galleryList.isEmpty()");
            albumItemList.clear();
            adapter.notifyDataSetChanged();
            return;
        }
        albumItemList.clear();
        // Groups the items by folder; tiles follow the order of getFolderNameList.
        FAGalleryFolderList galleryFolderList = new FAGalleryFolderList(galleryList);
        List<String> folderList = galleryFolderList.getFolderNameList();
        for (String folderName : folderList) {
            List<FAGallery> imagesFolder = galleryFolderList.getGalleryFolderList(folderName);
            // Folders with no items get no tile, which also keeps get(DEFAULT_INDEX_THUMB) in
            // range.
            if (imagesFolder == null || imagesFolder.isEmpty()) {
                MyLogs.e("#finishLoadGallery: galleryList == null");
                continue;
            }
            FAGallery image = imagesFolder.get(DEFAULT_INDEX_THUMB);
            // The first item supplies the tile's folder name, thumbnail path and video flag, and
            // the tile keeps the whole folder list for the detail screen.
            albumItemList.add(new FAAlbumItem(imagesFolder, image.getFolderName(), image.getPath(), image.isVideo()));
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void startTransfer() {

    }
}
