/*
 * Confirm-before-leaving dialog bound to an activity. Both layout buttons share one click handler:
 * the yes button finishes that activity, and every click, whichever button, then dismisses the
 * dialog.
 */
package com.bradator.applock.security.fingerprint.alert_dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.bradator.applock.security.fingerprint.R;

public class FABackPressDialog extends AlertDialog implements View.OnClickListener {

    private Activity activity;

    public FABackPressDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, because the window rejects feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirm_back_press_layout_fa);
        Button yes = findViewById(R.id.btn_yes);
        Button no = findViewById(R.id.btn_no);
        yes.setOnClickListener(this);
        no.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_yes:
                // Finishing runs before the dismiss below, so the dialog closes together with its
                // activity.
                activity.finish();
                break;
            case R.id.btn_no:
                break;
            default:
                break;
        }
        dismiss();
    }
}
