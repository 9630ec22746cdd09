/*
 * Checks each setting below the meter switches by what it does to the meters. A test opens the
 * screen with one meter turned on, clears the record of started services, works one setting, and
 * then runs the services that setting starts. Settings switches 5 to 8 cover visibility,
 * autostart, RAM percent and Fahrenheit. r1 and r2 pick the available or used RAM figure, and the
 * spinner sets the temperature alert.
 */
package biz.zalririx.suraj.ramnotify;

import static biz.zalririx.suraj.ramnotify.MeterTest.battery;
import static biz.zalririx.suraj.ramnotify.MeterTest.memory;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppCase {

    /** The screen with settings below it, shown as a meter switch is turned on. */
    static MainActivity settingsAfterTurningOn(int meterSwitch) {
        MainActivity activity = launch();
        click(activity.findViewById(meterSwitch));
        // Clearing lets runNext see only the services a setting starts, not the meter that the
        // switch started.
        shadowOf(app()).clearStartedServices();
        return activity;
    }

    @Test
    public void visibilitySwitchRestartsAllMetersAsSecretThenPublic() throws Exception {
        // The flags of the other four meters are stored, so the visibility switch restarts all
        // five meters.
        store("flag_CPU", "1", "flag_TEMP", "1", "flag_internet", "1", "flag_signal", "1");
        MainActivity activity = settingsAfterTurningOn(R.id.switch1);
        click(setting(activity, R.id.switch5));
        // flag_visibility "1" makes every meter's notification secret, and switching it back makes
        // them public.
        assertEquals("1", stored("flag_visibility"));
        collectStartedMeters();
        for (int id = 1; id <= 5; id++) assertEquals(Notification.VISIBILITY_SECRET, notification(id).visibility);

        click(setting(activity, R.id.switch5));
        collectStartedMeters();
        for (int id = 1; id <= 5; id++) assertEquals(Notification.VISIBILITY_PUBLIC, notification(id).visibility);
    }

    @Test
    public void autostartSwitchMakesBootStartTheMeters() {
        MainActivity activity = settingsAfterTurningOn(R.id.switch1);
        click(setting(activity, R.id.switch6));
        assertEquals("1", stored("flag_AutoStart"));
        // The boot broadcast goes through the system's receivers, not a direct onReceive call.
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, shadowOf(app()).getAllStartedServices().size());
    }

    @Test
    public void percentSwitchShowsRamInPercent() throws Exception {
        // 1500 of 4000 MB available is 37.5 %, shown as 37.
        memory(4000, 1500);
        MainActivity activity = settingsAfterTurningOn(R.id.switch1);
        click(setting(activity, R.id.switch7));
        runNext(RAMService.class).collect();
        assertEquals("RAM - 37 % - Available", title(notification(1)));
        assertEquals(R.drawable.threefivepd, icon(notification(1)));
    }

    @Test
    public void fahrenheitSwitchShowsFahrenheitAndItsAlertLimits() throws Exception {
        // 31.5 °C is 31.5 × 9 / 5 + 32 = 88.7 °F.
        battery(315);
        MainActivity activity = settingsAfterTurningOn(R.id.switch3);
        click(setting(activity, R.id.switch8));
        runNext(TempService.class).collect();
        assertEquals("Battery Temp - 88.7\u00B0 Fahrenheit", title(notification(3)));
        // The spinner's alert limits change unit along with the meter.
        assertEquals("98.6 \u00B0F", ((Spinner) setting(activity, R.id.spinner)).getAdapter().getItem(1).toString());
    }

    @Test
    public void usedAndAvailableRadioButtonsPickTheRamFigure() throws Exception {
        memory(4096, 1536);
        MainActivity activity = settingsAfterTurningOn(R.id.switch1);
        // r2 stores display "1", the used figure, 4096 − 1536 = 2560 MB. Each radio click restarts
        // RAMService, and r1 goes back to available.
        click(setting(activity, R.id.r2));
        assertEquals("1", stored("display"));
        runNext(RAMService.class).collect();
        assertEquals("RAM - 2560 MB - Used", title(notification(1)));
        click(setting(activity, R.id.r1));
        runNext(RAMService.class).collect();
        assertEquals("RAM - 1536 MB - Available", title(notification(1)));
    }

    @Test
    public void spinnerSetsTheTemperatureAlertOnlyWithTheMeterOn() {
        MainActivity activity = settingsAfterTurningOn(R.id.switch3);
        ((Spinner) setting(activity, R.id.spinner)).setSelection(4);
        shadowOf(Looper.getMainLooper()).idle();
        // With the temperature meter on, item 4 stores the limit 40, reports it, and restarts
        // TempService.
        assertEquals("40", stored("flag_TEMP_alert"));
        assertEquals("Temperature Alert set to 40\u00B0C.", ((TextView) setting(activity, R.id.spinnervalue)).getText().toString());
        assertEquals(TempService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());

        // With the meter turned off, choosing item 5 brings a toast, and the stored 40 stays.
        click(activity.findViewById(R.id.switch3));
        ((Spinner) setting(activity, R.id.spinner)).setSelection(5);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("40", stored("flag_TEMP_alert"));
        assertEquals("Turn on Temperature Meter to activate Temperature alert.", ShadowToast.getTextOfLatestToast());
    }
}
