/*
 * Feeds intruder photos and videos to an AdapterView as square thumbnails, with a play badge for
 * videos and an optional check icon. The adapter holds the list and a shown flag, and the two
 * dataSetChange overloads replace them together and trigger a full rebind. The one-argument form
 * also hides the check icons. getView reads the current list each time, so positions follow
 * whichever list was passed last.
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

import com.bumptech.glide.Glide;
import com.joooonho.SelectableRoundedImageView;
import com.bradator.applock.security.fingerprint.R;
import com.bradator.applock.security.fingerprint.items.FAIntruderItem;
import com.bradator.applock.security.fingerprint.utils.MyLogs;

import java.util.List;

/**
 * Adapter for showing intruder photos
 */
public class FAIntruderAdapter extends BaseAdapter {
  private Context mContext;
  private List<FAIntruderItem> intruderItems;
  private LayoutInflater mInflater;
  private DisplayMetrics mDisplayMetrics;
  private int width;
  /**
   * When false, check icons are hidden and their image is not refreshed. It starts false and is
   * reset by the one-argument dataSetChange.
   */
  private boolean isShown = false;

  public FAIntruderAdapter(Context context, List<FAIntruderItem> intruderItems) {
    MyLogs.e("GalleryFolderAdapter");
    mContext = context;
    this.intruderItems = intruderItems;
    mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    mDisplayMetrics = mContext.getResources().getDisplayMetrics();
    width = mDisplayMetrics.widthPixels;
  }

  @Override
  public int getCount() {
    return intruderItems.size();
  }

  @Override
  public Object getItem(int i) {
    return intruderItems.get(i);
  }

  @Override
  public long getItemId(int i) {
    return i;
  }

  @Override
  public View getView(int i, View view, ViewGroup viewGroup) {
    GalleryHolder galleryHolder;
    if (view == null) {
      galleryHolder = new GalleryHolder();
      view = mInflater.inflate(R.layout.intruder_item_layout_fa, viewGroup, false);

      galleryHolder.img_gallery = view.findViewById(R.id.img_gallery);
      galleryHolder.img_play_circle = view.findViewById(R.id.img_play_circle);
      galleryHolder.img_check_image = view.findViewById(R.id.img_check_image);

      // Each thumbnail is half the screen width on both sides, so a 720 px wide screen gives 360
      // by 360. The size is fixed once, when the row is inflated.
      galleryHolder.img_gallery.setLayoutParams(new FrameLayout.LayoutParams(width / 2, width / 2));

      view.setTag(galleryHolder);
    } else {
      galleryHolder = (GalleryHolder) view.getTag();
    }

    Glide.with(mContext)
        .load(intruderItems.get(i).getGallery().getPath())
        .centerCrop()
        .error(R.drawable.icon_error)
        .into(galleryHolder.img_gallery);

    if (intruderItems.get(i).getGallery().isVideo()) {
      galleryHolder.img_play_circle.setVisibility(View.VISIBLE);
    } else {
      galleryHolder.img_play_circle.setVisibility(View.GONE);
    }
    // The checked image is chosen only inside this branch, so a hidden icon can keep an older
    // image until the flag turns on and the rows rebind.
    if (isShown) {
      galleryHolder.img_check_image.setVisibility(View.VISIBLE);

      if (intruderItems.get(i).isChecked()) {
        galleryHolder.img_check_image.setImageResource(R.drawable.btn_check_enable);
      } else {
        galleryHolder.img_check_image.setImageResource(R.drawable.btn_check_disabled);
      }
    } else {
      galleryHolder.img_check_image.setVisibility(View.GONE);
    }

    return view;
  }

  /**
   * Static holder cached in each row's tag, so the three child views are looked up only on
   * inflation.
   */
  private static class GalleryHolder {
    public SelectableRoundedImageView img_gallery;
    public ImageView img_play_circle;
    public ImageView img_check_image;
  }

  /**
   * Replaces the backing list and turns the check icons off before the rebind.
   */
  public void dataSetChange(List<FAIntruderItem> intruderItems) {
    isShown = false;
    this.intruderItems = intruderItems;
    notifyDataSetChanged();
  }

  public void dataSetChange(List<FAIntruderItem> intruderItems, boolean isShown) {
    this.isShown = isShown;
    this.intruderItems = intruderItems;
    notifyDataSetChanged();
  }
}
