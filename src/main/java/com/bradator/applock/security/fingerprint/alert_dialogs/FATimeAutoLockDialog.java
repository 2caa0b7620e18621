/*
 * Lets the user pick the auto-lock delay from seven radio buttons and stores the choice in
 * SharedPreMng as an index from 0 to 6. onCreate reads the stored index and pre-checks the
 * matching button. It then attaches a listener that writes the new index on the first change and
 * closes the dialog. No confirm button exists; choosing an option both saves and closes.
 */
package com.bradator.applock.security.fingerprint.alert_dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.bradator.applock.security.fingerprint.R;
import com.bradator.applock.security.fingerprint.utils.MyLogs;
import com.bradator.applock.security.fingerprint.utils.SharedPreMng;

public class FATimeAutoLockDialog extends Dialog {

    private RadioGroup mRadioGroup;
    private RadioButton radio_immediately, radio_5s, radio_15s, radio_30s, radio_5m, radio_15m, radio_turn_off;
    public SharedPreMng mSharedPreMng;

    public FATimeAutoLockDialog(Context context) {
        super(context);
    }

    public FATimeAutoLockDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected FATimeAutoLockDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This comes after super.onCreate but still before setContentView, which is the order the
        // window requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog_time_auto_lock_fa);
        // The manager is created in onCreate rather than the constructor, so this public field
        // stays null until the dialog has been shown.
        mSharedPreMng = new SharedPreMng(getContext());
        mRadioGroup = findViewById(R.id.radio_group);
        radio_immediately = findViewById(R.id.radio_immediately);
        radio_5s = findViewById(R.id.radio_5s);
        radio_15s = findViewById(R.id.radio_15s);
        radio_30s = findViewById(R.id.radio_30s);
        radio_5m = findViewById(R.id.radio_5m);
        radio_15m = findViewById(R.id.radio_15m);
        radio_turn_off = findViewById(R.id.radio_turn_off);

        // Stored values 1 to 6 each check one button, and any other value, including 0, checks
        // radio_immediately; for example, a stored 4 checks radio_5m.
        int currentTime = mSharedPreMng.getTimeAutoLock();
        MyLogs.d("AutoLock - current time " + currentTime);
        if (currentTime == 1) {
            radio_5s.setChecked(true);
        } else if (currentTime == 2) {
            radio_15s.setChecked(true);
        } else if (currentTime == 3) {
            radio_30s.setChecked(true);
        } else if (currentTime == 4) {
            radio_5m.setChecked(true);
        } else if (currentTime == 5) {
            radio_15m.setChecked(true);
        } else if (currentTime == 6) {
            radio_turn_off.setChecked(true);
        } else {
            radio_immediately.setChecked(true);
        }

        // The listener is attached after the initial check, so pre-selecting the stored value
        // neither saves nor dismisses.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int radioButtonId) {

                int timeValue;
                // This is the inverse of the mapping above: tapping radio_15m stores 5, and an
                // unknown id falls back to 0, the same value as radio_immediately.
                switch (radioButtonId) {
                    case R.id.radio_immediately:
                        timeValue = 0;
                        break;
                    case R.id.radio_5s:
                        timeValue = 1;
                        break;
                    case R.id.radio_15s:
                        timeValue = 2;
                        break;
                    case R.id.radio_30s:
                        timeValue = 3;
                        break;
                    case R.id.radio_5m:
                        timeValue = 4;
                        break;
                    case R.id.radio_15m:
                        timeValue = 5;
                        break;
                    case R.id.radio_turn_off:
                        timeValue = 6;
                        break;
                    default:
                        timeValue = 0;
                        break;
                }
                MyLogs.d("#IntruderSelfieDialog - time value = " + timeValue);
                // The save is skipped if the manager is null, but the dialog still dismisses.
                if (mSharedPreMng != null) {
                    mSharedPreMng.setTimeAutoLock(timeValue);
                }
                // Any change of selection closes the dialog at once.
                dismiss();
            }
        });
    }

}
