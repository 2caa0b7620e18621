/*
 * Backs a grid of album folders. Each cell shows a square, rounded thumbnail loaded by Glide, a
 * play badge when the album's thumbnail is a video, the album title and the number of gallery
 * entries it holds. The cell size is fixed from the screen width read once in the constructor, and
 * views are recycled through a GalleryHolder stored in each view's tag.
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
import com.bradator.applock.security.fingerprint.items.FAAlbumItem;
import com.bradator.applock.security.fingerprint.utils.MyLogs;

import java.util.List;

public class FAAlbumFolderAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<FAAlbumItem> mFAAlbumItemList;
    private DisplayMetrics mDisplayMetrics;
    /**
     * Screen width in pixels at construction; later changes in display size are not picked up.
     */
    private int width;

    public FAAlbumFolderAdapter(Context context, List<FAAlbumItem> albumItemList) {
        MyLogs.e("GalleryFolderAdapter");
        this.mContext = context;
        this.mFAAlbumItemList = albumItemList;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mDisplayMetrics = context.getResources().getDisplayMetrics();
        width = mDisplayMetrics.widthPixels;
    }

    @Override
    public int getCount() {
        return mFAAlbumItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return mFAAlbumItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private static class GalleryHolder {
        public SelectableRoundedImageView img_gallery;
        public ImageView img_play_circle;
        public TextView tv_name_folder;
        public TextView tv_size_folder;

    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        GalleryHolder holder;
        if (view == null) {
            holder = new GalleryHolder();
            view = mInflater.inflate(R.layout.album_folder_layout_fa, parent, false);
            holder.img_gallery = view.findViewById(R.id.img_gallery);
            holder.img_play_circle = view.findViewById(R.id.img_play_circle);
            holder.tv_name_folder = view.findViewById(R.id.tv_name_folder);
            holder.tv_size_folder = view.findViewById(R.id.tv_size_folder);
            // Makes the thumbnail square at half the screen width, so a screen 1080 pixels wide
            // gives 540 by 540. This is set only when a view is first inflated, so recycled views
            // keep it.
            holder.img_gallery.setLayoutParams(new FrameLayout.LayoutParams(width / 2, width / 2));
            view.setTag(holder);
        } else {
            holder = (GalleryHolder) view.getTag();
        }
        // Loaded on every bind, including recycled views, so a reused cell gets the current
        // album's image rather than the one it showed before; load failures show icon_error.
        Glide.with(mContext).load(mFAAlbumItemList.get(position).getPathThumb())
                .centerCrop().error(R.drawable.icon_error).into(holder.img_gallery);
        if (mFAAlbumItemList.get(position).isVideoThumb()) {
            holder.img_play_circle.setVisibility(View.VISIBLE);
        } else {
            holder.img_play_circle.setVisibility(View.GONE);
        }
        holder.tv_name_folder.setText(mFAAlbumItemList.get(position).getAlbumTitle());
        // Shows the count of gallery entries as plain text, so an empty album shows 0.
        holder.tv_size_folder.setText(String.valueOf(mFAAlbumItemList.get(position).getGalleryList().size()));

        return view;
    }

}
