/*
 * Shows intruder photos in a full-screen pager and lets the user share the current photo, delete
 * it, move it to the gallery, or view its details. The launching intent carries the tapped item
 * and the whole list. initData keeps every item in listFAGalleryDetailTotal but only non-video
 * items in listFAGalleryDetail, which backs the pager and the page counter. Delete and unlock
 * remove the current item from both lists and rebuild the pager. They also drop the item from
 * SharedPreMng's secret list and start a background task whose startTransfer and endTransfer
 * callbacks show and hide a progress dialog. On close, the remaining full list goes back to the
 * caller if anything changed.
 */
package com.bradator.applock.security.fingerprint.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.bradator.applock.security.fingerprint.R;
import com.bradator.applock.security.fingerprint.activity.base.BaseActivity;
import com.bradator.applock.security.fingerprint.adapter.DetailPagerAdapter;
import com.bradator.applock.security.fingerprint.coroutines.FAGalleryRemovedTask;
import com.bradator.applock.security.fingerprint.coroutines.FAIntruderMoveToGalleryTask;
import com.bradator.applock.security.fingerprint.interfaces.FAIGalleryListener;
import com.bradator.applock.security.fingerprint.interfaces.FAIGalleryRemovedListener;
import com.bradator.applock.security.fingerprint.interfaces.FAIVideoPlayerListener;
import com.bradator.applock.security.fingerprint.items.FAGallery;
import com.bradator.applock.security.fingerprint.utils.FileUtils;
import com.bradator.applock.security.fingerprint.utils.SharedPreMng;

import java.util.ArrayList;
import java.util.List;

public class FADetailIntruderPhotoActivity extends BaseActivity implements View.OnClickListener, FAIVideoPlayerListener, FAIGalleryRemovedListener, FAIGalleryListener {

    /**
     * Public so the calling screen can read the updated list from the result intent.
     */
    public static final String BACK_LIST_DETAIL_GALLERY_KEY = "BACK_LIST_DETAIL_GALLERY_KEY";
    private static final String INDEX_DETAIL_GALLERY_KEY = "INDEX_DETAIL_GALLERY_KEY";
    private static final String LIST_DETAIL_GALLERY_KEY = "LIST_DETAIL_GALLERY_KEY";
    private static final String BUNDLE_DETAIL_GALLERY_KEY = "BUNDLE_DETAIL_GALLERY_KEY";

    public ViewPager vp_photodetail;
    /**
     * Photos only; pager positions, the counter and every current-item lookup index into this
     * list.
     */
    public List<FAGallery> listFAGalleryDetail;
    /**
     * All received items, videos included, minus those deleted or unlocked here; it is what gets
     * returned to the caller.
     */
    private List<FAGallery> listFAGalleryDetailTotal;
    private DetailPagerAdapter pagerAdapter;
    public TextView tv_numberphoto;
    private ProgressDialog loadingDialog;
    private int currentApiVersion;
    /**
     * Set by the delete and unlock confirmations and read in onBackPressed to choose between
     * RESULT_OK and RESULT_CANCELED.
     */
    public boolean isChanged = false;

    /**
     * Pager index to show: the tapped item's index at start, then the current page after each
     * removal.
     */
    private int posData = 0;

