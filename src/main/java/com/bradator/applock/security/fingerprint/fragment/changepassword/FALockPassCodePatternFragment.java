/*
 * Lists passcode lock themes in a three-column grid: a built-in default, themes already unpacked
 * on the device, and themes offered by a server, and lets the user download one and set a passcode
 * with it. loadData rebuilds mFATemplates from local entries first, then starts an asynchronous
 * server request that appends only themes whose folder name is not already listed. Tapping a
 * downloaded theme opens FAChangePassCodeActivity for a result; tapping one that is not downloaded
 * asks for confirmation, downloads it, marks the entry downloaded and offers to open that screen.
 * A local broadcast receiver toggles the img_selected marker from SharedPreMng after a password
 * change, and a successful result from the setup screen reloads the list.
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

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bradator.applock.security.fingerprint.R;
import com.bradator.applock.security.fingerprint.activity.changepassword.FAChangePassCodeActivity;
import com.bradator.applock.security.fingerprint.activity.changepassword.FADefaultTemplateActivity;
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

public class FALockPassCodePatternFragment extends Fragment {

    public FADefaultTemplateAdapter mFADefaultTemplateAdapter;
    public List<FATemplate> mFATemplates = new ArrayList<>();
    private RecyclerView mRecyclerView;
    /**
     * Passed to startActivityForResult and checked in onActivityResult, so only results from
     * FAChangePassCodeActivity trigger a reload.
     */
    public static final int REQUEST_CODE = 1996;
    public ImageView img_selected;
    private ImageView mLLPasscode;
    public SharedPreMng sharedPreMng;


    /**
     * Shows img_selected only when getLockKill() returns exactly 1; every other value hides it.
     * This repeats the check in onViewCreated so the marker is right both when the view is built
     * and after a "PASSWORD_CHANGED_SUCCESS" broadcast.
     */
    private final BroadcastReceiver changePasswordReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
             // img_selected is null until onViewCreated, while the receiver is registered from
             // onCreate, so an early broadcast is ignored.
             if (img_selected != null) {
                if (sharedPreMng.getLockKill() == 1) {
                    img_selected.setVisibility(View.VISIBLE);
                } else {
                    img_selected.setVisibility(View.GONE);
                }
             }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the receiver is registered and before onViewCreated, because both read
        // getLockKill() from it.
        sharedPreMng = new SharedPreMng(getContext());

        LocalBroadcastManager.getInstance(getContext()).registerReceiver(
                changePasswordReceiver,
                new IntentFilter("PASSWORD_CHANGED_SUCCESS")
        );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lock_passcode_pattern_fragment_fa, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLLPasscode = view.findViewById(R.id.ll_default_pas_code);
        img_selected = view.findViewById(R.id.img_selected);
        if (sharedPreMng.getLockKill() == 1) {
            img_selected.setVisibility(View.VISIBLE);
        } else {
            img_selected.setVisibility(View.GONE);
        }
        mLLPasscode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getContext(), FADefaultTemplateActivity.class);
                intent.putExtra("LOCK_TYPE_SCREEN", 1);
                startActivity(intent);
            }
        });
        mRecyclerView = view.findViewById(R.id.rvPasscodePattern);
        // Must follow the lookup of mRecyclerView, since setUpRecyclerAdapter sets its layout
        // manager and adapter.
        setUpRecyclerAdapter();
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(changePasswordReceiver);
        super.onDestroy();
    }

    private void setUpRecyclerAdapter() {
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        // The adapter is given mFATemplates, and click positions index that same list, so
        // positions match only while the adapter shows it in the same order.
        mFADefaultTemplateAdapter = new FADefaultTemplateAdapter(getActivity(), mFATemplates, 1,
                new FAIClickItemTemplateListener() {
                    @Override
                    public void itemClicked(int position) {
                        final FATemplate faTemplate = mFATemplates.get(position);
                        // A downloaded theme goes straight to the setup screen; any other entry
                        // first needs the user to confirm a download.
                        if (faTemplate.isDownloaded()) {
                            nextSetupPasswordScreen(faTemplate);
                        } else {
                            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setMessage(R.string.description_download_theme);
                            builder.setCancelable(true);
                            builder.setPositiveButton(R.string.message_yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    MyLogs.e("Log - downloadTheme");
                                    dialog.dismiss();
                                    downloadTheme(faTemplate);
                                }
                            });
                            builder.setNegativeButton(R.string.message_no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                            final AlertDialog alertDialog = builder.create();
                            alertDialog.show();

                        }
                    }
                });
        mRecyclerView.setAdapter(mFADefaultTemplateAdapter);
        loadData();
    }

    public void nextSetupPasswordScreen(FATemplate template) {
        Intent intent = new Intent(getActivity(), FAChangePassCodeActivity.class);
        intent.putExtra("TEMPLATE_KEY", template);
        startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Clears and refills in a fixed order: default entry, then entries on disk, then the server
     * request. The request is asynchronous, so the notify below shows only local entries; its
     * callback appends remote ones and notifies again.
     */
    private void loadData() {
        mFATemplates.clear();
        getPassCodeList();
        getPassCodeListFromServer();
        mFADefaultTemplateAdapter.notifyDataChanged(mFATemplates);

    }

    private void getPassCodeList() {
        // The default theme is always added first, so position 0 is the built-in entry.
        mFATemplates.add(new FATemplate(FATemplateType.PASS_CODE, true, R.drawable.bg_theme_default, R.drawable.bg_theme_default));
        // Entries on disk follow in the order File.list returns names, which the platform does not
        // guarantee to be sorted.
        mFATemplates.addAll(getDownloadedPasscodeList());
    }

    private void getPassCodeListFromServer() {
        // Skips the request when there is no network or the activity is finishing or destroyed,
        // leaving only local entries in the grid.
        if (Utils.checkInternetNetwork(getActivity()) && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
            new FAApiGet(getActivity(), Constants.URL_PASS_CODE_THEME, new FAApiGet.ResultApi() {
                @Override
                public void resultApi(ArrayList<FAItemThemeData> faItemThemeDataArrayList) {
                    if (faItemThemeDataArrayList != null && !faItemThemeDataArrayList.isEmpty()) {
                        for (FAItemThemeData datum : faItemThemeDataArrayList) {
                            boolean isExist = false;
                            for (FATemplate faTemplate : mFATemplates) {
                                // Deduplicates by name, so a theme already unpacked on disk is not
                                // listed twice. Example: local folders "a" and "b" plus server
                                // names "b" and "c" give default, a, b, c.
                                if (TextUtils.equals(faTemplate.getFolderName(), datum.name)) {
                                    isExist = true;
                                    break;
                                }
                            }
                            if (!isExist) {
                                // Remote entries start not downloaded and carry their preview and
                                // zip links; the last argument comes from
                                // Utils.checkBuyIAPPassCode for that theme name.
                                mFATemplates.add(new FATemplate(FATemplateType.PASS_CODE, datum.name, datum.previewLink, datum.dataLink, false, Utils.checkBuyIAPPassCode(datum.name)));
                            }
                        }
                        // Notifies only when the server returned at least one item; a null or
                        // empty reply leaves the grid unchanged.
                        mFADefaultTemplateAdapter.notifyDataChanged(mFATemplates);
                    }

                }
            }).execute();
        }
    }

    private List<FATemplate> getDownloadedPasscodeList() {
        List<FATemplate> list = new ArrayList<>();
        File file = new File(FileUtils.pathPassCodeThemeDataURI(getActivity()));
        // File.list returns null when the path is not a readable directory, which yields an empty
        // list and only the default entry.
        if (file.list() == null) {
            return list;
        }
        try {
            for (String name : file.list()) {
                list.add(new FATemplate(FATemplateType.PASS_CODE, name, true, false));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Downloads a theme's zip into the theme directory for its type, then marks the matching entry
     * downloaded and offers to open the setup screen. Exceptions while creating or starting the
     * download are only logged, so the user sees no message in that case.
     */
    public void downloadTheme(final FATemplate faTemplate) {
        MyLogs.e("Log - downloadTheme = " + faTemplate);
        try {
            String dirUri;
            // Any type other than PASS_CODE goes to the pattern directory; every entry this
            // fragment creates is PASS_CODE.
            if (faTemplate.getTemplateType() == FATemplateType.PASS_CODE) {
                dirUri = FileUtils.pathPassCodeThemeDataURI(getActivity());
            } else {
                dirUri = FileUtils.pathPatternThemeDataURI(getActivity());
            }
            final DownloadManager downloadManager = new DownloadManager(requireContext(), requireActivity(), faTemplate.getFolderName(), new DownloadManager.CheckDataDownload() {
                @Override
                public void checkData(String folderName, String uri) {
                    MyLogs.e("Log - downloadTheme");
                    // A null uri counts as a failed download and is dropped without any message.
                    if (uri != null) {
                        FATemplate faTemplateTmp = null;
                        int position = 0;
                        // Looks the entry up again by folder name, so the object currently in the
                        // list is updated at its current position even if loadData rebuilt the
                        // list meanwhile; only the first match is marked and redrawn.
                        for (; position < mFATemplates.size(); position++) {
                            FATemplate item = mFATemplates.get(position);
                            if (TextUtils.equals(item.getFolderName(), folderName)) {
                                item.setDownloaded(true);
                                faTemplateTmp = item;
                                mFADefaultTemplateAdapter.notifyDataItemChanged(position, item);
                                break;
                            }
                        }

                        // No entry with that folder name means the list no longer holds the theme,
                        // so the user gets an error toast instead of the confirmation dialog.
                        if (faTemplateTmp == null) {
                            Toast.makeText(getActivity(), "Error Download. Please try again", Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setMessage(R.string.description_change_theme);
                            builder.setCancelable(true);
                            final FATemplate finalFATemplate = faTemplateTmp;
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
                            AlertDialog alertDialog = builder.create();
                            alertDialog.show();
                        }

                    }
                }

            });
            // The zip link, folder name and target directory go to DownloadManager, which reports
            // back through checkData above.
            downloadManager.downloadFileId(faTemplate.getLinkZip(), faTemplate.getFolderName(), dirUri);
        } catch (Exception e) {
            MyLogs.e("Log - downloadTheme = Exception = " + e.getMessage());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the setup screen reloads, rebuilding the list from disk
        // and the server so new markers and entries show.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            loadData();
        }
    }
}
