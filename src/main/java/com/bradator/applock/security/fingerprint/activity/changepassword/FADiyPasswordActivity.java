/*
 * Shows a do-it-yourself passcode screen for a template passed in the DIY_BACKGROUND extra. The
 * template's default background picks one of five keypad layouts and a matching preference key,
 * and ten image buttons feed digits into a four-dot indicator. Confirming opens the album picker
 * for the same template, after asking for the storage or media-images permission on the Android
 * versions that need it. It then closes this screen and stores false under the chosen preference
 * key. The permission result path repeats the same three steps when access is granted.
 */
package com.bradator.applock.security.fingerprint.activity.changepassword;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bradator.applock.security.fingerprint.R;
import com.bradator.applock.security.fingerprint.activity.base.BaseActivity;
import com.bradator.applock.security.fingerprint.items.FATemplate;
import com.bradator.applock.security.fingerprint.utils.MyLogs;
import com.bradator.applock.security.fingerprint.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class FADiyPasswordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * One dot per digit, in display order; addText uses the current digit count as the index of
     * the dot to fill.
     */
    private List<ImageView> mImageViews;
    private LinearLayout ll_passcodes;
    private FATemplate faTemplate;
    private static final int REQUEST_WRITE_EXTERNAL_STORAGE_CODE = 128;
    /**
     * Holds the digits entered so far, at most four.
     */
    private final StringBuilder passCode = new StringBuilder();
    /**
     * Preference key written on confirm; initializeWidget replaces it according to the template
     * background.
     */
    private String strDIYType = "sFIRST_DIY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diy_password_fa);
        Intent intent=getIntent();
        if (intent !=null){
            faTemplate=intent.getParcelableExtra("DIY_BACKGROUND");
        }
        // initializeWidget must run first, because it reads faTemplate and sets ll_passcodes,
        // which initUIPassCode then fills.
        initializeWidget();
        setUpActionBar();
        initUIPassCode();
    }

    private void initUIPassCode() {
        // The list is created before the dots so createViewPinCode registers each one; four dots
        // match the four-digit limit in addText.
        mImageViews = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            createViewPinCode();
        }
    }

    private void createViewPinCode() {
        ImageView imageView = new ImageView(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(6, 6, 6, 6);
        imageView.setLayoutParams(layoutParams);
        imageView.setImageResource(R.drawable.circle);
        ll_passcodes.addView(imageView);
        // Without the list the dot would still show, but addText could not reach it.
        if (mImageViews != null) {
            mImageViews.add(imageView);
        }
    }

    private void initializeWidget() {
        findViewById(R.id.tv_confirm).setOnClickListener(this);
        findViewById(R.id.button_erase).setOnClickListener(this);
        ImageView imageViewBg = findViewById(R.id.img_background);
        imageViewBg.setImageResource(faTemplate.getmBackgroundDefault());
        ll_passcodes = findViewById(R.id.ll_passcodes);

        RelativeLayout relativeLayout = findViewById(R.id.diy_password);
        int layoutId;
        // Each of the four known thumbnails maps to its own keypad layout and key; any other
        // background falls through to the fifth.
        switch (faTemplate.getmBackgroundDefault()) {
            case R.drawable.bg1_thumb:
                strDIYType = "sFIRST_DIY";
                layoutId = R.layout.custom_keyboard_diy_1_layout_fa;
                break;
            case R.drawable.bg2_thumb:
                strDIYType = "sSECOND_DIY";
                layoutId = R.layout.custom_keyboard_diy_2_layout_fa;
                break;
            case R.drawable.bg3_thumb:
                strDIYType = "sTHIRD_DIY";
                layoutId = R.layout.custom_keyboard_diy_3_layout_fa;
                break;
            case R.drawable.bg4_thumb:
                strDIYType = "sFOURTH_DIY";
                layoutId = R.layout.custom_keyboard_diy_4_layout_fa;
                break;
            default:
                strDIYType = "sFIFTH_DIY";
                layoutId = R.layout.custom_keyboard_diy_5_layout_fa;
                break;
        }
        // Inflated with no parent, so the keypad root gets default layout parameters when added to
        // the RelativeLayout.
        View view = LayoutInflater.from(this).inflate(layoutId, null, false);
        relativeLayout.addView(view);
        ImageView button_0 = view.findViewById(R.id.button0);
        ImageView button_1 = view.findViewById(R.id.button1);
        ImageView button_2 = view.findViewById(R.id.button2);
        ImageView button_3 = view.findViewById(R.id.button3);
        ImageView button_4 = view.findViewById(R.id.button4);
        ImageView button_5 = view.findViewById(R.id.button5);
        ImageView button_6 = view.findViewById(R.id.button6);
        ImageView button_7 = view.findViewById(R.id.button7);
        ImageView button_8 = view.findViewById(R.id.button8);
        ImageView button_9 = view.findViewById(R.id.button9);

        // Button n shows image n+1, so button0 shows diy_bg_img_1; the digit a button enters comes
        // from its id in onNumberClickListener, not from its image.
        Glide.with(this).load(R.drawable.diy_bg_img_1).into(button_0);
        Glide.with(this).load(R.drawable.diy_bg_img_2).into(button_1);
        Glide.with(this).load(R.drawable.diy_bg_img_3).into(button_2);
        Glide.with(this).load(R.drawable.diy_bg_img_4).into(button_3);
        Glide.with(this).load(R.drawable.diy_bg_img_5).into(button_4);
        Glide.with(this).load(R.drawable.diy_bg_img_6).into(button_5);
        Glide.with(this).load(R.drawable.diy_bg_img_7).into(button_6);
        Glide.with(this).load(R.drawable.diy_bg_img_8).into(button_7);
        Glide.with(this).load(R.drawable.diy_bg_img_9).into(button_8);
        Glide.with(this).load(R.drawable.diy_bg_img_10).into(button_9);
        button_0.setOnClickListener(onNumberClickListener);
        button_1.setOnClickListener(onNumberClickListener);
        button_2.setOnClickListener(onNumberClickListener);
        button_3.setOnClickListener(onNumberClickListener);
        button_4.setOnClickListener(onNumberClickListener);
        button_5.setOnClickListener(onNumberClickListener);
        button_6.setOnClickListener(onNumberClickListener);
        button_7.setOnClickListener(onNumberClickListener);
        button_8.setOnClickListener(onNumberClickListener);
        button_9.setOnClickListener(onNumberClickListener);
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

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }


    /**
     * Appends the digit and fills the dot at the old length. For example, with "12" entered the
     * length is 2, so pressing 7 makes "127" and fills the third dot. Once four digits are
     * entered, further presses are ignored.
     */
    public void addText(int number) {
        final int length = passCode.toString().length();
        if (length < 4) {
            passCode.append(number);
            mImageViews.get(length).setImageResource(R.drawable.circle2);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_erase:
                // Erase clears every digit at once, not just the last, and resets all dots.
                passCode.delete(0, passCode.length());
                for (ImageView imageView : mImageViews) {
                    imageView.setImageResource(R.drawable.circle);
                }
                break;
            case R.id.tv_confirm: {
                // Android 13 and later need READ_MEDIA_IMAGES, versions from 6.0 up to but not
                // including 10 need WRITE_EXTERNAL_STORAGE, and all other versions continue
                // without a runtime check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED) {
                        startActivity(FAAlbumDIYSelectedActivity.getIntent(this, faTemplate));
                        finish();
                        Utils.setPref(FADiyPasswordActivity.this, strDIYType, false);
                    } else {
                        // Both permission requests share one request code, so
                        // onRequestPermissionsResult handles either one.
                        ActivityCompat.requestPermissions(
                                this,
                                new String[]{ Manifest.permission.READ_MEDIA_IMAGES},
                                REQUEST_WRITE_EXTERNAL_STORAGE_CODE);
                    }
                }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        startActivity(FAAlbumDIYSelectedActivity.getIntent(this, faTemplate));
                        finish();
                        Utils.setPref(FADiyPasswordActivity.this, strDIYType, false);
                    } else {
                        ActivityCompat.requestPermissions(
                                this,
                                new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                REQUEST_WRITE_EXTERNAL_STORAGE_CODE);
                    }
                } else {
                    startActivity(FAAlbumDIYSelectedActivity.getIntent(this, faTemplate));
                    finish();
                    Utils.setPref(FADiyPasswordActivity.this, strDIYType, false);
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_WRITE_EXTERNAL_STORAGE_CODE) {
            // Only the first result is checked, since each request asks for a single permission;
            // on denial the user stays here and can confirm again.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startActivity(FAAlbumDIYSelectedActivity.getIntent(this, faTemplate));
                finish();
                Utils.setPref(FADiyPasswordActivity.this, strDIYType, false);
            }
        }
    }

    /**
     * Maps each of the ten keypad button ids to its digit and passes it to addText.
     */
    private View.OnClickListener onNumberClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int num = 0;
            switch (view.getId()) {
                case R.id.button0:
                    num = 0;
                    break;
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
    };
}
