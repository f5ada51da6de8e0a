/*
 * Records each uncaught exception as a text file under the app's "crash" folder, then hands it to
 * the handler that was installed before; pending lists the saved files.
 */
package com.valmezo.chat;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashReporter implements Thread.UncaughtExceptionHandler {
  private final Context ctx; private final Thread.UncaughtExceptionHandler def;
  private CrashReporter(Context c) { ctx = c; def = Thread.getDefaultUncaughtExceptionHandler(); }
  public static void install(Context ctx) {
    // The instanceof check keeps repeated installs from wrapping a reporter around another
    // reporter.
    if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter))
      Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(ctx));
  }
  @Override public void uncaughtException(Thread t, Throwable e) {
    // Any failure while writing is swallowed, so the earlier handler still runs.
    try {
      StringWriter sw = new StringWriter();
      e.printStackTrace(new PrintWriter(sw));
      String report = "设备:" + Build.MODEL + " 安卓:" + Build.VERSION.SDK_INT + "\n线程:" + t.getName() + "\n" + sw;
      File d = new File(ctx.getFilesDir(), "crash"); if (!d.exists()) d.mkdirs();
      PrintWriter pw = new PrintWriter(new File(d, "crash_" + System.currentTimeMillis() + ".txt"));
      pw.print(report); pw.close();
    } catch (Throwable ignore) {}
    if (def != null) def.uncaughtException(t, e);
  }
  public static File[] pending(Context ctx) {
    File d = new File(ctx.getFilesDir(), "crash");
    // listFiles gives null when the folder is missing or unreadable; an empty array is returned
    // instead.
    File[] fs = d.listFiles(); return fs == null ? new File[0] : fs;
  }
}
