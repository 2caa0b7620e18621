/*
 * Dispatches lifecycle events to AppLifecycleListener through direct calls: ON_START goes to
 * onMoveToForeground, ON_STOP goes to onMoveToBackground, and all other events are ignored.
 */
package com.bradator.applock.security.fingerprint;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class AppLifecycleListener_LifecycleAdapter implements GeneratedAdapter {
  final AppLifecycleListener mReceiver;

  AppLifecycleListener_LifecycleAdapter(AppLifecycleListener receiver) {
    this.mReceiver = receiver;
    }

  @Override
  public void callMethods(LifecycleOwner owner, Lifecycle.Event event,
      boolean onAny, MethodCallsLogger logger) {
    boolean hasLogger = logger != null;
    // Dispatches flagged onAny are skipped because the receiver has no handler for every event.
    if (onAny) {
      return;
      }
    if (event == Lifecycle.Event.ON_START) {
      // With no logger the handler always runs; otherwise approveCall decides whether it runs.
      if (!hasLogger || logger.approveCall("onMoveToForeground", 1)) {
        mReceiver.onMoveToForeground();
        }
      return;
      }
    if (event == Lifecycle.Event.ON_STOP) {
      if (!hasLogger || logger.approveCall("onMoveToBackground", 1)) {
        mReceiver.onMoveToBackground();
        }
      return;
      }
    }
  }
