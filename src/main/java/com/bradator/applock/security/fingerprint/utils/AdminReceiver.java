/*
 * Empty device-admin receiver; all its behaviour comes from the Android DeviceAdminReceiver base
 * class.
 */
package com.bradator.applock.security.fingerprint.utils;

import android.app.admin.DeviceAdminReceiver;

public class AdminReceiver extends DeviceAdminReceiver {}
