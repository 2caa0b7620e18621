/*
 * Feeds a ViewPager with one zoomable PhotoView page per FAGallery entry in the list supplied at
 * construction. instantiateItem inflates the page, loads the item's path with Glide, shows a play
 * badge for videos and hands taps back to the FAIVideoPlayerListener with the page position.
 * destroyItem removes that same view. Because the page view itself is the key object,
 * isViewFromObject is a plain identity check.
 */
package com.bradator.applock.security.fingerprint.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.bradator.applock.security.fingerprint.R;
import com.bradator.applock.security.fingerprint.interfaces.FAIVideoPlayerListener;
import com.bradator.applock.security.fingerprint.items.FAGallery;

import java.util.List;

public class DetailPagerAdapter extends PagerAdapter {
    private List<FAGallery> arrPhoto;
    private LayoutInflater inflater;
    private Context mContext;
    /**
     * Receives the position of every tapped page, whether that page holds a photo or a video.
     */
    public FAIVideoPlayerListener playVideo;

    public DetailPagerAdapter(Context mContext, List<FAGallery> arrPhoto, FAIVideoPlayerListener playVideo) {
        this.mContext = mContext;
        this.arrPhoto = arrPhoto;
        this.playVideo = playVideo;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return arrPhoto.size();
    }

    /**
     * Casts the key back to a View, which works only because instantiateItem returns the inflated
     * page as its key.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View itemView = inflater.inflate(R.layout.item_viewpager_fa, container, false);
        Holder holder = new Holder();
        holder.vp_item = itemView.findViewById(R.id.vp_item);
        holder.img_button_video = itemView.findViewById(R.id.img_button_video);
        if (arrPhoto.get(position).isVideo()) {
            holder.img_button_video.setVisibility(View.VISIBLE);
        } else {
            holder.img_button_video.setVisibility(View.GONE);
        }
        // If the path cannot be loaded, icon_error is shown in place of the picture.
        Glide.with(mContext).load(arrPhoto.get(position).getPath()).error(R.drawable.icon_error).into(holder.vp_item);

        holder.vp_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVideo.playVideo(position);
            }
        });
        // The page must be attached to the container here, since ViewPager expects instantiateItem
        // to add the view it returns.
        container.addView(itemView, 0);
        return itemView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    private class Holder {
        PhotoView vp_item;
        ImageView img_button_video;
    }

}
