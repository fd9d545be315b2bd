package cn.aldevia.sdk.common;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The SDK's logger: every line goes to logcat when its level is at least the configured one, and
 * is also appended to a file when the config names a log folder.
 */
public class BaseLog {

    private static final String LOG_FILE_NAME = "xlink.log";

    private static volatile Config sConfig = new Config();
    private static Writer sFileWriter;

    /**
     * Replaces the current config; a null config is ignored. The log file is reopened on the next
     * line.
     */
    public static synchronized void init(Config config) {
        if (config == null) {
            return;
        }
        closeFile();
        sConfig = config;
    }

    protected static void log(int priority, String tag, String msg) {
        Config config = sConfig;
        if (priority < config.getDebugLevel()) {
            return;
        }
        Log.println(priority, tag, msg == null ? "null" : msg);
        if (config.getLogPath() != null) {
            writeFile(config.getLogPath(), priority, tag, msg);
        }
    }

    private static synchronized void writeFile(String folder, int priority, String tag, String msg) {
        try {
            if (sFileWriter == null) {
                File dir = new File(folder);
                if (!dir.exists() && !dir.mkdirs()) {
                    return;
                }
                sFileWriter = new FileWriter(new File(dir, LOG_FILE_NAME), true);
            }
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
            sFileWriter.write(time + " " + levelChar(priority) + "/" + tag + ": " + msg + "\n");
            sFileWriter.flush();
        } catch (IOException e) {
            // The file is dropped after a write failure and reopened on the next line.
            closeFile();
        }
    }

    private static synchronized void closeFile() {
        if (sFileWriter != null) {
            try {
                sFileWriter.close();
            } catch (IOException ignored) {
            }
            sFileWriter = null;
        }
    }

    private static char levelChar(int priority) {
        switch (priority) {
            case Log.VERBOSE:
                return 'V';
            case Log.DEBUG:
                return 'D';
            case Log.INFO:
                return 'I';
            case Log.WARN:
                return 'W';
            default:
                return 'E';
        }
    }

    /**
     * Lowest level written (an android.util.Log priority, DEBUG by default) and the folder for the
     * log file (none by default, so only logcat is written).
     */
    public static class Config {
        private int debugLevel = Log.DEBUG;
        private String logPath;

        public int getDebugLevel() {
            return debugLevel;
        }

        public Config setDebugLevel(int debugLevel) {
            this.debugLevel = debugLevel;
            return this;
        }

        public String getLogPath() {
            return logPath;
        }

        public Config setLogPath(String logPath) {
            this.logPath = logPath;
            return this;
        }
    }
}
