/*
 * Wraps android.util.Log in static methods that use the current thread's name as the tag. Each
 * message is prefixed with the file, line and method of the first caller frame outside Thread and
 * EcsLog. The constant logFlag gates every method: when it is false, each call returns before
 * doing any work.
 */
package com.hc.util;

import android.util.Log;

import java.util.HashMap;

public class EcsLog {

    private final static boolean logFlag = true;

    private final static int logLevel = 2;

    /**
     * Maps a class name to one EcsLog instance. getLogger fills it on the first request for each
     * name and returns the same instance afterwards.
     */
    private static HashMap<String, EcsLog> sLoggerTable = new HashMap<String, EcsLog>();

    @SuppressWarnings("unused")
    private static EcsLog getLogger(String clazzName) {
        EcsLog logClazz = sLoggerTable.get(clazzName);
        if (logClazz == null) {
            logClazz = new EcsLog();
            sLoggerTable.put(clazzName, logClazz);
        }

        return logClazz;
    }

    /**
     * Walks the current stack, skipping native frames, Thread frames such as getStackTrace itself,
     * and EcsLog's own frames. The first remaining frame is the caller, formatted as "[
     * File.java:42 method ]". Returns null when no frame qualifies.
     */
    private static String getMsgPrefix() {
        String msgPrefix = null;
        StackTraceElement[] sts = Thread.currentThread().getStackTrace();

        if (sts == null) {
            return null;
        }

        for (StackTraceElement st : sts) {
            if (st.isNativeMethod()) {
                continue;
            }

            if (st.getClassName().equals(Thread.class.getName())) {
                continue;
            }

            if (st.getClassName().equals(EcsLog.class.getName())) {
                continue;
            }

            msgPrefix = "[ " + st.getFileName() + ":" + st.getLineNumber() + " " + st.getMethodName()
                    + " ]";
            return msgPrefix;
        }

        return msgPrefix;
    }

    public static void i(Object str) {
        if(!logFlag){
            return;
        }
        String name = getMsgPrefix();
        if (name != null) {
            // Without a prefix, str.toString() is logged directly, so a null str throws there. The
            // prefixed path concatenates it as "null" instead.
            Log.i(Thread.currentThread().getName(), name + " - " + str );
        } else {
            Log.i(Thread.currentThread().getName(), str.toString());
        }
    }

    public static void d(Object str) {
        if (!logFlag) {
            return;
        }
        String name = getMsgPrefix();
        if (name != null) {
            Log.d(Thread.currentThread().getName(), name + " - " + str);
        } else {
            Log.d(Thread.currentThread().getName(), str.toString());
        }
    }

    public static void v(Object str) {
        if (!logFlag) {
            return;
        }
        String name = getMsgPrefix();
        if (name != null) {
            Log.v(Thread.currentThread().getName(), name + " - " + str);
        } else {
            Log.v(Thread.currentThread().getName(), str.toString());
        }
    }

    public static void w(Object str) {
        if (!logFlag) {
            return;
        }
        String name = getMsgPrefix();
        if (name != null) {
            Log.w(Thread.currentThread().getName(), name + " - " + str);
        } else {
            Log.w(Thread.currentThread().getName(), str.toString());
        }
    }

    public static void e(Object str) {
        if (!logFlag) {
            return;
        }
        String name = getMsgPrefix();
        if (name != null) {
            Log.e(Thread.currentThread().getName(), name + " - " + str);
        } else {
            Log.e(Thread.currentThread().getName(), str.toString());
        }
    }

    public static void e(Exception ex) {
        if (!logFlag) {
            return;
        }
        Log.e(Thread.currentThread().getName(), "error", ex);
    }

    public static void e(String log, Throwable tr) {
        if (!logFlag) {
            return;
        }
        String line = getMsgPrefix();
        // The prefix is wrapped again, giving text like "[[ File.java:42 m ]:] message" plus a
        // newline, or "[null:] " when no caller frame was found.
        log = "[" + line + ":] " + log + "\n";
        Log.e(Thread.currentThread().getName(), log, tr);
    }

}
