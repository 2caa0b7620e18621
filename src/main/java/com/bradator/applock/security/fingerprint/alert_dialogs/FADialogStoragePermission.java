/*
 * Non-cancelable storage permission prompt that returns the user's answer through a
 * PermissionCallback. onCreate strips the title, inflates the layout, makes the background
 * transparent, binds the views and widens the window to the screen width. Each button calls its
 * callback method and then dismisses. The text setters depend on views found in initDialog, so
 * they only work after the dialog has been shown.
 */
package com.bradator.applock.security.fingerprint.alert_dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bradator.applock.security.fingerprint.R;

public class FADialogStoragePermission extends Dialog implements View.OnClickListener{
    private FADialogStoragePermission.PermissionCallback callback;
    private TextView tv_title,txt_content_dialog,btnCancel,btn_ok;
    private Context mContext;

    public FADialogStoragePermission(Context context, FADialogStoragePermission.PermissionCallback callback) {
        super(context);
        this.mContext = context;
        this.callback = callback;
    }

    /**
     * FADialogStoragePermission.PermissionCallback in the field and constructor names this same
     * nested interface.
     */
    public interface PermissionCallback{
        void acceptButton();
        void cancelButton();
    }

    public void setTitle(String str){
        tv_title.setText(str);
    }

    public void setDescription(String str){
        txt_content_dialog.setText(str);
    }

    public void setAcceptTitle(String str){
        btn_ok.setText(str);
    }
    private void initDialog() {
        tv_title = findViewById(R.id.tv_title);
        txt_content_dialog = findViewById(R.id.txt_content_dialog);
        btnCancel = findViewById(R.id.btn_cancel);
        btn_ok = findViewById(R.id.btn_ok);
        btnCancel.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must precede setContentView, or the window rejects the feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_storage_permisson_fa);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Back presses and outside touches are ignored, so the dialog closes only through its
        // buttons.
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        initDialog();
        // Writing back the attributes with a new width makes the dialog span the screen.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_cancel:
                callback.cancelButton();
                dismiss();
                break;
            case R.id.btn_ok:
                callback.acceptButton();
                dismiss();
                break;
        }
    }
}
