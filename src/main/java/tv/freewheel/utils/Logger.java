/*
 * A thin level filter over android.util.Log, tagged with the owner's simple class name.
 */
package tv.freewheel.utils;

import android.util.Log;

/**
 * Writes through android.util.Log. Level 0 logs nothing, 1 errors and warnings, 2 adds debug,
 * 3 adds verbose.
 */
public class Logger {
    /**
     * Static, so setLogLevel changes every Logger at once. A negative level logs nothing, and
     * levels above 3 act as 3.
     */
    private static int logLevel = 1;
    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger getLogger(Object owner) {
        // Returns a new Logger on every call; loggers are not shared.
        return new Logger(owner.getClass().getSimpleName());
    }

    public static int getLogLevel() {
        return logLevel;
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public void error(String message) {
        if (logLevel >= 1) Log.e(tag, message);
    }

    public void warn(String message) {
        if (logLevel >= 1) Log.w(tag, message);
    }

    public void debug(String message) {
        if (logLevel >= 2) Log.d(tag, message);
    }

    public void verbose(String message) {
        if (logLevel >= 3) Log.v(tag, message);
    }
}
