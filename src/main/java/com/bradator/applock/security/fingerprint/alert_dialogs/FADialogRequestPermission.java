/*
 * Checklist dialog that lists permission rows and passes every tap to an FAIDialogClickListener.
 * Unlike the prompt dialogs, the constructor inflates the layout and binds the views itself, so
 * the check-icon, warning and continue-button methods can be used as soon as the dialog is
 * constructed. The constructor flag decides whether the access-data and auto-run cards are shown.
 * The auto-run row also depends on AutoRunHelper returning a settings intent. Set the listener
 * before the user can tap the rows or the continue button, because the handlers call it directly.
 */
package com.bradator.applock.security.fingerprint.alert_dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.bradator.applock.security.fingerprint.R;
import com.bradator.applock.security.fingerprint.interfaces.FAIDialogClickListener;
import com.bradator.applock.security.fingerprint.utils.AutoRunHelper;

public class FADialogRequestPermission extends Dialog {
    private ImageView mCheck1, mCheck2, tvCheck3, imgClose;
    private Button mBtnContinue;
    private LinearLayout cvAutoRunPermission, mCvOverlay, mCvUssageAccess;
    private CardView mCardViewAccessData, mCardViewAutoRun;
    /**
     * Each click handler reads this at tap time, so it can be set or replaced after construction.
     */
    public FAIDialogClickListener mFAIDialogClickListener;
    private AutoRunHelper autoRunHelper;
    private boolean mAllowAccessData;

    TextView txtWarning;

    public FADialogRequestPermission(Context context, boolean allowAccessData) {
        super(context);
        mAllowAccessData = allowAccessData;
        autoRunHelper = new AutoRunHelper(context);
        // Requested in the constructor before setContentView, because window features can't be
        // added once content exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.dialog_permission_requirment_fa);
        initDialog();
    }

    public void setDialogClickListener(FAIDialogClickListener fAIDialogClickListener) {
        mFAIDialogClickListener = fAIDialogClickListener;
    }

    private void initDialog() {
        mCheck1 = findViewById(R.id.tvCheck1);
        mCheck2 = findViewById(R.id.tvCheck2);
        tvCheck3 = findViewById(R.id.tvCheck3);
        mBtnContinue = findViewById(R.id.btnContinue);
        imgClose = findViewById(R.id.img_close);
        txtWarning = findViewById(R.id.txt_warning);
        mCvOverlay = findViewById(R.id.cvOverLayPermission);
        mCvUssageAccess = findViewById(R.id.cvAccessPermission);
        mCardViewAccessData = findViewById(R.id.card_view_access_data);
        mCardViewAutoRun = findViewById(R.id.card_view_auto_run);

        // When the constructor flag is false, both the access-data and auto-run cards are removed
        // from the layout.
        if (!mAllowAccessData) {
            mCardViewAccessData.setVisibility(View.GONE);
            mCardViewAutoRun.setVisibility(View.GONE);
        }
        mBtnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFAIDialogClickListener.onButtonClicked();
            }
        });
        // The close icon only dismisses the dialog and tells the listener nothing.
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mCvOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFAIDialogClickListener.onRequestOverLay();
            }
        });
        mCvUssageAccess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFAIDialogClickListener.onRequestUsageAccess();
            }
        });
        cvAutoRunPermission = findViewById(R.id.cvAutoRunPermission);
        // The intent is captured once here as a final local, so every tap on the auto-run row
        // sends this same intent to the listener.
        final Intent intentAutoStartPermission = autoRunHelper.getAutoStartPermissionIntent();
        // With no intent, the auto-run row is hidden and initDialog returns early, so that row
        // never gets a click handler.
        if(intentAutoStartPermission == null){
            cvAutoRunPermission.setVisibility(View.GONE);
            return;
        }
        cvAutoRunPermission.setVisibility(View.VISIBLE);
        cvAutoRunPermission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mFAIDialogClickListener.onRequestAutoRun(intentAutoStartPermission);
            }
        });
    }

    public void dismissMyDialog() {
        this.dismiss();
    }

    /**
     * This only shows the warning text bound in initDialog; the dialog stays open.
     */
    public void showWarningDialog() {
        txtWarning.setVisibility(View.VISIBLE);
    }

    public void hideWarningDialog() {
        txtWarning.setVisibility(View.GONE);
    }


    /**
     * Besides restyling the continue button, this makes it visible and enabled.
     */
    public void setBackgroundButtonContinue() {
        mBtnContinue.setVisibility(View.VISIBLE);
        mBtnContinue.setBackgroundResource(R.drawable.bgr_button_permission);
        mBtnContinue.setEnabled(true);
    }


    /**
     * isCheck is unboxed, so pass true or false, not null; the same holds for the other two check
     * setters.
     */
    public void setImageCheck1(Boolean isCheck) {
        if (isCheck) {
            mCheck1.setImageResource(R.drawable.check);
        } else {
            mCheck1.setImageResource(R.drawable.uncheck);
        }
    }

    public void setImageCheck2(Boolean isCheck) {
        if (isCheck) {
            mCheck2.setImageResource(R.drawable.check);
        } else {
            mCheck2.setImageResource(R.drawable.uncheck);
        }
    }

    public void setImageCheck3(Boolean isCheck) {
        if (isCheck) {
            tvCheck3.setImageResource(R.drawable.check);
        } else {
            tvCheck3.setImageResource(R.drawable.uncheck);
        }
    }

}
