package com.solmetec.dice;

import android.util.Log;

/**
 * Static wrappers around android.util.Log that prefix each message with the calling file, method
 * and line.
 */
public class Logger {

    // Logging flag
    public static final boolean ENABLE_LOGGING = false;

    // Tag
    public static final String TAG = Logger.class.getSimpleName();

    /**
     * Sends a debug level message
     * 
     * @param  message  the message to send
     */
    public static void d(String message) {
        // ENABLE_LOGGING is a compile-time constant. With false, neither the Log call nor the
        // stack walk in makeMessage runs.
        if (ENABLE_LOGGING) {
            Log.d(TAG, makeMessage(message));
        }
    }

    /**
     * Sends a debug level message
     * 
     * @param  tag      The tag to use
     * @param  message  the message to send
     */
    public static void d(String tag, String message) {
        if (ENABLE_LOGGING) {
            Log.d(tag, makeMessage(message));
        }
    }

    /**
     * Sends a information level message
     * 
     * @param message the message to send
     */    
    public static void i(String message) {
        if (ENABLE_LOGGING) {
            Log.i(TAG, makeMessage(message));
        }
    }

    /**
     * Sends a information level message
     * 
     * @param  tag      The tag to use
     * @param  message  the message to send
     */    
    public static void i(String tag, String message) {
        if (ENABLE_LOGGING) {
            Log.i(tag, makeMessage(message));
        }
    }

    /**
     * Sends a warning level message
     * 
     * @param message the message to send
     */    
    public static void w(String message) {
        if (ENABLE_LOGGING) {
            Log.w(TAG, makeMessage(message));
        }
    }

    /**
     * Sends a warning level message
     * 
     * @param  tag      The tag to use
     * @param  message  the message to send
     */    
    public static void w(String tag, String message) {
        if (ENABLE_LOGGING) {
            Log.w(tag, makeMessage(message));
        }
    }

    /**
     * Sends an error level message
     * 
     * @param message the message to send
     */    
    public static void e(String message) {
        if (ENABLE_LOGGING) {
            Log.e(TAG, makeMessage(message));
        }
    }

    /**
     * Sends an error level message
     * 
     * @param tag   The tag to use
     * @param message the message to send
     */    
    public static void e(String tag, String message) {
        if (ENABLE_LOGGING) {
            Log.e(tag, makeMessage(message));
        }
    }

    /**
     * Logs an error reported by a callback (an error message or an exception) at error level.
     */
    public static void reportError(String tag, Object error) {
        e(tag, String.valueOf(error));
    }

    /**
     * A bad pattern or argument list does not throw here. The error is logged and an empty string
     * is returned.
     */
    public static String format(String message, Object... args) {
        try {
            message = String.format(message, args);
            return message;
        } catch(RuntimeException e) {
            e(TAG, "%s '%s'", e.getMessage(), message);
            return String.format("", message);
        }
    }

    public static void d(String message, Object... args) {
        if(ENABLE_LOGGING) {
            // Logger.format returns before makeMessage runs, so it adds no frame and the caller is
            // still found at the same depth.
            Log.d(TAG,makeMessage(Logger.format(message, args)));
        }
    }

    public static void d(String tag, String message, Object... args) {
        if(ENABLE_LOGGING) {
            Log.d(tag, makeMessage(Logger.format(message, args)));
        }
    }

    public static void i(String message, Object... args) {
        if(ENABLE_LOGGING) {
            Log.i(TAG,makeMessage(Logger.format(message, args)));
        }
    }

    public static void i(String tag, String message, Object... args) {
        if(ENABLE_LOGGING) {
            Log.i(tag, makeMessage(Logger.format(message, args)));
        }
    }

    public static void w(String message, Object... args) {
        if(ENABLE_LOGGING) {
            Log.w(TAG,makeMessage(Logger.format(message, args)));
        }
    }

    public static void w(String tag, String message, Object... args) {
        if(ENABLE_LOGGING) {
            Log.w(tag, makeMessage(Logger.format(message, args)));
        }
    }

    public static void e(String message, Object... args) {
        if(ENABLE_LOGGING) {
            Log.e(TAG,makeMessage(Logger.format(message, args)));
        }
    }

    public static void e(String tag, String message, Object... args) {
        if(ENABLE_LOGGING) {
            Log.e(tag, makeMessage(Logger.format(message, args)));
        }
    }

    public static String makeMessage(String message) {
        final StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        // Skips the frames of the logging methods to reach the caller
        final StackTraceElement element = trace[4];
        return "[" + element.getFileName() + " " + element.getMethodName() + "() "
                + element.getLineNumber() + "] " + message;
    }
}
