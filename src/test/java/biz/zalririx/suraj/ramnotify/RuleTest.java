/*
 * Checks the meters' edge rules and the broadcasts the app answers. The covered rules are: the
 * temperature alert at its stored limit in both units, RAM as a percentage of used memory, data
 * usage moving into GB, signal readings that count as errors, one refresh loop per service that
 * ends with the service, the signal switch without location permission, and which broadcasts start
 * the meters. Tests store preferences with store, set readings with MeterTest's helpers, and call
 * collect() once per reading.
 */
package biz.zalririx.suraj.ramnotify;

import static biz.zalririx.suraj.ramnotify.MeterTest.battery;
import static biz.zalririx.suraj.ramnotify.MeterTest.cell;
import static biz.zalririx.suraj.ramnotify.MeterTest.cells;
import static biz.zalririx.suraj.ramnotify.MeterTest.memory;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Vibrator;
import android.telephony.CellInfo;
import android.widget.Switch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTrafficStats;

public class RuleTest extends AppCase {

    @Test
    public void temperatureAlertFiresFromTheStoredLimitInEitherUnit() throws Exception {
        // The alert limit is stored as 40, in Celsius degrees.
        store("flag_TEMP", "1", "flag_TEMP_alert", "40");
        TempService meter = start(TempService.class);
        // A zero battery reading shows Calibrating instead of a temperature.
        battery(0);
        meter.collect();
        assertEquals("Calibrating - ", title(notification(3)));
        // 39.9 °C stays under the limit, while 40.0 °C meets it and raises the alert, so reaching
        // the limit is enough.
        battery(399);
        meter.collect();
        assertEquals("Battery Temp - 39.9\u00B0 Celsius", title(notification(3)));
        battery(400);
        meter.collect();
        Notification alert = notification(3);
        assertEquals("Battery Temperature Alert : 40.0\u00B0 Celsius", title(alert));
        assertEquals(R.drawable.burn, icon(alert));
        // The alert also vibrates for 500 ms.
        assertEquals(500, shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        // flag_TEMP_type "1" switches to Fahrenheit: 39.9 °C shows as 39.9 × 9 / 5 + 32 = 103.82
        // °F. The Celsius limit still fires at 40 °C, shown as 104 °F.
        store("flag_TEMP_type", "1");
        battery(399);
        meter.collect();
        assertEquals("Battery Temp - 103.82\u00B0 Fahrenheit", title(notification(3)));
        battery(400);
        meter.collect();
        assertEquals("Battery Temperature Alert : 104\u00B0 Fahrenheit", title(notification(3)));
        // After five collect() calls, only one receiver for battery changes is registered.
        assertEquals(1, shadowOf(app()).getReceiversForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)).size());
    }

    @Test
    public void ramPercentOfUsedMemory() throws Exception {
        // 1500 MB available of 4000 MB leaves 2500 MB used, which is 62.5 % and is shown as 62. In
        // percent mode the bar runs to 100.
        memory(4000, 1500);
        // display "1" picks the used figure, and flag_RAM_Perc "1" picks percent.
        store("flag_RAM", "1", "display", "1", "flag_RAM_Perc", "1");
        start(RAMService.class).collect();
        assertEquals("RAM - 62 % - Used", title(notification(1)));
        assertEquals(R.drawable.sixzeropd, icon(notification(1)));
        assertEquals(100, notification(1).extras.getInt(Notification.EXTRA_PROGRESS_MAX));
    }

    @Test
    public void dataUsageAboveAThousandAndTwentyFourMegabytesIsInGigabytes() {
        // The 500 MB received before the meter starts are not counted.
        ShadowTrafficStats.setTotalRxBytes(500 * 1024 * 1024);
        store("flag_internet", "1");
        InternetService meter = start(InternetService.class);
        meter.collect();
        // 2036 − 500 = 1536 MB since the start, which is above 1024, so it shows 1536 / 1024 =
        // 1.50 GB with two decimals.
        ShadowTrafficStats.setTotalRxBytes(2036 * 1024 * 1024);
        meter.collect();
        assertEquals("Data Usage - 1.50 GB", notification(4).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void unavailableOrNonGsmSignalReadingIsAnError() {
        store("flag_signal", "1");
        SignalService meter = start(SignalService.class);
        // An RSSI of Integer.MAX_VALUE stands for a reading that is not available.
        cell(meter, Integer.MAX_VALUE);
        meter.collect();
        assertEquals("Error loading signal strength - ", title(notification(5)));

        // An empty cell list and a lone LTE cell are both errors too. A good GSM reading is set
        // before each list, so the error comes from the list itself.
        for (List<CellInfo> cells : Arrays.asList(Collections.<CellInfo>emptyList(), Collections.<CellInfo>singletonList(CellInfoLteBuilder.newBuilder().build()))) {
            cell(meter, -85);
            cells(meter, cells);
            meter.collect();
            assertEquals("Error loading signal strength - ", title(notification(5)));
        }
    }

    @Test
    public void eachMeterRunsOneRefreshLoopThatEndsWithTheService() throws Exception {
        // The loops are caught instead of run, so the test can count them and run each one on its
        // own thread.
        List<Runnable> loops = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(loops::add);
        store("flag_RAM", "1", "flag_CPU", "1", "flag_TEMP", "1", "flag_internet", "1", "flag_signal", "1");
        for (Class<? extends Service> meter : Arrays.asList(RAMService.class, CPUService.class, TempService.class, InternetService.class, SignalService.class)) {
            loops.clear();
            // Two start commands: a repeated start must not add a second loop.
            ServiceController<? extends Service> service = Robolectric.buildService(meter).create().startCommand(0, 1).startCommand(0, 2);
            assertEquals(meter.getName(), 1, loops.size());
            // Destroying the service must end its loop, which is then given five seconds to
            // return.
            service.destroy();
            Thread loop = new Thread(loops.get(0));
            // As a daemon, a loop that never ends cannot keep the JVM running.
            loop.setDaemon(true);
            loop.start();
            loop.join(5000);
            assertFalse(meter.getName(), loop.isAlive());
        }
    }

    @Test
    public void signalSwitchWithoutCoarseLocationAsksForItAndTurnsBackOff() {
        // Coarse location is not granted in this test.
        MainActivity activity = launch();
        Switch signal = activity.findViewById(R.id.switch5);
        click(signal);
        assertArrayEquals(new String[]{"android.permission.ACCESS_COARSE_LOCATION"}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Without the permission, the switch turns back off, no flag is stored and no service
        // starts.
        assertFalse(signal.isChecked());
        assertNull(stored("flag_signal"));
        assertNull(shadowOf(app()).peekNextStartedService());
    }

    @Test
    public void bootAndPackageBroadcastsStartTheMetersOnlyWithAutostartAndEveryBroadcastShowsTheIcon() {
        PackageManager packageManager = app().getPackageManager();
        ComponentName splash = new ComponentName(app(), SplashScreen.class);
        Uri us = Uri.parse("package:" + app().getPackageName());
        // Four broadcasts that start the meters when autostart is on, plus SCREEN_ON, which never
        // starts them.
        Intent[] broadcasts = {new Intent(Intent.ACTION_BOOT_COMPLETED), new Intent(Intent.ACTION_REBOOT),
                new Intent(Intent.ACTION_PACKAGE_RESTARTED, us), new Intent(Intent.ACTION_PACKAGE_REPLACED, us), new Intent(Intent.ACTION_SCREEN_ON)};
        for (String autostart : new String[]{"1", "0"}) {
            for (Intent broadcast : broadcasts) {
                // Each round begins with the icon hidden: flag_icon is "1" and SplashScreen is
                // disabled.
                store("flag_AutoStart", autostart, "flag_icon", "1");
                packageManager.setComponentEnabledSetting(splash, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                shadowOf(app()).clearStartedServices();
                // Called directly: Robolectric drops the manifest filter's package data scheme.
                new MyBroadcastReceiver().onReceive(app(), broadcast);
                // Five services, one per meter, start only for the first four broadcasts and only
                // with flag_AutoStart "1".
                boolean starts = autostart.equals("1") && broadcast != broadcasts[4];
                assertEquals(broadcast.getAction(), starts ? 5 : 0, shadowOf(app()).getAllStartedServices().size());
                // Every broadcast shows the icon again, with autostart on or off: flag_icon goes
                // back to "0" and SplashScreen is enabled.
                assertEquals("0", stored("flag_icon"));
                assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, packageManager.getComponentEnabledSetting(splash));
            }
        }
    }
}
