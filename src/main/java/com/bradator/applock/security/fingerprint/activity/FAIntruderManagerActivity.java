/*
 * Shows captured intruder photos in a grid and lets the user select some of them, then delete them
 * or move them to the gallery from a bottom bar. onCreate sets up the toolbar and views and binds
 * an empty list to the adapter. It then starts FAIntruderLoader only if external-storage write
 * permission is granted, and the loader reports back through startLoadGallery and
 * finishLoadGallery. The isChecked flag switches taps between toggling selection and opening the
 * detail screen, and the list that screen returns replaces the grid contents. Loading and transfer
 * callbacks share one progress dialog, and both back and toolbar-up go through showRateDialog.
 */
package com.bradator.applock.security.fingerprint.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.bradator.applock.security.fingerprint.R;
import com.bradator.applock.security.fingerprint.activity.base.BaseActivity;
import com.bradator.applock.security.fingerprint.adapter.FAIntruderAdapter;
import com.bradator.applock.security.fingerprint.coroutines.FAGalleryRemovedTask;
import com.bradator.applock.security.fingerprint.coroutines.FAIntruderLoader;
import com.bradator.applock.security.fingerprint.coroutines.FAIntruderMoveToGalleryTask;
import com.bradator.applock.security.fingerprint.interfaces.FAIGalleryListener;
import com.bradator.applock.security.fingerprint.interfaces.FAIGalleryRemovedListener;
import com.bradator.applock.security.fingerprint.interfaces.FAILoadIntruderListener;
import com.bradator.applock.security.fingerprint.items.FAGallery;
import com.bradator.applock.security.fingerprint.items.FAIntruderItem;
import com.bradator.applock.security.fingerprint.utils.AppPreference;
import com.bradator.applock.security.fingerprint.utils.MyLogs;
import com.bradator.applock.security.fingerprint.utils.PermissionUtils;
import com.bradator.applock.security.fingerprint.utils.SharedPreMng;
import com.bradator.applock.security.fingerprint.utils.UtilRate;

import java.util.ArrayList;
import java.util.List;

public class FAIntruderManagerActivity extends BaseActivity implements AdapterView.OnItemClickListener, FAILoadIntruderListener, View.OnClickListener, AdapterView.OnItemLongClickListener, FAIGalleryListener, FAIGalleryRemovedListener {

    private LinearLayout ll_remove;
    private LinearLayout ll_save_to_gallery;
    private LinearLayout ll_cancel;
    private GridView gv_list_intruder;
    /**
     * This field is reassigned in finishLoadGallery, so every method reads it at call time rather
     * than holding a reference of its own.
     */
    public List<FAIntruderItem> itemList;
    private LinearLayout ll_bottom_bar;

    private FAIntruderAdapter adapter;
    /**
     * True while selection mode is on; it decides what a tap does and whether the bottom bar is
     * visible.
     */
    private boolean isChecked = false;
    /**
     * Kept so onDestroy can cancel it; it stays null when permission was missing and no load
     * started.
     */
    private FAIntruderLoader intruderLoader;

    /**
     * Request code that onActivityResult matches to accept the list returned from the detail
     * screen.
     */
    private static final int DETAIL_INTRUDER_CODE = 1343;

