/*
 * Reacts to boot, reboot, package-restart or package-replace broadcasts. Only when
 * "flag_AutoStart" in the "data" preferences is "1" does it start all five meter services, using
 * plain intents with no flag extras. For every broadcast, whatever its action, it then sets
 * flag_icon to "0" and enables the SplashScreen component.
 */
package biz.zalririx.suraj.ramnotify;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

public class MyBroadcastReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences preferences = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        String flag_autostart = preferences.getString("flag_AutoStart", "0");
        // A missing key counts as "0"; a stored non-numeric value makes parseInt throw
        // NumberFormatException before any later step runs.
        int flag_status = Integer.parseInt(flag_autostart);
        String action = intent.getAction();
        if((Intent.ACTION_BOOT_COMPLETED.equals(action) || Intent.ACTION_REBOOT.equals(action) || Intent.ACTION_PACKAGE_RESTARTED.equals(action) || Intent.ACTION_PACKAGE_REPLACED.equals(action)) && flag_status == 1) {
            // Uses startService on every API level, unlike MainFragment, which switches to
            // startForegroundService from O on.
            context.startService(new Intent(context, RAMService.class));
            context.startService(new Intent(context, CPUService.class));
            context.startService(new Intent(context, TempService.class));
            context.startService(new Intent(context, InternetService.class));
            context.startService(new Intent(context, SignalService.class));
        }
        SharedPreferences.Editor editor = context.getSharedPreferences("data", Context.MODE_PRIVATE).edit();
        // Clears the value MainFragment reads at startup, so it will not show SettingsFragment
        // automatically until flag_icon is set to 1 again.
        editor.putString("flag_icon", "0");
        editor.commit();
        ComponentName componentName = new ComponentName(context, SplashScreen.class);
        PackageManager packageManager = context.getPackageManager();
        // DONT_KILL_APP keeps the app's process alive while the SplashScreen component state
        // changes.
        packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);

    }

}
