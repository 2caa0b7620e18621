/*
 * Shows the chosen photos in a RecyclerView, each row with a thumbnail, the name and a cancel
 * icon. Both the row body and the cancel icon report the bound position to the listener supplied
 * by the owner, which decides what a click means. The adapter itself never changes mPhotos or the
 * checked flags. A checked item is dimmed and its body disabled, which leaves the cancel icon as
 * the active control.
 */
package com.bradator.applock.security.fingerprint.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bradator.applock.security.fingerprint.R;
import com.bradator.applock.security.fingerprint.interfaces.FAIClickItemPhotoListener;
import com.bradator.applock.security.fingerprint.items.FAImageItem;

import java.util.List;

public class FAPhotosSelectedAdapter extends RecyclerView.Adapter<FAPhotosSelectedAdapter.DownloadHolder> {

  private Context mContext;
  private List<FAImageItem> mPhotos;
  public FAIClickItemPhotoListener mFAIClickItemPhotoListener;

  public FAPhotosSelectedAdapter(Context context, List<FAImageItem> photos, FAIClickItemPhotoListener listener) {
    mContext = context;
    mPhotos = photos;
    mFAIClickItemPhotoListener = listener;
  }

  @Override
  public DownloadHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
    return new DownloadHolder(
        LayoutInflater.from(mContext).inflate(
            R.layout.download_photo_item_fa,
            viewGroup,
            false));
  }

  @Override
  public void onBindViewHolder(DownloadHolder downloadHolder, final int position) {
    // Caching is turned off in both memory and disk, so every bind decodes the file at the path
    // again.
    Glide.with(mContext)
        .load(mPhotos.get(position).getGallery().getPath())
        .diskCacheStrategy(DiskCacheStrategy.NONE)
        .skipMemoryCache(true)
        .into(downloadHolder.mImgPhotos);
    downloadHolder.mTxtNamePhoto.setText(mPhotos.get(position).getGallery().getName());

    // The listener is set anew on each bind so it reports this row's position. Once checkItem
    // disables the body, the disabled view no longer performs clicks.
    downloadHolder.mLinearLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mFAIClickItemPhotoListener.click(position);
      }
    });

    downloadHolder.mImgCancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mFAIClickItemPhotoListener.click(position);
      }
    });

    // Run last so the dimmed or normal state is reset on every bind, since recycled holders keep
    // the previous row's alpha and enabled state.
    checkItem(mPhotos.get(position).isChecked(), downloadHolder);
  }

  @Override
  public int getItemCount() {
    return mPhotos.size();
  }

  /**
   * For a checked item the body drops to 60 percent opacity and is disabled while the cancel icon
   * appears. Otherwise the body is fully opaque and enabled, and the icon is invisible but still
   * takes its space.
   */
  private void checkItem(boolean isEnable, DownloadHolder downloadHolder) {
    if (isEnable) {
      downloadHolder.mLinearLayout.setAlpha(0.6f);
      downloadHolder.mLinearLayout.setEnabled(false);
      downloadHolder.mImgCancel.setVisibility(View.VISIBLE);
    } else {
      downloadHolder.mLinearLayout.setAlpha(1f);
      downloadHolder.mLinearLayout.setEnabled(true);
      downloadHolder.mImgCancel.setVisibility(View.INVISIBLE);
    }
  }

  public static class DownloadHolder extends RecyclerView.ViewHolder {
    public ImageView mImgPhotos;
    public TextView mTxtNamePhoto;
    public ImageView mImgCancel;
    public LinearLayout mLinearLayout;

    public DownloadHolder(View itemView) {
      super(itemView);

      mImgPhotos = itemView.findViewById(R.id.img_photo);
      mTxtNamePhoto = itemView.findViewById(R.id.txt_name_photo);
      mImgCancel = itemView.findViewById(R.id.img_cancel);
      mLinearLayout = itemView.findViewById(R.id.linear_layout);
    }
  }
}
