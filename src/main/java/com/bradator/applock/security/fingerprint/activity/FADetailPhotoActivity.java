/*
 * Shows the photo items of a gallery list passed in by Intent as a full-screen swipeable pager
 * with a "current/total" counter, and offers share, details, delete and unlock actions on the
 * visible photo. initData splits the incoming list into a photo-only list that drives the pager
 * and a full list that also keeps videos; delete and unlock remove the item from both, rebuild the
 * pager and start a background task with this activity as its listener. The startTransfer and
 * endTransfer callbacks show and dismiss a progress dialog and close the screen once no photos
 * remain. onBackPressed returns the full list to the caller only when something was removed.
 */
package com.bradator.applock.security.fingerprint.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.StrictMode;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.bradator.applock.security.fingerprint.R;
import com.bradator.applock.security.fingerprint.activity.base.BaseActivity;
import com.bradator.applock.security.fingerprint.adapter.DetailPagerAdapter;
import com.bradator.applock.security.fingerprint.coroutines.FAGalleryRemovedTask;
import com.bradator.applock.security.fingerprint.coroutines.FAGalleryTransferTask;
import com.bradator.applock.security.fingerprint.interfaces.FAIGalleryListener;
import com.bradator.applock.security.fingerprint.interfaces.FAIGalleryRemovedListener;
import com.bradator.applock.security.fingerprint.interfaces.FAIVideoPlayerListener;
import com.bradator.applock.security.fingerprint.items.FAGallery;
import com.bradator.applock.security.fingerprint.utils.FileUtils;
import com.bradator.applock.security.fingerprint.utils.SharedPreMng;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click handler for the toolbar buttons, as the pager adapter's play callback, and as
 * the listener for both removal and transfer tasks.
 */
