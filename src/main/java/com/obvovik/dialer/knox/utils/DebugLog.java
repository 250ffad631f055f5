/*
 * Appends timestamped, caller-tagged log lines to a text file at the root of external storage, and
 * also to logcat when loggingEnabled is set. log prefixes each message with the first stack frame
 * outside Thread and DebugLog. appendToFile then creates the file if needed, empties it once it
 * passes 2 MiB, and appends one line. The file path is fixed once in the static initializer, and
 * callers go through the single instance via Companion.
 */
package com.obvovik.dialer.knox.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DebugLog {
    public static final Companion Companion = new Companion();

    /**
     * Starts false and nothing in this class sets it, so by default only the file receives lines.
     */
    private static boolean loggingEnabled;
    private static String logTag = "samsung_dashboard";
    private static final String logDirectory;
    private static final String logFilePath;
    private static String fileName = "samsung_dashboard.txt";

    private static final DebugLog instance = new DebugLog();

    public static final class Companion {
        private Companion() {
        }

        public final DebugLog getInstance() {
            return DebugLog.instance;
        }

        /**
         * A null exception is logged as the text null instead of throwing.
         */
        public final void logException(Exception exception) {
            getInstance().log(exception != null ? exception.toString() : "null");
        }

        /**
         * Deleting and then recreating leaves an empty file; a failed create is only printed.
         */
        public final void clearLogFile() {
            File file = new File(logFilePath);
            file.delete();
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    static {
        // fileName's initializer comes before this block in the source, so it is already set when
        // logFilePath is built; a storage root of /sdcard gives /sdcard/samsung_dashboard.txt.
        File externalStorageDirectory = Environment.getExternalStorageDirectory();
        StringBuilder sb = new StringBuilder();
        sb.append(externalStorageDirectory.getAbsolutePath());
        sb.append(File.separatorChar);
        logDirectory = sb.toString();
        StringBuilder path = new StringBuilder();
        path.append(logDirectory);
        path.append(fileName);
        logFilePath = path.toString();
    }

    private DebugLog() {
    }

    private final String prefixWithCaller(String message) {
        String callerLocation = getCallerLocation();
        if (callerLocation == null) {
            return message;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(callerLocation);
        sb.append(" - ");
        sb.append(message);
        return sb.toString();
    }

    // Describes the first stack frame outside Thread and this logger.
    private final String getCallerLocation() {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        if (stackTrace != null) {
            int length = stackTrace.length;
            int i = 0;
            while (i < length) {
                StackTraceElement stackTraceElement = stackTrace[i];

                // Skips native frames, Thread's own getStackTrace frame and DebugLog's frames, so
                // the first remaining frame is the code that called log, giving for example
                // [main(1): MainActivity.java:onCreate:42].
                if (!stackTraceElement.isNativeMethod() && !stackTraceElement.getClassName().equals(Thread.class.getName()) && !stackTraceElement.getClassName().equals(DebugLog.class.getName())) {
                    String name = Thread.currentThread().getName();
                    long id = Thread.currentThread().getId();
                    StringBuilder sb = new StringBuilder();
                    sb.append("[");
                    sb.append(name);
                    sb.append("(");
                    sb.append(id);
                    sb.append("): ");
                    sb.append(stackTraceElement.getFileName());
                    sb.append(":");
                    sb.append(stackTraceElement.getMethodName());
                    sb.append(":");
                    sb.append(stackTraceElement.getLineNumber());
                    sb.append("]");
                    return sb.toString();
                }
                i++;
            }
        }
        return null;
    }

    private final void appendToFile(String message) {
        try {
            File file = new File(logFilePath);
            if (!file.exists()) {
                file.createNewFile();
            }
            // Limit is 2097152 bytes (2 MiB); the file is emptied before this line is written, so
            // the new line starts the fresh log.
            if (file.length() > 2097152) {
                Companion.clearLogFile();
            }
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            // Opened in append mode and closed by try-with-resources after each line.
            try (FileWriter fileWriter = new FileWriter(file, true)) {
                StringBuilder sb = new StringBuilder();
                sb.append(simpleDateFormat.format(new Date()));
                sb.append("   ");
                sb.append(message);
                sb.append("\n");
                fileWriter.write(sb.toString());
                fileWriter.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void log(String message) {
        String line = prefixWithCaller(message);
        if (loggingEnabled) {
            Log.i(logTag, line);
        }
        // The file write happens whether or not logcat output is on.
        instance.appendToFile(line);
    }
}
