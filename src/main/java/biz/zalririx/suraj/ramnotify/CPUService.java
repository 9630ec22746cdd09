/*
 * Keeps an ongoing notification that shows CPU usage. onStartCommand reads two flags from the
 * "data" preferences and creates the "ram_meter" channel. It then either starts the background
 * loop or cancels notification 2 and stops the service. The loop samples every few seconds by
 * running collect on its own thread. collect reads the first non-blank line of a single top run,
 * sums the integers in it, and posts notification 2 as the foreground notification. The volatile
 * fields flag, visible and running are shared between the main thread and the worker threads, and
 * onStartCommand never hands intents to onHandleIntent.
 */
package biz.zalririx.suraj.ramnotify;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class CPUService extends IntentService {
    public NotificationManager mNotificationManager;

    /**
     * flag mirrors flag_CPU, where 1 runs the loop and any other value stops it; visible picks the
     * lock-screen visibility in collect. Both are volatile because the loop and collect threads
     * read them while onStartCommand and onDestroy write them.
     */
    volatile int flag, visible;
    /**
     * Set to true on the main thread in Execute and cleared by the loop thread when it sees flag
     * 0.
     */
    volatile boolean running;

    public CPUService() {
        super(null);
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {


        // Both flags are stored as strings and default to "0", so the service stops itself until
        // flag_CPU is set to "1"; a value that is not a number makes parseInt throw here.
        SharedPreferences sh
                = getSharedPreferences("data", MODE_PRIVATE);

        String Flag_CPU = sh.getString("flag_CPU", "0");
        String Flag_Vis = sh.getString("flag_visibility", "0");
        flag = Integer.parseInt(Flag_CPU);
        visible = Integer.parseInt(Flag_Vis);

        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from API 26. Calling this again with the same id on later starts
        // updates that channel rather than adding a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("ram_meter","ram_meter", NotificationManager.IMPORTANCE_LOW);
            channel.setDescription("RAM Meter");

            mNotificationManager.createNotificationChannel(channel);
        }


        if (flag == 1) {

            Execute(); // executing my method when starting the intent service
        } else {

            // Id 2 is the id collect posts under, so this removes the meter.
            mNotificationManager.cancel(2);
            stopSelf();

        }

        // START_STICKY asks the system to recreate the service after it is killed. The intent on
        // that restart may be null, which is fine here because this method never reads it.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // The loop checks flag on each pass, so clearing it here makes the loop cancel the
        // notification and break on its next check.
        flag = 0;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {


    }

    /**
     * Starts at most one loop per service instance, guarded by running.
     */
    public void Execute() {

        class Execute extends AsyncTask<Void, Void, Void> {


            @Override
            protected Void doInBackground(Void... voids) {
                // Each pass sleeps 3 s, runs collect on a new thread and waits for it, then sleeps
                // another 3 s. The notification therefore refreshes about every 6 s plus however
                // long top takes.
                for (int i = 0; i <= 500; i++) {


                    try {

                        // flag is set in onStartCommand and cleared in onDestroy, so a later start
                        // with flag_CPU "0", or the end of the service, ends this loop on its next
                        // pass.
                        if (flag == 0) {
                            mNotificationManager.cancel(2);

                            stopSelf();
                            running = false;
                            break;
                        }
                        // resetting the counter keeps the loop running until the flag is cleared
                        if (i == 450) {

                            i = 0;

                        }
                        Thread.sleep(3000);
                        Thread t1 = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                collect();

                            }
                        });

                        // flag is checked again after the first sleep, so a stop during that wait
                        // skips the sample. Joining a thread that was never started returns at
                        // once.
                        if (flag != 0) {
                            t1.start();
                        }
                        // Waiting here keeps two collect calls from overlapping.
                        t1.join();
                        Log.e("CPU", String.valueOf(i));
                        Thread.sleep(3000);

                    } catch (InterruptedException e) {
                        // An interrupted pass is only logged and skipped; the loop carries on with
                        // the next i.
                        e.printStackTrace();
                    }

                }

                return null;
            }
        }

        // One loop per service instance: a further start command only rereads the flags.
        if (running) return;
        running = true;
        Execute t = new Execute();
        // From API 11 plain execute runs tasks one at a time. The thread pool keeps this endless
        // task from blocking any other AsyncTask in the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            t.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            t.execute();
        }

    }

    /**
     * Builds and posts one notification from a fresh sample; this runs on a worker thread started
     * by the loop.
     */
    void collect() {

        long usage = getCpuUsageStatistic();
        int v;


        // 0 shows the notification on the lock screen; any other value hides it there.
        if (visible == 0) {
            v = Notification.VISIBILITY_PUBLIC;
        } else {
            v = Notification.VISIBILITY_SECRET;
        }

        // For example, a sum of 37 gives the title "CPU - 37 %".
        String percentage = String.valueOf(usage) + " %";
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this,"ram_meter");
        // Usage is bucketed in steps of 5: 37 shows the threefive icon with progress 35, and 97
        // or more shows progress 100.
        if (usage < 5) {
            mBuilder.setSmallIcon(R.drawable.zeropd).setPriority(Notification.PRIORITY_MAX)
                    .setProgress(100, 0, false);
        } else if (usage < 10) {
            mBuilder.setSmallIcon(R.drawable.fivepd).setPriority(Notification.PRIORITY_MAX)
                    .setProgress(100, 5, false);
        } else if (usage < 15) {
            mBuilder.setSmallIcon(R.drawable.onezeropd).setPriority(Notification.PRIORITY_MAX)
                    .setProgress(100, 10, false);
        } else if (usage < 20) {
            mBuilder.setSmallIcon(R.drawable.onefivepd).setPriority(Notification.PRIORITY_MAX)
                    .setProgress(100, 15, false);
        } else if (usage < 25) {
            mBuilder.setSmallIcon(R.drawable.twozeropd).setPriority(Notification.PRIORITY_MAX)
                    .setProgress(100, 20, false);
        } else if (usage < 30) {
            mBuilder.setSmallIcon(R.drawable.twofivepd).setPriority(Notification.PRIORITY_MAX)
                    .setProgress(100, 25, false);
        } else if (usage < 35) {
            mBuilder.setSmallIcon(R.drawable.threezeropd).setPriority(Notification.PRIORITY_MAX)
                    .setProgress(100, 30, false);
        } else if (usage < 40) {
            mBuilder.setSmallIcon(R.drawable.threefivepd).setPriority(Notification.PRIORITY_MAX)
                    .setProgress(100, 35, false);
        } else if (usage < 45) {
            mBuilder.setSmallIcon(R.drawable.fourzeropd).setPriority(Notification.PRIORITY_MAX)
                    .setProgress(100, 40, false);
        } else if (usage < 50) {
            mBuilder.setSmallIcon(R.drawable.fourfivepd).setPriority(Notification.PRIORITY_MAX)
                    .setProgress(100, 45, false);
        } else if (usage < 55) {
            mBuilder.setSmallIcon(R.drawable.fivezeropd).setPriority(Notification.PRIORITY_MAX)
                    .setProgress(100, 50, false);
        } else if (usage < 60) {
            mBuilder.setSmallIcon(R.drawable.fivefivepd).setPriority(Notification.PRIORITY_MAX)
                    .setProgress(100, 55, false);
        } else if (usage < 65) {
            mBuilder.setSmallIcon(R.drawable.sixzeropd).setPriority(Notification.PRIORITY_MAX)
                    .setProgress(100, 60, false);
        } else if (usage < 70) {
            mBuilder.setSmallIcon(R.drawable.sixfivepd).setPriority(Notification.PRIORITY_MAX)
                    .setProgress(100, 65, false);
        } else if (usage < 75) {
            mBuilder.setSmallIcon(R.drawable.sevenzeropd).setPriority(Notification.PRIORITY_MAX)
                    .setProgress(100, 70, false);
        } else if (usage < 80) {
            mBuilder.setSmallIcon(R.drawable.sevenfivepd).setPriority(Notification.PRIORITY_MAX)
                    .setProgress(100, 75, false);
        } else if (usage < 85) {
            mBuilder.setSmallIcon(R.drawable.eightzeropd).setPriority(Notification.PRIORITY_MAX)
                    .setProgress(100, 80, false);
        } else if (usage < 90) {
            mBuilder.setSmallIcon(R.drawable.eightfivepd).setPriority(Notification.PRIORITY_MAX)
                    .setProgress(100, 85, false);
        } else if (usage < 95) {
            mBuilder.setSmallIcon(R.drawable.ninezeropd).setPriority(Notification.PRIORITY_MAX)
                    .setProgress(100, 90, false);
        } else {
            mBuilder.setSmallIcon(R.drawable.onezerozeropd).setPriority(Notification.PRIORITY_MAX)
                    .setProgress(100, 100, false);
        }

        // Tapping the notification opens MainActivity, using request code 1 and no flags.
        Intent notificationIntent = new Intent(this, MainActivity.class);
        PendingIntent intent = PendingIntent.getActivity(this, 1, notificationIntent, 0);

        mBuilder.setContentTitle("CPU - " + percentage);
        mBuilder.setVisibility(v)

                .setChannelId("ram_meter");
        mBuilder.setContentIntent(intent);
        mBuilder.setOngoing(true);

        // Both calls use id 2, so each pass replaces the single notification instead of stacking a
        // new one.
        startForeground(2, mBuilder.build());
        mNotificationManager.notify(2, mBuilder.build());

    }

    /**
     * Strips the labels, commas and percent signs from the first top line and adds up the numbers
     * that remain. For example, "User 5%, System 3%, IOW 0%, IRQ 0%" becomes "5 3 0 0", which sums
     * to 8.
     */
    private int getCpuUsageStatistic() {


        String tempString = executeTop();

        tempString = tempString.replaceAll(",", "");
        tempString = tempString.replaceAll("User", "");
        tempString = tempString.replaceAll("System", "");
        tempString = tempString.replaceAll("IOW", "");
        tempString = tempString.replaceAll("IRQ", "");
        tempString = tempString.replaceAll("%", "");
        // Each pass turns a run of n spaces into ceil(n/2) spaces, so ten passes reduce any run of
        // up to 1024 spaces to one.
        for (int i = 0; i < 10; i++) {
            tempString = tempString.replaceAll("  ", " ");
        }
        tempString = tempString.trim();

        Log.e("tempString", tempString);
        String[] tokens = tempString.split(" ");
        // An empty line splits into [""], and parseInt fails on it, so the result is 0.
        int[] cpuUsageAsInt = new int[tokens.length];
        int totalUsage = 0;
        // parsing stops at the first value that is not a number
        try {
            for (int i = 0; i < tokens.length; i++) {
                tokens[i] = tokens[i].trim();
                Log.e("myString", tokens[i]);
                cpuUsageAsInt[i] = Integer.parseInt(tokens[i]);
                totalUsage += cpuUsageAsInt[i];
            }
        } catch (Exception e) {
            // The total keeps whatever was summed before the failure, so "5 3 x 0" returns 8.
            Log.e("RAM Meter", "Error in parsing int.");
        }

        // The sum is not clamped, so anything at or above 95, including values over 100, lands in
        // the top bucket in collect.
        return totalUsage;
    }


    /**
     * Runs top once and returns the first non-blank line of its output.
     */
    private String executeTop() {
        java.lang.Process p = null;
        BufferedReader in = null;
        String returnString = null;
        try {
            // "-n 1" limits top to a single iteration, so the process ends after one report.
            p = Runtime.getRuntime().exec("top -n 1");
            in = new BufferedReader(new InputStreamReader(p.getInputStream()));
            // Blank lines at the start of the output are skipped. Output that ends before a
            // non-blank line gives "", which parses as 0.
            while (returnString == null || returnString.contentEquals("")) {
                returnString = in.readLine();
                if (returnString == null) { returnString = ""; break; }
            }
        } catch (IOException e) {
            Log.e("executeTop", "error in getting first line of top");
            e.printStackTrace();
        } finally {
            try {
                // The reader is closed and the process destroyed after the first line is read, so
                // the rest of top's output is never consumed.
                in.close();
                p.destroy();
            } catch (IOException e) {
                Log.e("executeTop",
                        "error in closing and destroying top process");
                e.printStackTrace();
            }
        }
        // The returned line is logged before any parsing, which makes it possible to see exactly
        // what getCpuUsageStatistic receives.
        Log.e("returnString", returnString);
        return returnString;
    }


}