    /**
     * Shared by the load and transfer callbacks; whichever dialog was shown last is the one the
     * next end callback dismisses.
     */
    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intruder_manager_fa);
        setUpActionBar();
        initializeWidget();
        initData();
        // Loading runs last because its results go to the adapter that initData creates.
        syncData();

    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed and the loader cancelled so that neither outlives the activity's
        // window.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (intruderLoader != null) {
            intruderLoader.cancel(true);
        }
        super.onDestroy();
    }

    private void syncData() {
        MyLogs.e("#syncData");

        // Without permission nothing is loaded and the grid keeps the empty list from initData.
        if (!PermissionUtils.isWriteExternalStoragePermissionAllow(this)) {
            MyLogs.e("#syncData: isWriteExternalStoragePermissionAllow = false");
            return;
        }

        intruderLoader = new FAIntruderLoader(this);
        intruderLoader.execute();
    }

    private void setUpActionBar() {
        MyLogs.e("#setUpActionBar");

        Toolbar toolbar = findViewById(R.id.toolbar_intruder_selected);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.actionbar_intruder_manager);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        // The up arrow is routed through showRateDialog, the same path as the back key, instead of
        // the default navigation.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRateDialog();
            }
        });
    }

    /**
     * Counts exits in preferences: a stored count of 1 becomes 2, which is saved before the
     * activity finishes. A stored count of 2 becomes 3, and if the rate flag is not set, the count
     * is reset to 0 and the rate dialog is shown instead of finishing. Once the flag is set, every
     * exit finishes and the count keeps growing.
     */
    public void showRateDialog() {
        int keyCount = AppPreference.getInstance(this).getKeyShowAds("KEY_COUNT_SHOW_RATE", 0);
        boolean isKeyRate = AppPreference.getInstance(this).getKeyRate("EXTRA_CHECKED_SHOW_RATE", false);
        keyCount++;
        if (keyCount >= 3 && !isKeyRate) {
            AppPreference.getInstance(this).setKeyShowAds("KEY_COUNT_SHOW_RATE", 0);
            UtilRate.showDialogRate(this);
        } else {
            AppPreference.getInstance(this).setKeyShowAds("KEY_COUNT_SHOW_RATE", keyCount);
            finish();
        }
    }

    private void initializeWidget() {
        MyLogs.e("#initView");
        gv_list_intruder = findViewById(R.id.gv_list_intruder);
        gv_list_intruder.setOnItemClickListener(this);
        gv_list_intruder.setOnItemLongClickListener(this);

        ll_bottom_bar = findViewById(R.id.ll_bottom_bar);
        // Hidden until at least one item is selected.
        ll_bottom_bar.setVisibility(View.GONE);

        ll_remove = findViewById(R.id.ll_remove);
        ll_remove.setOnClickListener(this);
        ll_save_to_gallery = findViewById(R.id.ll_save_to_gallery);
        ll_save_to_gallery.setOnClickListener(this);
        ll_cancel = findViewById(R.id.ll_cancel);
        ll_cancel.setOnClickListener(this);
    }

    private void initData() {
        MyLogs.e("#initData");

        // The adapter receives this same list instance.
        itemList = new ArrayList<FAIntruderItem>();

        adapter = new FAIntruderAdapter(this, itemList);
        gv_list_intruder.setAdapter(adapter);

    }

    @Override
    public void startLoadGallery() {
        // Shows an indeterminate progress dialog while the loader works; finishLoadGallery
        // dismisses it.
        loadingDialog = ProgressDialog.show(this, getResources().getString(R.string.empty_text),
                getResources().getString(R.string.loading_message_dialog), true);
    }

    private void moveToGallery() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.message_intruder_move_to_gallery);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.message_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ArrayList<FAGallery> galleryItems = new ArrayList<FAGallery>();
                // Checked items are removed in place, and i-- keeps the index on the element that
                // shifted down. For [A checked, B checked, C], A is removed and i returns to 0, B
                // is removed and i returns to 0, and then C is kept.
                for (int i = 0; i < itemList.size(); i++) {
                    FAIntruderItem item = itemList.get(i);
                    if (item.isChecked()) {
                        galleryItems.add(item.getGallery());
                        itemList.remove(i);
                        i--;
                    }
                }

                // The photos leave the stored secret list and itemList before the move task runs,
                // and cancelAllItem then unchecks whatever remains and refreshes the grid.
                new SharedPreMng(FAIntruderManagerActivity.this).removeGallerySecretList(galleryItems);
                new FAIntruderMoveToGalleryTask(FAIntruderManagerActivity.this, galleryItems, FAIntruderManagerActivity.this).execute();
                cancelAllItem();

                dialog.cancel();
            }
        });

        builder.setNegativeButton(R.string.message_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Leaves selection mode: clears every check, resets the flag, refreshes the adapter and hides
     * the bar.
     */
    public void cancelAllItem() {
        for (FAIntruderItem item : itemList) {
            item.disableChecked();
        }
        isChecked = false;
        adapter.dataSetChange(itemList);
        ll_bottom_bar.setVisibility(View.GONE);
    }

    private void deleteGallery() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.message_remove_image);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.message_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ArrayList<FAGallery> galleryItems = new ArrayList<FAGallery>();
                // Same in-place removal as the move path; only the background task started
                // afterward differs.
                for (int i = 0; i < itemList.size(); i++) {
                    FAIntruderItem item = itemList.get(i);
                    if (item.isChecked()) {
                        galleryItems.add(item.getGallery());
                        itemList.remove(i);
                        i--;
                    }
                }

                new SharedPreMng(FAIntruderManagerActivity.this).removeGallerySecretList(galleryItems);
                new FAGalleryRemovedTask(FAIntruderManagerActivity.this, galleryItems, FAIntruderManagerActivity.this).execute();
                cancelAllItem();

                dialog.cancel();
            }
        });

        builder.setNegativeButton(R.string.message_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void updateBottomBar() {
        if (isChecked) {
            ll_bottom_bar.setVisibility(View.VISIBLE);
        } else {
            ll_bottom_bar.setVisibility(View.GONE);
        }
    }

    /**
     * Returns false for an empty list, which ends selection mode when it is the caller's only
     * test.
     */
    private boolean checkListItem() {
        for (FAIntruderItem item : itemList) {
            if (item.isChecked()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In selection mode a tap toggles the item. If that leaves nothing checked, the mode ends
        // and the bar hides.
        if (isChecked) {
            itemList.get(position).changeStateChecked();
            isChecked = checkListItem();
            updateBottomBar();
            adapter.dataSetChange(itemList, isChecked);
        } else {
            // Outside selection mode the whole list and the tapped position go to the detail
            // screen, whose result arrives in onActivityResult.
            ArrayList<FAGallery> galleryItems = new ArrayList<>();
            for (FAIntruderItem item : itemList) {
                galleryItems.add(item.getGallery());
            }

            startActivityForResult(FADetailIntruderPhotoActivity.getIntent(this, position, galleryItems), DETAIL_INTRUDER_CODE);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The first long click starts selection mode with that item toggled; later long clicks act
        // like taps in selection mode.
        if (isChecked) {
            itemList.get(position).changeStateChecked();
            isChecked = checkListItem();
        } else {
            itemList.get(position).changeStateChecked();
            isChecked = true;
        }
        updateBottomBar();
        adapter.dataSetChange(itemList, isChecked);
        // Returning true consumes the long click so the grid does not also deliver a normal item
        // click.
        return true;
    }

    @Override
    public void startTransfer() {
        // Called by the move and delete tasks before they work; either endTransfer overload
        // dismisses the dialog.
        loadingDialog = ProgressDialog.show(this, getResources().getString(R.string.empty_text),
                getResources().getString(R.string.loading_message_dialog), true);
    }

    @Override
    public void endTransfer(List<FAGallery> galleryItems) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void endTransfer() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for the detail request is handled, and null data leaves the list
        // unchanged. A missing or empty extra clears the grid, and null entries are skipped.
        if (resultCode == Activity.RESULT_OK && requestCode == DETAIL_INTRUDER_CODE) {
            if (data != null) {
                ArrayList<FAGallery> galleryItems = data.getParcelableArrayListExtra("BACK_LIST_DETAIL_GALLERY_KEY");
                itemList.clear();
                if (!(galleryItems == null || galleryItems.isEmpty())) {
                    for (FAGallery galleryItem : galleryItems) {
                        if (galleryItem != null) {
                            itemList.add(new FAIntruderItem(galleryItem));
                        }
                    }
                }
                adapter.dataSetChange(itemList);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is routed through the rate-counting exit instead of closing directly.
        showRateDialog();
    }

    @Override
    public void finishLoadGallery(List<FAIntruderItem> galleryList) {
        MyLogs.e("#finishLoadGallery:");
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        // A null result from the loader leaves the grid with a new empty list.
        if (galleryList == null) {
            itemList = new ArrayList<FAIntruderItem>();
        } else {
            // The previous list object is emptied before the field points to a fresh copy of the
            // loaded items.
            itemList.clear();
            itemList = new ArrayList<FAIntruderItem>(galleryList);
        }

        adapter.dataSetChange(itemList);
    }

    @Override
    public void onClick(View v) {
        // The bottom-bar buttons are told apart by view id, and any other id does nothing.
        int id = v.getId();
        if (id == R.id.ll_cancel) {
            cancelAllItem();
        } else if (id == R.id.ll_remove) {
            deleteGallery();
        } else if (id == R.id.ll_save_to_gallery) {
            moveToGallery();
        }
    }
}
