/*
 * Writes a message to the Android log under the tag "Log", at error level through e and at debug
 * level through d. Each call first walks the current thread's stack in trace and logs only when
 * that returns non-null. The file, method and line that trace collects are not added to the
 * message.
 */
package com.bradator.applock.security.fingerprint.utils;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MyLogs {
    private static final String START_LOG_METHOD = "startLogMethod";
    private static final String END_LOG_METHOD = "endLogMethod";
    private static final String TRACE_METHOD = "trace";
    private static final int CLASS_NAME_INDEX = 0;
    private static final int METHOD_NAME_INDEX = 1;

    public static void e(String message) {
        List<String> traceValue = trace();
        if (traceValue != null) {
            Log.e("Log", message);
        }
    }

    public static void d(String message) {
        List<String> traceValue = trace();
        if (traceValue != null) {
            Log.d("Log", message);
        }
    }

    /**
     * Looks for a frame whose class name is exactly "MyLogs" and whose method name contains
     * "trace", skipping it when the frame two above is startLogMethod or endLogMethod. With no
     * match, index ends at 1.
     */
    private static List<String> trace() {
        int i = 0;
        int index = 0;
        final StackTraceElement[] ste = Thread.currentThread().getStackTrace();
        for (; i < ste.length; i++) {
            StackTraceElement stackTraceElement = ste[i];
            if (stackTraceElement.getClassName().equals("MyLogs") && stackTraceElement.getMethodName().contains(TRACE_METHOD)) {
                index = i + 2;
                if (index < ste.length && ste[index].getMethodName().contains(START_LOG_METHOD) || index < ste.length && ste[index].getMethodName().contains(END_LOG_METHOD)) {
                    continue;
                }
                index = i + 1;
                break;
            }
        }

        index += 1;

        if (ste.length < index) {
            return null;
        }
        if (ste[index] == null) {
            return null;
        }

        List<String> trace = new ArrayList<>();
        trace.add(ste[index].getFileName());
        trace.add(ste[index].getMethodName() + "[" + ste[index].getLineNumber() + "] ");
        return trace;
    }
}
