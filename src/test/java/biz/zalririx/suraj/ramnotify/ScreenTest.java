/*
 * Checks what the screen shows as the launcher opens it, and when the settings appear in
 * fragmentTwo below the meter switches. They appear once a meter is turned on, or at once when the
 * icon is stored as hidden. The hide-icon setting works only while a meter is on.
 */
package biz.zalririx.suraj.ramnotify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;

public class ScreenTest extends AppCase {

    @Test
    public void launchOpensMeterSwitchesAndATogglePutsSettingsBelow() {
        MainActivity activity = launch();
        Switch ram = activity.findViewById(R.id.switch1);
        assertTrue(ram.isShown());
        assertEquals(View.GONE, activity.findViewById(R.id.switch2).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.textView3).getVisibility());
        // No settings fragment exists until a meter is turned on.
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.fragmentTwo));

        click(ram);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragmentTwo) instanceof SettingsFragment);
        assertTrue(setting(activity, R.id.spinner).isShown());
    }

    @Test
    public void settingsShowAtOnceWithNoMeterOnAndTheIconHidden() {
        // flag_icon "1" with no meter flag stored: the settings show at launch.
        store("flag_icon", "1");
        MainActivity activity = launch();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragmentTwo) instanceof SettingsFragment);
    }

    @Test
    public void hideIconWorksOnlyWhileAMeterIsOn() {
        PackageManager packageManager = app().getPackageManager();
        ComponentName splash = new ComponentName(app(), SplashScreen.class);
        MainActivity activity = launch();
        click(activity.findViewById(R.id.switch1));

        // The settings' switch1 is hide icon; it stores flag_icon "1" and disables SplashScreen.
        click(setting(activity, R.id.switch1));
        assertEquals("1", stored("flag_icon"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, packageManager.getComponentEnabledSetting(splash));

        // Turning the only meter off undoes the hide. The switch stops being clickable, the alert
        // explains why, flag_icon returns to "0" and SplashScreen is enabled again.
        click(activity.findViewById(R.id.switch1));
        assertFalse(setting(activity, R.id.switch1).isClickable());
        assertEquals("Turn on any of the meters to activate HideIcon service.", ((TextView) setting(activity, R.id.alert)).getText().toString());
        assertEquals("0", stored("flag_icon"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, packageManager.getComponentEnabledSetting(splash));
    }
}
