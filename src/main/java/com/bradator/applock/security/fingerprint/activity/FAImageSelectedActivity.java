/*
 * Lets the user check images from a list of FAGallery items passed in the launch intent and hands
 * the checked ones to FAGalleryTransferTask. onCreate reads the list (loadData), titles the
 * toolbar from it, and wraps each item in an FAImageItem for the grid adapter, in that order. When
 * the task ends, the transferred items are added to SharedPreMng's secret list. The screen then
 * finishes with RESULT_OK, after an interstitial ad if one is loaded and the activity is visible.
 * Back finishes with RESULT_CANCELED.
 */
package com.bradator.applock.security.fingerprint.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.melnykov.fab.FloatingActionButton;
import com.bradator.applock.security.fingerprint.R;
import com.bradator.applock.security.fingerprint.activity.base.BaseActivity;
import com.bradator.applock.security.fingerprint.adapter.FAImageFolderAdapter;
import com.bradator.applock.security.fingerprint.coroutines.FAGalleryTransferTask;
import com.bradator.applock.security.fingerprint.interfaces.FAIGalleryListener;
import com.bradator.applock.security.fingerprint.items.FAGallery;
import com.bradator.applock.security.fingerprint.items.FAImageItem;
import com.bradator.applock.security.fingerprint.utils.Constants;
import com.bradator.applock.security.fingerprint.utils.MyLogs;
import com.bradator.applock.security.fingerprint.utils.SharedPreMng;

import java.util.ArrayList;
import java.util.List;

public class FAImageSelectedActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener, FAIGalleryListener {
    private static final String GALLERY_LIST_KEY = "GALLERY_LIST_KEY";
    /**
     * The list is copied into an ArrayList because putParcelableArrayListExtra takes only an
     * ArrayList. loadData reads it back under the same key.
     */
    public static Intent getIntent(Context context, List<FAGallery> galleryList){
        Intent intent = new Intent(context, FAImageSelectedActivity.class);
        intent.putParcelableArrayListExtra(GALLERY_LIST_KEY, new ArrayList<>(galleryList));
        return intent;
    }

