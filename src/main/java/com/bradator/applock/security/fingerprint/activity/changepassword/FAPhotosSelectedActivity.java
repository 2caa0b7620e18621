/*
 * Shows a two-column grid of gallery photos in which the user picks exactly ten, starting from a
 * selection passed in by the caller. getIntent packs the full list and the current selection into
 * the launching intent. onCreate turns them into checkable items, and click keeps the selection
 * list, the item flags and the counter label in step. The picked list goes back in
 * "IMAGE_SELECTED_KEY". "ACTION_OK_KEY" is true when the picks are confirmed, and false when the
 * user leaves with unsaved changes.
 */
package com.bradator.applock.security.fingerprint.activity.changepassword;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bradator.applock.security.fingerprint.R;
import com.bradator.applock.security.fingerprint.activity.base.BaseActivity;
import com.bradator.applock.security.fingerprint.adapter.FAPhotosSelectedAdapter;
import com.bradator.applock.security.fingerprint.interfaces.FAIClickItemPhotoListener;
import com.bradator.applock.security.fingerprint.items.FAGallery;
import com.bradator.applock.security.fingerprint.items.FAImageItem;

import java.util.ArrayList;
import java.util.List;

public class FAPhotosSelectedActivity extends BaseActivity implements FAIClickItemPhotoListener {

    private static final String GALLERY_LIST_KEY = "GALLERY_LIST_KEY";
    private static final String GALLERY_SELECTED_LIST_KEY = "GALLERY_SELECTED_LIST_KEY";
    /**
     * Holds FAGallery objects rather than items. Membership is decided by the list's equality
     * checks through indexOf and remove.
     */
    public List<FAGallery> imageListSelected;
    private List<FAImageItem> imageItems;
    private Toolbar mToolbar;
    private TextView txt_count_photos;
    private RecyclerView mRcDownloadPhoto;
    private LinearLayout ll_bottom_bar;
    private FAPhotosSelectedAdapter mAdapter;
    /**
     * Set by any toggle, and decides in onBackPressed whether the changed selection is still
     * returned.
     */
    private boolean isChanged = false;

    /**
     * Both lists are copied into ArrayLists because the parcelable-list extra requires that type.
     */
    public static Intent getIntent(Context context, List<FAGallery> galleryList, List<FAGallery> galleryListSelected) {
        Intent intent = new Intent(context, FAPhotosSelectedActivity.class);
        intent.putParcelableArrayListExtra(GALLERY_LIST_KEY, new ArrayList<>(galleryList));
        intent.putParcelableArrayListExtra(GALLERY_SELECTED_LIST_KEY, new ArrayList<>(galleryListSelected));
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photos_selected_fa);
        initializeWidget();
        imageItems = new ArrayList<>();
        Intent intent = getIntent();
        imageListSelected = intent.getParcelableArrayListExtra(GALLERY_SELECTED_LIST_KEY);
        if (imageListSelected == null) {
            imageListSelected = new ArrayList<>();
        }
        ArrayList<FAGallery> galleryList = intent.getParcelableArrayListExtra(GALLERY_LIST_KEY);
        if (galleryList == null) {
            galleryList = new ArrayList<>();
        }
        for (FAGallery gallery : galleryList) {
            // Each photo starts checked when it is already in the passed selection.
            imageItems.add(new FAImageItem(gallery, imageListSelected.indexOf(gallery) != -1));
        }
        txt_count_photos.setText(String.valueOf(imageListSelected.size()));
        setUpActionBar();
        setAdapter();
    }

    private void setAdapter() {
        mRcDownloadPhoto.setLayoutManager(new GridLayoutManager(this, 2));
        mAdapter = new FAPhotosSelectedAdapter(this, imageItems, this);
        mRcDownloadPhoto.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    private void initializeWidget() {
        mToolbar = findViewById(R.id.tool_bar_download_photo);
        TextView mTxtTitle = findViewById(R.id.txt_download_photo_title);
        mTxtTitle.setText(R.string.download_title);
        txt_count_photos = findViewById(R.id.txt_count_photos);
        mRcDownloadPhoto = findViewById(R.id.rc_download_photo);
        ll_bottom_bar = findViewById(R.id.ll_bottom_bar);
        findViewById(R.id.ll_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Together with the cap of 10 in click, this allows confirming only at exactly ten
                // photos. For example, 9 picks shows the warning instead.
                if (imageListSelected.size() < 10) {
                    Toast.makeText(FAPhotosSelectedActivity.this, getResources().getString(R.string.notify_diy_warning), Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent();
                    // The cast holds, because the list is either the ArrayList read from the
                    // intent or the new ArrayList created in onCreate.
                    intent.putParcelableArrayListExtra("IMAGE_SELECTED_KEY", (ArrayList<? extends Parcelable>) imageListSelected);
                    intent.putExtra("ACTION_OK_KEY", true);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    private void setUpActionBar() {
        setSupportActionBar(mToolbar);
        ActionBar mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setDisplayShowTitleEnabled(false);
        }
        mToolbar.setNavigationIcon(R.drawable.ic_baseline_arrow_back_24);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Toggles the item at the adapter position. The selection list is changed first, then the item
     * flag, so the label and the grid show the new state.
     */
    @Override
    public void click(int position) {
        FAImageItem imageItem = imageItems.get(position);
        if (imageItem.isChecked()) {
            imageListSelected.remove(imageItem.getGallery());
        } else {
            // Adding an eleventh photo is refused before anything changes, so the item stays
            // unchecked.
            if (imageListSelected.size() >= 10) {
                Toast.makeText(this, getResources().getString(R.string.text_max_length), Toast.LENGTH_SHORT).show();
                return;
            }
            imageListSelected.add(imageItem.getGallery());
        }
        txt_count_photos.setText(String.valueOf(imageListSelected.size()));
        imageItem.changeStatus();
        isChanged = true;
        mAdapter.notifyItemChanged(position);
    }

    /**
     * With changes, the edited selection is still returned with RESULT_OK, but "ACTION_OK_KEY" is
     * false so the caller can tell it was not confirmed. Without changes, the activity returns
     * RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        if (isChanged) {
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("IMAGE_SELECTED_KEY", (ArrayList<? extends Parcelable>) imageListSelected);
            intent.putExtra("ACTION_OK_KEY", false);
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
