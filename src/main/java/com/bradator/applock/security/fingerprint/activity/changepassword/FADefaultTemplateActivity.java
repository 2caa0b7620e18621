/*
 * Lets the user pick a lock-screen theme for a pattern or passcode lock, then opens the matching
 * password setup screen with the chosen template. The grid is built from three sources: a built-in
 * default, the theme folders already on storage, and, when online, themes listed by a remote
 * endpoint whose names are not already present. All three feed the shared mFATemplates list that
 * the adapter shows. Tapping a downloaded entry goes straight to setup, while tapping any other
 * entry asks before downloading. A finished download marks the entry downloaded and offers to
 * apply it, and when the setup screen returns RESULT_OK this screen closes too.
 */
package com.bradator.applock.security.fingerprint.activity.changepassword;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.bradator.applock.security.fingerprint.R;
import com.bradator.applock.security.fingerprint.activity.base.BaseActivity;
import com.bradator.applock.security.fingerprint.adapter.FADefaultTemplateAdapter;
import com.bradator.applock.security.fingerprint.api_calling.FAApiGet;
import com.bradator.applock.security.fingerprint.api_calling.FAItemThemeData;
import com.bradator.applock.security.fingerprint.interfaces.FAIClickItemTemplateListener;
import com.bradator.applock.security.fingerprint.items.FATemplate;
import com.bradator.applock.security.fingerprint.items.FATemplateType;
import com.bradator.applock.security.fingerprint.utils.Constants;
import com.bradator.applock.security.fingerprint.utils.DownloadManager;
import com.bradator.applock.security.fingerprint.utils.FileUtils;
import com.bradator.applock.security.fingerprint.utils.MyLogs;
import com.bradator.applock.security.fingerprint.utils.SharedPreMng;
import com.bradator.applock.security.fingerprint.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FADefaultTemplateActivity extends BaseActivity {

    /**
     * Request code for the setup screen; onActivityResult closes this screen only for a result
     * that carries this code.
     */
    public static final int REQUEST_CODE = 1996;
    private Toolbar mToolbar;
    private TextView mToolbarTitle;
    private RecyclerView mRecyclerView;
    public FADefaultTemplateAdapter mFADefaultTemplateAdapter;
    /**
     * Shared backing list: filled by loadData and the server callback, updated in place by the
     * download callback, and read by position in the item click handler, so adapter positions must
     * match indexes here.
     */
    public List<FATemplate> mFATemplates = new ArrayList<FATemplate>();
    /**
     * Lock kind from the LOCK_TYPE_SCREEN extra, 0 when absent: 0 selects pattern themes and any
     * other value selects passcode themes for loading, while 1 versus other non-zero values picks
     * the setup screen in nextSetupPasswordScreen.
     */
    public int typeLockScreen = 0;
    private SharedPreMng mSharedPreMng;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default_template_fa);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(FADefaultTemplateActivity.this);
        mSharedPreMng = new SharedPreMng(this);
        if (getIntent() != null) {
            typeLockScreen = getIntent().getIntExtra("LOCK_TYPE_SCREEN", 0);
        }
        // Views must be looked up before the action bar and adapter setup use them, so this order
        // matters.
        initializeWidget();
        setUpActionBar();
        setUpRecyclerAdapter();
    }

    private void setUpRecyclerAdapter() {
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        mFADefaultTemplateAdapter = new FADefaultTemplateAdapter(FADefaultTemplateActivity.this, mFATemplates, typeLockScreen, new FAIClickItemTemplateListener() {
            @Override
            public void itemClicked(final int position) {
                // The position indexes mFATemplates directly, relying on the adapter being fed
                // this same list.
                final FATemplate faTemplate = mFATemplates.get(position);
                // Entries already on the device open setup directly; others need a confirmed
                // download first.
                if (faTemplate.isDownloaded()) {
                    nextSetupPasswordScreen(faTemplate);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(FADefaultTemplateActivity.this);
                    builder.setMessage(R.string.description_download_theme);
                    builder.setCancelable(true);
                    builder.setPositiveButton(
                            R.string.message_yes,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    MyLogs.e("Log - downloadTheme");
                                    dialog.dismiss();
                                    // The dialog is dismissed before the download starts, and the
                                    // outcome comes back through downloadTheme's callback.
                                    downloadTheme(faTemplate);
                                }
                            });

                    builder.setNegativeButton(
                            R.string.message_no,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        });
        mRecyclerView.setAdapter(mFADefaultTemplateAdapter);
        // Loading needs the adapter to exist, because loadData notifies it at the end.
        loadData();
    }

    private void loadData() {
        // Clearing first keeps repeated loads from duplicating entries.
        mFATemplates.clear();
        // Value 0 loads pattern themes; 2 and every other value load passcode themes.
        if (typeLockScreen == 0) {
            getPatternList();
        } else if (typeLockScreen == 2) {
            getPassCodeList();
        }else {
            getPassCodeList();
        }
        // The server request is asynchronous, so the notify below shows only local entries; the
        // server callback notifies again once remote themes are appended.
        getPatternListFromServer();
        mFADefaultTemplateAdapter.notifyDataChanged(mFATemplates);
    }

    /**
     * Puts the built-in default first, at index 0, then every pattern theme folder found on
     * storage.
     */
    private void getPatternList() {
        //add default
        mFATemplates.add(new FATemplate(FATemplateType.PATTERN, true, R.drawable.bg_theme_default, R.drawable.bg_theme_default));
        //then add list get data storage
        List<FATemplate> faTemplates = getPatternListDownloaded();
        mFATemplates.addAll(faTemplates);
    }

    /**
     * Does nothing when offline. Otherwise it fetches the theme list for the current lock type and
     * appends each theme whose name matches no existing folder name, so a theme already on storage
     * is not listed twice. Remote entries are added as not downloaded, with the purchase flag from
     * the matching Utils check.
     */
    private void getPatternListFromServer() {
        if (Utils.checkInternetNetwork(this)) {
            String linkGet;
            if (typeLockScreen == 0) {
                linkGet = Constants.URL_PATTERN_THEME;
            } else {
                linkGet = Constants.URL_PASS_CODE_THEME;
            }

            // Skips starting the request once the activity is closing, since the callback updates
            // this screen's adapter.
            if (isFinishing() || isDestroyed()) {
                return;
            }

            FAApiGet api = new FAApiGet(this, linkGet, new FAApiGet.ResultApi() {
                @Override
                public void resultApi(ArrayList<FAItemThemeData> itemThemeDataArrayList) {
                    // An empty or null result leaves the local list unchanged.
                    if (itemThemeDataArrayList == null || itemThemeDataArrayList.isEmpty()) {
                        return;
                    }

                    for (FAItemThemeData themeData : itemThemeDataArrayList) {
                        boolean isExist = false;
                        // Linear scan for each remote item; for example, 3 local entries and 10
                        // remote themes make up to 30 name comparisons.
                        for (FATemplate faTemplate : mFATemplates) {
                            if (TextUtils.equals(faTemplate.getFolderName(), themeData.name)) {
                                isExist = true;
                                break;
                            }
                        }
                        if (!isExist) {
                            if (typeLockScreen == 0) {
                                mFATemplates.add(new FATemplate(FATemplateType.PATTERN, themeData.name, themeData.previewLink, themeData.dataLink, false, Utils.checkBuyIAPPattern(themeData.name)));
                            } else {
                                mFATemplates.add(new FATemplate(FATemplateType.PASS_CODE, themeData.name, themeData.previewLink, themeData.dataLink, false, Utils.checkBuyIAPPassCode(themeData.name)));
                            }
                        }
                    }
                    mFADefaultTemplateAdapter.notifyDataChanged(mFATemplates);
                }
            });
            api.execute();
        }

    }

    /**
     * Each entry under the pattern theme folder becomes a template named after that entry;
     * File.list() returns null when the path is missing or is not a directory, which gives an
     * empty result.
     */
    private List<FATemplate> getPatternListDownloaded() {
        List<FATemplate> templates = new ArrayList<>();
        File filePatternTheme = new File(FileUtils.pathPatternThemeDataURI(this));
        if (filePatternTheme.list() == null) {
            return templates;
        }
        for (String name : filePatternTheme.list()) {
            templates.add(new FATemplate(FATemplateType.PATTERN, name, true, false));
        }
        return templates;
    }

    /**
     * Same layout as getPatternList: the built-in default first, then the passcode theme folders
     * found on storage.
     */
    private void getPassCodeList() {

        //add default
        mFATemplates.add(new FATemplate(FATemplateType.PASS_CODE, true, R.drawable.bg_theme_default, R.drawable.bg_theme_default));

        //then add list get data storage
        List<FATemplate> faTemplates = getDownloadedPasscodeList();
        mFATemplates.addAll(faTemplates);
    }

    /**
     * Same as getPatternListDownloaded, but reads the passcode theme folder and tags entries
     * PASS_CODE.
     */
    private List<FATemplate> getDownloadedPasscodeList() {
        List<FATemplate> templates = new ArrayList<>();
        File filePasscodeTheme = new File(FileUtils.pathPassCodeThemeDataURI(this));
        if (filePasscodeTheme.list() == null) {
            return templates;
        }
        for (String name : filePasscodeTheme.list()) {
            templates.add(new FATemplate(FATemplateType.PASS_CODE, name, true, false));
        }
        return templates;
    }

    /**
     * The title goes into the custom toolbar TextView and the built-in title is hidden; the back
     * arrow finishes this screen.
     */
    private void setUpActionBar() {
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            mToolbarTitle.setText(R.string.title_default);
            actionBar.setDisplayShowTitleEnabled(false);
        }
        mToolbar.setNavigationIcon(R.drawable.ic_baseline_arrow_back_24);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initializeWidget() {
        mToolbar = findViewById(R.id.tool_bar_default_template);
        mToolbarTitle = findViewById(R.id.tool_bar_title_template);
        mRecyclerView = findViewById(R.id.recycler_view);
    }

    /**
     * Downloads the template's archive from getLinkZip into the theme folder for its type, under
     * its folder name. The callback finds the entry by name rather than by position, marks it
     * downloaded and refreshes only that row, then asks whether to apply it. A name not found in
     * the list shows an error toast. Any exception thrown while starting the download is only
     * logged.
     */
    public void downloadTheme(final FATemplate faTemplate) {
        MyLogs.e("Log - downloadTheme = " + faTemplate);
        try {
            final String pathTheme = faTemplate.getTemplateType() == FATemplateType.PASS_CODE ?
                    FileUtils.pathPassCodeThemeDataURI(this)
                    : FileUtils.pathPatternThemeDataURI(this);
            DownloadManager downloadManager = new DownloadManager(this, this, faTemplate.getFolderName(), new DownloadManager.CheckDataDownload() {
                @Override
                public void checkData(String name, String path) {
                    MyLogs.e("Log - downloadTheme");
                    // A null path means nothing is updated and no prompt is shown.
                    if (path != null) {
                        FATemplate itemUserData = null;
                        for (int i = 0; i < mFATemplates.size(); i++) {
                            FATemplate item = mFATemplates.get(i);
                            // Stops at the first entry whose folder name matches, and refreshes
                            // that single row by its index.
                            if (TextUtils.equals(item.getFolderName(), name)) {
                                item.setDownloaded(true);
                                itemUserData = item;
                                mFADefaultTemplateAdapter.notifyDataItemChanged(i, item);
                                break;
                            }
                        }
                        if (itemUserData == null) {
                            Toast.makeText(FADefaultTemplateActivity.this, "Error Download. Please try again", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // A final copy is needed so the anonymous dialog listener can capture it.
                        final FATemplate finalItemUserData = itemUserData;
                        AlertDialog.Builder builder = new AlertDialog.Builder(FADefaultTemplateActivity.this);
                        builder.setMessage(R.string.description_change_theme);
                        builder.setCancelable(true);
                        builder.setPositiveButton(
                                R.string.message_yes,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                        nextSetupPasswordScreen(finalItemUserData);
                                    }
                                });
                        builder.setNegativeButton(
                                R.string.message_no,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                }
            });
            downloadManager.downloadFileId(faTemplate.getLinkZip(), faTemplate.getFolderName(), pathTheme);
        } catch (Exception e) {
            MyLogs.e("Log - downloadTheme = Exception = " + e.getMessage());
        }

    }

    /**
     * Lock type 0 opens pattern setup, 1 opens pass code setup, and any other value opens custom
     * pass code setup, each logging its own analytics event first. The template travels in the
     * TEMPLATE_KEY extra, and the result comes back to onActivityResult.
     */
    public void nextSetupPasswordScreen(FATemplate faTemplate) {
        Intent intent;
        if (typeLockScreen == 0) {
            mFirebaseAnalytics.logEvent("apply_theme_pattern_draw", new Bundle());
            intent = new Intent(this, FAPatternChangePasswordActivity.class);
        } else if (typeLockScreen == 1) {
            mFirebaseAnalytics.logEvent("apply_theme_pass_code", new Bundle());
            intent = new Intent(this, FAChangePassCodeActivity.class);
        } else {
            mFirebaseAnalytics.logEvent("apply_theme_custom_pass_code", new Bundle());
            intent = new Intent(this, FACustomPassCodeActivity.class);
        }
        intent.putExtra("TEMPLATE_KEY", faTemplate);
        startActivityForResult(intent, REQUEST_CODE);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Success in the setup screen ends the whole selection flow; a cancel leaves the user here
        // to pick another theme.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            finish();
        }
    }
}
