/*
 * Shows five DIY lock-screen templates in a three-column grid and opens the DIY password screen
 * for the one tapped. The list is built when the view is created: initView makes an empty list,
 * setAdapter fills it through addTemplates and hands it to the adapter, and itemClicked reads that
 * same list by position. A local broadcast receiver, registered in onCreate and removed in
 * onDestroy, redraws the grid when a "PASSWORD_CHANGED_SUCCESS" intent arrives.
 */
package com.bradator.applock.security.fingerprint.fragment.changepassword;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bradator.applock.security.fingerprint.R;
import com.bradator.applock.security.fingerprint.activity.changepassword.FADiyPasswordActivity;
import com.bradator.applock.security.fingerprint.adapter.FADefaultTemplateAdapter;
import com.bradator.applock.security.fingerprint.interfaces.FAIClickItemTemplateListener;
import com.bradator.applock.security.fingerprint.items.FATemplate;
import com.bradator.applock.security.fingerprint.items.FATemplateType;
import com.bradator.applock.security.fingerprint.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class FALockDiyFragment extends Fragment implements FAIClickItemTemplateListener {

    private RecyclerView mRcDiyPassword;
    private List<FATemplate> faTemplates;
    public FADefaultTemplateAdapter mAdapter;
    /**
     * Only asks the adapter to rebind its rows; the list is not rebuilt, so the preference values
     * read in addTemplates are not read again here.
     */
    private final BroadcastReceiver changePasswordReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // mAdapter stays null until onViewCreated, but the receiver is live from onCreate, so
            // a broadcast that arrives before the view exists is ignored.
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate so it pairs with the unregister in onDestroy and stays registered
        // while the view is destroyed and recreated.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(
                changePasswordReceiver,
                new IntentFilter("PASSWORD_CHANGED_SUCCESS")
        );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lock_diy_fragment_fa, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        setAdapter();
    }

    /**
     * Order matters here. initView must already have created faTemplates and found the
     * RecyclerView, and addTemplates must fill the list before the adapter takes it.
     */
    private void setAdapter() {
        mRcDiyPassword.setLayoutManager(new GridLayoutManager(getContext(), 3));
        addTemplates();
        // Passing this makes the fragment the click listener, so taps arrive at itemClicked with
        // an index into faTemplates.
        mAdapter = new FADefaultTemplateAdapter(getContext(), faTemplates, 2, this);
        mRcDiyPassword.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Each entry pairs a pattern drawable with a background thumbnail and reads its own boolean
     * preference, which defaults to true when unset. It only appends, so running it twice on one
     * list would show ten entries.
     */
    private void addTemplates() {
        faTemplates.add(new FATemplate(FATemplateType.DIY, true, R.drawable.dyi_pattern1,
                R.drawable.bg1_thumb,
                Utils.getPref(getContext(), "sFIRST_DIY", true)));
        faTemplates.add(new FATemplate(FATemplateType.DIY, true, R.drawable.dyi_pattern2,
                R.drawable.bg2_thumb,
                Utils.getPref(getContext(), "sSECOND_DIY", true)));
        faTemplates.add(new FATemplate(FATemplateType.DIY, true, R.drawable.dyi_pattern3,
                R.drawable.bg3_thumb,
                Utils.getPref(getContext(), "sTHIRD_DIY", true)));
        faTemplates.add(new FATemplate(FATemplateType.DIY, true, R.drawable.dyi_pattern4,
                R.drawable.bg4_thumb,
                Utils.getPref(getContext(), "sFOURTH_DIY", true)));
        faTemplates.add(new FATemplate(FATemplateType.DIY, true, R.drawable.dyi_pattern5,
                R.drawable.bg5_thumb,
                Utils.getPref(getContext(), "sFIFTH_DIY", true)));

    }

    private void initView(View view) {
        mRcDiyPassword = view.findViewById(R.id.rc_diy_password);
        // A fresh list on every onViewCreated means a recreated view starts empty instead of
        // getting a second set of five templates.
        faTemplates = new ArrayList<>();
    }


    /**
     * position indexes faTemplates directly, so it is only valid for the adapter built on this
     * same list.
     */
    @Override
    public void itemClicked(int position) {
        Intent intent = new Intent(getContext(), FADiyPasswordActivity.class);
        // putExtra needs a Serializable or Parcelable value here, so FATemplate must stay one of
        // those for the activity to receive it.
        intent.putExtra("DIY_BACKGROUND", faTemplates.get(position));
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(requireContext())
                .unregisterReceiver(changePasswordReceiver);
        super.onDestroy();
    }
}
