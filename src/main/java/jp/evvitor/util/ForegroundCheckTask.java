/*
 * Checks on an AsyncTask background thread whether this app's own process is running at foreground
 * importance. isForeground starts the task and waits on get, so the calling thread blocks until
 * the answer arrives.
 */
package jp.evvitor.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.AsyncTask;

import java.util.List;
import java.util.concurrent.ExecutionException;

public class ForegroundCheckTask extends AsyncTask<Context, Void, Boolean> {
@Override
protected Boolean doInBackground(Context... params) {
    final Context context = params[0].getApplicationContext();
    return isAppOnForeground(context);
}

private boolean isAppOnForeground(Context context) {
    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
    // If there is no process list, the app is treated as not in the foreground.
    if (appProcesses == null) {
        return false;
    }
    final String packageName = context.getPackageName();
    for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
        // Matches only a process whose name equals the package name exactly, so the app's
        // processes with other names are not counted.
        if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                appProcess.processName.equals(packageName)) {
            return true;
        }
    }
    return false;
}

public static boolean isForeground(Context context) throws ExecutionException, InterruptedException {
    return new ForegroundCheckTask().execute(context).get();
}
}
