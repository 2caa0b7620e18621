/*
 * Backs a grid of the images and videos inside one folder. Each cell shows a square rounded
 * thumbnail, a play badge for videos, the file name and a check mark for the item's checked state.
 * Each FAImageItem wraps an FAGallery that supplies the path, name and video flag. The checked
 * flag lives on the FAImageItem itself, so toggling it and calling notifyDataSetChanged redraws
 * the mark.
 */
package com.bradator.applock.security.fingerprint.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.joooonho.SelectableRoundedImageView;
import com.bradator.applock.security.fingerprint.R;
import com.bradator.applock.security.fingerprint.items.FAGallery;
import com.bradator.applock.security.fingerprint.items.FAImageItem;
import com.bradator.applock.security.fingerprint.utils.MyLogs;

import java.util.List;

public class FAImageFolderAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<FAImageItem> mFAImageItemList;
    /**
     * Screen width in pixels, read once in the constructor and used for the thumbnail size.
     */
    private int width;

    public FAImageFolderAdapter(Context context, List<FAImageItem> imageItemList) {
        MyLogs.e("GalleryFolderAdapter");
        this.mContext = context;
        this.mFAImageItemList = imageItemList;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        width = displayMetrics.widthPixels;
    }

    @Override
    public int getCount() {
        return mFAImageItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return mFAImageItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class GalleryHolder {
        public SelectableRoundedImageView img_gallery;
        public ImageView img_play_circle;
        public ImageView img_check_image;
        public TextView tv_name_image;

    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        GalleryHolder holder;
        if (view == null) {
            holder = new GalleryHolder();
            view = mInflater.inflate(R.layout.image_folder_layout_fa, parent, false);
            holder.img_gallery = view.findViewById(R.id.img_gallery);
            holder.img_play_circle = view.findViewById(R.id.img_play_circle);
            holder.img_check_image = view.findViewById(R.id.img_check_image);
            holder.tv_name_image = view.findViewById(R.id.tv_name_image);
            // Square thumbnail at half the screen width, so a screen 720 pixels wide gives 360 by
            // 360; applied only to newly inflated views.
            holder.img_gallery.setLayoutParams(new FrameLayout.LayoutParams(width / 2, width / 2));
            view.setTag(holder);
        } else {
            holder = (GalleryHolder) view.getTag();
        }
        FAGallery gallery = mFAImageItemList.get(position).getGallery();
        // Loads the file path itself rather than a stored thumbnail, with centerCrop to fill the
        // square and icon_error when the load fails.
        Glide.with(mContext).load(gallery.getPath())
                .centerCrop().error(R.drawable.icon_error).into(holder.img_gallery);
        if (gallery.isVideo()) {
            holder.img_play_circle.setVisibility(View.VISIBLE);
        } else {
            holder.img_play_circle.setVisibility(View.GONE);
        }
        holder.tv_name_image.setText(gallery.getName());
        // Both states set an image explicitly, so a recycled cell does not keep the previous
        // item's mark.
        if (mFAImageItemList.get(position).isChecked()) {
            holder.img_check_image.setImageResource(R.drawable.btn_check_enable);
        } else {
            holder.img_check_image.setImageResource(R.drawable.btn_check_disabled);
        }
        return view;
    }
}
