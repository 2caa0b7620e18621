/*
 * Lets the user set a four-digit lock passcode on a keypad whose ten keys show the pictures passed
 * in with the chosen template, entering the code once and then again to confirm it. Digit taps go
 * through onNumberClickListener into addText, which fills passCode and then passCodeConfirm while
 * four shared dot views mirror progress. On confirm, a matching pair starts FADIYSetupLoader with
 * this activity as its FAIDiyTransferListener, and endTransfer saves the passcode, template and
 * returned image list through SharedPreMng, sends a local broadcast and closes. For premium
 * templates, confirm is blocked until Constants.REWARD_SHOW_COUNT is non-zero, which a rewarded ad
 * raises when the user earns its reward.
 */
package com.bradator.applock.security.fingerprint.activity.changepassword;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.bradator.applock.security.fingerprint.R;
import com.bradator.applock.security.fingerprint.activity.base.BaseActivity;
import com.bradator.applock.security.fingerprint.coroutines.FADIYSetupLoader;
import com.bradator.applock.security.fingerprint.interfaces.FAIDiyTransferListener;
import com.bradator.applock.security.fingerprint.items.FAGallery;
import com.bradator.applock.security.fingerprint.items.FATemplate;
import com.bradator.applock.security.fingerprint.utils.Constants;
import com.bradator.applock.security.fingerprint.utils.ListThemesIAP;
import com.bradator.applock.security.fingerprint.utils.MyLogs;
import com.bradator.applock.security.fingerprint.utils.SharedPreMng;

import java.util.ArrayList;
import java.util.List;

/**
 * Erase and confirm come to this activity's onClick, while the ten digit keys use the separate
 * onNumberClickListener field.
 */
public class FADiyPasswordSetupActivity extends BaseActivity implements View.OnClickListener, FAIDiyTransferListener {

    /**
     * Created by startTransfer and dismissed by endTransfer; it stays null until startTransfer
     * runs, hence the null check there.
     */
    private ProgressDialog loadingDialog;
    private TextView tv_notify;
    /**
     * The four passcode dots in screen order; index n is the dot for digit n+1 of whichever entry,
     * first or confirm, is in progress.
     */
    private List<ImageView> mImageViews;
    private LinearLayout ll_passcodes;

    private SharedPreMng mSharedPreMng;
    /**
     * The field has the same name as its type, so under Java's name rules expressions such as
     * FATemplate.isPremium() below resolve to this field, not to a static call.
     */
    private FATemplate FATemplate;
    private List<FAGallery> FAGalleryList;
    /**
     * First entry, at most four digits; once it is full, addText moves on to passCodeConfirm.
     */
    private StringBuilder passCode = new StringBuilder();
    /**
     * Second entry; confirm only proceeds when it equals passCode, and it is the value endTransfer
     * stores.
     */
    private StringBuilder passCodeConfirm = new StringBuilder();

    /*
     * Variable Reward
     * */
    private RewardedAd mRewardedAd;
    /**
     * Set true on a successful load of either ad unit and false on a failed one.
     */
    public boolean checkLoadedReward;
    /**
     * Starts false and is set only when an ad is dismissed after a reward has been counted.
     */
    public boolean rewardItem = false;
    /**
     * Non-cancelable dialog rebuilt by either ad loader; showDialogIAP shows it and
     * showAdMobReward dismisses it. It stays null when the template's background is not in
     * ListThemesIAP.CUSTOME_THEMES, since no loader runs then.
     */
    ProgressDialog dialogLoading;
    private final String TAG = FADiyPasswordSetupActivity.class.getSimpleName();

    /**
     * Builds the launch intent; galleryList must really be an ArrayList at runtime or the cast
     * throws ClassCastException, and onCreate rejects it unless it holds at least ten entries, one
     * per keypad digit.
     */
    public static Intent getIntent(Context context, FATemplate template, List<FAGallery> galleryList) {
        Intent mIntent = new Intent(context, FADiyPasswordSetupActivity.class);
        mIntent.putExtra("DIY_BACKGROUND", template);
        mIntent.putParcelableArrayListExtra("ALL_IMAGE_SELECTED", (ArrayList<? extends Parcelable>) galleryList);
        return mIntent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diy_password_setup_fa);
        mSharedPreMng = new SharedPreMng(this);

