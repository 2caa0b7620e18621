/*
 * Lets the user set a new unlock pattern in two passes, draw then confirm, and saves it together
 * with the lock-screen template passed in the launching intent. The template sets the background,
 * the node images and the line colour, and marks whether it is premium. onCreate installs the
 * first-pass gesture callback, which hands the drawn pattern to a confirm-pass callback, which
 * saves it once both passes match. For a premium template, drawing is only accepted once the
 * shared Constants.REWARD_SHOW_COUNT is above zero. Otherwise a dialog offers a rewarded ad,
 * preloaded in onCreate, whose reward raises that count.
 */
package com.bradator.applock.security.fingerprint.activity.changepassword;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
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
import com.bradator.applock.security.fingerprint.items.FATemplate;
import com.bradator.applock.security.fingerprint.utils.AdsUtils;
import com.bradator.applock.security.fingerprint.utils.Constants;
import com.bradator.applock.security.fingerprint.utils.ListThemesIAP;
import com.bradator.applock.security.fingerprint.utils.MyLogs;
import com.bradator.applock.security.fingerprint.utils.SharedPreMng;
import com.bradator.applock.security.fingerprint.view.FALock9View;

import java.util.Arrays;

public class FAPatternChangePasswordActivity extends BaseActivity {
    private final String TAG = FAPatternChangePasswordActivity.class.getSimpleName();


