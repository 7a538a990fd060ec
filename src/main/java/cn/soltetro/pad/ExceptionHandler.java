/*
 * Process-wide singleton that, once init has run, writes the stack trace of any uncaught exception
 * to crash.log in the app's files directory. It then passes the exception on to the handler that
 * was installed before it.
 */
package cn.soltetro.pad;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;

import cn.soltetro.utils.CommUtils;

/** 未捕获的异常写入应用目录下的 crash.log，再交给系统原来的处理 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

	private static ExceptionHandler instance;
	private Thread.UncaughtExceptionHandler mDefault;
	private Context mContext;

	public static synchronized ExceptionHandler getInstance() {
		if (instance == null) {
			instance = new ExceptionHandler();
		}
		return instance;
	}

	public void init(Context context) {
		mContext = context;
		// Saved before being replaced, so the earlier handler still receives every exception after
		// the log is written.
		mDefault = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter sw = new StringWriter();
		ex.printStackTrace(new PrintWriter(sw));
		CommUtils.writeFile(mContext.getFilesDir() + "/crash.log", sw.toString());
		if (mDefault != null) {
			mDefault.uncaughtException(thread, ex);
		}
	}
}