    /**
     * The tapped item goes in a nested bundle and the full list goes separately. position must be
     * a valid index, and listFAGallery must really be an ArrayList because it is cast for
     * putParcelableArrayListExtra.
     */
    public static Intent getIntent(Context context, int position, List<FAGallery> listFAGallery) {
        Intent intent = new Intent(context, FADetailIntruderPhotoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable(INDEX_DETAIL_GALLERY_KEY, listFAGallery.get(position));
        intent.putExtra(BUNDLE_DETAIL_GALLERY_KEY, bundle);
        intent.putParcelableArrayListExtra(LIST_DETAIL_GALLERY_KEY, (ArrayList<? extends Parcelable>) listFAGallery);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow();
        setContentView(R.layout.activity_detail_intruder_photo_fa);
        initData();
        findViewById();
        setDataViewPager();
    }

    private void setupWindow() {
        // Stored for the KitKat check in onWindowFocusChanged.
        currentApiVersion = android.os.Build.VERSION.SDK_INT;

        final int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        getWindow().getDecorView().setSystemUiVisibility(flags);

        // re-apply immersive mode whenever the system bars become visible again
        final View decorView = getWindow().getDecorView();
        decorView
                .setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // A cleared FULLSCREEN bit means the bars came back; the same flags are
                        // set again to hide them.
                        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                            decorView.setSystemUiVisibility(flags);
                        }
                    }
                });
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // get bundle
            Bundle bundle = intent.getBundleExtra(BUNDLE_DETAIL_GALLERY_KEY);
            // Any early return here leaves listFAGalleryDetail null, so setDataViewPager skips
            // building the pager.
            if (bundle == null) {
                return;
            }

            // get index file need show
            FAGallery currentFAGallery = bundle.getParcelable(INDEX_DETAIL_GALLERY_KEY);
            if (currentFAGallery == null) {
                return;
            }

            // get list gallery
            ArrayList<FAGallery> galleryList = intent.getParcelableArrayListExtra(LIST_DETAIL_GALLERY_KEY);
            if (galleryList == null) {
                return;
            }

            // New lists are made so removals below only edit lists owned by this activity.
            this.listFAGalleryDetailTotal = new ArrayList<>(galleryList);
            this.listFAGalleryDetail = new ArrayList<>();

            // scan to get right list
            for (FAGallery gallery : galleryList) {
                if (!gallery.isVideo()) {
                    listFAGalleryDetail.add(gallery);
                }
            }

            // get current local data
            posData = listFAGalleryDetail.indexOf(currentFAGallery);
        }
    }

    private void findViewById() {
        tv_numberphoto = findViewById(R.id.tv_numberphoto);
        vp_photodetail = findViewById(R.id.vp_photodetail);
        ImageView img_share = findViewById(R.id.img_share);
        ImageView img_delete = findViewById(R.id.img_delete);
        ImageView img_unlock = findViewById(R.id.img_unlock);

        LinearLayout ll_back = findViewById(R.id.ll_back);
        ImageView img_more = findViewById(R.id.img_more);

        img_share.setOnClickListener(this);
        img_delete.setOnClickListener(this);
        img_unlock.setOnClickListener(this);
        ll_back.setOnClickListener(this);
        img_more.setOnClickListener(this);

        // Registered here and removed in onDestroy.
        vp_photodetail.addOnPageChangeListener(viewPagerAdapterChangeListener);
    }

    private void setDataViewPager() {
        // Also called after every removal, so it replaces the adapter instead of updating it.
        if (null != listFAGalleryDetail) {
            pagerAdapter = new DetailPagerAdapter(FADetailIntruderPhotoActivity.this, listFAGalleryDetail, this);
            vp_photodetail.setAdapter(pagerAdapter);
            vp_photodetail.setCurrentItem(posData);
            // The counter is 1-based and follows the pager: page 0 of 3 shows "1/3".
            tv_numberphoto.setText(vp_photodetail.getCurrentItem() + 1 + "/" + listFAGalleryDetail.size());
        }
    }

    /**
     * Shows the item's date (concatenated with "" to become text), size and path in a borderless,
     * untitled dialog that the cancel label closes.
     */
    private void showDetailsDialog(FAGallery gallery) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.layout_properties_fa);

        TextView tvTitleDetailsName = dialog.findViewById(R.id.tv_time);
        // getDate() is concatenated with an empty string only to turn its value into text for
        // setText.
        tvTitleDetailsName.setText(gallery.getDate() + "");

        TextView tvTitleDetailsSize = dialog.findViewById(R.id.tv_size);
        tvTitleDetailsSize.setText(gallery.getSize());

        TextView tv_path = dialog.findViewById(R.id.tv_path);
        tv_path.setText(gallery.getPath());

        TextView tvCancelDetailsSize = dialog.findViewById(R.id.tv_cancel);
        tvCancelDetailsSize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Yes removes the current item and marks the screen changed; No or a cancel by back/outside
     * touch leaves everything as it was.
     */
    public void showDeleteDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(FADetailIntruderPhotoActivity.this);
        alert.setMessage(R.string.message_remove_image);
        alert.setCancelable(true);

        alert.setPositiveButton(R.string.message_yes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeGallery();
                        isChanged = true;
                        dialog.dismiss();
                    }
                });

        alert.setNegativeButton(R.string.message_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alert.create().show();
    }

    /**
     * Same flow as showDeleteDialog, but Yes moves the item out through unlockGallery instead of
     * deleting it.
     */
    public void showUnlockDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(FADetailIntruderPhotoActivity.this);
        alert.setMessage(R.string.message_intruder_move_to_gallery);
        alert.setCancelable(true);

        alert.setPositiveButton(R.string.message_yes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        unlockGallery();
                        isChanged = true;
                        dialog.dismiss();
                    }
                });

        alert.setNegativeButton(R.string.message_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alert.create().show();
    }

    public void removeGallery() {
        // The current page is read first, because the removal below shifts later items down by
        // one.
        posData = vp_photodetail.getCurrentItem();
        FAGallery gallery = listFAGalleryDetail.get(posData);
        // remove from the in-memory lists
        listFAGalleryDetail.remove(posData);
        // Removal by object rather than index, since this list also holds videos and its positions
        // differ from the pager's.
        listFAGalleryDetailTotal.remove(gallery);
        // The counter is updated with the new size, then setDataViewPager rebuilds the adapter and
        // reselects posData, which now holds the item that followed the removed one.
        tv_numberphoto.setText(vp_photodetail.getCurrentItem() + 1 + "/" + listFAGalleryDetail.size());
        // reset detail
        setDataViewPager();
        //Remove item on list prefernce
        SharedPreMng mng = new SharedPreMng(FADetailIntruderPhotoActivity.this);
        // The item leaves the stored secret list before the background task starts, so it drops
        // out of that list even while the file work is still running.
        mng.removeGallerySecretList(gallery);
        // run the removal task
        FAGalleryRemovedTask galleryRemovedTask = new FAGalleryRemovedTask(FADetailIntruderPhotoActivity.this, gallery, this);
        galleryRemovedTask.execute();
    }

    public void unlockGallery() {
        // Same sequence as removeGallery; only the task differs, moving the file to the gallery
        // instead of deleting it.
        posData = vp_photodetail.getCurrentItem();
        FAGallery gallery = listFAGalleryDetail.get(posData);
        // remove from the in-memory lists
        listFAGalleryDetail.remove(posData);
        listFAGalleryDetailTotal.remove(gallery);
        tv_numberphoto.setText(vp_photodetail.getCurrentItem() + 1 + "/" + listFAGalleryDetail.size());
        // reset detail
        setDataViewPager();
        //Remove item on list prefernce
        SharedPreMng mng = new SharedPreMng(FADetailIntruderPhotoActivity.this);
        mng.removeGallerySecretList(gallery);
        // run the move-to-gallery task
        FAIntruderMoveToGalleryTask moveToGalleryTask = new FAIntruderMoveToGalleryTask(FADetailIntruderPhotoActivity.this, gallery, this);
        moveToGalleryTask.execute();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_share:
                // Share and details both act on the item on the pager's current page.
                FileUtils.sharePhoto(FADetailIntruderPhotoActivity.this, listFAGalleryDetail.get(vp_photodetail.getCurrentItem()).getPath());
                break;
            case R.id.img_delete:
                showDeleteDialog();
                break;
            case R.id.img_unlock:
                showUnlockDialog();
                break;
            case R.id.ll_back:
                onBackPressed();
                break;
            case R.id.img_more:
                this.showDetailsDialog(listFAGalleryDetail.get(vp_photodetail.getCurrentItem()));
                break;
            default:
                break;
        }
    }

    private ViewPager.OnPageChangeListener viewPagerAdapterChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Keeps the 1-based counter in step after each swipe; for example, selecting page 1 of
            // 4 shows "2/4".
            tv_numberphoto.setText(vp_photodetail.getCurrentItem() + 1 + "/" + listFAGalleryDetail.size());
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

    };

    private void playVideoByIntent(int position) {
        Intent playVideo = new Intent(
                Intent.ACTION_VIEW, Uri.parse(listFAGalleryDetail.get(position)
                .getPath()));
        playVideo.setDataAndType(Uri.parse(listFAGalleryDetail.get(position)
                .getPath()), "video/*");
        startActivity(playVideo);
    }

    @Override
    public void playVideo(int position) {
        FAGallery gallery = listFAGalleryDetail.get(position);
        if (gallery.isVideo()) {
            playVideoByIntent(position);
        }
    }

    @Override
    public void startTransfer() {
        // Indeterminate progress dialog shown while a remove or move task runs; the reference is
        // kept so endTransfer and onDestroy can dismiss it.
        loadingDialog = ProgressDialog.show(FADetailIntruderPhotoActivity.this, getResources().getString(R.string.empty_text),
                getResources().getString(R.string.loading_message_dialog), true);
    }

    @Override
    public void endTransfer(List<FAGallery> listFAGallery) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (null == listFAGalleryDetail || listFAGalleryDetail.isEmpty()) {
            onBackPressed();
        }
    }

    @Override
    public void endTransfer() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (null == listFAGalleryDetail || listFAGalleryDetail.isEmpty()) {
            onBackPressed();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // restore immersive mode when the window regains focus
        final int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        // Immersive flags are re-applied only on KitKat or later and only when focus is gained,
        // not when it is lost.
        if (currentApiVersion >= Build.VERSION_CODES.KITKAT
                && hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(flags);
        }
    }

    @Override
    public void onBackPressed() {
        Intent ret = new Intent();

        // send changed data
        if (isChanged) {
            // The full list, videos included, is returned so the caller can replace its own copy
            // with what remains.
            ret.putParcelableArrayListExtra(BACK_LIST_DETAIL_GALLERY_KEY, (ArrayList<? extends Parcelable>) listFAGalleryDetailTotal);
            setResult(RESULT_OK, ret);
        } else {
            setResult(RESULT_CANCELED, ret);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // Dismissing the dialog and removing the page listener stop either one from outliving the
        // destroyed activity.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (null != vp_photodetail) {
            vp_photodetail.removeOnPageChangeListener(viewPagerAdapterChangeListener);
        }

        super.onDestroy();
    }
}
