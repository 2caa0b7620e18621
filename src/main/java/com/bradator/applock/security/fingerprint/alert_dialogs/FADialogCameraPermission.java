/*
 * Shows a non-cancelable camera permission prompt and reports the user's choice through a
 * PermissionCallback. onCreate inflates the layout, binds the title, text and two button views,
 * and stretches the window to full width. onClick forwards the tapped button to the callback and
 * then dismisses. The three text setters write into views bound in onCreate, so they only work
 * after the dialog has been shown.
 */
package com.bradator.applock.security.fingerprint.alert_dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bradator.applock.security.fingerprint.R;

public class FADialogCameraPermission extends AlertDialog implements View.OnClickListener {
    private PermissionCallback callback;
    private TextView tv_title,txt_content_dialog,btnCancel,btn_ok;
    private Context mContext;

    public FADialogCameraPermission(Context context, PermissionCallback callback) {
        super(context);
        this.mContext = context;
        this.callback = callback;
    }

    /**
     * Each button calls its method before the dialog is dismissed.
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
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_camera_permisson_fa);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // With both flags off, back presses and outside touches are ignored, so the two buttons
        // are the only way to close the dialog.
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        initDialog();
        // Reads the current window attributes and writes them back with only the width changed, so
        // the dialog spans the screen horizontally.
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
