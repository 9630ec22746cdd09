package biz.zalririx.suraj.ramnotify;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** What the app's tests share: its screen as the launcher opens it, its services, its notifications. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {

    @Before
    public void holdMeterLoops() {
        // The meters' endless refresh loops are not run: the tests call collect() themselves.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void store(String... keysAndValues) {
        SharedPreferences.Editor editor = app().getSharedPreferences("data", Context.MODE_PRIVATE).edit();
        for (int i = 0; i < keysAndValues.length; i += 2) editor.putString(keysAndValues[i], keysAndValues[i + 1]);
        editor.commit();
    }

    static String stored(String key) {
        return app().getSharedPreferences("data", Context.MODE_PRIVATE).getString(key, null);
    }

    /** SplashScreen, as the launcher starts it, and the MainActivity it opens. */
    static MainActivity launch() {
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A view of SettingsFragment, which shares ids with MainFragment. */
    static <T extends View> T setting(Activity activity, int id) {
        return activity.findViewById(R.id.fragmentTwo).findViewById(id);
    }

    /** Runs the next service that the app started, as the system would. */
    static <T extends Service> T runNext(Class<T> type) {
        Intent intent = shadowOf(app()).getNextStartedService();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
    }

    static <T extends Service> T start(Class<T> type) {
        return Robolectric.buildService(type, new Intent(app(), type)).create().startCommand(0, 1).get();
    }

    /** Runs the five meters that the app started, in the order it starts them all. */
    static void collectStartedMeters() throws Exception {
        runNext(RAMService.class).collect();
        runNext(CPUService.class).collect();
        runNext(TempService.class).collect();
        runNext(InternetService.class).collect();
        runNext(SignalService.class).collect();
    }

    static Notification notification(int id) {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    static String title(Notification notification) {
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    static int icon(Notification notification) {
        return notification.getSmallIcon().getResId();
    }
}
