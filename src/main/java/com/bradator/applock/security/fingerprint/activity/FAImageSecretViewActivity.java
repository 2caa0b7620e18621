/*
 * Shows the items of one secret album in a grid and lets the user check items to unlock or remove.
 * getIntent packs the album into a Bundle, and initData unpacks it into imageItems, wrapping each
 * non-null FAGallery in an FAImageItem shared with the adapter. The isEdit flag decides whether a
 * tap opens a photo or video detail screen or toggles a check mark. The unlock and remove actions
 * drop checked items from imageItems, albumItem and SharedPreMng, then start a background task
 * whose startTransfer/endTransfer callbacks show and dismiss the loading dialog. isDataChanged
 * records any change and picks the result code that onBackPressed returns.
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
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.bradator.applock.security.fingerprint.R;
import com.bradator.applock.security.fingerprint.activity.base.BaseActivity;
import com.bradator.applock.security.fingerprint.adapter.FAImageSecretGalleryAdapter;
import com.bradator.applock.security.fingerprint.coroutines.FAGalleryRemovedTask;
import com.bradator.applock.security.fingerprint.coroutines.FAGalleryTransferTask;
import com.bradator.applock.security.fingerprint.interfaces.FAIGalleryListener;
import com.bradator.applock.security.fingerprint.interfaces.FAIGalleryRemovedListener;
import com.bradator.applock.security.fingerprint.items.FAAlbumItem;
import com.bradator.applock.security.fingerprint.items.FAGallery;
import com.bradator.applock.security.fingerprint.items.FAImageItem;
import com.bradator.applock.security.fingerprint.utils.MyLogs;
import com.bradator.applock.security.fingerprint.utils.SharedPreMng;

import java.util.ArrayList;
import java.util.List;

public class FAImageSecretViewActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener, FAIGalleryListener, FAIGalleryRemovedListener {
    /**
     * Request code for the detail screens; onActivityResult handles only results carrying this
     * code.
     */
    private static final int DETAIL_GALLERY_CODE = 153;
    private static final String IMAGE_ITEM_KEY = "IMAGE_ITEM_KEY";
    private static final String BUNDLE_DATA_KEY = "BUNDLE_DATA_KEY";
    /**
     * The album is nested two levels deep: a Parcelable under IMAGE_ITEM_KEY inside a Bundle under
     * BUNDLE_DATA_KEY. initData unwraps it in the same two steps, so both keys must stay matched.
     */
    public static Intent getIntent(Activity activity, FAAlbumItem albumItem) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(IMAGE_ITEM_KEY, albumItem);
        Intent intent = new Intent(activity, FAImageSecretViewActivity.class);
        intent.putExtra(BUNDLE_DATA_KEY, bundle);
        return intent;
    }
    private GridView gv_list_album;
    /**
     * One FAImageItem per non-null gallery entry, in album order, and the same list the adapter
     * draws. It stays null when initData finds no album.
     */
    public List<FAImageItem> imageItems;
    private FAAlbumItem albumItem;
    private ImageView img_edit;
    /**
     * Set by unlock, by remove, and by an OK result from a detail screen. onBackPressed reads it
     * to choose RESULT_OK or RESULT_CANCELED.
     */
    public boolean isDataChanged = false;
    /**
     * When false, a tap opens the detail screen and the bottom bar is hidden. When true, a tap
     * toggles the item's check mark and the bottom bar shows.
     */
    public boolean isEdit = false;
    private FAImageSecretGalleryAdapter adapter;
    private ProgressDialog loadingDialog;
    private LinearLayout ll_bottom_bar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_secret_adding_fa);
        initializeWidget();
        // initData must run before setUpActionBar, which titles the bar from albumItem, and
        // before setupLayoutImageEditAlbum, which uses the adapter.
        initData();
        setUpActionBar();
        setupLayoutImageEditAlbum();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A loading dialog still open from a running task is dismissed here so it does not outlive
        // the activity's window.
        if(loadingDialog != null)
            loadingDialog.dismiss();
    }
    private void setUpActionBar(){
        MyLogs.e("#setUpActionBar");
        final Toolbar toolbar = findViewById(R.id.toolbar_album_secret_selected);
        setSupportActionBar(toolbar);
        final ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setDisplayShowHomeEnabled(true);
            if(albumItem == null) supportActionBar.setTitle(R.string.actionbar_album_selected);
            else supportActionBar.setTitle(albumItem.getAlbumTitle());
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
    private void initializeWidget(){
        //init view
        MyLogs.e("#initView");
        gv_list_album = findViewById(R.id.gv_list_album);
        gv_list_album.setOnItemClickListener(this);
        img_edit = findViewById(R.id.img_edit);
        img_edit.setOnClickListener(this);
        ll_bottom_bar = findViewById(R.id.ll_bottom_bar);
        LinearLayout ll_remove = findViewById(R.id.ll_remove);
        ll_remove.setOnClickListener(this);
        LinearLayout ll_choose_all = findViewById(R.id.ll_choose_all);
        ll_choose_all.setOnClickListener(this);
        LinearLayout ll_unlock = findViewById(R.id.ll_unlock);
        ll_unlock.setOnClickListener(this);
    }
    /**
     * If the intent, the inner bundle or the album is missing, this returns without creating
     * imageItems or the adapter, and the grid stays empty. An existing imageItems list is cleared
     * and refilled rather than replaced.
     */
    private void initData(){
        MyLogs.e("#initData");
        final Intent intent = getIntent();
        if(intent != null){
            final Bundle bundle = intent.getBundleExtra(BUNDLE_DATA_KEY);
            if(bundle != null){
                albumItem = bundle.getParcelable(IMAGE_ITEM_KEY);
                if(albumItem != null) {
                    if (imageItems == null) imageItems = new ArrayList<>();
                    else imageItems.clear();
                    for (FAGallery gallery : albumItem.getGalleryList()) {
                        // Null gallery entries are skipped, so imageItems can be shorter than the
                        // album's gallery list.
                        if (gallery != null) {
                            final FAImageItem item = new FAImageItem(gallery);
                            imageItems.add(item);
                        }
                    }
                    adapter = new FAImageSecretGalleryAdapter(this, imageItems);
                    gv_list_album.setAdapter(adapter);
                    gv_list_album.setOnItemClickListener(this);
                }
            }
        }
    }
    /**
     * Brings the edit icon and bottom bar in line with isEdit. It then calls disableStatus on each
     * item and passes the mode to the adapter. It runs on create, on each edit toggle and after a
     * transfer ends.
     */
    private void setupLayoutImageEditAlbum(){
        if(isEdit){
            img_edit.setImageResource(R.drawable.ic_baseline_edit_success);
            ll_bottom_bar.setVisibility(View.VISIBLE);
        }else {
            img_edit.setImageResource(R.drawable.ic_baseline_edit);
            ll_bottom_bar.setVisibility(View.GONE);
        }
        // This guard also keeps adapter from being touched when initData found no album, since
        // adapter and imageItems are only set together.
        if(imageItems != null && !imageItems.isEmpty()) {
            for (FAImageItem item : imageItems) {
                item.disableStatus();
            }
            adapter.editImageSecretGalleryAlbum(isEdit);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Asks for confirmation first. Only the Yes button changes data; No just cancels the dialog.
     */
    private void unlockGallery(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.message_unlock_image);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.message_yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Checked items are gathered and dropped from imageItems in one pass, so
                        // the visible list holds only the items kept.
                        final ArrayList<FAGallery> galleryList = new ArrayList<>();
                        for (int i = 0; i < imageItems.size(); i++) {
                            FAImageItem item = imageItems.get(i);
                            if (item.isChecked()){
                                galleryList.add(item.getGallery());
                                imageItems.remove(i);
                                // Removing at i shifts later items down by one, and the decrement
                                // makes the loop re-read index i. Example: items at 1 and 2 are
                                // checked in a list of 4. Index 1 is removed, i goes back to 0 and
                                // then to 1, which now holds the former item 2, so it is not
                                // skipped.
                                i--;
                            }
                        }
                        // List.removeAll matches by FAGallery.equals, so the album's list loses
                        // exactly the entries equal to the checked ones.
                        albumItem.getGalleryList().removeAll(galleryList);
                        final SharedPreMng sharedPreMng = new SharedPreMng(FAImageSecretViewActivity.this);
                        sharedPreMng.removeGallerySecretList(galleryList);
                        new FAGalleryTransferTask(FAImageSecretViewActivity.this, galleryList, FAImageSecretViewActivity.this).execute();
                        // Only the flag is reset here. The icon, the bottom bar and the adapter
                        // are updated when endTransfer calls setupLayoutImageEditAlbum.
                        isEdit = false;
                        isDataChanged = true;
                        dialog.dismiss();
                    }
                });

        builder.setNegativeButton(R.string.message_no,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * Same flow as unlockGallery, with its own confirmation message, except that the checked list
     * goes to FAGalleryRemovedTask.
     */
    private void deleteGallery(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.message_remove_image);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.message_yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        final ArrayList<FAGallery> galleryList = new ArrayList<>();
                        for (int i = 0; i < imageItems.size(); i++) {
                            FAImageItem item = imageItems.get(i);
                            if (item.isChecked()){
                                galleryList.add(item.getGallery());
                                imageItems.remove(i);
                                i--;
                            }
                        }
                        albumItem.getGalleryList().removeAll(galleryList);
                        final SharedPreMng sharedPreMng = new SharedPreMng(FAImageSecretViewActivity.this);
                        sharedPreMng.removeGallerySecretList(galleryList);
                        new FAGalleryRemovedTask(FAImageSecretViewActivity.this, galleryList, FAImageSecretViewActivity.this).execute();
                        isEdit = false;
                        isDataChanged = true;
                        dialog.dismiss();
                    }
                });

        builder.setNegativeButton(R.string.message_no,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void startTransfer() {
        // The dialog is indeterminate and kept in loadingDialog so that endTransfer and onDestroy
        // can dismiss it.
        loadingDialog = ProgressDialog.show(this,getResources().getString(R.string.empty_text), getResources().getString(R.string.loading_message_dialog), true);
    }

    @Override
    public void endTransfer() {
        if(loadingDialog != null) loadingDialog.dismiss();
        // When no items remain, the screen closes through onBackPressed, which reports
        // isDataChanged to the caller.
        if(imageItems == null ||imageItems.isEmpty()) onBackPressed();
        setupLayoutImageEditAlbum();
    }

    @Override
    public void endTransfer(List<FAGallery> galleryList) {
        if(loadingDialog != null) loadingDialog.dismiss();
        if(imageItems == null ||imageItems.isEmpty()) onBackPressed();
        setupLayoutImageEditAlbum();
    }

    @Override
    public void onBackPressed() {
        MyLogs.e("#ImageSecretViewActivity: onBackPressed isDataChanged = " + isDataChanged);
        final Intent intent = new Intent();
        // RESULT_OK tells the caller that something changed during this visit; otherwise it gets
        // RESULT_CANCELED.
        if (isDataChanged) setResult(RESULT_OK, intent);
        else setResult(RESULT_CANCELED, intent);
        finish();
    }
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if(isEdit){
            imageItems.get(i).changeStatus();
            adapter.notifyDataSetChanged();
            return;
        }
        // The tapped position indexes the album's gallery list directly, and isVideo picks which
        // detail screen opens.
        final FAGallery gallery = albumItem.getGalleryList().get(i);
        final boolean isVideo = gallery.isVideo();
        Intent intent;
        // The detail screen gets the whole gallery list and the tapped position; its result comes
        // back under DETAIL_GALLERY_CODE.
        if(isVideo) intent = FADetailVideoActivity.getIntent(this, i, albumItem.getGalleryList());
        else intent = FADetailPhotoActivity.getIntent(this, i, albumItem.getGalleryList());
        startActivityForResult(intent, DETAIL_GALLERY_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result from a detail screen marks data as changed, even when no intent comes
        // back.
        if ((resultCode == RESULT_OK) && (requestCode == DETAIL_GALLERY_CODE)) {
            this.isDataChanged = true;
            if (data != null) {
                // This key must match the one the detail screens use when they put their returned
                // list.
                final ArrayList<FAGallery> galleryList = data.getParcelableArrayListExtra("BACK_LIST_DETAIL_GALLERY_KEY");
                // The grid is rebuilt from the returned list; if that list is null or empty the
                // grid is cleared but albumItem keeps its old gallery list.
                imageItems.clear();
                if (galleryList != null && !galleryList.isEmpty()) {
                    for (FAGallery gallery : galleryList) {
                        if (gallery != null) {
                            final FAImageItem item = new FAImageItem(gallery);
                            imageItems.add(item);
                        }
                    }
                    albumItem.setGalleryList(galleryList);
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.img_edit:
                // Toggling the mode also runs the item reset in setupLayoutImageEditAlbum.
                isEdit = !isEdit;
                setupLayoutImageEditAlbum();
                break;
            case R.id.ll_choose_all:
                // Each item's check mark is flipped rather than set. Example: with 2 of 5 checked,
                // a tap leaves the other 3 checked and those 2 unchecked.
                for (FAImageItem item : imageItems) item.setChecked(!item.isChecked());
                adapter.notifyDataSetChanged();
                break;
            case R.id.ll_remove:
                deleteGallery();
                break;
            case R.id.ll_unlock:
                unlockGallery();
                break;
        }
    }
}
