/*
 * Non-cancelable overlay permission prompt that hands the user's answer to a PermissionCallback.
 * onCreate configures the window (no title, transparent background, full width), inflates the
 * layout and binds the title, text and button views. onClick routes the cancel and ok buttons to
 * their callback methods, then dismisses. The setters rely on views found in initDialog, so they
 * work only after onCreate has run, that is, after show().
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

public class FADialogOverlayPermission extends Dialog implements View.OnClickListener{
    private PermissionCallback callback;
    private TextView tv_title,txt_content_dialog,btnCancel,btn_ok;
    private Context mContext;

    public FADialogOverlayPermission(Context context, PermissionCallback callback) {
        super(context);
        this.mContext = context;
        this.callback = callback;
    }

    /**
     * The callback runs before dismiss, so it still sees the dialog as showing.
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
        // Set before setContentView here; either order works because this only affects the
        // window's background.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.dialog_overlay_permisson_fa);
        // Back presses and outside touches are ignored, so a button tap is needed to close the
        // dialog.
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        initDialog();
        // Writing the modified attributes back makes the dialog fill the screen width.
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
