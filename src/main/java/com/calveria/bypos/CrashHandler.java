/*
 * Installs a process-wide handler for uncaught exceptions. init stores the application context and
 * whatever default handler was set before, then registers this singleton in its place. On a crash,
 * the stack trace is turned into text and sent as the "errorinfo" extra to CrashUI, and then the
 * process is killed. If CrashUI cannot be started, the earlier handler takes over instead.
 */
package com.calveria.bypos;

import android.content.Context;
import android.content.Intent;

import com.calveria.bypos.ui.CrashUI;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 全局未捕获异常处理：把异常堆栈交给 CrashUI 显示并上传，然后结束进程
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final CrashHandler instance = new CrashHandler();

    private Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        // The application context is preferred so the long-lived singleton does not keep an
        // activity alive. When getApplicationContext returns null, the given context is kept.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            StringWriter writer = new StringWriter();
            ex.printStackTrace(new PrintWriter(writer));
            Intent intent = new Intent(mContext, CrashUI.class);
            intent.putExtra("errorinfo", writer.toString());
            // The activity is launched from a non-activity context, and Android requires NEW_TASK
            // for that.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } catch (Throwable t) {
            // CrashUI 无法启动时交回系统默认处理
            if (mDefaultHandler != null) {
                mDefaultHandler.uncaughtException(thread, ex);
                return;
            }
        }
        // Reached after CrashUI was started, or when it failed and there was no earlier handler.
        // The delegation path returns before this point.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
