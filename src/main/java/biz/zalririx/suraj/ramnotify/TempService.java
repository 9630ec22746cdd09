/*
 * Shows the battery temperature as an ongoing notification under ID 3 on the "ram_meter" channel,
 * polling about every two seconds. The notification carries a one-degree-step icon, and it turns
 * into an alert with vibration and sound once the reading reaches a stored threshold.
 * onStartCommand reads settings from the "data" preferences and then either starts the polling
 * loop or cancels the notification and stops. The loop runs collect() on a fresh thread each pass,
 * and collect() reads getBatteryTemperature(), fed by a battery receiver. The volatile flag, set
 * by onStartCommand and cleared by onDestroy, ends the loop, and running keeps one loop per
 * instance.
 */
package biz.zalririx.suraj.ramnotify;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Vibrator;

import androidx.core.app.NotificationCompat;

import java.text.DecimalFormat;

public class TempService extends IntentService {

    /**
     * flag is 1 while the meter is switched on, and the loop polls it to know when to stop.
     * visible picks public (0) or secret lock-screen visibility. flag_temp_type is 0 for Celsius
     * and 1 for Fahrenheit, but collect and getBatteryTemperature use their own freshly read local
     * copies instead.
     */
    volatile int flag, visible, flag_temp_type;
    /**
     * True from the moment Execute launches a loop until that loop exits on flag 0.
     */
    volatile boolean running;
    public NotificationManager mNotificationManager;
    /**
     * Formatted reading with its unit, rebuilt by collect on every pass and used in the
     * notification title.
     */
    String Value;
    /**
     * Alert threshold in the unit being displayed; collect overwrites it each pass after any
     * conversion to Fahrenheit.
     */
    float temp_alert;

    public TempService() {
        super(null);
    }

    public void onCreate() {
        super.onCreate();
    }


    public int onStartCommand(Intent intent, int flags, int startId) {

        // Every setting is stored as a string. Missing keys fall back to meter off, a 999
        // threshold, public visibility and Celsius, and a non-numeric value makes the parse calls
        // below throw NumberFormatException.
        SharedPreferences sharedpreferences = getSharedPreferences("data", Context.MODE_PRIVATE);
        String flag_TEMP = sharedpreferences.getString("flag_TEMP", "0");
        String temp_a = sharedpreferences.getString("flag_TEMP_alert", "999");
        String flag_visibility = sharedpreferences.getString("flag_visibility", "0");
        String temp_type = sharedpreferences.getString("flag_TEMP_type", "0");

        flag_temp_type = Integer.parseInt(temp_type);
        temp_alert = Float.parseFloat(temp_a);
        flag = Integer.parseInt(flag_TEMP);
        visible = Integer.parseInt(flag_visibility);
        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android 8, and posts on those versions need one.
        // Creating a channel whose ID already exists does not reset the user's settings for it, so
        // repeating this on every start leaves them intact.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "ram_meter";
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    "ram_meter",
                    NotificationManager.IMPORTANCE_LOW);

            channel.setDescription("RAM Meter");

