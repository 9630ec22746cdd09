/*
 * Checks each of the five meters, from its switch or stored flag to its notification. A test sets
 * the reading through Robolectric's shadows, turns the meter on, runs the started service's
 * collect() once and reads back the notification's title, icon and extras. Each meter posts under
 * its own id: RAM 1, CPU 2, temperature 3, internet 4, signal 5. The reading helpers memory,
 * battery, cell and cells are also used by RuleTest and SettingsTest. The last two tests follow a
 * notification's pending intents: the CLEAR RAM action into Clear, and each content intent into
 * MainActivity.
 */
package biz.zalririx.suraj.ramnotify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.telephony.CellInfo;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.CellInfoGsmBuilder;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.SignalStrengthBuilder;

public class MeterTest extends AppCase {

    /**
     * Bytes in a megabyte, because MemoryInfo and TrafficStats work in bytes.
     */
    static final long MB = 1024 * 1024;

    /**
     * Sets what ActivityManager.getMemoryInfo reports, given in megabytes. For example,
     * memory(4096, 1536) is 4096 MB total and 1536 MB available, which the RAM meter shows as 1536
     * MB available or 2560 MB used.
     */
    static void memory(long totalMb, long availableMb) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = totalMb * MB;
        info.availMem = availableMb * MB;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
    }

    /**
     * The broadcast carries only the temperature, in tenths of a degree, so 315 is 31.5 °C. Being
     * sticky, it is still returned to a receiver registered after this call, and idling the main
     * looper delivers it to any receiver already registered.
     */
    static void battery(int tenthsOfADegree) {
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, tenthsOfADegree));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The serving cell's reading, delivered to the running signal meter's listener. */
    static void cell(SignalService signal, int dbm) {
        // One GSM cell whose strength holds the given RSSI in dBm; RuleTest passes
        // Integer.MAX_VALUE as a reading that is not available.
        cells(signal, Collections.singletonList(CellInfoGsmBuilder.newBuilder()
                .setCellSignalStrength(CellSignalStrengthGsmBuilder.newBuilder().setRssi(dbm).build()).build()));
    }

    /**
     * Reaches the meter through its mTelephonyManager field, so the service must already be
     * created. The cells are set before the strength, so the list is in place when the strength
     * changes.
     */
    static void cells(SignalService signal, List<CellInfo> cells) {
        shadowOf(signal.mTelephonyManager).setAllCellInfo(cells);
        shadowOf(signal.mTelephonyManager).setSignalStrength(SignalStrengthBuilder.newBuilder().build());
    }

    @Test
    public void ramSwitchShowsAvailableMegabytesAndTurningItOffCancels() throws Exception {
        // 4096 MB total and 1536 MB available: the title shows the available figure, and the
        // progress bar runs to the total.
        memory(4096, 1536);
        MainActivity activity = launch();
        // Turning the RAM switch on stores flag_RAM as "1" and starts RAMService.
        click(activity.findViewById(R.id.switch1));
        assertEquals("1", stored("flag_RAM"));
        // AppCase holds the refresh loop, so this single collect() posts the notification once.
        runNext(RAMService.class).collect();
        Notification ram = notification(1);
        assertEquals("RAM - 1536 MB - Available", title(ram));
        assertEquals(R.drawable.onefived, icon(ram));
        assertEquals(4096, ram.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        assertEquals(1536, ram.extras.getInt(Notification.EXTRA_PROGRESS));
        // The first action is CLEAR RAM, which reaches Clear.
        assertEquals("CLEAR RAM", ram.actions[0].title.toString());

        // Turning the switch off starts RAMService again, and its start command alone cancels
        // notification 1, with no collect() needed.
        click(activity.findViewById(R.id.switch1));
        runNext(RAMService.class);
        assertNull(notification(1));
    }

    @Test
    public void cpuMeterStoredOnShowsTheSumOfTopsLine() throws Exception {
        // The flag is stored directly, so the service runs without the screen.
        store("flag_CPU", "1");
        start(CPUService.class).collect();
        // The meter logs its source line under the tag returnString, and the title must show the
        // sum of its four percentages. For example, "User 3%, System 2%, IOW 0%, IRQ 0%" gives
        // "CPU - 5 %".
        String line = ShadowLog.getLogsForTag("returnString").get(0).msg;
        assertTrue(line, line.matches("User \\d+%, System \\d+%, IOW \\d+%, IRQ \\d+%"));
        int sum = 0;
        // Non-digits become single spaces, which leaves just the four numbers to split and add.
        for (String number : line.replaceAll("[^0-9]+", " ").trim().split(" ")) sum += Integer.parseInt(number);
        assertEquals("CPU - " + sum + " %", title(notification(2)));
    }

    @Test
    public void temperatureSwitchShowsTheBatteryTemperature() throws Exception {
        // 315 tenths is 31.5 °C, shown with one decimal.
        battery(315);
        MainActivity activity = launch();
        click(activity.findViewById(R.id.switch3));
        runNext(TempService.class).collect();
        Notification temp = notification(3);
        assertEquals("Battery Temp - 31.5\u00B0 Celsius", title(temp));
        assertEquals(R.drawable.tempthreetwo, icon(temp));
    }

    @Test
    public void internetSwitchShowsSpeedAndDataUsage() throws Exception {
        // 3 MB received in total, 1 MB of it over mobile, all before the meter starts.
        ShadowTrafficStats.setTotalRxBytes((int) (3 * MB));
        ShadowTrafficStats.setMobileRxBytes((int) MB);
        MainActivity activity = launch();
        click(activity.findViewById(R.id.switch4));
        InternetService internet = runNext(InternetService.class);
        internet.collect();
        // What came before the meter started is no speed and no usage of its own.
        assertEquals("Internet Speed -  0 KB/s", title(notification(4)));
        // The total already holds the mobile bytes.
        ShadowTrafficStats.setTotalRxBytes((int) (3 * MB + 50 * 1024));
        ShadowTrafficStats.setMobileRxBytes((int) (MB + 50 * 1024));
        // Between the two reads, 50 KB arrived over mobile. The speed shows 50 KB/s, and the
        // usage, counted only from the meter's start in MB, shows 0 MB.
        internet.collect();
        Notification speed = notification(4);
        assertEquals("Internet Speed -  50 KB/s", title(speed));
        assertEquals("Data Usage - 0 MB", speed.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.ifoureight, icon(speed));
    }

    @Test
    public void signalSwitchShowsTheCellsStrength() throws Exception {
        // The signal switch needs coarse location; RuleTest covers turning it on without the
        // permission.
        shadowOf(app()).grantPermissions("android.permission.ACCESS_COARSE_LOCATION");
        MainActivity activity = launch();
        click(activity.findViewById(R.id.switch5));
        SignalService meter = runNext(SignalService.class);
        // -85 dBm gives (−85 + 113) / 2 = 14 asu, which the title rates OK.
        cell(meter, -85);
        meter.collect();
        Notification signal = notification(5);
        assertEquals("Signal Strength -  -85 dBm 14 asu - OK", title(signal));
        assertEquals(R.drawable.mineightfive, icon(signal));
    }

    @Test
    public void clearRamActionEndsOtherAppsBackgroundProcessesInBothModes() throws Exception {
        // Each pass installs a new package and works the action in one RAM mode: first "0" (MB
        // mode, through ClearReceiver), then "1" (percent mode, straight to Clear).
        store("flag_RAM", "1");
        memory(4096, 1024);
        for (String percent : Arrays.asList("0", "1")) {
            // A different package name each pass lets the ActivityManager shadow's background
            // package tell which pass ended it.
            PackageInfo other = new PackageInfo();
            other.packageName = "com.example.other" + percent;
            shadowOf(app().getPackageManager()).installPackage(other);
            store("flag_RAM_Perc", percent);
            start(RAMService.class).collect();

            // Idling the main looper delivers the MB-mode broadcast to ClearReceiver. Either way,
            // Clear is the next started service.
            notification(1).actions[0].actionIntent.send();
            shadowOf(Looper.getMainLooper()).idle();
            runNext(Clear.class);
            ActivityManager activityManager = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
            assertEquals(other.packageName, shadowOf(activityManager).getBackgroundPackage());
            // The shadowed memory figures stay the same across the clear, so Clear reports 0 MB
            // freed; the test checks only that the toast reports a figure.
            assertTrue(ShadowToast.getTextOfLatestToast().contains("MB freed"));
            // The package is removed so that the next pass has only its own extra package
            // installed.
            shadowOf(app().getPackageManager()).removePackage(other.packageName);
        }
    }

    @Test
    public void tappingAnyMeterOpensMainActivity() throws Exception {
        // All five flags are stored, so each meter posts its notification without the screen.
        store("flag_RAM", "1", "flag_CPU", "1", "flag_TEMP", "1", "flag_internet", "1", "flag_signal", "1");
        start(RAMService.class).collect();
        start(CPUService.class).collect();
        start(TempService.class).collect();
        start(InternetService.class).collect();
        start(SignalService.class).collect();
        for (int id = 1; id <= 5; id++) {
            // Each of notifications 1 to 5 has a content intent that opens MainActivity.
            notification(id).contentIntent.send();
            shadowOf(Looper.getMainLooper()).idle();
            Intent opened = shadowOf(app()).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        }
    }
}
