/*
 * Shows pattern lock themes in a 3-column grid and lets the user pick one for the pattern change
 * screen. The list has a built-in default entry, then one entry per folder in the pattern theme
 * folder on disk, then entries from a server request whose folder name is not already listed.
 * Tapping a downloaded entry opens FAPatternChangePasswordActivity; tapping any other entry offers
 * to download it, then marks its row and offers the change screen. mFATemplates is shared by the
 * adapter and every async callback, and loadData rebuilds it on view creation and after the change
 * screen returns RESULT_OK. A selected marker follows the stored lock-kill value on view setup and
 * on each PASSWORD_CHANGED_SUCCESS local broadcast.
 */
package com.bradator.applock.security.fingerprint.fragment.changepassword;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bradator.applock.security.fingerprint.R;
import com.bradator.applock.security.fingerprint.activity.changepassword.FADefaultTemplateActivity;
import com.bradator.applock.security.fingerprint.activity.changepassword.FAPatternChangePasswordActivity;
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

public class FALockPatternFragment extends Fragment {

    /**
     * The one list that the adapter, the click handler, the server callback and the download
     * callback all read and change; adapter positions index straight into it.
     */
    public List<FATemplate> mFATemplates;
    public FADefaultTemplateAdapter mFADefaultTemplateAdapter;
    private RecyclerView mRecyclerView;

    private ImageView mLLPattern;
    public ImageView img_selected;

    /**
     * onActivityResult reloads the list only when this code returns with RESULT_OK.
     */
    public static final int REQUEST_CODE = 1996;

    /**
     * Created in onCreate, so it exists before onViewCreated and before the receiver can fire.
     */
    public SharedPreMng sharedPreMng;

