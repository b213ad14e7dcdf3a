package com.cyvator.WeatherForecastPro.util;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

/**
 * Default uncaught-exception handler that appends a report (time, thread, stack trace) to
 * crash_report.txt in the app's files dir, then hands the exception to the handler it replaced.
 */
public class CrashReportHandler implements Thread.UncaughtExceptionHandler {

	private static final String FILE_NAME = "crash_report.txt";
	private final Context context;
	private final Thread.UncaughtExceptionHandler previous;

	private CrashReportHandler(Context context, Thread.UncaughtExceptionHandler previous) {
		this.context = context;
		this.previous = previous;
	}

	/** Installs the handler once; later calls find it installed and do nothing. */
	public static synchronized void attach(Context context) {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (!(current instanceof CrashReportHandler)) {
			Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler(context.getApplicationContext(), current));
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		PrintWriter writer = null;
		try {
			writer = new PrintWriter(new FileWriter(new File(context.getFilesDir(), FILE_NAME), true));
			writer.println("Time: " + new Date());
			writer.println("Thread: " + thread.getName());
			ex.printStackTrace(writer);
			writer.println();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (writer != null) {
				writer.close();
			}
		}
		if (previous != null) {
			previous.uncaughtException(thread, ex);
		}
	}
}
