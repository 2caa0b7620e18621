package com.bradator.applock.security.fingerprint.alert_dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.bradator.applock.security.fingerprint.R;

/**
 * Its layout gets no listeners or data here; all behaviour is in onViewCreated.
 */
public class FAChangeLanguageDialog extends DialogFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the DialogFragment attaches the returned view itself.
        return inflater.inflate(R.layout.change_language_dialog_fa, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Closes itself ten seconds later. The wait is posted, so the main thread keeps running
        // and the process stays alive.
        view.postDelayed(() -> {
            if (isAdded()) {
                dismissAllowingStateLoss();
            }
        }, 10000);

    }

}