    private SharedPreMng mSharedPreMng;
    private TextView mTxtContent;
    private FALock9View mFALock9View;
    private Vibrator mVibrator;
    private ImageView mImgBackground;
    /**
     * Parsed from the "TEMPLATE_KEY" extra; onCreate finishes the activity when it is missing.
     */
    public FATemplate FATemplate;
    private RewardedAd mRewardedAd;
    /**
     * Set to true by either load callback when an ad arrives, and to false when a load fails.
     */
    public boolean checkLoadedReward;
    /**
     * Set to true only when a watched ad is closed after a reward has been counted.
     */
    public boolean rewardItem = false;
    /**
     * Created only by the ad-loading methods, which onCreate calls only for premium templates. It
     * is shown by the watch-now button and dismissed in showAdMobReward.
     */
    ProgressDialog dialogLoading;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pattern_change_password_fa);
        init();
        Intent intent = getIntent();
        if (intent != null) {
            FATemplate = intent.getParcelableExtra("TEMPLATE_KEY");
            if (FATemplate == null) {
                Toast.makeText(this, "Error. Please retry", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            // Default templates use a bundled background resource and keep the view's own node
            // images. Other templates load the background through Glide and supply their own node
            // images.
            if (FATemplate.isDefault()) {
                mImgBackground.setImageResource(FATemplate.getmBackgroundDefault());
            } else {
                Glide.with(this).load(FATemplate.getBackground(this)).into(mImgBackground);
            }
            if (!FATemplate.isDefault()) {
                mFALock9View.setImageSrc(FATemplate.getNodeOnSrc(this), FATemplate.getNodeSrc(this));
            }
            mFALock9View.setLineColor(FATemplate.getDrawPatternColor(this));
        }

        showChangePasswordScreen();
        // Ads are preloaded only for premium templates, because only they can reach showDialogIAP,
        // which needs dialogLoading.
        if (FATemplate.isPremium()==true){
            initializeAdMobReward();
        }
        loadAdMobBanner();
    }

    private void loadAdMobBanner() {
        LinearLayout adContainer = findViewById(R.id.llBanner);
        AdsUtils.loadBannerAd(this,adContainer);
    }

  /**
   * Matches the template's folder name against every ListThemesIAP.PATTERN_THEMES entry, ignoring
   * case. It returns false for a null template or a null folder name.
   */
  public boolean checkBuyIAPPattern(FATemplate FATemplate) {
        if (FATemplate == null) {
            return false;
        }
        for (int i = 0; i < ListThemesIAP.PATTERN_THEMES.length; i++) {
            if (FATemplate.getFolderName() != null && FATemplate.getFolderName().toLowerCase().equals(ListThemesIAP.PATTERN_THEMES[i].toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Resets the prompt and installs the first-pass callback. It calls itself again after a
     * rejected pattern, so the prompt is reset before the next try.
     */
    public void showChangePasswordScreen() {
        mTxtContent.setText(R.string.content_change_password_pattern);
        mFALock9View.setDrawConnection(true);
        mFALock9View.setGestureCallback(new FALock9View.GestureCallback() {
            @Override
            public void onNodeConnected(int[] coordinates) {

            }

            @Override
            public void onGestureFinished(int[] coordinates) {

                // The pattern is kept as the array's text form. For example, an empty gesture
                // becomes "[]", whose 2 characters fall below the 4-character minimum and trigger
                // the warning.
                String password = Arrays.toString(coordinates);

                /*
                 * Premium templates need a rewarded ad to have been watched
                 * before a new pattern can be set.
                 * */
                if (!FATemplate.isPremium()) {
                    MyLogs.d("#handleChangePassword");
                    if (TextUtils.isEmpty(password) || password.length() < 4) {
                        Toast.makeText(FAPatternChangePasswordActivity.this, getResources().getString(R.string.notice_warning_password), Toast.LENGTH_SHORT).show();
                        showChangePasswordScreen();
                    } else {
                        showConfirmPasswordScreen(password);
                    }
                } else {
                    // The counter is shared through Constants, so a reward earned earlier still
                    // unlocks drawing here.
                    if (Constants.REWARD_SHOW_COUNT > 0) {
                        MyLogs.d("#handleChangePassword");
                        if (TextUtils.isEmpty(password) || password.length() < 4) {
                            Toast.makeText(FAPatternChangePasswordActivity.this, getResources().getString(R.string.notice_warning_password), Toast.LENGTH_SHORT).show();
                            showChangePasswordScreen();
                        } else {
                            showConfirmPasswordScreen(password);
                        }
                    } else {
                        // No reward counted yet: the gesture is dropped and the first-pass
                        // callback stays installed, so the user can draw again after the dialog.
                        showDialogIAP();
                    }
                }


            }
        });

    }

    /**
     * Replaces the callback, so every later gesture is checked against this captured first
     * pattern. A mismatch leaves this callback in place for another try.
     */
    public void showConfirmPasswordScreen(final String password) {
        mTxtContent.setText(R.string.content_confirm_password_pattern);
        mFALock9View.setDrawConnection(true);
        mFALock9View.setGestureCallback(new FALock9View.GestureCallback() {
            @Override
            public void onNodeConnected(int[] coordinates) {

            }

            @Override
            public void onGestureFinished(int[] coordinates) {
                String confirmPass = Arrays.toString(coordinates);
                MyLogs.d("#handleConfirmPassword");
                validatePasswordConfirm(confirmPass, password);
            }
        });
    }

    /**
     * On a match, the pattern, the password flag, the lock-kill count reset to 0 and the template
     * are persisted. A local "PASSWORD_CHANGED_SUCCESS" broadcast is sent, and the activity
     * returns RESULT_OK.
     */
    public void validatePasswordConfirm(String confirmPass, String password) {
        MyLogs.d("#validatePasswordConfirm");
        if (confirmPass.equals(password)) {
            mSharedPreMng.setLockKill(0);
            mSharedPreMng.setPassWord(true);
            mSharedPreMng.setPassLock(password);
            mSharedPreMng.setTemplateChecked(true);
            mSharedPreMng.setTemplateForLockScreen(FATemplate);
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("PASSWORD_CHANGED_SUCCESS"));
            Toast.makeText(this, R.string.setup_password_successfully, Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK);
            finish();
        } else {
            // A 500 ms vibration is given only when the user's vibrate-on-pattern setting is on.
            if (mSharedPreMng.getVibratePattern()) {
                mVibrator.vibrate(500);
            }
            mTxtContent.setText(R.string.pattern_not_match);
        }
    }

    private void init() {
        mSharedPreMng = new SharedPreMng(this);
        mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        mTxtContent = findViewById(R.id.txt_content);
        mImgBackground = findViewById(R.id.img_background);
        mFALock9View = findViewById(R.id.lock_view_pattern);
    }

    private void showAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setMessage(R.string.title_dialog_change_password);
        builder.setPositiveButton(R.string.action_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }
        ).setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).show();
    }

    /**
     * Back never closes the screen directly. The user must confirm leaving in the dialog, where OK
     * finishes the activity and Cancel only closes the dialog.
     */
    @Override
    public void onBackPressed() {
        showAlertDialog();
    }


    /**
     * Loads the main rewarded ad unit only while no reward has been counted, and falls back to the
     * optional unit on failure. Each call also replaces dialogLoading with a fresh progress
     * dialog.
     */
    private void initializeAdMobReward() {
        String mRewardedAdId = getString(R.string.admob_reward_id);
        dialogLoading = new ProgressDialog(this);
        dialogLoading.setMessage(getString(R.string.loading_ad_reward));
        dialogLoading.setCancelable(false);

        if (Constants.REWARD_SHOW_COUNT == 0) {
            AdRequest adRequest = new AdRequest.Builder().build();
            RewardedAd.load(this, mRewardedAdId, adRequest, new RewardedAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    // Fall back to the optional reward unit.
                    Log.d(TAG, loadAdError.getMessage());
                    mRewardedAd = null;
                    checkLoadedReward = false;

                    initializeAdMobRewardOptional();

                }

                @Override
                public void onAdLoaded(RewardedAd rewardedAd) {
                    mRewardedAd = rewardedAd;
                    Log.d(TAG, "Ad was loaded.");
                    checkLoadedReward = true;

                }
            });
        }

    }

    /**
     * Same load with the optional unit, but a failure here ends the chain. mRewardedAd stays null,
     * and showAdMobReward then reports that the ad is not ready.
     */
    private void initializeAdMobRewardOptional() {
        String mRewardedAdId = getString(R.string.admob_optional_reward_id);
        dialogLoading = new ProgressDialog(this);
        dialogLoading.setMessage(getString(R.string.loading_ad_reward));
        dialogLoading.setCancelable(false);

        if (Constants.REWARD_SHOW_COUNT == 0) {
            AdRequest adRequest = new AdRequest.Builder().build();
            RewardedAd.load(this, mRewardedAdId, adRequest, new RewardedAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    Log.d(TAG, loadAdError.getMessage());
                    mRewardedAd = null;
                    checkLoadedReward = false;


                }

                @Override
                public void onAdLoaded(RewardedAd rewardedAd) {
                    mRewardedAd = rewardedAd;
                    Log.d(TAG, "Ad was loaded.");
                    checkLoadedReward = true;

                }
            });
        }
    }


    /**
     * Dismisses the loading dialog, then shows the ad if one is loaded, or else tells the user it
     * is not ready yet.
     */
    public void showAdMobReward() {
        dialogLoading.dismiss();
        if (mRewardedAd != null) {
            mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdShowedFullScreenContent() {
                    // Code to be invoked when the ad showed full screen content.
                    Log.d(TAG, "Ad was shown.");
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Code to be invoked when the ad failed to show full screen content.
                    Log.d(TAG, "Ad failed to show.");
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    // Code to be invoked when the ad dismissed full screen content.
                    Log.d(TAG, "Ad was dismissed.");
                    // A rewarded ad cannot be shown twice, so the reference is cleared once it
                    // closes.
                    mRewardedAd = null;
                    // Closed before the reward: a new ad is loaded for the next watch-now, and
                    // nothing is congratulated.
                    if (Constants.REWARD_SHOW_COUNT == 0) {
                        initializeAdMobReward();
                        return;
                    }
                    // The counter is above zero here, so the next gesture in the first pass is
                    // accepted.
                    rewardItem = true;
                    Dialog dialog = new Dialog(FAPatternChangePasswordActivity.this);
                    dialog.setContentView(R.layout.dialog_congratulation_reward_fa);
                    dialog.setCancelable(false);
                    WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                    layoutParams.copyFrom(dialog.getWindow().getAttributes());
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    dialog.getWindow().setAttributes(layoutParams);
                    TextView txt_ok = dialog.findViewById(R.id.txt_ok);
                    txt_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();

                }
            });
            Activity activityContext = this;
            mRewardedAd.show(activityContext, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {


                    Log.d(TAG, "The user earned the reward.");
                    // Raising the shared counter is what unlocks drawing for premium templates in
                    // showChangePasswordScreen.
                    Constants.REWARD_SHOW_COUNT++;
                }
            });
        } else {
            Log.d(TAG, "The rewarded ad wasn't ready yet.");
            Toast.makeText(this, "The rewarded ad wasn't ready yet.", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Offers a rewarded video in exchange for unlocking the premium pattern. Watch-now swaps this
     * dialog for the loading dialog and calls showAdMobReward. Cancel just closes it, and nothing
     * is unlocked.
     */
    public void showDialogIAP() {
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_buy_feature_fa);
        dialog.setCancelable(false);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(layoutParams);

        final TextView title = dialog.findViewById(R.id.txtContentVideo);
        TextView watch = dialog.findViewById(R.id.txt_watch_now);
        watch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                dialogLoading.show();
                showAdMobReward();
            }
        });
        ImageView cancel = dialog.findViewById(R.id.img_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        dialog.show();
    }
}
