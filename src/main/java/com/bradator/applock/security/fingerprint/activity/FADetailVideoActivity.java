/*
 * Plays the video items of a gallery list full-screen, with previous/next, 5-second skips, a seek
 * bar and controls that hide themselves, and lets the user share, delete, unlock or inspect the
 * current video. The caller's list arrives through the intent built by getIntent; initData keeps a
 * full copy and a video-only copy, and all playback indexes refer to the video-only copy. Delete
 * and unlock remove the item from both lists and start a background task; its callbacks reload the
 * player, or close the screen when no video is left. On back, the full list is returned as the
 * result only when something was removed.
 */
package com.bradator.applock.security.fingerprint.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.StrictMode;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.bradator.applock.security.fingerprint.R;
import com.bradator.applock.security.fingerprint.activity.base.BaseActivity;
import com.bradator.applock.security.fingerprint.coroutines.FAGalleryRemovedTask;
import com.bradator.applock.security.fingerprint.coroutines.FAGalleryTransferTask;
import com.bradator.applock.security.fingerprint.interfaces.FAIGalleryListener;
import com.bradator.applock.security.fingerprint.interfaces.FAIGalleryRemovedListener;
import com.bradator.applock.security.fingerprint.items.FAGallery;
import com.bradator.applock.security.fingerprint.utils.MyLogs;
import com.bradator.applock.security.fingerprint.utils.SharedPreMng;
import com.bradator.applock.security.fingerprint.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FADetailVideoActivity extends BaseActivity implements View.OnClickListener, FAIGalleryRemovedListener, FAIGalleryListener {

    /**
     * Skip step in milliseconds, used by both the fast rewind and the fast forward buttons.
     */
    private static final int TIME_SEEK_TO = 5000;

    private ImageView img_fast_rewind, img_fast_forward;

    private static final String BUNDLE_DETAIL_GALLERY_KEY = "BUNDLE_DETAIL_GALLERY_KEY";
    private static final String INDEX_DETAIL_GALLERY_KEY = "INDEX_DETAIL_GALLERY_KEY";
    private static final String LIST_DETAIL_GALLERY_KEY = "LIST_DETAIL_GALLERY_KEY";

    /**
     * Public so the caller can read the updated full list from the result intent that
     * onBackPressed sets.
     */
    public static final String BACK_LIST_DETAIL_GALLERY_KEY = "BACK_LIST_DETAIL_GALLERY_KEY";

    private int currentApiVersion;
    /**
     * Set only after a confirmed delete or unlock; onBackPressed uses it to choose RESULT_OK with
     * the list or RESULT_CANCELED.
     */
    public boolean isChanged = false;
    /**
     * Tracks whether the top bar and progress panel are shown; the auto-hide runnable and the tap
     * handler on the video area both flip it.
     */
    public boolean isVisible = true;

    public VideoView video_view;
    private ImageView prev, next;
    /**
     * Index into listFAGalleryDetail (videos only), not into the full list; next, previous and
     * completion wrap it around the list ends.
     */
    public int video_index = 0;
    public ImageView pause;
    /**
     * Runs only the 5-second auto-hide of the controls; the separate handler below runs the
     * once-per-second progress loop, so each can be cleared without touching the other.
     */
    public Handler mHandler;

    public SeekBar seekBar;
    public TextView current;
    private TextView total;
    private Handler handler;
    public double current_pos;
    private double total_duration;

    public LinearLayout showProgress;
    public RelativeLayout rl_bar_top;
    private RelativeLayout relativeLayout;

    private TextView tv_numberphoto;

    private ProgressDialog loadingDialog;

    /**
     * Video-only subset of the incoming list; playback, the "n/total" counter and delete/unlock
     * all work on this list.
     */
    public List<FAGallery> listFAGalleryDetail;
    /**
     * Full incoming list, including non-video items; this is what goes back to the caller, so
     * removals must be applied here too.
     */
    private List<FAGallery> listFAGalleryDetailTotal;

    /**
     * The index must be valid for listFAGalleryDetail, and the list must really be an ArrayList at
     * runtime, because it is cast before being put into the intent.
     */
    public static Intent getIntent(Context context,
                                   final int indexFAGallery,
                                   final List<FAGallery> listFAGalleryDetail) {
        Intent intent = new Intent(context, FADetailVideoActivity.class);

        Bundle bundle = new Bundle();
        bundle.putParcelable(INDEX_DETAIL_GALLERY_KEY, listFAGalleryDetail.get(indexFAGallery));
        intent.putExtra(BUNDLE_DETAIL_GALLERY_KEY, bundle);
        intent.putParcelableArrayListExtra(LIST_DETAIL_GALLERY_KEY, (ArrayList<FAGallery>) listFAGalleryDetail);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A builder with nothing enabled yields an empty policy, so this replaces any VM policy
        // set earlier with one that checks nothing.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        setupWindow();
        setContentView(R.layout.activity_detail_video_fa);
        // Order matters: initData fills the lists that findViewById's listeners and loadData's
        // first playVideo read, and the views must be bound before loadData uses them.
        initData();
        findViewById();
        loadData();
    }

    private void setupWindow(){
        currentApiVersion = Build.VERSION.SDK_INT;
        // Immersive full-screen: hides status and navigation bars and lays content out behind
        // them; sticky mode lets a swipe show the bars briefly.
        final int flags =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_FULLSCREEN;
        getWindow().getDecorView().setSystemUiVisibility(flags);
        final View decorView = getWindow().getDecorView();
        decorView
                .setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // When the system bars come back (full-screen flag cleared), the same
                        // flags are applied again to re-enter full screen.
                        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                            decorView.setSystemUiVisibility(flags);
                        }
                    }
                });
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getBundleExtra(BUNDLE_DETAIL_GALLERY_KEY);
            if (bundle != null) {
                FAGallery faGallery = bundle.getParcelable(INDEX_DETAIL_GALLERY_KEY);
                if (faGallery != null) {
                    // All three extras must be present; if any is missing the lists stay null and
                    // video_index stays 0.
                    ArrayList<FAGallery> list =
                            intent.getParcelableArrayListExtra(LIST_DETAIL_GALLERY_KEY);
                    if (list != null) {
                        listFAGalleryDetailTotal = new ArrayList<>(list);
                        listFAGalleryDetail = new ArrayList<>();
                        // Only items whose isVideo() is true become playable; photos in the same
                        // list are kept only in the full copy.
                        for (FAGallery fa : list) {
                            if (fa.isVideo()) {
                                listFAGalleryDetail.add(fa);
                            }
                        }
                        // The item from the bundle is unparcelled as a separate object, so the
                        // match relies on FAGallery's equals; indexOf returns -1 if no element
                        // matches.
                        video_index = listFAGalleryDetail.indexOf(faGallery);
                    }
                }
            }
        }
    }

    private void findViewById() {
        tv_numberphoto = findViewById(R.id.tv_numberphoto);
        video_view = findViewById(R.id.video_view);
        findViewById(R.id.img_share).setOnClickListener(this);
        findViewById(R.id.img_delete).setOnClickListener(this);
        findViewById(R.id.img_unlock).setOnClickListener(this);
        findViewById(R.id.ll_back).setOnClickListener(this);
        findViewById(R.id.img_more).setOnClickListener(this);
        prev = findViewById(R.id.img_prev);
        next = findViewById(R.id.img_next);
        pause = findViewById(R.id.img_pause);
        img_fast_rewind = findViewById(R.id.img_fast_rewind);
        img_fast_forward = findViewById(R.id.img_fast_forward);
        seekBar = findViewById(R.id.seekbar);
        current = findViewById(R.id.current);
        total = findViewById(R.id.total);
        showProgress = findViewById(R.id.showProgress);
        rl_bar_top = findViewById(R.id.rl_bar_top);
        relativeLayout = findViewById(R.id.relative);
        mHandler = new Handler();
        handler = new Handler();
        // Plays the next video when one ends, wrapping to the first; with 3 videos, index 2
        // becomes 3, which is reset to 0.
        video_view.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                video_index++;
                if (video_index >= listFAGalleryDetail.size()) {
                    video_index = 0;
                }
                playVideo(video_index);
            }
        });
        // The duration is only known once the new source is prepared, so the seek bar and time
        // labels are set up here for each video.
        video_view.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                setVideoProgress();
            }
        });
    }

    private void loadData() {
        playVideo(video_index);
        prevVideo();
        nextVideo();
        setPause();
        setFastForward();
        setFastRewind();
        hideLayout();
    }

    /**
     * Sets the total and current time labels and the seek bar range from the prepared video, in
     * milliseconds, then starts a loop that refreshes position and bar every 1000 ms.
     */
    public void setVideoProgress() {
        current_pos = video_view.getCurrentPosition();
        total_duration = video_view.getDuration();
        total.setText(Utils.timeConversion((long) total_duration));
        current.setText(Utils.timeConversion((long) current_pos));
        seekBar.setMax((int) total_duration);
        // The previous video's loop is dropped, so one loop runs at a time; onDestroy ends it.
        handler.removeCallbacksAndMessages(null);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    current_pos = video_view.getCurrentPosition();
                    current.setText(Utils.timeConversion((long) current_pos));
                    seekBar.setProgress((int) current_pos);
                    handler.postDelayed(this, 1000);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        };
        handler.postDelayed(runnable, 1000);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromTrack) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Seeks only when the user lets go of the thumb, not on every progress change while
            // dragging.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                current_pos = seekBar.getProgress();
                video_view.seekTo((int) current_pos);
            }
        });
    }

    public void setFastRewind() {
        img_fast_rewind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (video_view == null) {
                    MyLogs.e("#setFastForward: video_view == null");
                    return;
                }
                int currentPosition = video_view.getCurrentPosition();
                // For example, at 3000 ms the target is -2000, so nothing happens; rewinding
                // inside the first 5 seconds is ignored rather than clamped to 0.
                int newPosition = currentPosition - TIME_SEEK_TO;

                if (newPosition >= 0) {
                    video_view.seekTo(newPosition);
                }
            }
        });
    }

    // Fast Forward video
    public void setFastForward() {
        img_fast_forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (video_view == null) {
                    MyLogs.e("#setFastForward: video_view == null");
                    return;
                }
                int duration = video_view.getDuration();
                int currentPosition = video_view.getCurrentPosition();
                int newPosition = currentPosition + TIME_SEEK_TO;

                // For example, with a 60000 ms video at 57000 ms the target 62000 is not below the
                // duration, so the press is ignored.
                if (newPosition < duration) {
                    video_view.seekTo(newPosition);
                }
            }
        });
    }

    public void prevVideo() {
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // At index 0 it wraps to the last video; with 4 videos it goes to index 3.
                if (video_index > 0) {
                    video_index--;
                } else {
                    video_index = listFAGalleryDetail.size() - 1;
                }
                playVideo(video_index);
            }
        });
    }

    public void nextVideo() {
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // At the last index it wraps to 0; with 4 videos, index 3 goes to 0.
                if (video_index < listFAGalleryDetail.size() - 1) {
                    video_index++;
                } else
                    video_index = 0;
                playVideo(video_index);
            }
        });
    }

    public void setPause() {
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles playback and swaps the icon: a play icon while paused, a pause icon
                // while playing.
                if (video_view.isPlaying()) {
                    pauseVideo();
                } else {
                    video_view.start();
                    pause.setImageResource(R.drawable.ic_baseline_pause_circle);
                }
            }
        });
    }

    /**
     * Every action button except back pauses through here first, so the icon stays in step with
     * the player.
     */
    public void pauseVideo() {
        video_view.pause();
        pause.setImageResource(R.drawable.ic_play_circle);
    }

    /**
     * Hides the top bar and progress panel and records that they are hidden; posted 5000 ms after
     * the controls are shown.
     */
    public final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            showProgress.setVisibility(View.GONE);
            rl_bar_top.setVisibility(View.GONE);
            isVisible = false;
        }
    };

    public void hideLayout() {
        mHandler.postDelayed(runnable, 5000);
        // A tap on the video area cancels any pending auto-hide first, so an older timer cannot
        // hide the controls just after they are shown; showing them again schedules a fresh
        // 5-second hide.
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mHandler.removeCallbacks(runnable);
                if (isVisible) {
                    showProgress.setVisibility(View.GONE);
                    rl_bar_top.setVisibility(View.GONE);
                    isVisible = false;
                } else {
                    showProgress.setVisibility(View.VISIBLE);
                    rl_bar_top.setVisibility(View.VISIBLE);
                    mHandler.postDelayed(runnable, 5000);
                    isVisible = true;
                }
            }
        });
    }

    /**
     * The counter is 1-based and reads video_index, so callers set video_index before calling;
     * with index 0 of 5 it shows "1/5". If setting the source or starting playback throws, the
     * screen closes.
     */
    public void playVideo(int index) {
        tv_numberphoto.setText((video_index + 1) + "/" + listFAGalleryDetail.size());
        try {
            video_view.setVideoURI(Uri.parse(listFAGalleryDetail.get(index).getPath()));
            video_view.start();
            pause.setImageResource(R.drawable.ic_baseline_pause_circle);
            video_index = index;
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * Shows date, size and path of the given item in a dialog with a transparent background and no
     * title.
     */
    private void showDetailsDialog(final FAGallery faGallery) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.layout_properties_fa);
        TextView tv_time = dialog.findViewById(R.id.tv_time);
        tv_time.setText("" + faGallery.getDate());
        TextView tv_size = dialog.findViewById(R.id.tv_size);
        tv_size.setText(faGallery.getSize());

        TextView tv_path = dialog.findViewById(R.id.tv_path);
        tv_path.setText(faGallery.getPath());

        TextView tv_cancel = dialog.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Asks before deleting; on yes the current video is removed and isChanged is set so back
     * returns the updated list.
     */
    public void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.message_remove_image);
        builder.setCancelable(true);

        builder.setPositiveButton(R.string.message_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                removeGallery();
                isChanged = true;
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.message_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Same confirmation flow as delete, but the yes button runs unlockGallery.
     */
    public void showUnlockDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.message_unlock_image);
        builder.setCancelable(true);

        builder.setPositiveButton(R.string.message_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                unlockGallery();
                isChanged = true;
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.message_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Works on the video at video_index. After the removal, that same index points to the next
     * video in the list, or to the first one when the last was removed.
     */
    public void removeGallery() {
        FAGallery removeGallery = listFAGalleryDetail.get(video_index);
        listFAGalleryDetail.remove(video_index);
        if (video_index >= listFAGalleryDetail.size()) video_index = 0;
        // The total list also holds non-video items, so remove by object, not by index
        listFAGalleryDetailTotal.remove(removeGallery);
        tv_numberphoto.setText((video_index + 1) + "/" + listFAGalleryDetail.size());
        // Drops the item from the stored secret list at once, then passes this activity as
        // listener to a background task; its progress comes back through startTransfer and
        // endTransfer below.
        SharedPreMng sharedPreMng = new SharedPreMng(this);
        sharedPreMng.removeGallerySecretList(removeGallery);
        new FAGalleryRemovedTask(this, removeGallery, this).execute();
    }

    /**
     * Same list bookkeeping as removeGallery, including the index wrap to 0 when the last video
     * goes; only the background task differs.
     */
    public void unlockGallery() {
        FAGallery removeGallery = listFAGalleryDetail.get(video_index);
        listFAGalleryDetail.remove(video_index);
        if (video_index >= listFAGalleryDetail.size()) video_index = 0;
        listFAGalleryDetailTotal.remove(removeGallery);
        tv_numberphoto.setText((video_index + 1) + "/" + listFAGalleryDetail.size());
        SharedPreMng sharedPreMng = new SharedPreMng(this);
        sharedPreMng.removeGallerySecretList(removeGallery);
        new FAGalleryTransferTask(this, removeGallery, this).execute();
    }

    @Override
    public void startTransfer() {
        // Shows an indeterminate progress dialog while the task runs; endTransfer dismisses it.
        loadingDialog = ProgressDialog.show(this,
                getResources().getString(R.string.empty_text),
                getResources().getString(R.string.loading_message_dialog),
                true);
    }

    @Override
    public void endTransfer(List<FAGallery> galleryList) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // When no video is left the screen closes through onBackPressed, which also returns the
        // changed full list to the caller.
        if ((listFAGalleryDetail == null) || (listFAGalleryDetail.isEmpty())) {
            onBackPressed();
        }
        // Replays at video_index, which already points at the video after the removed one, and
        // binds the control listeners again.
        loadData();
    }

    @Override
    public void endTransfer() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if ((listFAGalleryDetail == null) || (listFAGalleryDetail.isEmpty())) {
            onBackPressed();
        }
        loadData();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus can return after dialogs or share sheets; the immersive flags are applied again
        // then.
        if (currentApiVersion >= Build.VERSION_CODES.KITKAT && hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    @Override
    public void onClick(View view) {
        // Each action except back pauses playback before acting on the video at video_index.
        switch (view.getId()) {
            case R.id.ll_back: {
                onBackPressed();
                break;
            }
            case R.id.img_share: {
                pauseVideo();
                // The authority must match a FileProvider declared for the app, so that the
                // receiving app gets a content URI instead of a raw file path.
                Uri videoURI = FileProvider.getUriForFile(FADetailVideoActivity.this,
                        "com.bradator.applock.security.fingerprint.provider",
                        new File(listFAGalleryDetail.get(video_index).getPath()));
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.message_share_file));
                intent.setType("video/*");
                intent.putExtra(Intent.EXTRA_STREAM, videoURI);
                startActivity(intent);
                break;
            }
            case R.id.img_delete: {
                pauseVideo();
                showDeleteDialog();
                break;
            }
            case R.id.img_unlock: {
                pauseVideo();
                showUnlockDialog();
                break;
            }
            case R.id.img_more: {
                pauseVideo();
                showDetailsDialog(listFAGalleryDetail.get(video_index));
                break;
            }
        }
    }

    /**
     * Always closes the screen; the full list, including non-video items, is returned only when a
     * delete or unlock happened.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        if (isChanged) {
            intent.putParcelableArrayListExtra(BACK_LIST_DETAIL_GALLERY_KEY,
                    (ArrayList<? extends Parcelable>) listFAGalleryDetailTotal);
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED, intent);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // Stops the player and clears both handlers, so neither the auto-hide nor the progress
        // loop touches views after the activity is gone.
        video_view.stopPlayback();
        mHandler.removeCallbacksAndMessages(null);
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
