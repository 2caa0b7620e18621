/*
 * Supplies the main screen's three tabs to a ViewPager. Position 1 is the locked apps list,
 * position 2 the gallery vault, and every other position, in practice 0, the all apps list.
 * getItem builds a fresh fragment each time it is asked, and the state adapter base saves and
 * restores them. Page titles and the display checks use the same index mapping.
 */
package com.bradator.applock.security.fingerprint.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.bradator.applock.security.fingerprint.R;
import com.bradator.applock.security.fingerprint.fragment.FAAllAppsFragment;
import com.bradator.applock.security.fingerprint.fragment.FAGalleryVaultFragment;
import com.bradator.applock.security.fingerprint.fragment.FALockedAppFragment;
import com.bradator.applock.security.fingerprint.utils.MyLogs;

public class FAMainPagerAdapter extends FragmentStatePagerAdapter {

  private static final int LOCKED_APPS_INDEX = 1;
  private static final int GALLERY_VAULT_INDEX = 2;

  private Context mContext;

  public FAMainPagerAdapter(FragmentManager fragmentManager, Context c) {
    super(fragmentManager);
    this.mContext = c;
  }

  @Override
  public Fragment getItem(int i) {
    MyLogs.e("#getItem: item = " + i);
    switch (i) {
      case LOCKED_APPS_INDEX:
        return new FALockedAppFragment();
      case GALLERY_VAULT_INDEX:
        return new FAGalleryVaultFragment();
      default:
        return new FAAllAppsFragment();
    }
  }

  @Override
  public CharSequence getPageTitle(int position) {
    MyLogs.e("#getPageTitle: position = " + position);
    switch (position) {
      case LOCKED_APPS_INDEX:
        return mContext.getString(R.string.title_tab_layout_locked_app);
      case GALLERY_VAULT_INDEX:
        return mContext.getString(R.string.title_tab_layout_gallery_vault);
      default:
        return mContext.getString(R.string.title_tab_layout_all_app);
    }
  }

  @Override
  public int getCount() {
    // Fixed at three, so valid positions are 0 to 2 and the default branches above serve position
    // 0.
    return 3;
  }

  /**
   * Uses the same fallback as getItem, so any index other than 1 or 2, even an out-of-range one
   * such as 5, counts as the all apps page.
   */
  public boolean isAllAppsFragmentDisplayed(int currentItem) {
    switch (currentItem) {
      case LOCKED_APPS_INDEX:
        return false;
      case GALLERY_VAULT_INDEX:
        return false;
      default:
        return true;
    }
  }

  public boolean isLockedAppsFragmentDisplayed(int currentItem) {
    return currentItem == LOCKED_APPS_INDEX;
  }

  public boolean isGalleryVaultFragmentDisplayed(int currentItem) {
    return currentItem == GALLERY_VAULT_INDEX;
  }
}
