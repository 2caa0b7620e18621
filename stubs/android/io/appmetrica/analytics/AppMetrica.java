/*
 * Stand-in for AppMetrica (io.appmetrica.analytics:analytics), which no registry here serves:
 * activation is only written to the log.
 */
package io.appmetrica.analytics;

import android.content.Context;
import android.util.Log;

public final class AppMetrica {
    private AppMetrica() {
    }

    public static void activate(Context context, AppMetricaConfig config) {
        Log.d("AppMetrica", "activated for " + context.getPackageName());
    }
}