        Intent intent = getIntent();
        if (intent != null) {
            FATemplate = intent.getParcelableExtra("DIY_BACKGROUND");
            FAGalleryList = intent.getParcelableArrayListExtra("ALL_IMAGE_SELECTED");
            // Fewer than ten images cannot fill digits 0 to 9, so the screen closes with an error,
            // and return skips the setup that would index past the list.
            if (FAGalleryList == null || FAGalleryList.size() < 10) {
                Toast.makeText(this, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
        }

        // Order matters: initializeWidget assigns ll_passcodes and tv_notify, which initUIPassCode
        // and addText then use.
        initializeWidget();
        setUpActionBar();
        initUIPassCode();

        // Ads are preloaded only for backgrounds listed in ListThemesIAP.CUSTOME_THEMES; the
        // confirm gate in onClick uses FATemplate.isPremium(), a separate check.
        if (checkBuyIAPCustomDiy(FATemplate)) {
            initializeAdMobReward();
        }

    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Erase clears the whole entry in progress, not one digit: while passCode has under four
        // digits it is emptied, otherwise passCodeConfirm is; with passCode 1234 and confirm 56,
        // only the confirm entry is cleared and all four dots reset.
        if (i == R.id.button_erase) {
            if (passCode.toString().length() < 4) {
                passCode.delete(0, passCode.length());
            } else {
                passCodeConfirm.delete(0, passCodeConfirm.length());
            }
            for (ImageView imageView : mImageViews) {
                imageView.setImageResource(R.drawable.circle);
            }

        } else if (i == R.id.tv_confirm) {
            // Premium templates need a counted reward first: while REWARD_SHOW_COUNT is 0 the
            // watch-ad dialog appears instead, and once it is positive the same match check as for
            // free templates applies.
            if (FATemplate.isPremium()) {
                if (Constants.REWARD_SHOW_COUNT == 0) {
                    showDialogIAP();
                } else {
                    // Both entries must be four digits and equal, e.g. 1234 and 1234; the loader
                    // receives this activity as its FAIDiyTransferListener, the interface that
                    // startTransfer and endTransfer implement.
                    if (passCodeConfirm.toString().length() == 4 && passCodeConfirm.toString().equals(passCode.toString())) {
                        new FADIYSetupLoader(this, FAGalleryList, this).execute();
                    } else {
                        Toast.makeText(this, getResources().getString(R.string.txt_input_diy), Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                if (passCodeConfirm.toString().length() == 4 && passCodeConfirm.toString().equals(passCode.toString())) {
                    new FADIYSetupLoader(this, FAGalleryList, this).execute();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.txt_input_diy), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void startTransfer() {
        // The third argument true makes the dialog indeterminate; it is kept in loadingDialog so
        // endTransfer can dismiss it.
        loadingDialog = ProgressDialog.show(this, getResources().getString(R.string.empty_text)
                , getResources().getString(R.string.loading_message_dialog)
                , true);
    }

    @Override
    public void endTransfer(List<String> listImageDiy) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // passCodeConfirm equals passCode here because confirm only starts the loader on a match,
        // so its value and length, 4, are what get stored.
        mSharedPreMng.setPassWord(true);
        mSharedPreMng.setLockKill(2);
        mSharedPreMng.setPassLock(passCodeConfirm.toString());
        mSharedPreMng.setLengthPassCode(passCodeConfirm.toString().length());
        mSharedPreMng.setTemplateForLockScreen(FATemplate);
        // listImageDiy is the list handed back through the listener, stored alongside the template
        // for the lock screen.
        mSharedPreMng.setListDIYForLockScreen(listImageDiy);
        Toast.makeText(this, getResources().getString(R.string.txt_diy_success), Toast.LENGTH_SHORT).show();
        // A LocalBroadcastManager broadcast reaches only receivers registered with it inside this
        // app for the PASSWORD_CHANGED_SUCCESS action.
        LocalBroadcastManager.getInstance(FADiyPasswordSetupActivity.this).
                sendBroadcast(new Intent("PASSWORD_CHANGED_SUCCESS"));
        finish();
    }

    /**
     * Loads the primary rewarded unit only while no reward has been counted; on failure it falls
     * back once to the optional unit, which has no further fallback. Each call builds a new
     * loading dialog, replacing the previous one.
     */
    private void initializeAdMobReward() {
        String adUnitId = getString(R.string.admob_reward_id);
        dialogLoading = new ProgressDialog(this);
        dialogLoading.setMessage(getString(R.string.loading_ad_reward));
        dialogLoading.setCancelable(false);
        if (Constants.REWARD_SHOW_COUNT == 0) {
            RewardedAd.load(this, adUnitId,
                    new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            Log.d(TAG, loadAdError.getMessage());
                            mRewardedAd = null;
                            checkLoadedReward = false;
                            // Tries the second ad unit; this failure path is where
                            // initializeAdMobRewardOptional is called in this class.
                            initializeAdMobRewardOptional();
                        }

                        @Override
                        public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                            mRewardedAd = rewardedAd;
                            Log.d(TAG, "Ad was loaded.");
                            checkLoadedReward = true;
                        }
                    });
        }
    }

    /**
     * Same as initializeAdMobReward but with the optional unit id; a failure here leaves
     * mRewardedAd null, so showAdMobReward shows its not-ready toast.
     */
    private void initializeAdMobRewardOptional() {
        String adUnitId = getString(R.string.admob_optional_reward_id);
        dialogLoading = new ProgressDialog(this);
        dialogLoading.setMessage(getString(R.string.loading_ad_reward));
        dialogLoading.setCancelable(false);
        if (Constants.REWARD_SHOW_COUNT == 0) {
            RewardedAd.load(this, adUnitId,
                    new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            Log.d(TAG, loadAdError.getMessage());
                            mRewardedAd = null;
                            checkLoadedReward = false;
                        }

                        @Override
                        public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                            mRewardedAd = rewardedAd;
                            Log.d(TAG, "Ad was loaded.");
                            checkLoadedReward = true;
                        }
                    });
        }
    }

