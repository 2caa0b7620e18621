/*
 * Shows a splash screen, then forwards to the screen chosen by SharedPreMng.getLockKill(): -1
 * opens passcode setup, 1 the PIN lock, 0 the pattern lock, and any other value the DIY lock.
 * Every forward goes through one runnable posted on a main-thread Handler from several places:
 * onCreate, the one-tick timer, onResume and back press. onPause cancels all pending posts and
 * clears isForeground, and the runnable's guard turns any run after the first navigation into a
 * no-op. An ACTION_MAIN launch while the application reports its lifecycle check as set skips the
 * layout and forwards at once.
 */
package com.bradator.applock.security.fingerprint.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.bradator.applock.security.fingerprint.MyApp;
import com.bradator.applock.security.fingerprint.R;
import com.bradator.applock.security.fingerprint.activity.base.BaseActivity;
import com.bradator.applock.security.fingerprint.service.FAServiceTimeApp;
import com.bradator.applock.security.fingerprint.utils.MyLogs;
import com.bradator.applock.security.fingerprint.utils.SharedPreMng;
import com.bradator.applock.security.fingerprint.utils.Utils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class FASplashActivity extends BaseActivity {
    /**
     * Starts true; once onPause sets it false, onResume finishes the activity instead of
     * scheduling navigation.
     */
    public boolean isForeground = true;
    private Disposable disposable, disposableCountTime;
    public Handler handler;
    public SharedPreMng sharedPreMng;
    public Runnable runnable = () -> {
        MyLogs.e("SplashActivity: isForeground = " + isForeground);
        // Once onPause has cleared the flag, or an earlier run has navigated, a pending run does
        // nothing.
        if (isForeground && !isFinishing()) {
            Intent intent;
            if (sharedPreMng.getLockKill() == -1) {
                intent = new Intent(this, FASettingPatternFirstActivity.class);
            } else if (sharedPreMng.getLockKill() == 1) {
                intent = new Intent(this, FALockPinActivity.class);
            } else if (sharedPreMng.getLockKill() == 0) {
                intent = new Intent(this, FALockPatternActivity.class);
            } else {
                intent = new Intent(this, FALockDiyActivity.class);
            }

            intent.setAction(Intent.ACTION_MAIN);
            startActivity(intent);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        sharedPreMng = new SharedPreMng(this);
        if (sharedPreMng.getServiceTime() && !Utils.isMyServiceRunning(this, FAServiceTimeApp.class)) {
            startTimeService();
        }
        handler = new Handler();
        MyApp app = (MyApp) getApplication();
        Intent intent = getIntent();
        // This path returns before the layout and timer are set up; the delayed post from onResume
        // is then either cancelled by onPause or ignored through the isFinishing guard.
        if (intent != null
                && app != null
                && intent.getAction() != null
                && intent.getAction().equals(Intent.ACTION_MAIN)
                && app.isAppLifecycleListenChecked()) {
            handler.post(runnable);
            return;
        }
        setContentView(R.layout.activity_splash_fa);
        startMainTimer();
        isForeground = true;
        handler.postDelayed(runnable, 2000);
    }

    private void startTimeService() {
        Intent intent = new Intent(this, FAServiceTimeApp.class);
        //Start timeApp Service
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

    private void startMainTimer() {
        // interval emits its first value after one second and the subscriber disposes it on that
        // value, so with the 2-second delay this run lands about 3 seconds after onCreate.
        disposable = Observable.interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) {
                        startToMainLimitTime(aLong);
                    }
                });

    }

    public void startToMainLimitTime(Long aLong) {
        disposableAll();

        handler.postDelayed(runnable, 2000);
    }

    private void disposableAll() {
        if (disposable != null)
            disposable.dispose();
        if (disposableCountTime != null)
            disposableCountTime.dispose();

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isForeground) {
            isForeground = true;
            handler.postDelayed(runnable, 2000);
        } else {
            finish();
        }
    }

    @Override
    protected void onPause() {
        isForeground = false;
        // removeCallbacks drops every pending post of runnable, however many were queued.
        handler.removeCallbacks(runnable);
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Back does not call super, so it cannot dismiss the splash; it only queues another
        // navigation 2 seconds later.
        handler.postDelayed(runnable, 2000);
    }
}
