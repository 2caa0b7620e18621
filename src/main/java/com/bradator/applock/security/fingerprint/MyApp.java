/*
 * Enables multidex, then initializes Firebase and AppMetrica when the application is created. It
 * also lets callers attach an AppLifecycleListener to the process-wide lifecycle and detach it
 * again. isAppLifecycleListenChecked reports whether a listener is currently attached.
 */
package com.bradator.applock.security.fingerprint;

import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.google.firebase.FirebaseApp;

import io.appmetrica.analytics.AppMetrica;
import io.appmetrica.analytics.AppMetricaConfig;

public class MyApp extends MultiDexApplication {

    private AppLifecycleListener appLifecycleListener;
    private Lifecycle lifecycle;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing multidex in attachBaseContext happens before onCreate, so the extra dex files
        // are loaded before the SDK classes are used.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(MyApp.this);
        // Creating the library configuration.
        AppMetricaConfig config = AppMetricaConfig.newConfigBuilder(getString(R.string.app_metrica)).build();
        // Initializing the AppMetrica SDK.
        AppMetrica.activate(this, config);
    }

    public void registerForeground(){
        // Calling this twice adds a second observer and drops the reference to the first, so
        // unregisterForeground then removes only the latest one.
        appLifecycleListener = new AppLifecycleListener(MyApp.this);
        lifecycle = ProcessLifecycleOwner.get().getLifecycle();
        lifecycle.addObserver(appLifecycleListener);
    }

    public void unregisterForeground(){
        // The null check makes this a no-op when nothing was registered or it has already run.
        if (lifecycle != null){
            lifecycle.removeObserver(appLifecycleListener);
            appLifecycleListener = null;
            lifecycle = null;
        }
    }

    public boolean isAppLifecycleListenChecked(){
        return lifecycle != null && appLifecycleListener != null;
    }
}
