/*
 * Writes log lines tagged with the calling method's class, name, file and line, found by reading
 * the current thread's stack. Every public log and logValue method fetches that frame itself and
 * sends the text through logRaw.
 */
package jp.evvitor.android;

import android.util.Log;

public class AlphaDebug {
	static public void logRaw(int priority, String tag, String msg) {
		Log.println(priority, tag, msg);
	}

	/**
	 * Index 4 relies on a fixed call depth: each public method here calls this directly, so
	 * putting another helper between them would report the wrong frame.
	 */
	static private StackTraceElement getPreviousStack() {
		return Thread.currentThread().getStackTrace()[4];
	}
	static private String getFunctionName(StackTraceElement se, String args) {
		return se.getClassName() + "." + se.getMethodName() + "(" + args + ")";
	}
	static private String getLocation(StackTraceElement se) {
		return se.getFileName() + "#" + se.getLineNumber();
	}
	static private String getFunctionNameWithLocation(StackTraceElement se, String args) {
		return getFunctionName(se, args) + " at " + getLocation(se);
	}
	static public void log(int priority, String tag, String args) {
		StackTraceElement se = getPreviousStack();
		logRaw(priority, tag, getFunctionNameWithLocation(se, args));
	}
	static public void log(int priority, String tag) {
		StackTraceElement se = getPreviousStack();
		logRaw(priority, tag, getFunctionNameWithLocation(se, ""));
	}
	static public void log(int priority) {
		StackTraceElement se = getPreviousStack();
		logRaw(priority, "ℹ️", getFunctionNameWithLocation(se, ""));
	}
	static public void logValue(String tag, Object v) {
		StackTraceElement se = getPreviousStack();
		// A null v throws NullPointerException from toString.
		logRaw(Log.VERBOSE, "📉", tag + ": " + v.toString() + " at " + getLocation(se));
	}
	static public void logValue(Object v) {
		StackTraceElement se = getPreviousStack();
		logRaw(Log.VERBOSE, "📉", v.toString() + " at " + getLocation(se));
	}
}
