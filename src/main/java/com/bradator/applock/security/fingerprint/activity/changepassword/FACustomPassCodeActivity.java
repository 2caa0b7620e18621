/*
 * Shows a custom passcode screen whose only setup is the background taken from the template passed
 * under TEMPLATE_KEY; with no template it shows an error toast and finishes. initializeWidget runs
 * before the intent is read because the background view must be found first.
 */
package com.bradator.applock.security.fingerprint.activity.changepassword;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bradator.applock.security.fingerprint.R;
import com.bradator.applock.security.fingerprint.activity.base.BaseActivity;
import com.bradator.applock.security.fingerprint.items.FATemplate;

public class FACustomPassCodeActivity extends BaseActivity {

    private ImageView mImgPinCodeBackground;

    private FATemplate faTemplate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_pass_code_fa);

        initializeWidget();

        Intent intent = getIntent();
        if (intent != null) {
            faTemplate = intent.getParcelableExtra("TEMPLATE_KEY");

            if (faTemplate == null) {
                Toast.makeText(this, "Error. Please retry", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            // Default templates use a bundled drawable; others load their background through
            // Glide.
            if (faTemplate.isDefault()) {
                mImgPinCodeBackground.setImageResource(faTemplate.getmBackgroundDefault());
            } else {
                Glide.with(this).load(faTemplate.getBackground(this)).into(mImgPinCodeBackground);
            }
        }

    }

    private void initializeWidget() {
        mImgPinCodeBackground = findViewById(R.id.img_pin_code_background);
    }
}