    /**
     * The list is created here so it is non-null before any adapter or callback uses it.
     */
    public FALockPatternFragment() {
        mFATemplates = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreMng = new SharedPreMng(getContext());
        // Registered from onCreate to onDestroy, which spans longer than the view; a broadcast can
        // arrive before onViewCreated sets img_selected, hence the null check in the receiver.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(changedPasswordReceiver,
                new IntentFilter("PASSWORD_CHANGED_SUCCESS"));
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(changedPasswordReceiver);
        super.onDestroy();
    }

    private final BroadcastReceiver changedPasswordReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (img_selected != null) {
                // Lock-kill value 0 shows the marker and any other value hides it, the same rule
                // as in onViewCreated.
                if (sharedPreMng.getLockKill() == 0) {
                    img_selected.setVisibility(View.VISIBLE);
                } else {
                    img_selected.setVisibility(View.GONE);
                }
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lock_pattern_fragment_fa, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        img_selected = view.findViewById(R.id.img_selected);
        // 0 shows the marker; any other value hides it.
        if (sharedPreMng.getLockKill() == 0) {
            img_selected.setVisibility(View.VISIBLE);
        } else {
            img_selected.setVisibility(View.GONE);
        }
        mLLPattern = view.findViewById(R.id.ll_default_pattern);
        mLLPattern.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), FADefaultTemplateActivity.class);
                intent.putExtra("LOCK_TYPE_SCREEN", 0);
                startActivity(intent);
            }
        });

        mRecyclerView = view.findViewById(R.id.rvPattern);

        // Runs after rvPattern is found, because adapter setup needs mRecyclerView.
        setUpRecyclerAdapter();
    }

    private void setUpRecyclerAdapter() {
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        mFADefaultTemplateAdapter =
                new FADefaultTemplateAdapter(
                        getActivity(), mFATemplates, 0, new FAIClickItemTemplateListener() {
                    @Override
                    public void itemClicked(int position) {
                        // The adapter's position indexes mFATemplates, so the adapter must show
                        // the list in this order.
                        final FATemplate faTemplate = mFATemplates.get(position);
                        // Downloaded entries go straight to the change screen; others ask first
                        // and download only on "yes".
                        if (faTemplate.isDownloaded()) {
                            nextSetupPasswordScreen(faTemplate);
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setMessage(R.string.description_download_theme);
                            builder.setCancelable(true);
                            builder.setPositiveButton(R.string.message_yes, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            MyLogs.e("Log - downloadTheme");
                                            dialog.dismiss();
                                            // The dialog closes before the download starts; the
                                            // download callback decides what comes next.
                                            downloadTheme(faTemplate);
                                        }
                                    }
                            );

                            builder.setNegativeButton(R.string.message_no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });

                            builder.create().show();
                        }
                    }
                });
        mRecyclerView.setAdapter(mFADefaultTemplateAdapter);
        // Called after setAdapter because loadData notifies the adapter.
        loadData();
    }

    public void nextSetupPasswordScreen(FATemplate faTemplate) {
        Intent intent = new Intent(getActivity(), FAPatternChangePasswordActivity.class);
        intent.putExtra("TEMPLATE_KEY", faTemplate);
        // Started for a result with REQUEST_CODE so onActivityResult can rebuild the list.
        startActivityForResult(intent, REQUEST_CODE);
    }

    private void loadData() {
        // Clearing first keeps the default entry at index 0, followed by disk entries, with server
        // entries appended later.
        mFATemplates.clear();
        getPatternList();
        getPatternListFromServer();
        // Shows the local entries at once; with two folders on disk the list holds 3 entries here.
        // Server entries trigger their own notify when they arrive.
        mFADefaultTemplateAdapter.notifyDataChanged(mFATemplates);
    }

    private void getPatternList() {
        // Built-in default entry, added on every load ahead of anything from disk or server.
        mFATemplates.add(new FATemplate(FATemplateType.PATTERN,
                true,
                R.drawable.bg_theme_default,
                R.drawable.bg_theme_default));
        mFATemplates.addAll(getDownloadedPatternList());
    }

    private void getPatternListFromServer() {
        // No request is made without a network or while the activity is finishing or destroyed;
        // the list then holds only local entries.
        if (Utils.checkInternetNetwork(getActivity()) && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
            FAApiGet api = new FAApiGet(getActivity(), Constants.URL_PATTERN_THEME, new FAApiGet.ResultApi() {
                @Override
                public void resultApi(ArrayList<FAItemThemeData> list) {
                    // A null or empty result leaves the list unchanged and sends no notify.
                    if (list != null && !list.isEmpty()) {
                        for (FAItemThemeData data : list) {
                            // isNew stays true only if no listed template has this folder name, so a
                            // theme already on disk is not listed twice.
                            boolean isNew = true;
                            for (FATemplate template : mFATemplates) {
                                if (TextUtils.equals(template.getFolderName(), data.name)) {
                                    isNew = false;
                                    break;
                                }
                            }
                            if (isNew) {
                                // Appended after the local entries, with the preview and zip links
                                // taken from the server data.
                                mFATemplates.add(new FATemplate(FATemplateType.PATTERN, data.name, data.previewLink, data.dataLink, false, Utils.checkBuyIAPPattern(data.name)));
                            }
                        }
                        // One notify after the whole result has been merged.
                        mFADefaultTemplateAdapter.notifyDataChanged(mFATemplates);
                    }
                }
            });
            api.execute();
        }
    }

    /**
     * Builds one template per entry name in the pattern theme folder.
     */
    private List<FATemplate> getDownloadedPatternList() {
        List<FATemplate> mFATemplateList = new ArrayList<>();
        File rootFolder = new File(FileUtils.pathPatternThemeDataURI(getActivity()));
        // File.list() returns null when the path is not a readable directory; an empty list is
        // returned then.
        if (rootFolder.list() == null) {
            return mFATemplateList;
        }

        try {
            for (String name : rootFolder.list()) {
                mFATemplateList.add(new FATemplate(FATemplateType.PATTERN, name, true, false));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mFATemplateList;
    }

    public void downloadTheme(FATemplate faTemplate) {
        MyLogs.e("Log - downloadTheme = " + faTemplate);
        try {
            String mDownloadPath;
            // PASS_CODE templates download to the passcode folder and all others to the pattern
            // folder; every entry this fragment builds is PATTERN.
            if (faTemplate.getTemplateType() == FATemplateType.PASS_CODE) {
                mDownloadPath = FileUtils.pathPassCodeThemeDataURI(getActivity());
            } else {
                mDownloadPath = FileUtils.pathPatternThemeDataURI(getActivity());
            }
            DownloadManager downloadManager = new DownloadManager(getActivity(), getActivity(), faTemplate.getFolderName(),
                    new DownloadManager.CheckDataDownload() {
                        @Override
                        public void checkData(String folderName, String path) {
                            MyLogs.e("Log - downloadTheme");
                            if (path != null) {
                                FATemplate template = null;
                                // Searches by index because notifyDataItemChanged needs the row
                                // position.
                                for (int i = 0; i < mFATemplates.size(); i++) {
                                    FATemplate candidate = mFATemplates.get(i);
                                    // Matched by folder name against folderName; only that row is
                                    // marked downloaded and refreshed.
                                    if (TextUtils.equals(candidate.getFolderName(), folderName)) {
                                        candidate.setDownloaded(true);
                                        mFADefaultTemplateAdapter.notifyDataItemChanged(i, candidate);
                                        template = candidate;
                                        break;
                                    }
                                }
                                // No row has that folder name, so show an error toast and stop.
                                if (template == null) {
                                    Toast.makeText(getActivity(), "Error Download. Please try again", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                final FATemplate finalFATemplate = template;
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setMessage(R.string.description_change_theme);
                                builder.setCancelable(true);
                                builder.setPositiveButton(R.string.message_yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        nextSetupPasswordScreen(finalFATemplate);
                                    }
                                });

                                builder.setNegativeButton(R.string.message_no, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });

                                builder.create().show();
                            }
                        }
                    });
            // Starts the download; an exception while setting it up is only logged, with nothing
            // shown to the user.
            downloadManager.downloadFileId(faTemplate.getLinkZip(), faTemplate.getFolderName(), mDownloadPath);
        } catch (Exception e) {
            MyLogs.e("Log - downloadTheme = Exception = " + e.getMessage());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as a cancel, leaves the list as it is.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            loadData();
        }
    }
}
