/*
 * Becomes the process's default handler for uncaught exceptions and, on a crash, writes one text
 * log before passing the exception on to the handler that was set before. init must run first,
 * since it stores the application context and the previous handler. Each log holds the time, app
 * version, device, SDK level, the extra key-value pairs from HzzCrashInfo and the stack trace.
 */
package com.zenritro.hezz2.base;

import android.content.Context;
import android.os.Build;

import com.uhope.androidcrash.log.ICrashInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * 未捕获异常处理：把异常与设备、账号信息写入 Config.ERRLOG_DIR，再交给系统默认处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final CrashHandler instance = new CrashHandler();

    /**
     * Supplies the extra key-value lines, such as account data, that are appended after the device
     * lines.
     */
    private final ICrashInfo crashInfo = new HzzCrashInfo();
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context context;

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        // The application context lives as long as the process, so no screen is kept alive by this
        // singleton.
        this.context = context.getApplicationContext();
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // A second init must not store this handler as its own default, or the pass-on step would
        // call back into itself without end.
        if (current != this) {
            defaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Any failure while writing is caught, so the crash still reaches the earlier handler.
        try {
            saveCrashInfo(ex);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // With no earlier handler the method just returns after logging.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    private void saveCrashInfo(Throwable ex) throws Exception {
        Date now = new Date();
        StringBuilder sb = new StringBuilder();
        // The same Date feeds the time line and the file name, so the two always match.
        sb.append("time=").append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(now)).append('\n');
        // The version name is read from the package manager, so it is the installed build's
        // version.
        sb.append("version=").append(context.getPackageManager()
                .getPackageInfo(context.getPackageName(), 0).versionName).append('\n');
        sb.append("model=").append(Build.MANUFACTURER).append(' ').append(Build.MODEL).append('\n');
        sb.append("sdk=").append(Build.VERSION.SDK_INT).append('\n');
        for (Map.Entry<String, String> entry : crashInfo.otherCarchInfo().entrySet()) {
            sb.append(entry.getKey()).append('=').append(entry.getValue()).append('\n');
        }
        StringWriter trace = new StringWriter();
        ex.printStackTrace(new PrintWriter(trace));
        sb.append(trace);

        // Built only after the text is complete, so a directory failure loses only the file, not
        // the work before it.
        File dir = new File(Config.ERRLOG_DIR);
        // If the directory neither exists nor can be made, nothing is written and no error is
        // raised.
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        // Names have one-second resolution, in the form crash-yyyyMMddHHmmss.log; two crashes in
        // the same second reuse one name and the later one overwrites the file.
        String name = "crash-" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(now) + ".log";
        FileOutputStream out = new FileOutputStream(new File(dir, name));
        try {
            out.write(sb.toString().getBytes("UTF-8"));
        } finally {
            // Closed in finally, so the stream is released even if the write fails.
            out.close();
        }
    }
}
