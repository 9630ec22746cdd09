package biz.zalririx.suraj.ramnotify;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.IBinder;
import android.widget.Toast;

/**
 * Clears RAM: ends the background processes of the other installed apps and tells the user how
 * much available memory that gained. The RAM notification's CLEAR RAM action starts it in percent
 * mode, and ClearReceiver hands on to it in MB mode.
 */
public class Clear extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo before = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(before);
        for (ApplicationInfo app : getPackageManager().getInstalledApplications(0)) {
            // This app's own process runs the meters, so it is never ended.
            if (!app.packageName.equals(getPackageName()))
                activityManager.killBackgroundProcesses(app.packageName);
        }
        ActivityManager.MemoryInfo after = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(after);
        long freed = Math.max(0, (after.availMem - before.availMem) / (1024 * 1024));
        Toast.makeText(this, "RAM Cleared Successfully. " + freed + " MB freed.", Toast.LENGTH_SHORT).show();
        stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
