package com.VALREVIO.ChengHao.Base;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志工具：输出到 Logcat；init 之后同时追加到应用目录下的日志文件
 */
public class LogUtil {

    private static File logFile;

    public static void init(Context context) {
        logFile = new File(context.getApplicationContext().getFilesDir(), "log.txt");
    }

    public static void logDebug(String tag, String msg) {
        Log.d(tag, msg);
        write("D", tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        Log.i(tag, msg);
        write("I", tag, msg);
    }

    public static void logErr(String tag, String msg) {
        Log.e(tag, msg);
        write("E", tag, msg);
    }

    private static synchronized void write(String level, String tag, String msg) {
        if (logFile == null) {
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        try (FileWriter writer = new FileWriter(logFile, true)) {
            writer.write(time + " " + level + "/" + tag + ": " + msg + "\n");
        } catch (IOException e) {
            Log.e("LogUtil", "write log failed: " + e.getMessage());
        }
    }
}
