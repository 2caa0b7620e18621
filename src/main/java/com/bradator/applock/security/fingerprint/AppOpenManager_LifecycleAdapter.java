/*
 * Forwards only ON_START to AppOpenManager.onStart; every other event, and any onAny dispatch,
 * returns without calling the receiver.
 */
package com.bradator.applock.security.fingerprint;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class AppOpenManager_LifecycleAdapter implements GeneratedAdapter {
  final AppOpenManager mReceiver;

  AppOpenManager_LifecycleAdapter(AppOpenManager receiver) {
    this.mReceiver = receiver;
    }

  @Override
  public void callMethods(LifecycleOwner owner, Lifecycle.Event event,
      boolean onAny, MethodCallsLogger logger) {
    boolean hasLogger = logger != null;
    if (onAny) {
      return;
      }
    if (event == Lifecycle.Event.ON_START) {
      // With no logger the call goes through directly; otherwise the logger's approveCall decides
      // whether onStart runs.
      if (!hasLogger || logger.approveCall("onStart", 1)) {
        mReceiver.onStart();
        }
      return;
      }
    }
  }
