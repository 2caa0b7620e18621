/*
 * Supplies the three tabs of the change-password screen (pattern drawing, pass code and DIY) as a
 * ViewPager of fragments. getItem and getPageTitle switch on the same position constants, so the
 * tab titles line up with the pages, and getCount fixes the page count at 3.
 */
package com.bradator.applock.security.fingerprint.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.bradator.applock.security.fingerprint.R;
import com.bradator.applock.security.fingerprint.fragment.changepassword.FALockDiyFragment;
import com.bradator.applock.security.fingerprint.fragment.changepassword.FALockPassCodePatternFragment;
import com.bradator.applock.security.fingerprint.fragment.changepassword.FALockPatternFragment;
import com.bradator.applock.security.fingerprint.utils.MyLogs;

public class FAChangePasswordAdapter extends FragmentStatePagerAdapter {
    public static final int PATTERN_DRAW = 0;
    public static final int PASS_CODE = 1;
    public static final int DIY = 2;
    private Context mContext;

    public FAChangePasswordAdapter(FragmentManager fragmentManager, Context context) {
        super(fragmentManager);
        mContext = context;
    }

    /**
     * Builds a new fragment each time it is asked, while FragmentStatePagerAdapter keeps and
     * restores page state. Any position other than 0, 1 or 2 falls back to the pattern fragment.
     */
    @Override
    public Fragment getItem(int position) {
        MyLogs.e("#getItem: item = " + position);
        switch (position) {
            case PATTERN_DRAW:
                return new FALockPatternFragment();
            case PASS_CODE:
                return new FALockPassCodePatternFragment();
            case DIY:
                return new FALockDiyFragment();
        }

        return new FALockPatternFragment();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        MyLogs.e("#getPageTitle: position = " + position);
        switch (position) {
            case PATTERN_DRAW:
                return mContext.getString(R.string.title_tab_layout_pattern);
            case PASS_CODE:
                return mContext.getString(R.string.title_tab_layout_pass_code);
            case DIY:
                return mContext.getString(R.string.title_tab_layout_diy);
        }
        // Same fallback as getItem: unknown positions get the pattern title.
        return mContext.getString(R.string.title_tab_layout_pattern);
    }

    /**
     * Must match the cases in getItem and getPageTitle; raising it without adding a case would
     * show extra pattern pages.
     */
    @Override
    public int getCount() {
        return 3;
    }
}