    private GridView gv_list_image;
    private List<FAImageItem> imageItemList;
    private List<FAGallery> galleryList;
    private FAImageFolderAdapter adapter;
    private ProgressDialog loadingDialog;
    /**
     * Null until an ad loads; reset to null when a load fails or once the ad is shown.
     */
    private InterstitialAd mInterstitialAd;
    private final String TAG = "FAImageSelectedActivity";
    /**
     * True between onResume and onStop, so showInterstitial only shows an ad while the activity is
     * in the foreground.
     */
    private boolean checkPermissionShowAds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_image_seleted_fa);
        initializeWidget();
        // loadData must run before setUpActionBar and initData, since both read galleryList.
        loadData();
        setUpActionBar();
        initData();
        // Loading starts at creation so that an ad may be ready by the time the transfer ends.
        loadInterstitialAd();

    }
    @Override
    protected void onResume() {
        super.onResume();
        checkPermissionShowAds = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        checkPermissionShowAds = false;
    }

    @Override
    protected void onDestroy() {
        if (loadingDialog != null) loadingDialog.dismiss();
        super.onDestroy();
    }

    private void setUpActionBar(){
        MyLogs.e("#setUpActionBar");
        Toolbar toolbar = findViewById(R.id.toolbar_image_selected);
        setSupportActionBar(toolbar);
        final ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            // The title is the first item's folder name. An empty or missing list falls back to
            // the default album string.
            if(galleryList != null && !galleryList.isEmpty()){
                final FAGallery gallery = galleryList.get(0);
                supportActionBar.setTitle(gallery.getFolderName());
            }else supportActionBar.setTitle(R.string.actionbar_album_selected);
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setDisplayShowHomeEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
    private void initializeWidget(){
        //init views
        MyLogs.e("#initView");
        gv_list_image = findViewById(R.id.gv_list_image);
        gv_list_image.setOnItemClickListener(this);
        FloatingActionButton fab_accepted = findViewById(R.id.fab_accepted);
        fab_accepted.setOnClickListener(this);
    }
    private void loadData(){
        final Intent intent = getIntent();
        // With no intent, galleryList stays null and initData leaves the grid empty.
        if(intent == null) MyLogs.e("#loadData intent = null");
        else{
            galleryList = intent.getParcelableArrayListExtra(GALLERY_LIST_KEY);
        }
    }

    private void initData(){
        MyLogs.e("#initData");
        // Without the extra, the grid gets no adapter and imageItemList stays unset.
        if(galleryList == null){
            MyLogs.e("#initData: galleryList = null");
            return;
        }
        imageItemList = new ArrayList<>();
        for(FAGallery gallery: galleryList){
            final FAImageItem item = new FAImageItem(gallery);
            imageItemList.add(item);
        }
        adapter = new FAImageFolderAdapter(this, imageItemList);
        gv_list_image.setAdapter(adapter);
    }
    /**
     * Finishes with RESULT_OK. It is reached only from showInterstitial, either directly or after
     * the ad closes or fails to show.
     */
    public void closeActivity()
    {
        Intent returnIntent = new Intent();
        setResult(RESULT_OK,returnIntent);
        finish();
    }
    /**
     * Loads only while the static Constants.INTERSTITIAL_SHOW_COUNT is 0. That counter rises each
     * time an ad is shown, so after the first shown ad no further ads load.
     */
    public void loadInterstitialAd(){
        String interstitial_id = this.getResources().getString(R.string.admob_interstitial_id);
        if (Constants.INTERSTITIAL_SHOW_COUNT == 0) {
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(this, interstitial_id, adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                    // The mInterstitialAd reference will be null until
                    // an ad is loaded.
                    mInterstitialAd = interstitialAd;
                    Log.i(TAG, "onAdLoaded");
                }
                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    // Fall back to the optional ad unit
                    Log.i(TAG, loadAdError.getMessage());
                    mInterstitialAd = null;
                    loadInterstitialOptionalAd();
                }
            });
        }
    }
    /**
     * Tried once, only after the primary unit fails. If this also fails, mInterstitialAd stays
     * null and showInterstitial closes the screen at once.
     */
    public void loadInterstitialOptionalAd(){
        String interstitial_id = this.getResources().getString(R.string.admob_optional_interstitial_id);
        if (Constants.INTERSTITIAL_SHOW_COUNT == 0) {
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(this, interstitial_id, adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                    // The mInterstitialAd reference will be null until
                    // an ad is loaded.
                    mInterstitialAd = interstitialAd;
                    Log.i(TAG, "onAdLoaded");
                }
                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    Log.i(TAG, loadAdError.getMessage());
                    mInterstitialAd = null;
                }
            });
        }
    }
    private void showInterstitial() {
        // Show the ad if it's ready. Otherwise close the activity.
        if (mInterstitialAd != null && checkPermissionShowAds) {
            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    Log.d("TAG", "The ad was dismissed.");
                    closeActivity();
                }
                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    Log.d("TAG", "The ad failed to show.");
                    closeActivity();
                }
                @Override
                public void onAdShowedFullScreenContent() {
                    // Set the ad reference to null so you don't show the ad a second time.
                    mInterstitialAd = null;
                    Log.d("TAG", "The ad was shown.");
                    // This increment is what stops later loads in loadInterstitialAd and
                    // loadInterstitialOptionalAd.
                    Constants.INTERSTITIAL_SHOW_COUNT++;
                }
            });
            mInterstitialAd.show(this);
        } else {
            Log.d("TAG", "The interstitial ad wasn't ready yet.");
            closeActivity();
        }
    }

    @Override
    public void onBackPressed() {
        final Intent intent = new Intent();
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Each tap flips the item's check mark; the adapter is told so the grid redraws.
        imageItemList.get(i).changeStatus();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.fab_accepted:
                // Checked items are gathered in grid order; unchecked ones stay out of the
                // transfer.
                final ArrayList<FAGallery> selectedGalleryList = new ArrayList<>();
                for(FAImageItem item: imageItemList){
                    if(item.isChecked()) selectedGalleryList.add(item.getGallery());
                }
                // With nothing checked, a toast is shown and the screen stays open with no task
                // started.
                if(selectedGalleryList.size()<=0) {
                    Toast.makeText(this,getString(R.string.no_photo_select),Toast.LENGTH_SHORT).show();
                    break;
                }
                new FAGalleryTransferTask(this, selectedGalleryList, this).execute();
                break;
        }
    }

    @Override
    public void startTransfer() {
        loadingDialog = ProgressDialog.show(this,getResources().getString(R.string.empty_text), getResources().getString(R.string.loading_message_dialog), true);
    }

    @Override
    public void endTransfer(List<FAGallery> galleryList) {
        if(loadingDialog != null) loadingDialog.dismiss();
        final SharedPreMng sharedPreMng = new SharedPreMng(this);
        sharedPreMng.addGallerySecretList(galleryList);
        showInterstitial();
    }


}
