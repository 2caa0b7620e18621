/*
 * Backs a ListView of installed-app rows, each showing an icon, a name and a lock button whose
 * image reflects whether SharedPreMng has that package stored as locked. Taps on the lock button
 * are passed, with the row's FAItemApp, to the listener set through setClickListener, which must
 * be set before any tap. filter narrows the displayed list by a case-insensitive substring of the
 * app name, drawing from a copy taken at construction.
 */
package com.bradator.applock.security.fingerprint.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradator.applock.security.fingerprint.R;
import com.bradator.applock.security.fingerprint.interfaces.FAIClickListener;
import com.bradator.applock.security.fingerprint.items.FAItemApp;
import com.bradator.applock.security.fingerprint.utils.SharedPreMng;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FAAdapterBaseApp extends BaseAdapter {

    private LayoutInflater mInflater;
    private SharedPreMng mSharedMng;
    /**
     * The caller's list itself, not a copy, so filter clears and refills it in place and the
     * caller sees the change.
     */
    public List<FAItemApp> mArrApp;
    /**
     * Full set of apps captured once in the constructor; filter searches this copy, and
     * dataSetChanged does not update it.
     */
    private List<FAItemApp> mArrAppTotal;

    public FAIClickListener mFAIClickListener ;
    public FAAdapterBaseApp(Context context, SharedPreMng sharedPre, List<FAItemApp> arr) {
        mSharedMng = sharedPre;
        mArrApp = arr;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mArrAppTotal = new ArrayList<FAItemApp>();
        mArrAppTotal.addAll(mArrApp);
    }

    public void setClickListener(FAIClickListener fAIClickListener) {
        this.mFAIClickListener = fAIClickListener;
    }

    @Override
    public int getCount() {
        return mArrApp.size();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public FAItemApp getItem(int i) {
        return mArrApp.get(i);
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder = null;
        if (view == null) {
            holder = new ViewHolder();
            // Inflated with no parent, so the layout parameters on the row layout's root are not
            // applied.
            view = mInflater.inflate(R.layout.item_app_fa, null);
            holder.imviconapp = view.findViewById(R.id.imv_icon_app);
            holder.txtnameapp = view.findViewById(R.id.txt_name_app);
            holder.ibtnlock = view.findViewById(R.id.ibtn_lock);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.imviconapp.setImageDrawable(mArrApp.get(position).getIcon());
        holder.txtnameapp.setText(mArrApp.get(position).getAppName());

        // A new listener is attached on every bind, so a recycled row reports the app at its
        // current position.
        holder.ibtnlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFAIClickListener.onLockClicked(v,mArrApp.get(position));
            }
        });

        // Lock state is read from preferences on each bind, so a notifyDataSetChanged after
        // toggling redraws the icon.
        boolean isLock = mSharedMng.getLockPackage(mArrApp.get(position).getPackageid());

        if (isLock) {
            holder.ibtnlock.setImageResource(R.drawable.apps_locked);
        } else {
            holder.ibtnlock.setImageResource(R.drawable.apps_unlocked);
        }
        return view;
    }
    public void dataSetChanged(List<FAItemApp> arr) {
        this.mArrApp = arr;
        notifyDataSetChanged();
    }

    /**
     * For example, text "Cam" becomes "cam" and keeps apps named "Camera" or "WebCam". An empty
     * string restores every app from the captured copy.
     */
    public void filter(String text) {
        mArrApp.clear();
        text = text.toLowerCase(Locale.getDefault());

        if (text.length() == 0) {
            mArrApp.addAll(mArrAppTotal);
        } else {
            for (FAItemApp model : mArrAppTotal) {
                if (model.getAppName().toLowerCase(Locale.getDefault()).contains(text)) {
                    mArrApp.add(model);
                }
            }
        }

        notifyDataSetChanged();
    }


    class ViewHolder {
        private ImageView imviconapp;
        private TextView txtnameapp;
        private ImageButton ibtnlock;
    }
}
