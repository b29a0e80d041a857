/*
 * Process-wide uncaught exception handler held as a single static instance. init installs it as
 * the default and remembers the previous default; each uncaught exception is written through
 * MyHelper.writeException and then passed on to that previous handler.
 */
package com.zalranex.numjiandang.application;

import android.content.Context;

import com.zalranex.numjiandang.model.MyHelper;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler INSTANCE = new CrashHandler();
    private Thread.UncaughtExceptionHandler defaultHandler;

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // Guard keeps a second init from recording this handler as its own previous handler, which
        // would make uncaughtException call itself forever.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Written first so the record exists before the previous handler, which may end the
        // process, runs.
        MyHelper.writeException(ex);
        // With no previous handler the exception is only written and nothing else happens.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
