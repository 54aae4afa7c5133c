/*
 * Thin wrappers over android.util.Log that always use DEBUG_TAG and log nothing when
 * Constants.DEBUG is false.
 */
package com.solrovex.stickers.util;

import static com.solrovex.stickers.utils.Constants.DEBUG;
import static com.solrovex.stickers.utils.Constants.DEBUG_TAG;

public class Log {
    public static void d(String msg) {
        if (DEBUG) {
            android.util.Log.d(DEBUG_TAG, msg);
        }
    }

    public static void d(String msg, Throwable tr) {
        if (DEBUG) {
            android.util.Log.d(DEBUG_TAG, msg, tr);
        }
    }

    public static void e(String msg) {
        if (DEBUG) {
            android.util.Log.e(DEBUG_TAG, msg);
        }
    }

    public static void e(String msg, Throwable tr) {
        if (DEBUG) {
            android.util.Log.e(DEBUG_TAG, msg, tr);
        }
    }

    public static void i(String msg) {
        if (DEBUG) {
            android.util.Log.i(DEBUG_TAG, msg);
        }
    }

    /**
     * Wraps each argument in angle brackets and logs them as one debug line, so {"a", "b"} logs
     * "<a><b>" and a null element shows as <null>.
     */
    public static void dump(String[] args) {
        if (DEBUG) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < args.length; i++) {
                sb.append("<");
                sb.append(args[i]);
                sb.append(">");
            }
            android.util.Log.d(DEBUG_TAG, sb.toString());
        }
    }
}
