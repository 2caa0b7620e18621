/*
 * Non-cancelable phone-state permission prompt whose buttons report to a PermissionCallback.
 * onCreate removes the title, inflates the layout, clears the window background, binds the views
 * and sets the window to full width. Each button first calls its callback method and then
 * dismisses the dialog. setTitle, setDescription and setAcceptTitle write into views bound in
 * initDialog, so they are only usable after the dialog has been shown.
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

public class FADialogPhoneStatePermission extends Dialog implements View.OnClickListener{
    private PermissionCallback callback;
    private TextView tv_title,txt_content_dialog,btnCancel,btn_ok;
    private Context mContext;

    public FADialogPhoneStatePermission(Context context, PermissionCallback callback) {
        super(context);
        this.mContext = context;
        this.callback = callback;
    }

    /**
     * The caller supplies both branches; the dialog never decides the outcome itself.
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
        // Requested before setContentView, as the window requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_check_permisson_fa);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // With neither outside touches nor back presses cancelling, only the two buttons can end
        // the dialog.
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        initDialog();
        // Only the width is changed, so the prompt spans the screen horizontally.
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