            mNotificationManager.createNotificationChannel(channel);
        }

        // With the meter on, Execute starts polling or, if a loop is already running, just keeps
        // the flags read above. Any other value removes notification 3 and stops the service.
        if (flag == 1) {
            Execute();
        } else {
            mNotificationManager.cancel(3);
            stopSelf();
        }
        // START_STICKY asks the system to restart the service after it is killed. The intent is
        // never read here, so a null one on restart is fine.
        return START_STICKY;
    }

    /**
     * Starts the endless polling loop, defined as a local AsyncTask so it can reach the service's
     * fields and methods.
     */
    public void Execute() {
        class Execute extends AsyncTask<Void, Void, Void> {
            @Override
            protected Void doInBackground(Void... voids) {
                // The loop never ends by its counter, because i is set back to 0 at 450 and never
                // reaches 500. Polling stops only when flag is 0 at the top of a pass (a start
                // with the meter off, or onDestroy), and each pass waits about 2 s.
                for (int i = 0; i <= 500; i++) {
                    // An interrupt during join or sleep is only printed, and the loop carries on
                    // with the next pass.
                    try {

                        // Checked at the top of each pass. Clearing running lets a later start
                        // command launch a fresh loop.
                        if (flag == 0) {
                            mNotificationManager.cancel(3);
                            stopSelf();
                            running = false;
                            break;
                        }
                        if (i == 450)
                            i = 0;

                        // collect() runs on its own short-lived thread, and the AsyncTask thread
                        // only waits for it.
                        Thread t1 = new Thread(new Runnable() {
                            public void run() {
                                try {
                                    collect();
                                } catch (NoSuchMethodException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        // Each pass runs collect() on a new thread and waits for it. No thread is
                        // started once flag has dropped to 0.
                        if (flag != 0)
                            t1.start();
                        // If the thread was never started, join returns at once because the thread
                        // is not alive.
                        t1.join();
                        // This sleep sets the polling rate, so a pass takes about 2 s plus the
                        // time collect() needs.
                        Thread.sleep(2000);

                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }

                }
                // Reached only through the break when flag is 0.
                return null;
            }
        }

        // One loop per service instance: a further start command only rereads the flags.
        if (running) return;
        // Set before the task is handed off, so a second start command arriving in between already
        // sees the loop as taken.
        running = true;
        Execute execute = new Execute();
        // From Honeycomb on, a plain execute() goes through the process-wide serial AsyncTask
        // executor. Using the thread pool keeps this never-ending task from blocking other
        // AsyncTasks queued there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            execute.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else
            execute.execute();
    }

    /**
     * Builds and posts one notification for the current reading in one of three forms: an alert
     * when the reading is at or above the threshold, "Calibrating" when the reading is 0, or the
     * normal display with a per-degree icon. Each form uses startForeground and notify with ID 3,
     * so every pass replaces the same notification.
     */
    void collect() throws NoSuchMethodException {
        // The threshold and unit are read again on every pass, so a change in the settings applies
        // on the next poll without restarting the service.
        SharedPreferences sharedPreferences = getSharedPreferences("data", Context.MODE_PRIVATE);
        String temp_a = sharedPreferences.getString("flag_TEMP_alert", "999");
        String temp_type = sharedPreferences.getString("flag_TEMP_type", "0");
        int flag_temp_type = Integer.parseInt(temp_type);
        temp_alert = Float.parseFloat(temp_a);

        // The stored threshold is in Celsius and is converted to match a Fahrenheit reading. For
        // example, "45" becomes 45 * 1.8 + 32 = 113.0.
        if (flag_temp_type == 1)
            temp_alert = (float) (temp_alert * 1.8 + 32);

        float temp;
        // Returns the reading in the chosen unit, or 0 when no battery broadcast has been stored
        // yet.
        temp = getBatteryTemperature();

        NotificationCompat.Builder mBuilder;

        int visibility;
        // visible is read only in onStartCommand, so a visibility change takes effect on the next
        // start command.
        if (visible == 0) {
            visibility = NotificationCompat.VISIBILITY_PUBLIC;
        } else visibility = NotificationCompat.VISIBILITY_SECRET;

        // Celsius prints the float as is, for example 32.5. Fahrenheit rounds to at most two
        // decimals: a reading of 31.7 gives 1.8 * 31.7 + 32 = 89.06, shown as "89.06".
        if (flag_temp_type == 0)
            Value = String.valueOf(temp) + Character.toString((char) 176) + " " + "Celsius";
        else
            Value = new DecimalFormat("#.##").format(temp) + Character.toString((char) 176) + " " + "Fahrenheit";

        mBuilder = new NotificationCompat.Builder(this, "ram_meter");

        // This test comes first, so it wins over the Calibrating case. A threshold of 0 or less
        // therefore shows the alert even before any reading arrives.
        if (temp >= temp_alert) {
            mBuilder
                    .setSmallIcon(R.drawable.burn)
                    .setContentTitle("Battery Temperature Alert : " + Value)
                    .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000,
                            1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000})
                    .setLights(Color.RED, 200, 200)
                    .setContentText("Tap to open Settings")
                    .setPriority(NotificationCompat.PRIORITY_MAX);
            PendingIntent contentIntent2 = PendingIntent.getActivity(this, 1,
                    new Intent(this, MainActivity.class), 0);
            mBuilder.setContentIntent(contentIntent2);
            // The alert also vibrates the device for 500 ms directly, and this repeats on every 2
            // s pass for as long as the reading stays at or above the threshold.
            Vibrator v = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(500);
            // Ongoing means the user cannot swipe the alert away; it changes only when a later
            // pass posts another form.
            mBuilder.setOngoing(true).setChannelId("ram_meter");
            // The sound is a raw resource of this app, addressed by package name and resource ID.
            mBuilder.setSound(Uri.parse("android.resource://" + this.getPackageName() + "/" + R.raw.beep));
            mBuilder.setContentIntent(contentIntent2);
            // Posting through startForeground makes this a foreground service on each pass; notify
            // posts the same content under the same ID.
            startForeground(3, mBuilder.build());
            mNotificationManager.notify(3, mBuilder.build());

        } else if (temp == 0) {
            // Unlike the alert, this form applies the visibility setting and sets no priority.
            mBuilder.setSmallIcon(R.drawable.logo)
                    .setContentTitle("Calibrating - ")
                    .setVisibility(visibility)
                    .setContentText("Battery Temperature will be updated very soon.");
            PendingIntent contentIntent = PendingIntent.getActivity(this, 1,
                    new Intent(this, MainActivity.class), 0);
            mBuilder.setContentIntent(contentIntent);
            mBuilder.setOngoing(true).setChannelId("ram_meter");
            startForeground(3, mBuilder.build());
            mNotificationManager.notify(3, mBuilder.build());
        } else {
            // The icon is picked by value in the displayed unit, with each step one degree wide
            // around a whole number. For example, 32.5 °C fails < 32.5 and matches < 33.5, giving
            // tempthreethree. The same reading in Fahrenheit is 90.5, which fails < 90.5 and gets
            // tempnineone. Readings below 15.5 use the first icon, and 148.5 or more reuse the
            // last one.
            if (temp < 15.5)
                mBuilder.setSmallIcon(R.drawable.temponefive);
            else if (temp < 16.5)
                mBuilder.setSmallIcon(R.drawable.temponesix);
            else if (temp < 17.5)
                mBuilder.setSmallIcon(R.drawable.temponeseven);
            else if (temp < 18.5)
                mBuilder.setSmallIcon(R.drawable.temponeeight);
            else if (temp < 19.5)
                mBuilder.setSmallIcon(R.drawable.temponenine);
            else if (temp < 20.5)
                mBuilder.setSmallIcon(R.drawable.temptwozero);
            else if (temp < 21.5)
                mBuilder.setSmallIcon(R.drawable.temptwoone);
            else if (temp < 22.5)
                mBuilder.setSmallIcon(R.drawable.temptwotwo);
            else if (temp < 23.5)
                mBuilder.setSmallIcon(R.drawable.temptwothree);
            else if (temp < 24.5)
                mBuilder.setSmallIcon(R.drawable.temptwofour);
            else if (temp < 25.5)
                mBuilder.setSmallIcon(R.drawable.temptwofive);
            else if (temp < 26.5)
                mBuilder.setSmallIcon(R.drawable.temptwosix);
            else if (temp < 27.5)
                mBuilder.setSmallIcon(R.drawable.temptwoseven);
            else if (temp < 28.5)
                mBuilder.setSmallIcon(R.drawable.temptwoeight);
            else if (temp < 29.5)
                mBuilder.setSmallIcon(R.drawable.temptwonine);
            else if (temp < 30.5)
                mBuilder.setSmallIcon(R.drawable.tempthreezero);
            else if (temp < 31.5)
                mBuilder.setSmallIcon(R.drawable.tempthreeone);
            else if (temp < 32.5)
                mBuilder.setSmallIcon(R.drawable.tempthreetwo);
            else if (temp < 33.5)
                mBuilder.setSmallIcon(R.drawable.tempthreethree);
            else if (temp < 34.5)
                mBuilder.setSmallIcon(R.drawable.tempthreefour);
            else if (temp < 35.5)
                mBuilder.setSmallIcon(R.drawable.tempthreefive);
            else if (temp < 36.5)
                mBuilder.setSmallIcon(R.drawable.tempthreesix);
            else if (temp < 37.5)
                mBuilder.setSmallIcon(R.drawable.tempthreeseven);
            else if (temp < 38.5)
                mBuilder.setSmallIcon(R.drawable.tempthreeeight);
            else if (temp < 39.5)
                mBuilder.setSmallIcon(R.drawable.tempthreenine);
            else if (temp < 40.5)
                mBuilder.setSmallIcon(R.drawable.tempfourzero);
            else if (temp < 41.5)
                mBuilder.setSmallIcon(R.drawable.tempfourone);
            else if (temp < 42.5)
                mBuilder.setSmallIcon(R.drawable.tempfourtwo);
            else if (temp < 43.5)
                mBuilder.setSmallIcon(R.drawable.tempfourthree);
            else if (temp < 44.5)
                mBuilder.setSmallIcon(R.drawable.tempfourfour);
            else if (temp < 45.5)
                mBuilder.setSmallIcon(R.drawable.tempfourfive);
            else if (temp < 46.5)
                mBuilder.setSmallIcon(R.drawable.tempfoursix);
            else if (temp < 47.5)
                mBuilder.setSmallIcon(R.drawable.tempfourseven);
            else if (temp < 48.5)
                mBuilder.setSmallIcon(R.drawable.tempfoureight);
            else if (temp < 49.5)
                mBuilder.setSmallIcon(R.drawable.tempfournine);
            else if (temp < 50.5)
                mBuilder.setSmallIcon(R.drawable.tempfivezero);
            else if (temp < 51.5)
                mBuilder.setSmallIcon(R.drawable.tempfiveone);
            else if (temp < 52.5)
                mBuilder.setSmallIcon(R.drawable.tempfivetwo);
            else if (temp < 53.5)
                mBuilder.setSmallIcon(R.drawable.tempfivethree);
            else if (temp < 54.5)
                mBuilder.setSmallIcon(R.drawable.tempfivefour);
            else if (temp < 55.5)
                mBuilder.setSmallIcon(R.drawable.tempfivefive);
            else if (temp < 56.5)
                mBuilder.setSmallIcon(R.drawable.tempfivesix);
            else if (temp < 57.5)
                mBuilder.setSmallIcon(R.drawable.tempfiveseven);
            else if (temp < 58.5)
                mBuilder.setSmallIcon(R.drawable.tempfiveeight);
            else if (temp < 59.5)
                mBuilder.setSmallIcon(R.drawable.tempfivenine);
            else if (temp < 60.5)
                mBuilder.setSmallIcon(R.drawable.tempsixzero);
            else if (temp < 61.5)
                mBuilder.setSmallIcon(R.drawable.tempsixone);
            else if (temp < 62.5)
                mBuilder.setSmallIcon(R.drawable.tempsixtwo);
            else if (temp < 63.5)
                mBuilder.setSmallIcon(R.drawable.tempsixthree);
            else if (temp < 64.5)
                mBuilder.setSmallIcon(R.drawable.tempsixfour);
            else if (temp < 65.5)
                mBuilder.setSmallIcon(R.drawable.tempsixfive);
            else if (temp < 66.5)
                mBuilder.setSmallIcon(R.drawable.tempsixsix);
            else if (temp < 67.5)
                mBuilder.setSmallIcon(R.drawable.tempsixseven);
            else if (temp < 68.5)
                mBuilder.setSmallIcon(R.drawable.tempsixeight);
            else if (temp < 69.5)
                mBuilder.setSmallIcon(R.drawable.tempsixnine);
            else if (temp < 70.5)
                mBuilder.setSmallIcon(R.drawable.tempsevenzero);
            else if (temp < 71.5)
                mBuilder.setSmallIcon(R.drawable.tempsevenone);
            else if (temp < 72.5)
                mBuilder.setSmallIcon(R.drawable.tempseventwo);
            else if (temp < 73.5)
                mBuilder.setSmallIcon(R.drawable.tempseventhree);
            else if (temp < 74.5)
                mBuilder.setSmallIcon(R.drawable.tempsevenfour);
            else if (temp < 75.5)
                mBuilder.setSmallIcon(R.drawable.tempsevenfive);
            else if (temp < 76.5)
                mBuilder.setSmallIcon(R.drawable.tempsevensix);
            else if (temp < 77.5)
                mBuilder.setSmallIcon(R.drawable.tempsevenseven);
            else if (temp < 78.5)
                mBuilder.setSmallIcon(R.drawable.tempseveneight);
            else if (temp < 79.5)
                mBuilder.setSmallIcon(R.drawable.tempsevennine);
            else if (temp < 80.5)
                mBuilder.setSmallIcon(R.drawable.tempeightzero);
            else if (temp < 81.5)
                mBuilder.setSmallIcon(R.drawable.tempeightone);
            else if (temp < 82.5)
                mBuilder.setSmallIcon(R.drawable.tempeighttwo);
            else if (temp < 83.5)
                mBuilder.setSmallIcon(R.drawable.tempeightthree);
            else if (temp < 84.5)
                mBuilder.setSmallIcon(R.drawable.tempeightfour);
            else if (temp < 85.5)
                mBuilder.setSmallIcon(R.drawable.tempeightfive);
            else if (temp < 86.5)
                mBuilder.setSmallIcon(R.drawable.tempeightsix);
            else if (temp < 87.5)
                mBuilder.setSmallIcon(R.drawable.tempeightseven);
            else if (temp < 88.5)
                mBuilder.setSmallIcon(R.drawable.tempeighteight);
            else if (temp < 89.5)
                mBuilder.setSmallIcon(R.drawable.tempeightnine);
            else if (temp < 90.5)
                mBuilder.setSmallIcon(R.drawable.tempninezero);
            else if (temp < 91.5)
                mBuilder.setSmallIcon(R.drawable.tempnineone);
            else if (temp < 92.5)
                mBuilder.setSmallIcon(R.drawable.tempninetwo);
            else if (temp < 93.5)
                mBuilder.setSmallIcon(R.drawable.tempninethree);
            else if (temp < 94.5)
                mBuilder.setSmallIcon(R.drawable.tempninefour);
            else if (temp < 95.5)
                mBuilder.setSmallIcon(R.drawable.tempninefive);
            else if (temp < 96.5)
                mBuilder.setSmallIcon(R.drawable.tempninesix);
            else if (temp < 97.5)
                mBuilder.setSmallIcon(R.drawable.tempnineseven);
            else if (temp < 98.5)
                mBuilder.setSmallIcon(R.drawable.tempnineeight);
            else if (temp < 99.5)
                mBuilder.setSmallIcon(R.drawable.tempninenine);
            else if (temp < 100.5)
                mBuilder.setSmallIcon(R.drawable.temponezerozero);
            else if (temp < 101.5)
                mBuilder.setSmallIcon(R.drawable.temponezeroone);
            else if (temp < 102.5)
                mBuilder.setSmallIcon(R.drawable.temponezerotwo);
            else if (temp < 103.5)
                mBuilder.setSmallIcon(R.drawable.temponezerothree);
            else if (temp < 104.5)
                mBuilder.setSmallIcon(R.drawable.temponezerofour);
            else if (temp < 105.5)
                mBuilder.setSmallIcon(R.drawable.temponezerofive);
            else if (temp < 106.5)
                mBuilder.setSmallIcon(R.drawable.temponezerosix);
            else if (temp < 107.5)
                mBuilder.setSmallIcon(R.drawable.temponezeroseven);
            else if (temp < 108.5)
                mBuilder.setSmallIcon(R.drawable.temponezeroeight);
            else if (temp < 109.5)
                mBuilder.setSmallIcon(R.drawable.temponezeronine);
            else if (temp < 110.5)
                mBuilder.setSmallIcon(R.drawable.temponeonezero);
            else if (temp < 111.5)
                mBuilder.setSmallIcon(R.drawable.temponeoneone);
            else if (temp < 112.5)
                mBuilder.setSmallIcon(R.drawable.temponeonetwo);
            else if (temp < 113.5)
                mBuilder.setSmallIcon(R.drawable.temponeonethree);
            else if (temp < 114.5)
                mBuilder.setSmallIcon(R.drawable.temponeonefour);
            else if (temp < 115.5)
                mBuilder.setSmallIcon(R.drawable.temponeonefive);
            else if (temp < 116.5)
                mBuilder.setSmallIcon(R.drawable.temponeonesix);
            else if (temp < 117.5)
                mBuilder.setSmallIcon(R.drawable.temponeoneseven);
            else if (temp < 118.5)
                mBuilder.setSmallIcon(R.drawable.temponeoneeight);
            else if (temp < 119.5)
                mBuilder.setSmallIcon(R.drawable.temponeonenine);
            else if (temp < 120.5)
                mBuilder.setSmallIcon(R.drawable.temponetwozero);
            else if (temp < 121.5)
                mBuilder.setSmallIcon(R.drawable.temponetwoone);
            else if (temp < 122.5)
                mBuilder.setSmallIcon(R.drawable.temponetwotwo);
            else if (temp < 123.5)
                mBuilder.setSmallIcon(R.drawable.temponetwothree);
            else if (temp < 124.5)
                mBuilder.setSmallIcon(R.drawable.temponetwofour);
            else if (temp < 125.5)
                mBuilder.setSmallIcon(R.drawable.temponetwofive);
            else if (temp < 126.5)
                mBuilder.setSmallIcon(R.drawable.temponetwosix);
            else if (temp < 127.5)
                mBuilder.setSmallIcon(R.drawable.temponetwoseven);
            else if (temp < 128.5)
                mBuilder.setSmallIcon(R.drawable.temponetwoeight);
            else if (temp < 129.5)
                mBuilder.setSmallIcon(R.drawable.temponetwonine);
            else if (temp < 130.5)
                mBuilder.setSmallIcon(R.drawable.temponethreezero);
            else if (temp < 131.5)
                mBuilder.setSmallIcon(R.drawable.temponethreeone);
            else if (temp < 132.5)
                mBuilder.setSmallIcon(R.drawable.temponethreetwo);
            else if (temp < 133.5)
                mBuilder.setSmallIcon(R.drawable.temponethreethree);
            else if (temp < 134.5)
                mBuilder.setSmallIcon(R.drawable.temponethreefour);
            else if (temp < 135.5)
                mBuilder.setSmallIcon(R.drawable.temponethreefive);
            else if (temp < 136.5)
                mBuilder.setSmallIcon(R.drawable.temponethreesix);
            else if (temp < 137.5)
                mBuilder.setSmallIcon(R.drawable.temponethreeseven);
            else if (temp < 138.5)
                mBuilder.setSmallIcon(R.drawable.temponethreeeight);
            else if (temp < 139.5)
                mBuilder.setSmallIcon(R.drawable.temponethreenine);
            else if (temp < 140.5)
                mBuilder.setSmallIcon(R.drawable.temponefourzero);
            else if (temp < 141.5)
                mBuilder.setSmallIcon(R.drawable.temponefourone);
            else if (temp < 142.5)
                mBuilder.setSmallIcon(R.drawable.temponefourtwo);
            else if (temp < 143.5)
                mBuilder.setSmallIcon(R.drawable.temponefourthree);
            else if (temp < 144.5)
                mBuilder.setSmallIcon(R.drawable.temponefourfour);
            else if (temp < 145.5)
                mBuilder.setSmallIcon(R.drawable.temponefourfive);
            else if (temp < 146.5)
                mBuilder.setSmallIcon(R.drawable.temponefoursix);
            else if (temp < 147.5)
                mBuilder.setSmallIcon(R.drawable.temponefourseven);
            else if (temp < 148.5)
                mBuilder.setSmallIcon(R.drawable.temponefoureight);
            else
                mBuilder.setSmallIcon(R.drawable.temponefoureight);


            // Normal display: the title carries the formatted reading, and the lock-screen
            // visibility follows the user's setting.
            mBuilder.setContentTitle("Battery Temp - " + Value)
                    .setVisibility(visibility)
                    .setContentText("Tap to open RAM Meter")
                    .setPriority(NotificationCompat.PRIORITY_MAX);
            // Request code 1 is shared with the other two forms, so all of them open MainActivity
            // the same way.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 1,
                    new Intent(this, MainActivity.class), 0);
            mBuilder.setContentIntent(contentIntent);
            mBuilder.setOngoing(true).setChannelId("ram_meter");
            // Same ID 3 as the alert and Calibrating forms, so passes that cross the threshold or
            // leave it replace one another.
            startForeground(3, mBuilder.build());
            mNotificationManager.notify(3, mBuilder.build());
        }
    }

    /**
     * Null until the first poll registers it; onDestroy checks it before unregistering.
     */
    private mBatInfoReceiver myBatInfoReceiver;
    /**
     * Raw temperature from the latest battery broadcast, stored as received. It stays 0 until a
     * broadcast is stored and is read by the polling thread through get_temp.
     */
    float temp;


    /**
     * Stores the temperature from each battery-changed broadcast into the service's temp field and
     * converts it on demand for getBatteryTemperature.
     */
    private class mBatInfoReceiver extends BroadcastReceiver {
        // The battery broadcast reports temperature in tenths of a degree Celsius
        float get_temp() {
            return temp / 10;
        }

        @Override
        public void onReceive(Context arg0, Intent intent) {
            // A broadcast without the extra stores 0, which collect then shows as Calibrating.
            temp = intent.getIntExtra("temperature", 0);
        }
    }


    /**
     * Converts the receiver's latest raw value to the chosen unit, registering the receiver first
     * if this is the first poll.
     */
    private float getBatteryTemperature() {

        SharedPreferences sharedpreferences = getSharedPreferences("data", Context.MODE_PRIVATE);
        // Read separately from collect on every call, so the unit used here always matches the
        // stored setting at the moment of the poll.
        String temp_type = sharedpreferences.getString("flag_TEMP_type", "0");

        int flag_temp_type = Integer.parseInt(temp_type);

        // The receiver is registered once, on the first poll, and onDestroy unregisters it.
        if (myBatInfoReceiver == null) {
            myBatInfoReceiver = new mBatInfoReceiver();
            registerReceiver(myBatInfoReceiver,
                    new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }

        // This uses whatever value is currently in the temp field, which is the last broadcast the
        // receiver stored. On the first poll it is not necessarily a value delivered by the
        // registration just above.
        float c = myBatInfoReceiver.get_temp();
        // For example, a raw value of 325 gives c = 32.5 and f = 1.8 * 32.5 + 32 = 90.5.
        float f = (float) (1.8 * c + 32);
        // No reading yet stays 0 in either unit, so collect() shows Calibrating.
        if (flag_temp_type == 0 || c == 0)
            return c;
        else
            return f;
    }

    /**
     * Clearing flag makes the polling loop stop at the top of its next pass. The receiver is
     * unregistered only if a poll ever registered it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        flag = 0;
        if (myBatInfoReceiver != null)
            unregisterReceiver(myBatInfoReceiver);
    }


    /**
     * Left empty; all the work starts from onStartCommand.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

    }

}
