/*
 * Runs the two-step passcode setup screen for one lock template. The template arrives as a
 * parcelable extra and supplies the background and digit images for a keypad inflated at runtime.
 * Each digit press goes through onClick, addText and nextStep into handleNextStep. Step 1 stores
 * the first entry in mPassword. Step 2 compares the re-entry against it and, on a match, saves
 * through SharedPreMng, broadcasts PASSWORD_CHANGED_SUCCESS locally and finishes with RESULT_OK.
 * For premium templates the done button is gated on the static Constants.REWARD_SHOW_COUNT, which
 * this class raises only when a rewarded ad pays out.
 */
package com.bradator.applock.security.fingerprint.activity.changepassword;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.github.siyamed.shapeimageview.CircularImageView;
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
import com.bradator.applock.security.fingerprint.utils.Constants;
import com.bradator.applock.security.fingerprint.utils.ListThemesIAP;
import com.bradator.applock.security.fingerprint.utils.MyLogs;
import com.bradator.applock.security.fingerprint.utils.SharedPreMng;

import java.util.ArrayList;

public class FAChangePassCodeActivity extends BaseActivity implements View.OnClickListener {

    private final String TAG = FAChangePassCodeActivity.class.getSimpleName();

    public TextView mTxtTitle;
    public LinearLayout mLLPassCode;
    /**
     * Keypad view inflated in setWidgetOperations; its layout depends on whether the template is
     * the default one.
     */
    private View itemView;
    private ImageButton mImbDone;
    private ImageButton mImbRemove;
    private ImageView mImgPinCodeBackground;

    /**
     * Template passed in under TEMPLATE_KEY. It decides the keypad layout, the images and whether
     * ads gate the done button, and it is saved as the lock-screen template on success.
     */
    public FATemplate FATemplate;

    /**
     * Digits typed for the current step, in order; cleared after each step and by the erase
     * button.
     */
    public ArrayList<Integer> arrNumber;

    /**
     * First entry, built in step 1 by concatenating the digits, so [1,2,3,4] gives "1234"; step 2
     * compares against it, and it is the value that gets saved.
     */
    private String mPassword = "";
    /**
     * Holds 1 while the first entry is typed and 2 while it is confirmed; a mismatch keeps it at
     * 2, so only the confirmation is retyped.
     */
    private int mStep = 1;

    private SharedPreMng mSharedPreMng;

    private RewardedAd mRewardedAd;
    /**
     * Set by the load callbacks: true once an ad unit has delivered an ad, false after a load
     * failure.
     */
    public boolean checkLoadedReward = false;
    /**
     * Set to true when the congratulation dialog after a rewarded ad is shown.
     */
    public boolean rewardItem = false;
    /**
     * Created only by the ad-loading methods, so it exists only for premium templates; the
     * watch-now button shows it and showAdMobReward dismisses it.
     */
    ProgressDialog dialogLoading;

