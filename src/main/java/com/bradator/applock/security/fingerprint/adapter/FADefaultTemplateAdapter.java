/*
 * Binds lock-screen templates into a RecyclerView grid, one cell per FATemplate, for the lock type
 * passed as typeLocked. Each bind picks the preview source from the template's default or
 * downloaded state and shows a download badge for templates not yet downloaded and a premium badge
 * for premium ones. It also marks with a check the template that SharedPreMng holds for the lock
 * screen, when the stored lock type matches this adapter's. Cell taps are reported to the listener
 * as a position.
 */
package com.bradator.applock.security.fingerprint.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bradator.applock.security.fingerprint.R;
import com.bradator.applock.security.fingerprint.interfaces.FAIClickItemTemplateListener;
import com.bradator.applock.security.fingerprint.items.FATemplate;
import com.bradator.applock.security.fingerprint.items.FATemplateType;
import com.bradator.applock.security.fingerprint.utils.ListThemesIAP;
import com.bradator.applock.security.fingerprint.utils.SharedPreMng;

import java.util.List;

public class FADefaultTemplateAdapter extends RecyclerView.Adapter<FADefaultTemplateAdapter.TemplateHolder> {
    private Context mContext;
    private List<FATemplate> mFATemplates;
    private SharedPreMng mSharedPreMng;
    /**
     * Lock type this grid shows templates for; compared with SharedPreMng.getLockKill to decide
     * whether the saved selection belongs to this grid.
     */
    private int typeLocked;
    public FAIClickItemTemplateListener mFAIClickItemTemplateListener;

    public FADefaultTemplateAdapter(Context context, List<FATemplate> mFATemplates, int typeLocked, FAIClickItemTemplateListener fAIClickItemTemplateListener) {
        this.mContext = context;
        this.mFATemplates = mFATemplates;
        this.typeLocked = typeLocked;
        mSharedPreMng = new SharedPreMng(context);
        mFAIClickItemTemplateListener = fAIClickItemTemplateListener;
    }

    /**
     * Replaces the list reference and rebinds every cell.
     */
    public void notifyDataChanged(List<FATemplate> mFATemplates) {
        this.mFATemplates = mFATemplates;
        notifyDataSetChanged();
    }

    /**
     * Passes the template as a payload. Since only the two-argument onBindViewHolder is
     * overridden, RecyclerView's default forwards to it and the whole cell is rebound.
     */
    public void notifyDataItemChanged(int position,FATemplate fATemplate){
        notifyItemChanged(position,fATemplate);
    }

    @Override
    public TemplateHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        return new TemplateHolder(layoutInflater.inflate(R.layout.default_template_item_fa, parent, false));
    }

    @Override
    public void onBindViewHolder(TemplateHolder holder, int position) {
        FATemplate mFATemplate = mFATemplates.get(position);

        // The premium badge follows isPremium only for typeLocked 0, 1 or 2. For any other value
        // it is left as the recycled view last had it.
        if (mFATemplate != null && typeLocked == 0) {
            if (!mFATemplate.isPremium()) {
                holder.imgPremium.setVisibility(View.GONE);
            } else {
                holder.imgPremium.setVisibility(View.VISIBLE);
            }
        } else if (mFATemplate != null && typeLocked == 1) {
            if (!mFATemplate.isPremium()) {
                holder.imgPremium.setVisibility(View.GONE);
            } else {
                holder.imgPremium.setVisibility(View.VISIBLE);
            }
        } else if (mFATemplate != null && typeLocked == 2) {
            if (!mFATemplate.isPremium()) {
                holder.imgPremium.setVisibility(View.GONE);
            } else {
                holder.imgPremium.setVisibility(View.VISIBLE);
            }
        }

        // Default templates load getmPreviewDefault, downloaded ones load getPreview with the
        // context, and the rest load getmPreview; centerCrop fills the cell.
        if(mFATemplate.isDefault()){
            Glide.with(mContext).load(mFATemplate.getmPreviewDefault()).centerCrop().into(holder.mImgBackground);
        } else if (mFATemplate.isDownloaded()) {
            Glide.with(mContext).load(mFATemplate.getPreview(mContext)).centerCrop().into(holder.mImgBackground);
        } else {
            Glide.with(mContext).load(mFATemplate.getmPreview()).centerCrop().into(holder.mImgBackground);
        }

        if (mFATemplate.isDownloaded()) {
            holder.img_download.setVisibility(View.GONE);
        } else {
            holder.img_download.setVisibility(View.VISIBLE);
        }

        // Read on each bind so a change of lock type shows up on the next rebind.
        int mLockedType = mSharedPreMng.getLockKill();


        // A template is the current one when the stored lock type equals typeLocked and one of two
        // matches holds. For non-DIY templates, its folder name must equal the saved template's
        // (TextUtils.equals, so two nulls also match). For DIY templates, its default background
        // must equal the saved one by ==. The selected cell hides its premium badge even if the
        // template is premium.
        if (mLockedType == typeLocked
                && ((mFATemplate.getTemplateType() != FATemplateType.DIY && TextUtils.equals(mSharedPreMng.getTemplateForLockScreen().getFolderName(), mFATemplate.getFolderName()))
                || (mFATemplate.getTemplateType() == FATemplateType.DIY && mSharedPreMng.getTemplateForLockScreen().getmBackgroundDefault() == mFATemplate.getmBackgroundDefault()))) {
            holder.mCheckBox.setVisibility(View.VISIBLE);
            holder.imgPremium.setVisibility(View.GONE);
        } else {
            holder.mCheckBox.setVisibility(View.GONE);
        }

        holder.mFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position captured when this cell was bound.
                mFAIClickItemTemplateListener.itemClicked(position);
            }
        });

    }

    private boolean checkBuyIAPPattern(FATemplate fATemplate) {
        if (fATemplate != null) {
            for (int i = 0; i < ListThemesIAP.PATTERN_THEMES.length; i++) {
                if (fATemplate.getFolderName() != null && (fATemplate.getFolderName().toLowerCase().equals(ListThemesIAP.PATTERN_THEMES[i].toLowerCase()))) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean checkBuyIAPPassCode(FATemplate fATemplate) {
        if (fATemplate != null) {
            for (int i = 0; i < ListThemesIAP.PASS_CODE_THEMES.length; i++) {
                if (fATemplate.getFolderName() != null && (fATemplate.getFolderName().toLowerCase().equals(ListThemesIAP.PASS_CODE_THEMES[i].toLowerCase()))) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean checkBuyIAPCustomDiy(FATemplate fATemplate) {
        for (int i = 0; i < ListThemesIAP.CUSTOME_THEMES.length; i++) {

            if ((fATemplate.getmBackgroundDefault() == (ListThemesIAP.CUSTOME_THEMES[i]))) {
                return true;
            }
        }
        return false;
    }


    @Override
    public int getItemCount() {
        return mFATemplates.size();
    }

    /**
     * Caches the five child views of default_template_item_fa so binding does not search the
     * layout again.
     */
    public static class TemplateHolder extends RecyclerView.ViewHolder {
        public FrameLayout mFrameLayout;
        public ImageView mImgBackground;
        public ImageView mCheckBox;
        public ImageView img_download;
        public ImageView imgPremium;

        public TemplateHolder(View itemView) {
            super(itemView);
            mFrameLayout = itemView.findViewById(R.id.frame_layout);
            mImgBackground = itemView.findViewById(R.id.img_background);
            mCheckBox = itemView.findViewById(R.id.img_checked);
            img_download = itemView.findViewById(R.id.img_download);
            imgPremium = itemView.findViewById(R.id.img_premium);
        }
    }

}
