/*
 * Detects a MIUI device by reading the system property ro.miui.ui.version.name through reflection
 * on the hidden SystemProperties class.
 */
package com.bradator.applock.security.fingerprint.utils;

import android.text.TextUtils;

import java.lang.reflect.Method;

public class DeviceUtils {

    public static boolean isMIUIDevices(){
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method getMethod = cls.getMethod("get", String.class);
            String miui = (String) getMethod.invoke(cls, "ro.miui.ui.version.name");
            MyLogs.e("miui = " + miui);
            // Any non-empty property value counts as MIUI. An empty or null value returns false,
            // and so does any reflection failure, through the catch below.
            if (TextUtils.isEmpty(miui)){
                return false;
            } else return true;
        } catch (Exception e) {
            e.printStackTrace();
            MyLogs.e("#isMIUIDevices: exception = " + e.getMessage());
            return false;
        }
    }
}