public class FADetailPhotoActivity extends BaseActivity implements View.OnClickListener, FAIVideoPlayerListener, FAIGalleryRemovedListener, FAIGalleryListener {
    private static final String BUNDLE_DETAIL_GALLERY_KEY = "BUNDLE_DETAIL_GALLERY_KEY";
    public static final String BACK_LIST_DETAIL_GALLERY_KEY = "BACK_LIST_DETAIL_GALLERY_KEY";
    private static final String INDEX_DETAIL_GALLERY_KEY = "INDEX_DETAIL_GALLERY_KEY";
    private static final String LIST_DETAIL_GALLERY_KEY = "LIST_DETAIL_GALLERY_KEY";
    public TextView tv_numberphoto;
    public ViewPager vp_photodetail;
    /**
     * Photo-only subset shown by the pager; pager positions index into this list, never into
     * listFAGalleryDetailTotal.
     */
    public List<FAGallery> listFAGalleryDetail;
    /**
     * Set after a confirmed delete or unlock; decides whether onBackPressed reports RESULT_OK with
     * the updated list.
     */
    public boolean isChanged = false;
    /**
     * Pager index to select; set once from the opened item, then from the current page before each
     * removal.
     */
    private int posData = 0;
    /**
     * Every item received, videos included; this is the list sent back to the caller.
     */
    private List<FAGallery> listFAGalleryDetailTotal;
    private DetailPagerAdapter pagerAdapter;
    private int currentApiVersion;//This code below is used to make the screen full screen
    private ProgressDialog loadingDialog;
    /**
     * Keeps the counter text in step with swipes; only page selection matters here.
     */
    private ViewPager.OnPageChangeListener viewPagerAdapterChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Pager indices start at 0, so the counter adds 1: page index 2 of 5 photos shows
            // "3/5".
            tv_numberphoto.setText((vp_photodetail.getCurrentItem() + 1) + "/" + listFAGalleryDetail.size());
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * The list must really be an ArrayList because it is cast for the parcelable extra, and index
     * must be valid for data. The chosen item is parcelled separately so the activity can find it
     * again in the photo-only list.
     */
    public static Intent getIntent(Context context, int index, List<FAGallery> data) {
        Intent intent = new Intent(context, FADetailPhotoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable(INDEX_DETAIL_GALLERY_KEY, data.get(index));
        intent.putExtra(BUNDLE_DETAIL_GALLERY_KEY, bundle);
        intent.putParcelableArrayListExtra(LIST_DETAIL_GALLERY_KEY, (ArrayList<? extends Parcelable>) data);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A freshly built VmPolicy has no detections enabled, so setting it replaces any earlier
        // VM policy and StrictMode VM checks report nothing in this process.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        setupWindow();
        setContentView(R.layout.activity_detail_photo_fa);
        initData();
        findViewById();
        setViewPagerData();
    }

    /**
     * Requests immersive sticky full screen, hiding status and navigation bars, and records the
     * API level that onWindowFocusChanged checks.
     */
    private void setupWindow() {
        currentApiVersion = Build.VERSION.SDK_INT;
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        final View decorView = getWindow().getDecorView();
        //Set the system UI to fullscreen if the user touch the screen
        decorView.setOnSystemUiVisibilityChangeListener
                (new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // Only when the fullscreen flag has been cleared, for example after the
                        // user reveals the bars, are the flags set again.
                        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                        }
                    }
                });
    }

    /**
     * Every step is guarded, so a missing bundle, selected item or list leaves listFAGalleryDetail
     * null and setViewPagerData then builds no adapter.
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getBundleExtra(BUNDLE_DETAIL_GALLERY_KEY);
            if (bundle != null) {
                FAGallery selectedGallery = bundle.getParcelable(INDEX_DETAIL_GALLERY_KEY);
                if (selectedGallery != null) {
                    ArrayList<FAGallery> list = intent.getParcelableArrayListExtra(LIST_DETAIL_GALLERY_KEY);
                    if (list != null) {
                        // Copies the list so that removals here do not touch the ArrayList held by
                        // the Intent extra.
                        listFAGalleryDetailTotal = new ArrayList<>(list);
                        listFAGalleryDetail = new ArrayList<>();
                        // Example: 5 items of which 2 are videos give a 3-item photo list while
                        // the total list keeps all 5.
                        for (FAGallery item : list) {
                            if (!item.isVideo()) {
                                listFAGalleryDetail.add(item);
                            }
                        }
                        // indexOf compares with equals, because the selected item and the list
                        // items come from separate parcels; it gives -1 when the selected item is
                        // not in the photo list.
                        posData = listFAGalleryDetail.indexOf(selectedGallery);
                    }
                }
            }
        }
    }

    private void findViewById() {
        tv_numberphoto = findViewById(R.id.tv_numberphoto);
        vp_photodetail = findViewById(R.id.vp_photodetail);
        findViewById(R.id.img_share).setOnClickListener(this);
        findViewById(R.id.img_delete).setOnClickListener(this);
        findViewById(R.id.img_unlock).setOnClickListener(this);
        findViewById(R.id.ll_back).setOnClickListener(this);
        findViewById(R.id.img_more).setOnClickListener(this);
        vp_photodetail.addOnPageChangeListener(viewPagerAdapterChangeListener);
    }

    //Set up the adapter for the view pager
    private void setViewPagerData() {
        // Called both from onCreate and after each removal; each call creates a new adapter over
        // the current photo list.
        if (listFAGalleryDetail != null) {
            pagerAdapter = new DetailPagerAdapter(this, listFAGalleryDetail, this);
            vp_photodetail.setAdapter(pagerAdapter);

            //Set the position of the current view that the user selected
            vp_photodetail.setCurrentItem(posData);
            // Set directly because setting the adapter and current item here does not go through
            // the page listener's counter update.
            tv_numberphoto.setText((vp_photodetail.getCurrentItem() + 1) + "/" + listFAGalleryDetail.size());
        }
    }

    //Display a dialog with information of the item that user selected
    private void showDetailsDialog(FAGallery fa) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the custom layout's own shape show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.layout_properties_fa);

        TextView tv_time = dialog.findViewById(R.id.tv_time);
        // Concatenating with an empty string turns the date value into text for setText.
        tv_time.setText(fa.getDate() + "");
        TextView tv_size = dialog.findViewById(R.id.tv_size);
        tv_size.setText(fa.getSize());
        TextView tv_path = dialog.findViewById(R.id.tv_path);
        tv_path.setText(fa.getPath());
        // The view with id tv_cancel acts as the dialog's only button and just closes it.
        TextView tv_ok = dialog.findViewById(R.id.tv_cancel);
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Nothing is removed unless the user confirms; cancelling leaves isChanged unchanged.
     */
    public void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.message_remove_image);
        builder.setCancelable(true);

        builder.setPositiveButton(R.string.message_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                //Remove the photo
                removeGallery();
                // Marked only after removeGallery runs, so backing out reports the shortened list.
                isChanged = true;
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.message_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog warning = builder.create();
        warning.show();
    }

    /**
     * Same confirmation flow as delete, but the confirmed action runs unlockGallery.
     */
    public void showUnlockDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.message_unlock_image);
        builder.setCancelable(true);

        builder.setPositiveButton(R.string.message_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                unlockGallery();
                isChanged = true;
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.message_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog warning = builder.create();
        warning.show();
    }

    /**
     * Example: photos [A,B,C,D] with B on screen (index 1) leave [A,C,D], and the pager then shows
     * C as "2/3". Removing the last remaining photo leaves an empty list, which endTransfer uses
     * to close the screen.
     */
    public void removeGallery() {
        posData = vp_photodetail.getCurrentItem();
        // The item must be read before removal, because its index only holds for this list and the
        // total list is searched by the object.
        FAGallery fa = listFAGalleryDetail.get(posData);
        listFAGalleryDetail.remove(posData);
        // The total list also holds videos, so its indices differ from the photo list
        listFAGalleryDetailTotal.remove(fa);
        // Shown briefly; setViewPagerData sets the counter again right after.
        tv_numberphoto.setText((vp_photodetail.getCurrentItem() + 1) + "/" + listFAGalleryDetail.size());
        // Rebuilds the adapter on the shortened list and reselects posData: the item that followed
        // the removed one, or the new last page when the last one was removed.
        setViewPagerData();
        SharedPreMng preMng = new SharedPreMng(this);
        // Removes the item from the secret list kept in shared preferences before the file work
        // starts.
        preMng.removeGallerySecretList(fa);
        // This activity is passed as the listener, so the task's progress reaches startTransfer
        // and endTransfer.
        new FAGalleryRemovedTask(this, fa, this).execute();
    }

    /**
     * Same list and pager bookkeeping as removeGallery; it differs only in starting
     * FAGalleryTransferTask instead of the removal task.
     */
    public void unlockGallery() {
        posData = vp_photodetail.getCurrentItem();
        FAGallery fa = listFAGalleryDetail.get(posData);
        listFAGalleryDetail.remove(posData);
        // The total list also holds videos, so its indices differ from the photo list
        listFAGalleryDetailTotal.remove(fa);
        tv_numberphoto.setText((vp_photodetail.getCurrentItem() + 1) + "/" + listFAGalleryDetail.size());
        setViewPagerData();
        SharedPreMng preMng = new SharedPreMng(this);
        preMng.removeGallerySecretList(fa);
        new FAGalleryTransferTask(this, fa, this).execute();
    }

    /**
     * Hands the item's path, parsed as a URI with a video MIME type, to whatever external app
     * handles ACTION_VIEW.
     */
    private void playVideoByIntent(int posData) {
        String path = listFAGalleryDetail.get(posData).getPath();
        Intent vid = new Intent(Intent.ACTION_VIEW, Uri.parse(path));
        vid.setDataAndType(Uri.parse(listFAGalleryDetail.get(posData).getPath()), "video/*");
        startActivity(vid);
    }

    @Override
    public void playVideo(int pos) {
        // Only items flagged as video are passed to the external player; photos are ignored.
        if (listFAGalleryDetail.get(pos).isVideo()) {
            playVideoByIntent(pos);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Regaining focus, such as after a dialog closes, can bring the bars back, so the
        // immersive flags are applied again.
        if (currentApiVersion >= Build.VERSION_CODES.KITKAT && hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // Without a change the caller gets RESULT_CANCELED and no list, so it can keep its own
        // data.
        if (isChanged) {
            intent.putParcelableArrayListExtra(BACK_LIST_DETAIL_GALLERY_KEY, (ArrayList<? extends Parcelable>) listFAGalleryDetailTotal);
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED, intent);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps a transfer dialog that is still open from outliving the activity
        // window.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (vp_photodetail != null) {
            vp_photodetail.removeOnPageChangeListener(viewPagerAdapterChangeListener);
        }
        super.onDestroy();
    }

    /**
     * The menu and share buttons act on the page currently shown, looked up in the photo-only
     * list.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                onBackPressed();
                break;
            case R.id.img_more:
                showDetailsDialog(listFAGalleryDetail.get(vp_photodetail.getCurrentItem()));
                break;
            case R.id.img_share:
                FileUtils.sharePhoto(this, listFAGalleryDetail.get(vp_photodetail.getCurrentItem()).getPath());
                break;
            case R.id.img_delete:
                showDeleteDialog();
                break;
            case R.id.img_unlock:
                showUnlockDialog();
                break;
        }
    }

    /**
     * Indeterminate progress dialog kept in loadingDialog so the end callbacks and onDestroy can
     * dismiss it.
     */
    @Override
    public void startTransfer() {
        loadingDialog = ProgressDialog.show(this, getResources().getString(R.string.empty_text), getResources().getString(R.string.loading_message_dialog), true);
    }

    @Override
    public void endTransfer(List<FAGallery> list) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // The returned list is not used; the screen closes through onBackPressed once the last
        // photo is gone, which also returns the total list.
        if (listFAGalleryDetail == null || listFAGalleryDetail.isEmpty()) {
            onBackPressed();
        }
    }

    @Override
    public void endTransfer() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (listFAGalleryDetail == null || listFAGalleryDetail.isEmpty()) {
            onBackPressed();
        }
    }
}
