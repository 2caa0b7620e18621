/*
 * Feeds a grid of hidden gallery items to an AdapterView. Each row shows a square thumbnail loaded
 * by Glide from the item's path, the item name, a play badge for videos and a check icon. The
 * check icon's image follows each item's checked flag. Its visibility follows one edit flag shared
 * by every row, which editImageSecretGalleryAlbum changes before redrawing the whole list. Rows
 * are recycled through a holder kept in the view tag.
 */
package com.bradator.applock.security.fingerprint.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bradator.applock.security.fingerprint.R;
import com.bradator.applock.security.fingerprint.items.FAGallery;
import com.bradator.applock.security.fingerprint.items.FAImageItem;

import java.util.List;

/**
 * Adapter Gallery Screen
 */
public class FAImageSecretGalleryAdapter extends BaseAdapter {
  private Context mContext;
  private LayoutInflater mInflater;
  private List<FAImageItem> mFAImageItemList;
  /**
   * Screen width in pixels, read once at construction; each thumbnail uses half of it per side.
   */
  private int width;
  private boolean isEdit = false;

  public FAImageSecretGalleryAdapter(Context context, List<FAImageItem> list) {
    mContext = context;
    mFAImageItemList = list;
    mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    width = mContext.getResources().getDisplayMetrics().widthPixels;
  }

  @Override
  public int getCount() {
    return mFAImageItemList.size();
  }

  @Override
  public Object getItem(int i) {
    return mFAImageItemList.get(i);
  }

  @Override
  public long getItemId(int i) {
    return i;
  }

  @Override
  public View getView(int i, View view, ViewGroup viewGroup) {
    GalleryHolder galleryHolder;
    // A row is inflated only when no recycled view is offered, and the holder and tile size are
    // set up once here. A recycled row still shows its previous item, so every field below must be
    // reset.
    if (view == null) {
      galleryHolder = new GalleryHolder();
      view = mInflater.inflate(R.layout.image_folder_layout_fa, viewGroup, false);

      galleryHolder.img_gallery = view.findViewById(R.id.img_gallery);
      galleryHolder.img_play_circle = view.findViewById(R.id.img_play_circle);
      galleryHolder.img_check_image = view.findViewById(R.id.img_check_image);
      galleryHolder.tv_name_image = view.findViewById(R.id.tv_name_image);

      // On a 1080 px wide screen this gives a 540 by 540 tile; these FrameLayout params replace
      // whatever size the layout file declared.
      galleryHolder.img_gallery.setLayoutParams(new FrameLayout.LayoutParams(width / 2, width / 2));

      view.setTag(galleryHolder);
    } else {
      galleryHolder = (GalleryHolder) view.getTag();
    }

    FAGallery gallery = mFAImageItemList.get(i).getGallery();
    Glide.with(mContext)
        .load(gallery.getPath())
        .centerCrop()
        .error(R.drawable.icon_error)
        .into(galleryHolder.img_gallery);
    if (gallery.isVideo()) {
      galleryHolder.img_play_circle.setVisibility(View.VISIBLE);
    } else {
      galleryHolder.img_play_circle.setVisibility(View.GONE);
    }
    galleryHolder.tv_name_image.setText(gallery.getName());

    if (mFAImageItemList.get(i).isChecked()) {
      galleryHolder.img_check_image.setImageResource(R.drawable.btn_check_enable);
    } else {
      galleryHolder.img_check_image.setImageResource(R.drawable.btn_check_disabled);
    }

    if (isEdit) {
      galleryHolder.img_check_image.setVisibility(View.VISIBLE);
    } else {
      galleryHolder.img_check_image.setVisibility(View.GONE);
    }

    return view;
  }

  private class GalleryHolder {
    public ImageView img_gallery;
    public TextView tv_name_image;
    public ImageView img_play_circle;
    public ImageView img_check_image;
  }

  /**
   * Shows or hides every row's check icon and asks the list to rebind, leaving the items' checked
   * flags untouched.
   */
  public void editImageSecretGalleryAlbum(boolean isEdit) {
    this.isEdit = isEdit;
    notifyDataSetChanged();
  }
}