    /**
     * Dismisses the loading dialog, then shows the loaded ad if there is one. The reward callback
     * raises REWARD_SHOW_COUNT, which is what lets the premium confirm path through; the dismiss
     * callback then reloads if no reward was counted, or shows a congratulation dialog if one was.
     */
    public void showAdMobReward() {
        try {
            // Errors from dismissing are printed and ignored so that showing the ad still goes
            // ahead.
            if (dialogLoading != null)
                dialogLoading.dismiss();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (mRewardedAd != null) {
            mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when ad is shown.
                    Log.d(TAG, "Ad was shown.");
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when ad fails to show.
                    Log.d(TAG, "Ad failed to show.");
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when ad is dismissed.
                    // Set the ad reference to null so you don't show the ad a second time.
                    Log.d(TAG, "Ad was dismissed.");
                    mRewardedAd = null;
                    // Closed before the reward: a new ad is loaded for the next watch-now, and
                    // nothing is congratulated.
                    if (Constants.REWARD_SHOW_COUNT == 0) {
                        initializeAdMobReward();
                        return;
                    }
                    // The flag is set when the ad is dismissed after the reward. Unlocking depends
                    // on REWARD_SHOW_COUNT, not on this field.
                    rewardItem = true;
                    // Non-cancelable dialog that only its OK text can close.
                    final Dialog dialog = new Dialog(FADiyPasswordSetupActivity.this);
                    dialog.setContentView(R.layout.dialog_congratulation_reward_fa);
                    dialog.setCancelable(false);
                    // Copying the current attributes first keeps the window's other settings while
                    // the width is widened to match the screen.
                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                    lp.copyFrom(dialog.getWindow().getAttributes());
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    dialog.getWindow().setAttributes(lp);
                    TextView txt_ok = dialog.findViewById(R.id.txt_ok);
                    txt_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            });
            // Counting the reward here, not on dismiss, means the unlock holds even if the user
            // closes the ad afterwards; REWARD_SHOW_COUNT is a static field that this class never
            // writes to preferences.
            mRewardedAd.show(this, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    Log.d(TAG, "The user earned the reward.");
                    Constants.REWARD_SHOW_COUNT++;
                }
            });
        } else {
            // Reached when neither unit has loaded, or when the ad was already shown, since the
            // dismiss callback clears mRewardedAd.
            Log.d(TAG, "The rewarded ad wasn't ready yet.");
            Toast.makeText(this, "The rewarded ad wasn't ready yet.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Dialog offering to watch a rewarded ad; its cancel icon only closes it, so confirm stays
     * blocked.
     */
    private void showDialogIAP() {
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // requestWindowFeature has to come before setContentView, because Android rejects feature
        // requests once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_buy_feature_fa);
        dialog.setCancelable(false);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
        TextView txt_watch_now = dialog.findViewById(R.id.txt_watch_now);
        txt_watch_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                try {
                    // The loading dialog is shown here and showAdMobReward dismisses it again
                    // straight away; when no ad loader ran, dialogLoading is null and only the
                    // not-ready toast appears.
                    if (dialogLoading != null)
                        dialogLoading.show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                showAdMobReward();
            }
        });
        ImageView img_cancel = dialog.findViewById(R.id.img_cancel);
        img_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Appends one digit to whichever entry is in progress. With passCode 123, tapping 4 fills dot
     * 3, gives 1234, resets all dots and switches the prompt to confirm; a confirm of 1235 then
     * shows the mismatch toast and empties passCodeConfirm, while 1234 shows the match toast. When
     * both entries already hold four digits, taps are ignored.
     */
    public void addText(int number) {
        int lengthPassCode = passCode.toString().length();
        int lengthPassCodeConfirm = passCodeConfirm.toString().length();

        if (lengthPassCode < 4) {
            tv_notify.setText(getResources().getString(R.string.txt_input_diy));
            // Add number to PassCode
            passCode.append(number);
            // Show Dot On View
            mImageViews.get(lengthPassCode).setImageResource(R.drawable.circle2);

            if (passCode.toString().length() != 4) { // passCode < 4
                return;
            }
            // Reset dots on view for the confirmation input
            for (ImageView imageView : mImageViews) {
                imageView.setImageResource(R.drawable.circle);
            }
            tv_notify.setText(getResources().getString(R.string.txt_confirm_input_diy));
            return;

        } else if (lengthPassCodeConfirm < 4) {
            // Add number to PassCodeConfirm
            passCodeConfirm.append(number);
            // Show Dot On View
            mImageViews.get(lengthPassCodeConfirm).setImageResource(R.drawable.circle2);
            if (passCodeConfirm.toString().length() != 4) {
                return;
            }
            if (passCodeConfirm.toString().equals(passCode.toString())) {
                Toast.makeText(this, getResources().getString(R.string.txt_confirm_input_diy_match), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, getResources().getString(R.string.txt_confirm_input_diy_not_match), Toast.LENGTH_SHORT).show();
                // Only the confirm entry is cleared on a mismatch, so the user retries the
                // confirmation without entering passCode again.
                passCodeConfirm.delete(0, passCodeConfirm.length());
            }
        }
    }

    /**
     * Linear scan of the resource ids in ListThemesIAP.CUSTOME_THEMES; returns true on the first
     * one equal to the template's background resource, and false for an empty array.
     */
    private boolean checkBuyIAPCustomDiy(FATemplate template) {
        for (int i : ListThemesIAP.CUSTOME_THEMES) {
            if (template.getmBackgroundDefault() == i) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the four dots; it must run after initializeWidget has found ll_passcodes, and the
     * list is created before the loop so that every dot gets recorded.
     */
    private void initUIPassCode() {
        mImageViews = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            createViewPinCode();
        }
    }

    private void createViewPinCode() {
        ImageView imageView = new ImageView(this);
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // setMargins takes pixels, so the spacing is 6 px whatever the screen density.
        layoutParam.setMargins(6, 6, 6, 6);
        imageView.setLayoutParams(layoutParam);
        imageView.setImageResource(R.drawable.circle);
        ll_passcodes.addView(imageView);
        if (mImageViews != null) {
            mImageViews.add(imageView);
        }
    }

    private void initializeWidget() {
        findViewById(R.id.tv_confirm).setOnClickListener(this);
        findViewById(R.id.button_erase).setOnClickListener(this);
        ImageView bgLockScreen = findViewById(R.id.img_background);
        // The template's background resource id both sets the screen background and picks the
        // keypad layout below.
        bgLockScreen.setImageResource(FATemplate.getmBackgroundDefault());
        ll_passcodes = findViewById(R.id.ll_passcodes);
        tv_notify = findViewById(R.id.tv_notify);
        tv_notify.setText(getResources().getString(R.string.txt_input_diy));
        RelativeLayout rlDiy = findViewById(R.id.diy_password);
        int mIdResource;
        // The bg1 to bg4 thumbnails each have their own keypad layout; every other background
        // falls through to layout 5.
        switch (FATemplate.getmBackgroundDefault()) {
            case R.drawable.bg1_thumb:
                mIdResource = R.layout.custom_keyboard_diy_1_layout_fa;
                break;
            case R.drawable.bg2_thumb:
                mIdResource = R.layout.custom_keyboard_diy_2_layout_fa;
                break;
            case R.drawable.bg3_thumb:
                mIdResource = R.layout.custom_keyboard_diy_3_layout_fa;
                break;
            case R.drawable.bg4_thumb:
                mIdResource = R.layout.custom_keyboard_diy_4_layout_fa;
                break;
            default:
                mIdResource = R.layout.custom_keyboard_diy_5_layout_fa;
                break;
        }
        // Inflated with no parent, so addView gives the keypad rlDiy's default layout params
        // instead of the root's layout_ attributes.
        View view = LayoutInflater.from(this).inflate(mIdResource, null, false);
        rlDiy.addView(view);

        ImageView digitImage0 = view.findViewById(R.id.button0);
        ImageView digitImage1 = view.findViewById(R.id.button1);
        ImageView digitImage2 = view.findViewById(R.id.button2);
        ImageView digitImage3 = view.findViewById(R.id.button3);
        ImageView digitImage4 = view.findViewById(R.id.button4);
        ImageView digitImage5 = view.findViewById(R.id.button5);
        ImageView digitImage6 = view.findViewById(R.id.button6);
        ImageView digitImage7 = view.findViewById(R.id.button7);
        ImageView digitImage8 = view.findViewById(R.id.button8);
        ImageView digitImage9 = view.findViewById(R.id.button9);

        // Gallery entry n is drawn on the key for digit n, so the list order decides which picture
        // stands for which digit; the size check in onCreate keeps indexes 0 to 9 valid.
        Glide.with(this)
                .load(FAGalleryList.get(0).getPath())
                .into(digitImage0);
        Glide.with(this)
                .load(FAGalleryList.get(1).getPath())
                .into(digitImage1);
        Glide.with(this)
                .load(FAGalleryList.get(2).getPath())
                .into(digitImage2);
        Glide.with(this)
                .load(FAGalleryList.get(3).getPath())
                .into(digitImage3);
        Glide.with(this)
                .load(FAGalleryList.get(4).getPath())
                .into(digitImage4);
        Glide.with(this)
                .load(FAGalleryList.get(5).getPath())
                .into(digitImage5);
        Glide.with(this)
                .load(FAGalleryList.get(6).getPath())
                .into(digitImage6);
        Glide.with(this)
                .load(FAGalleryList.get(7).getPath())
                .into(digitImage7);
        Glide.with(this)
                .load(FAGalleryList.get(8).getPath())
                .into(digitImage8);
        Glide.with(this)
                .load(FAGalleryList.get(9).getPath())
                .into(digitImage9);

        // onNumberClickListener is set by a field initializer, so it already exists when this
        // method runs from onCreate.
        digitImage0.setOnClickListener(onNumberClickListener);
        digitImage1.setOnClickListener(onNumberClickListener);
        digitImage2.setOnClickListener(onNumberClickListener);
        digitImage3.setOnClickListener(onNumberClickListener);
        digitImage4.setOnClickListener(onNumberClickListener);
        digitImage5.setOnClickListener(onNumberClickListener);
        digitImage6.setOnClickListener(onNumberClickListener);
        digitImage7.setOnClickListener(onNumberClickListener);
        digitImage8.setOnClickListener(onNumberClickListener);
        digitImage9.setOnClickListener(onNumberClickListener);
        findViewById(R.id.button_erase).setOnClickListener(this);
    }

    private void setUpActionBar() {
        MyLogs.e("#setUpActionBar");
        Toolbar toolbar = findViewById(R.id.toolbar_diy_password);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.title_tab_layout_diy);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        // The toolbar's up arrow goes through onBackPressed, leaving without saving anything.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Maps key ids to digits; the final else catches button0 and any other view given this
     * listener, so those yield 0.
     */
    private View.OnClickListener onNumberClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            int i = view.getId();
            if (i == R.id.button1) {
                addText(1);

            } else if (i == R.id.button2) {
                addText(2);

            } else if (i == R.id.button3) {
                addText(3);

            } else if (i == R.id.button4) {
                addText(4);

            } else if (i == R.id.button5) {
                addText(5);

            } else if (i == R.id.button6) {
                addText(6);

            } else if (i == R.id.button7) {
                addText(7);

            } else if (i == R.id.button8) {
                addText(8);

            } else if (i == R.id.button9) {
                addText(9);

            } else {
                addText(0);
            }
        }
    };
}
