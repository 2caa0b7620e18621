/*
 * Hosts the change-password screen: a toolbar whose back arrow finishes the activity, and a
 * ViewPager whose pages come from FAChangePasswordAdapter, linked to a TabLayout. It also owns the
 * PASSWORD_CHANGED_SUCCESS action name that FAChangePassCodeActivity broadcasts after saving a
 * passcode. Listeners added during onCreate are removed again in onDestroy.
 */
package com.bradator.applock.security.fingerprint.activity.changepassword;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.bradator.applock.security.fingerprint.R;
import com.bradator.applock.security.fingerprint.activity.base.BaseActivity;
import com.bradator.applock.security.fingerprint.adapter.FAChangePasswordAdapter;

public class FAChangePasswordActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private Toolbar mToolbarChangePassword;
    private TextView mToolbarTitle;
    public ViewPager mViewPagerChangePassword;
    private TabLayout mTabLayoutChangePassword;
    private FAChangePasswordAdapter mFAChangePasswordAdapter;
    /**
     * Action string for the local broadcast sent when a new passcode is saved; receivers must
     * register for this exact value.
     */
    public static final String PASSWORD_CHANGED_SUCCESS = "PASSWORD_CHANGED_SUCCESS";
    /**
     * Moves the pager to the tapped tab's position, alongside the link already made by
     * setupWithViewPager.
     */
    private final TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            mViewPagerChangePassword.setCurrentItem(tab.getPosition());
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password_fa);

        // Widgets are looked up first because setUpActionBar and setUpViewPager use the toolbar,
        // tabs and pager.
        initializeWidget();
        setUpActionBar();
        setUpViewPager();
    }

    private void initializeWidget() {
        mToolbarChangePassword = findViewById(R.id.tool_bar_change_password);
        mToolbarTitle = findViewById(R.id.tool_bar_title);
        mToolbarTitle.setText(R.string.title_change_password);

        mTabLayoutChangePassword = findViewById(R.id.tabLayout);

        mViewPagerChangePassword = findViewById(R.id.viewPager_change_password);
        mViewPagerChangePassword.addOnPageChangeListener(this);
    }

    private void setUpViewPager() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        mFAChangePasswordAdapter = new FAChangePasswordAdapter(fragmentManager, FAChangePasswordActivity.this);
        // Keeps up to two pages on each side of the current one alive, so switching tabs does not
        // rebuild them.
        mViewPagerChangePassword.setOffscreenPageLimit(2);
        mViewPagerChangePassword.setAdapter(mFAChangePasswordAdapter);
        mTabLayoutChangePassword.setupWithViewPager(mViewPagerChangePassword);
        mTabLayoutChangePassword.addOnTabSelectedListener(tabSelectedListener);
    }

    private void setUpActionBar() {
        setSupportActionBar(mToolbarChangePassword);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.title_change_password);
            // The built-in title is hidden, and the toolbar's own TextView shows the title
            // instead.
            actionBar.setDisplayShowTitleEnabled(false);
        }
        mToolbarChangePassword.setNavigationIcon(R.drawable.ic_baseline_arrow_back_24);
        mToolbarChangePassword.setNavigationOnClickListener(view -> finish());
    }

    @Override
    protected void onDestroy() {
        // Each view is checked for null before removing the listener registered on it in
        // initializeWidget or setUpViewPager.
        if (mViewPagerChangePassword != null) {
            mViewPagerChangePassword.removeOnPageChangeListener(this);
        }
        if (mTabLayoutChangePassword != null) {
            mTabLayoutChangePassword.removeOnTabSelectedListener(tabSelectedListener);
        }
        super.onDestroy();
    }

    /**
     * The page callbacks do nothing; the activity is registered as a listener without reacting to
     * page changes.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
