/*
 * Sends log messages to android.util.Log under one shared tag, each prefixed with the file and
 * line of the calling code. Callers get the single instance through getInstance, which can also
 * change the tag for every later message. A static level set by setLogLevel decides which of d, i,
 * w, e and v write anything, each testing its own threshold first.
 */
package com.tellerel.sdk2.utils.log;

import android.text.TextUtils;
import android.util.Log;

public class LogU {
    /**
     * Static and shared by every caller; each getInstance call with a non-empty tag replaces the
     * suffix, so the last such call sets the tag of all later messages.
     */
    private static String TAG = "【YeeGame】";
    private static LogU instance = null;


    /**
     * Creates the instance on first use and updates TAG under the class lock; an empty or null Tag
     * leaves the current tag unchanged.
     */
    public static LogU getInstance(String Tag) {
        synchronized (LogU.class) {
            synchronized (LogU.class) {
                if (instance == null) {
                    instance = new LogU();
                }
                if (!TextUtils.isEmpty(Tag)) {
                    TAG = "【YeeGame】" + Tag;
                }
                return instance;
            }

        }
    }


    /**
     * 日志输出等级
     */
    public static final int LOG_LEVEL_NONE = 0;
    public static final int LOG_LEVEL_DEBUG = 1;
    public static final int LOG_LEVEL_INFO = LOG_LEVEL_DEBUG + 1;
    public static final int LOG_LEVEL_WARN = LOG_LEVEL_INFO + 1;
    public static final int LOG_LEVEL_ERROR = LOG_LEVEL_WARN + 1;
    public static final int LOG_LEVEL_ALL = LOG_LEVEL_ERROR + 1;

    // 默认打开所有日志
    private static int mLogLevel = LOG_LEVEL_ALL;

    public int getLogLevel() {
        return mLogLevel;
    }

    public static void setLogLevel(int logLevel) {
        // Stores the complement of the argument: setLogLevel(2) leaves mLogLevel at 3, so d, i and
        // w still write while e (needs 4) and v (needs 5) are dropped; passing LOG_LEVEL_NONE
        // keeps everything and LOG_LEVEL_ALL silences everything.
        mLogLevel = LOG_LEVEL_ALL - logLevel;
    }

    // 获取代码位置信息
    private String getLocationInfo() {
        // Walks the stack from the top, skipping the stack-trace calls themselves and every LogU
        // frame, so the first remaining frame is the code that called d, i, w, e or v.
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        for (int i = 0; i < elements.length; i++) {
            StackTraceElement e = elements[i];
            if (e.getClassName().equals(LogU.class.getName())) {
                continue;
            }
            if (e.getMethodName().equals("getStackTrace")) {
                continue;
            }
            if (e.getMethodName().equals("getThreadStackTrace")) {
                continue;
            }
            return String
                    .format("【Yee】(%s:%d): ", e.getFileName(), e.getLineNumber());
        }
        // Reached only when every frame was skipped; the message is then logged without a location
        // prefix.
        return "";
    }

    public void d(String msg) {
        if (this.getLogLevel() >= LOG_LEVEL_DEBUG) {
            Log.d(TAG, getLocationInfo() + msg);
        }
    }

    public void i(String msg) {
        if (this.getLogLevel() >= LOG_LEVEL_INFO) {
            Log.i(TAG, getLocationInfo() + msg);
        }
    }

    public void w(String msg) {
        if (this.getLogLevel() >= LOG_LEVEL_WARN) {
            Log.w(TAG, getLocationInfo() + msg);
        }
    }

    public void e(String msg) {
        if (this.getLogLevel() >= LOG_LEVEL_ERROR) {
            Log.e(TAG, getLocationInfo() + msg);
        }
    }

    public void v(String msg) {
        if (this.getLogLevel() >= LOG_LEVEL_ALL) {
            Log.v(TAG, getLocationInfo() + msg);
        }
    }

    public void d(String msg, Throwable tr) {
        if (this.getLogLevel() >= LOG_LEVEL_DEBUG) {
            Log.d(TAG, getLocationInfo() + msg, tr);
        }
    }

    public void i(String msg, Throwable tr) {
        if (this.getLogLevel() >= LOG_LEVEL_INFO) {
            Log.i(TAG, getLocationInfo() + msg, tr);
        }
    }

    public void w(String msg, Throwable tr) {
        if (this.getLogLevel() >= LOG_LEVEL_WARN) {
            Log.w(TAG, getLocationInfo() + msg, tr);
        }
    }

    public void e(String msg, Throwable tr) {
        if (this.getLogLevel() >= LOG_LEVEL_ERROR) {
            Log.e(TAG, getLocationInfo() + msg, tr);
        }
    }

    public void v(String msg, Throwable tr) {
        if (this.getLogLevel() >= LOG_LEVEL_ALL) {
            Log.v(TAG, getLocationInfo() + msg, tr);
        }
    }

}
