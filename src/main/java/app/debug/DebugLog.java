/*
 * Writes error-level Android log lines prefixed with the static tag and the caller's class, method
 * and line, read from the current thread's stack; the tag argument only chooses the Android log
 * tag.
 */
package app.debug;

import android.util.Log;

public final class DebugLog {
    private static boolean enabled = true;
    private static String tag = "LogDemo";

    // Frame 4 is the caller of logError (0: VM, 1: getStackTrace, 2: getCallerElement, 3: logError)
    private static StackTraceElement getCallerElement() {
        return Thread.currentThread().getStackTrace()[4];
    }

    private static String formatElement(StackTraceElement element) {
        return String.format("%s:%s.%s:%d", tag, element.getClassName(), element.getMethodName(), element
                .getLineNumber());
    }

    public static void logError(String tag, String message) {
        if (enabled) {
            Log.e(tag, formatElement(DebugLog.getCallerElement()) + ">" + message);
        }
    }
}
