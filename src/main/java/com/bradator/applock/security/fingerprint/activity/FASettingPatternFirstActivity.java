/*
 * Runs first-time passcode setup as a two-step keypad flow: key presses collect digits in
 * arrNumber, with one dot view per digit in mLLPassCode. nextStep turns the first entry into
 * mPassword in step 1 and compares the second entry with it in step 2. A matching confirmation
 * saves the passcode, its length, a lock-kill value of 1 and a lock-screen template through
 * SharedPreMng, starts FAServiceTimeApp and opens FAMainActivity. Step 2 completes by itself once
 * the confirm entry reaches the first entry's length, or through the done button; back from step 2
 * discards the first entry.
 */
package com.bradator.applock.security.fingerprint.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradator.applock.security.fingerprint.R;
import com.bradator.applock.security.fingerprint.activity.base.BaseActivity;
import com.bradator.applock.security.fingerprint.items.FATemplate;
import com.bradator.applock.security.fingerprint.items.FATemplateType;
import com.bradator.applock.security.fingerprint.service.FAServiceTimeApp;
import com.bradator.applock.security.fingerprint.utils.AdsUtils;
import com.bradator.applock.security.fingerprint.utils.Constants;
import com.bradator.applock.security.fingerprint.utils.MyLogs;
import com.bradator.applock.security.fingerprint.utils.SharedPreMng;
import com.bradator.applock.security.fingerprint.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class FASettingPatternFirstActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_applock, mLLPassCode;
    private TextView mTxtmainlock, mTxtTwo;
    /**
     * 1 while the first entry is typed, 2 while it is being confirmed; within this class only
     * initializeWidget, nextStep and onBackPressed set it.
     */
    public int mStep;
    /**
     * Digits of the first entry as one string, built with +=, so it must be empty when step 1
     * completes; its length decides when addText checks the confirmation by itself.
     */
    private String mPassword = "";
    private SharedPreMng mSharedMng;
    /**
     * Digits of the entry in progress, one Integer per key press; its size also serves as the
     * index for removing the last dot.
     */
    public List<Integer> arrNumber;
    private ImageView img_title;
    private Vibrator vibrator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_pattern_screen_first_fa);
        // SharedPreMng has to exist before initializeWidget reads the service-time flag.
        mSharedMng = new SharedPreMng(FASettingPatternFirstActivity.this);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        initializeWidget();
        initPinView();
        // resetPinCodeImage uses mLLPassCode and mTxtmainlock, which initializeWidget assigns, so
        // it must come after it.
        resetPinCodeImage();

        loadAdMobBanner();
    }

    private void loadAdMobBanner() {
        LinearLayout mLayBanner = findViewById(R.id.llBanner);

        AdsUtils.loadBannerAd(this, mLayBanner);
    }

    private void initPinView() {
        arrNumber = new ArrayList<>();
        img_title = findViewById(R.id.img_title);
        ImageButton imageerase = findViewById(R.id.button_erase);
        Button button1 = findViewById(R.id.button1);
        Button button2 = findViewById(R.id.button2);
        Button button3 = findViewById(R.id.button3);
        Button button4 = findViewById(R.id.button4);
        Button button5 = findViewById(R.id.button5);
        Button button6 = findViewById(R.id.button6);
        Button button7 = findViewById(R.id.button7);
        Button button8 = findViewById(R.id.button8);
        Button button9 = findViewById(R.id.button9);
        Button button0 = findViewById(R.id.button0);
        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
        button3.setOnClickListener(this);
        button4.setOnClickListener(this);
        button5.setOnClickListener(this);
        button6.setOnClickListener(this);
        button7.setOnClickListener(this);
        button8.setOnClickListener(this);
        button9.setOnClickListener(this);
        button0.setOnClickListener(this);
        imageerase.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning false leaves the long press unconsumed; a click that follows finds an
                // empty list and does nothing.
                arrNumber.clear();
                resetPinCodeImage();
                return false;
            }
        });
        imageerase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The digit is removed first, so removePinCodeView's index arrNumber.size() points
                // at the last dot: with 4 digits the list drops to 3 and the dot at index 3 goes.
                if (arrNumber.size() > 0) {
                    arrNumber.remove(arrNumber.size() - 1);
                    removePinCodeView();
                }
            }
        });
        ImageButton mImgDone = findViewById(R.id.btn_done);
        mImgDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Step 2 goes straight to nextStep, which itself ignores entries outside the
                // allowed length; step 1 shows a toast instead when fewer than MIN_LENGTH_PASSWORD
                // digits are entered.
                if (mStep != 1) {
                    nextStep();
                } else if (arrNumber.size() < Constants.MIN_LENGTH_PASSWORD) {
                    Toast.makeText(FASettingPatternFirstActivity.this, R.string.password_incorrect, Toast.LENGTH_SHORT).show();
                } else {
                    nextStep();
                }
            }
        });

    }

    private void initializeWidget() {
        mStep = 1;
        mLLPassCode = findViewById(R.id.ll_passcodes);
        mLLPassCode.removeAllViews();
        mLLPassCode.setVisibility(View.INVISIBLE);
        ll_applock = findViewById(R.id.ll_applock);
        mTxtmainlock = findViewById(R.id.txt_main_lock);
        mTxtTwo = findViewById(R.id.txt_two);
        // Restarts the time service only when the preference asks for it and it is not already
        // running.
        if (mSharedMng.getServiceTime() && !Utils.isMyServiceRunning(this, FAServiceTimeApp.class)) {
            startTimeService();
        }

    }

    private void startTimeService() {
        Intent intent = new Intent(this, FAServiceTimeApp.class);
        //Start timeApp Service
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

    private void addText(int position) {
        arrNumber.add(position);
        // Below the maximum each digit gets a dot. In step 1 mPassword is empty, so no size
        // matches it and nothing advances early; in step 2 a 4-digit first entry is checked on the
        // 4th confirm digit. The digit that reaches MAX_LENGTH_PASSWORD gets no dot and forces
        // nextStep.
        if (arrNumber.size() < Constants.MAX_LENGTH_PASSWORD) {
            addPinCodeView();
            if (arrNumber.size() == mPassword.length())
                nextStep();
        } else {
            nextStep();
        }
    }

    public void nextStep() {
        MyLogs.d("#nextStep");
        // Stores the first entry when its length is within range; shorter entries leave the step
        // unchanged.
        if (arrNumber.size() >= Constants.MIN_LENGTH_PASSWORD && arrNumber.size() <= Constants.MAX_LENGTH_PASSWORD && mStep == 1) {
            for (int i = 0; i < arrNumber.size(); i++) {
                mPassword += String.valueOf(arrNumber.get(i));
            }
            MyLogs.d("#nextStep: password entered");
            // resetPinCodeImage sets the title to the passcode text, so the step-2 prompt has to
            // be set after it.
            resetPinCodeImage();
            mTxtmainlock.setText(getString(R.string.draw_pattern));
            mTxtTwo.setBackgroundResource(R.drawable.txt_text_main);
            mTxtTwo.setTextColor(getResources().getColor(android.R.color.white));
            // Clearing the list before mStep becomes 2 means the confirm check below sees an empty
            // list in this same call, not the digits just stored.
            arrNumber.clear();
            mStep = 2;
        }

        //confirm
        if (arrNumber.size() >= Constants.MIN_LENGTH_PASSWORD && arrNumber.size() <= Constants.MAX_LENGTH_PASSWORD && mStep == 2) {
            StringBuilder confirm = new StringBuilder();
            for (int i = 0; i < arrNumber.size(); i++) {
                confirm.append(arrNumber.get(i));
            }
            MyLogs.d("#nextStep: confirmPassword entered");
            // A mismatch keeps mStep at 2 and keeps mPassword, so only the confirmation is typed
            // again.
            if (!confirm.toString().equals(mPassword)) {
                resetPinCodeImage();
                mTxtmainlock.setText(getString(R.string.input_try_again));
                Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
                img_title.startAnimation(shake);
                arrNumber.clear();
                mStep = 2;
                if (mSharedMng.getVibratePass()) {
                    vibrator.vibrate(500);
                }
            } else {
                // A lock-kill value of 1 makes FASplashActivity open FALockPinActivity on later
                // launches.
                mSharedMng.setLockKill(1);
                mSharedMng.setPassWord(true);
                mSharedMng.setPassLock(mPassword);
                mSharedMng.setLengthPassCode(mPassword.length());
                mSharedMng.setTemplateForLockScreen(new FATemplate(FATemplateType.PATTERN, true, R.drawable.nature_thumb_pattern, R.drawable.nature_thumb));
                startTimeService();

                startActivity(new Intent(this, FAMainActivity.class));
                finish();
            }
        }
    }

    public void resetPinCodeImage() {
        mLLPassCode.setVisibility(View.INVISIBLE);
        mLLPassCode.removeAllViews();
        mTxtmainlock.setText(R.string.string_title_pass_code);
    }

    private void addPinCodeView() {
        mLLPassCode.setVisibility(View.VISIBLE);
        ImageView one = new ImageView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(6, 6, 6, 6);
        one.setLayoutParams(params);
        one.setImageResource(R.drawable.circle3);
        mLLPassCode.addView(one);
    }

    public void removePinCodeView() {
        // Skipped while the dots are hidden, which is the state after resetPinCodeImage has
        // emptied the container.
        if (mLLPassCode.getVisibility() == View.VISIBLE) {
            mLLPassCode.removeViewAt(arrNumber.size());
        }
    }

    @Override
    public void onBackPressed() {
        // Back leaves the screen in step 1; in step 2 it returns to step 1 instead of closing.
        if (mStep == 1) {
            finish();
        } else if (mStep == 2) {
            mTxtmainlock.setText(getString(R.string.txt_lock_main));
            mTxtTwo.setBackgroundResource(R.drawable.txt_text_main);
            mTxtTwo.setTextColor(getResources().getColor(R.color.blue_color));
            mTxtTwo.setBackgroundResource(R.drawable.txt_color_false);
            // A fresh list drops any digits typed during confirmation.
            arrNumber = new ArrayList<>();
            // Start over: the first entry must be typed again
            mPassword = "";
            mStep = 1;
        }
    }



    @Override
    public void onClick(View v) {
        int num = 0;
        // button0 matches no case, so num keeps its initial 0 and digit 0 is added.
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
        }
        addText(num);
    }
}