    private Vibrator vibrator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_passcode_fa);

        mImgPinCodeBackground = findViewById(R.id.img_pin_code_background);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        Intent intent = getIntent();
        if (intent != null) {
            // A missing template ends the activity at once, since every later step reads it.
            FATemplate = intent.getParcelableExtra("TEMPLATE_KEY");

            if (FATemplate == null) {
                Toast.makeText(this, "Error. Please retry", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            // Default templates use a bundled drawable; others load their background through Glide
            // from the template's own source.
            if (FATemplate.isDefault()) {
                mImgPinCodeBackground.setImageResource(FATemplate.getmBackgroundDefault());
            } else {
                Glide.with(this).load(FATemplate.getBackground(this)).into(mImgPinCodeBackground);
            }
        }

        // setWidgetOperations can run before initializeWidget because the title and dot row are
        // read only inside click listeners. changeStateView must come after initializeWidget, as
        // it touches mLLPassCode and mTxtTitle directly.
        setWidgetOperations();
        initializeWidget();
        changeStateView();

        // Only premium templates preload a rewarded ad, matching the done button, which gates only
        // premium templates.
        if (FATemplate.isPremium()) {
            initializeAdMobReward();
        }
    }

    /**
     * Returns true when the template's folder name matches an entry of
     * ListThemesIAP.PASS_CODE_THEMES, ignoring case; a null template or a null folder name gives
     * false.
     */
    public boolean checkBuyIAPPassCode(FATemplate FATemplate) {
        if (FATemplate != null) {
            for (int i = 0; i < ListThemesIAP.PASS_CODE_THEMES.length; i++) {
                if (FATemplate.getFolderName() != null && FATemplate.getFolderName().toLowerCase().equals(ListThemesIAP.PASS_CODE_THEMES[i].toLowerCase())) {
                    return true;
                }
            }
        }
        return false;
    }

    private void setWidgetOperations() {
        arrNumber = new ArrayList<>();
        RelativeLayout mViewPattern = findViewById(R.id.view_pattern);
        // Inflated with no parent and then added to view_pattern; both the default and the themed
        // layouts must provide the ten digit buttons plus the done and erase ids.
        itemView = LayoutInflater.from(this)
                .inflate(FATemplate.isDefault() ?
                        R.layout.custom_keyboard_layout_fa :
                        R.layout.custom_keyboard_passlock_layout_fa, null, false);
        mViewPattern.addView(itemView);

        mImbDone = itemView.findViewById(R.id.button_done);
        mImbDone.setVisibility(View.VISIBLE);
        mImbRemove = itemView.findViewById(R.id.button_erase);

        View mBtn0 = itemView.findViewById(R.id.button0);
        View mBtn1 = itemView.findViewById(R.id.button1);
        View mBtn2 = itemView.findViewById(R.id.button2);
        View mBtn3 = itemView.findViewById(R.id.button3);
        View mBtn4 = itemView.findViewById(R.id.button4);
        View mBtn5 = itemView.findViewById(R.id.button5);
        View mBtn6 = itemView.findViewById(R.id.button6);
        View mBtn7 = itemView.findViewById(R.id.button7);
        View mBtn8 = itemView.findViewById(R.id.button8);
        View mBtn9 = itemView.findViewById(R.id.button9);

        // All ten digits share this activity's onClick, which turns the view id into a digit.
        mBtn0.setOnClickListener(this);
        mBtn1.setOnClickListener(this);
        mBtn2.setOnClickListener(this);
        mBtn3.setOnClickListener(this);
        mBtn4.setOnClickListener(this);
        mBtn5.setOnClickListener(this);
        mBtn6.setOnClickListener(this);
        mBtn7.setOnClickListener(this);
        mBtn8.setOnClickListener(this);
        mBtn9.setOnClickListener(this);

        // Themed keypads replace each digit's picture with the template's image; the casts require
        // those buttons to be CircularImageView in the themed layout.
        if (!FATemplate.isDefault()) {
            Glide.with(this).load(FATemplate.getPassCodeNum0(this)).into((CircularImageView) mBtn0);
            Glide.with(this).load(FATemplate.getPassCodeNum1(this)).into((CircularImageView) mBtn1);
            Glide.with(this).load(FATemplate.getPassCodeNum2(this)).into((CircularImageView) mBtn2);
            Glide.with(this).load(FATemplate.getPassCodeNum3(this)).into((CircularImageView) mBtn3);
            Glide.with(this).load(FATemplate.getPassCodeNum4(this)).into((CircularImageView) mBtn4);
            Glide.with(this).load(FATemplate.getPassCodeNum5(this)).into((CircularImageView) mBtn5);
            Glide.with(this).load(FATemplate.getPassCodeNum6(this)).into((CircularImageView) mBtn6);
            Glide.with(this).load(FATemplate.getPassCodeNum7(this)).into((CircularImageView) mBtn7);
            Glide.with(this).load(FATemplate.getPassCodeNum8(this)).into((CircularImageView) mBtn8);
            Glide.with(this).load(FATemplate.getPassCodeNum9(this)).into((CircularImageView) mBtn9);
        }

        mImbDone.setOnClickListener(this);
        mImbRemove.setOnClickListener(this);
        // This listener replaces the one set just above. Erase wipes the whole current entry
        // rather than one digit, and it restores the prompt that matches the step.
        mImbRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                arrNumber.clear();
                mLLPassCode.removeAllViews();
                mTxtTitle.setVisibility(View.VISIBLE);
                mTxtTitle.setText(mStep == 1 ? R.string.string_title_pass_code : R.string.input_pass_code_again);
            }
        });
        // Like erase, this replaces the activity-level listener. Done lets the user submit before
        // MAX_LENGTH_PASSWORD digits are reached, but it needs at least 4 digits. For premium
        // templates it instead shows the purchase/reward dialog while Constants.REWARD_SHOW_COUNT
        // is still 0.
        mImbDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FATemplate.isPremium()) {
                    if (Constants.REWARD_SHOW_COUNT == 0) {
                        showDialogIAP();
                    } else {
                        if (arrNumber.size() < 4) {
                            Toast.makeText(FAChangePassCodeActivity.this, R.string.password_incorrect, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        handleNextStep();
                    }
                } else {
                    if (arrNumber.size() < 4) {
                        Toast.makeText(FAChangePassCodeActivity.this, R.string.password_incorrect, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    handleNextStep();
                }
            }
        });
    }

    /**
     * Called once per digit: hides the prompt and appends one filled circle, so the dot count
     * equals arrNumber.size() until the row is cleared.
     */
    private void initUIPassCode() {
        mTxtTitle.setVisibility(View.GONE);
        mLLPassCode.setVisibility(View.VISIBLE);
        ImageView circle = new ImageView(FAChangePassCodeActivity.this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(6, 6, 6, 6);
        circle.setLayoutParams(params);
        circle.setImageResource(R.drawable.circle3);
        mLLPassCode.addView(circle);
    }

    /**
     * Initial state: the dot row is hidden but still takes space (INVISIBLE), and the prompt and
     * done button are shown.
     */
    private void changeStateView() {
        mLLPassCode.setVisibility(View.INVISIBLE);
        mImbDone.setVisibility(View.VISIBLE);
        mTxtTitle.setVisibility(View.VISIBLE);
    }

    private void initializeWidget() {
        mSharedPreMng = new SharedPreMng(this);

        mTxtTitle = findViewById(R.id.txt_title);
        mTxtTitle.setText(R.string.string_title_pass_code);

        mLLPassCode = findViewById(R.id.ll_passcodes);
    }

    /**
     * Ignores input once the list holds more than MAX_LENGTH_PASSWORD digits, and treats -1 as no
     * digit. Each accepted digit adds a dot and is stored, then nextStep checks whether the entry
     * is complete.
     */
    private void addText(int number) {
        if (arrNumber.size() > Constants.MAX_LENGTH_PASSWORD) {
            return;
        }
        if (number != -1) {
            initUIPassCode();
            arrNumber.add(number);
            nextStep();
        }
    }

    private void nextStep() {
        MyLogs.d("#nextStep");
        // Reaching exactly MAX_LENGTH_PASSWORD digits submits the step automatically, without
        // pressing done.
        if (arrNumber.size() == Constants.MAX_LENGTH_PASSWORD) {
            handleNextStep();
        }
    }

    /**
     * Advances the state held in mStep; both the automatic submit and the done button enter here.
     */
    public void handleNextStep() {
        MyLogs.d("#handleNextStep - step = " + mStep);
        switch (mStep) {
            case 1:
                // Digits are appended as decimal text, so [0,7,3,9] becomes "0739" with the
                // leading zero kept.
                for (int i = 0; i < arrNumber.size(); i++) {
                    mPassword += String.valueOf(arrNumber.get(i));
                }
                MyLogs.d("#nextStep: password entered");
                mTxtTitle.setVisibility(View.VISIBLE);
                mTxtTitle.setText(getString(R.string.input_pass_code_again));
                mLLPassCode.removeAllViews();
                arrNumber.clear();
                mStep = 2;
                break;
            case 2:
                String confirmPassword = "";
                for (int i = 0; i < arrNumber.size(); i++) {
                    confirmPassword += String.valueOf(arrNumber.get(i));
                }
                MyLogs.d("#nextStep: confirmPassword entered");
                // String comparison, so both length and order must match: "1234" against "12345"
                // fails.
                if (!confirmPassword.equals(mPassword)) {
                    mTxtTitle.setVisibility(View.VISIBLE);
                    mTxtTitle.setText(getString(R.string.passcode_not_match));
                    mLLPassCode.removeAllViews();
                    arrNumber.clear();
                    mStep = 2;
                    // On a mismatch the first entry is kept and the user retypes only the
                    // confirmation; the phone vibrates for 500 ms when the vibrate setting is on.
                    if (mSharedPreMng.getVibratePass()) {
                        vibrator.vibrate(500);
                    }
                    return;
                }
                Toast.makeText(FAChangePassCodeActivity.this, R.string.setup_password_successfully, Toast.LENGTH_SHORT).show();
                // Saved before setResult and finish, so the caller gets RESULT_OK only after the
                // preferences are written and the broadcast is sent.
                savePasswordToSharePre();
                setResult(RESULT_OK);
                finish();

                break;
            default:
                MyLogs.d("#handleNextStep: this is other case");
                break;
        }
    }

    /**
     * Stores the passcode, its length and the template together, then sends the
     * PASSWORD_CHANGED_SUCCESS action through LocalBroadcastManager to receivers in this process.
     */
    private void savePasswordToSharePre() {
        mSharedPreMng.setPassWord(true);
        mSharedPreMng.setLockKill(1);
        mSharedPreMng.setPassLock(mPassword);
        mSharedPreMng.setLengthPassCode(mPassword.length());
        mSharedPreMng.setTemplateForLockScreen(FATemplate);
        LocalBroadcastManager.getInstance(FAChangePassCodeActivity.this).sendBroadcast(new Intent(FAChangePasswordActivity.PASSWORD_CHANGED_SUCCESS));
    }


    /**
     * Back press asks for confirmation: OK finishes without saving anything, and Cancel only
     * closes the dialog and keeps the current entry.
     */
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
                })
                .setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).show();
    }

    /**
     * Loads the primary rewarded ad unit only while no reward has been earned; a failure falls
     * back once to the optional unit. The loading dialog is recreated on each call, replacing any
     * earlier instance.
     */
    private void initializeAdMobReward() {
        String ADMOB_AD_UNIT_ID = getString(R.string.admob_reward_id);

        dialogLoading = new ProgressDialog(this);
        dialogLoading.setMessage(getString(R.string.loading_ad_reward));
        dialogLoading.setCancelable(false);

        if (Constants.REWARD_SHOW_COUNT == 0) {
            RewardedAd.load(this, ADMOB_AD_UNIT_ID, new AdRequest.Builder().build(),
                    new RewardedAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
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
     * Second-chance load from the optional ad unit; a failure here only clears the ad, with no
     * further retry.
     */
    private void initializeAdMobRewardOptional() {
        String ADMOB_AD_UNIT_ID = getString(R.string.admob_optional_reward_id);

        dialogLoading = new ProgressDialog(this);
        dialogLoading.setMessage(getString(R.string.loading_ad_reward));
        dialogLoading.setCancelable(false);

        if (Constants.REWARD_SHOW_COUNT == 0) {
            RewardedAd.load(this, ADMOB_AD_UNIT_ID, new AdRequest.Builder().build(),
                    new RewardedAdLoadCallback() {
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
     * Dismisses the loading dialog at once, then shows the ad if one was loaded. Earning the
     * reward raises Constants.REWARD_SHOW_COUNT. When the ad closes, a count still at 0 reloads an
     * ad; otherwise the congratulation dialog appears, and the next done press goes on to
     * handleNextStep.
     */
    public void showAdMobReward() {
        dialogLoading.dismiss();
        if (mRewardedAd != null) {
            mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdShowedFullScreenContent() {
                    Log.d(TAG, "Ad was shown.");
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    Log.d(TAG, "Ad failed to show.");
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    Log.d(TAG, "Ad was dismissed.");
                    // A RewardedAd is shown once, so the reference is cleared whichever branch
                    // follows.
                    mRewardedAd = null;
                    // Closed before the reward: a new ad is loaded for the next watch-now.
                    if (Constants.REWARD_SHOW_COUNT == 0) {
                        initializeAdMobReward();
                        return;
                    }
                    afterRewarded();
                }
            });
            mRewardedAd.show(FAChangePassCodeActivity.this, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    Log.d(TAG, "The user earned the reward.");
                    Constants.REWARD_SHOW_COUNT++;
                }
            });
        } else {
            // With no ad loaded yet, pressing done again reopens the dialog, and the ad can be
            // shown once a load finishes.
            Log.d(TAG, "The rewarded ad wasn't ready yet.");
            Toast.makeText(this, "The rewarded ad wasn't ready yet.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sets rewardItem and shows a non-cancelable, full-width dialog whose OK text is its only way
     * out.
     */
    private void afterRewarded() {
        rewardItem = true;
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_congratulation_reward_fa);
        dialog.setCancelable(false);

        // Copies the window's current attributes and overrides only the size, so the dialog spans
        // the screen width.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(layoutParams);

        TextView txtOk = dialog.findViewById(R.id.txt_ok);
        txtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Offer that done shows for premium templates before any reward. Watch now hides it and starts
     * the ad through showAdMobReward; cancel only closes it and leaves the entry as typed.
     */
    public void showDialogIAP() {
        final Dialog dialog = new Dialog(this);
        // requestWindowFeature has to be called before setContentView, which is why the window is
        // set up first.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_buy_feature_fa);
        dialog.setCancelable(false);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(layoutParams);

        TextView txtWatchNow = dialog.findViewById(R.id.txt_watch_now);
        txtWatchNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Shows the loading dialog, which showAdMobReward dismisses on its first line.
                dialogLoading.show();
                showAdMobReward();
            }
        });

        ImageView imgCancel = dialog.findViewById(R.id.img_cancel);
        imgCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // Back never finishes directly; it always goes through the confirmation dialog.
        showAlertDialog();
    }


    @Override
    public void onClick(View v) {
        // button0 has no case, so it falls to default and keeps num at 0, which makes the zero key
        // enter digit 0.
        int num = 0;
        switch (v.getId()) {
            case R.id.button1:
                num = 1;
                break;
            case R.id.button2:
                num = 2;
                break;
            case R.id.button3:
                num = 3;
                break;
            case R.id.button4:
                num = 4;
                break;
            case R.id.button5:
                num = 5;
                break;
            case R.id.button6:
                num = 6;
                break;
            case R.id.button7:
                num = 7;
                break;
            case R.id.button8:
                num = 8;
                break;
            case R.id.button9:
                num = 9;
                break;
            default:
                break;
        }
        addText(num);
    }
}
