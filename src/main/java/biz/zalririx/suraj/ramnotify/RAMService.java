/*
 * Keeps an ongoing notification that shows the device's RAM, refreshed about every three seconds.
 * onStartCommand reads four integer flags from the "data" preferences, creates the low-importance
 * "ram_meter" channel on Android O and later, and then either starts the refresh loop through
 * Execute or cancels notification 1 and stops. The loop runs on an AsyncTask. On each tick it runs
 * collect on a fresh thread and waits for it; collect picks the MB or percent view, and RAM or
 * perc reads memory figures from ActivityManager. The volatile flags are written on the main
 * thread and read by these background threads, and RAMflag going to 0 is what ends the loop.
 */
package biz.zalririx.suraj.ramnotify;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;

import androidx.core.app.NotificationCompat;

public class RAMService extends IntentService {

    /**
     * A Service needs a public no-argument constructor so the system can create it; the null
     * passed up only names IntentService's worker thread.
     */
    public RAMService() {
        super(null);
    }

    String LOG="biz.zalririx.suraj.rammeter";
    /**
     * Flags parsed from preferences in onStartCommand and read on the loop and collect threads;
     * volatile makes each new value visible there without locking. RAMflag 1 enables the meter,
     * display 0 selects the available figure, and percentage 1 selects the percent view.
     */
    volatile int RAMflag,display,visible,percentage;
    /**
     * True while a refresh loop exists. Execute sets it on the main thread and the loop clears it
     * on exit, so a later start command can launch a new loop.
     */
    volatile boolean running;
    /**
     * Suffix for the notification title, rewritten by collect before each notification is built.
     */
    String Text=" ";
    /**
     * Obtained in onStartCommand before Execute can run, so the loop and the notification methods
     * find it set.
     */
    public NotificationManager mNotificationManager;
    /**
     * Total RAM in MB, written by RAM() and perc() on each tick. Normal reads it as the progress
     * bar maximum, so it must be read after RAM() has refreshed it.
     */
    long total;

    @Override
    public void onCreate() { super.onCreate(); }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Every setting is stored as a string, and a missing key defaults to "0", which leaves the
        // meter disabled. A stored value that is not an integer string makes Integer.parseInt
        // throw NumberFormatException out of onStartCommand.
        SharedPreferences read=getSharedPreferences("data",MODE_PRIVATE);
        String flag_RAM = read.getString("flag_RAM", "0");
        String str_display = read.getString("display", "0");
        String str_visible = read.getString("flag_visibility", "0");
        String str_percentage = read.getString("flag_RAM_Perc","0");
        RAMflag=Integer.parseInt(flag_RAM);
        display=Integer.parseInt(str_display);
        visible=Integer.parseInt(str_visible);
        percentage=Integer.parseInt(str_percentage);

        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O on; creating the same channel id again
        // on a later start does not add a second channel.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
        {
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel notificationChannel = new NotificationChannel("ram_meter", "ram_meter", importance);
            notificationChannel.setDescription("RAM Meter");
            mNotificationManager.createNotificationChannel(notificationChannel);
        }
        // A second start command while the loop runs only updates the flags in place, and the
        // running loop uses the new display, visible and percentage values on its next tick.
        if(RAMflag==1) Execute();
        else { mNotificationManager.cancel(1); stopSelf(); }
        // START_STICKY asks the system to recreate the service after it is killed; the intent is
        // never read here, so a null intent on restart does not matter.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Clearing the flag lets the background loop see it at its next check, cancel the
        // notification and exit. That can take up to one three-second sleep plus one collect.
        RAMflag = 0;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

    }

    public void Execute()
    {
        // Runs the refresh loop off the main thread. It holds no state of its own and drives
        // everything through the service's fields.
        class Execute extends AsyncTask<Void,Void,Void>
        {
            @Override
            protected Void doInBackground(Void... v)
            {
                // Refresh the notification every three seconds while the meter is enabled
                for(int i=0;i<=500;i++)
                {
                    // The counter never reaches 500. When i is 450 it is reset to 0, and the
                    // for-step then raises it to 1, so it cycles through 1 to 450 for as long as
                    // RAMflag stays nonzero.
                    try
                    {
                        // RAMflag is 0 once onStartCommand rereads a cleared flag or the service is
                        // destroyed, and that is the one way this loop ends. Cancelling id 1 removes
                        // the notification that startForeground and notify post.
                        if(RAMflag==0) { mNotificationManager.cancel(1); stopSelf(); running = false; break; }
                        else if(i==450) i=0;
                        // The pause comes before the update, so the first notification appears
                        // about three seconds after Execute starts.
                        Thread.sleep(3000);
                        // collect runs on its own thread; its declared InterruptedException is
                        // only printed, and the loop carries on.
                        Thread thread = new Thread(new Runnable(){
                            @Override
                            public void run() {
                                    try {
                                        collect();
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                            }
                        });
                        // Each tick waits for collect(), so updates never overlap.
                        if(RAMflag!=0) thread.start();
                        // If RAMflag was cleared during the sleep, the thread is never started,
                        // and join on an unstarted thread returns at once; the next pass then sees
                        // RAMflag as 0 and exits.
                        thread.join();
                    }
                    catch (InterruptedException ie) { ie.printStackTrace(); }
                }
                return null;
            }
        }
        // One loop per service instance: a further start command only rereads the flags.
        if (running) return;
        // Set before the task starts, so a second call from the main thread returns early.
        running = true;
        Execute e = new Execute();
        // From Honeycomb on, execute() runs tasks one at a time on a shared serial executor, so
        // this long loop goes to the thread pool instead and does not hold up other AsyncTasks in
        // the app.
        if ( Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) e.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else e.execute();
    }

    /**
     * Runs once per tick on a worker thread. display 0 pairs the " - Available" label with the
     * available figure, and any other value pairs " - Used" with the used figure, matching the
     * choice made in RAM() and perc(). percentage 1 selects the percent notification, and any
     * other value gives the MB one.
     */
    void collect() throws InterruptedException
    {
        if(display==0) Text=" - Available";
        else Text=" - Used";
        if(percentage==1) PercNotify();
        else Normal();
    }


    private void Normal()
    {
        // RAM() also refreshes total, which the progress bar below uses as its maximum.
        long num = RAM();
        // A nonzero flag_visibility hides the notification from the lock screen.
        int visi = (visible != 0) ? NotificationCompat.VISIBILITY_SECRET : NotificationCompat.VISIBILITY_PUBLIC;

        String str = num+" MB";

        // Tapping CLEAR RAM sends a broadcast to ClearReceiver. Request code 1 with
        // FLAG_UPDATE_CURRENT reuses one PendingIntent across ticks instead of creating a new one
        // each time.
        Intent appIntent = new Intent(getApplicationContext(), ClearReceiver.class);
        appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        PendingIntent clearIntent = PendingIntent.getBroadcast(getApplicationContext(), 1, appIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Action action = new NotificationCompat.Action.Builder(R.mipmap.cleaner, "CLEAR RAM", clearIntent).build();

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "ram_meter");

        // The small icon comes from a ladder of MB buckets: 10 MB steps below 1000, 100 MB steps
        // from 1000 to 5999, and one icon at 6000 and above. For example, 735 MB fails every test
        // up to num < 740 and takes seventhreezerolr, while 1536 MB lands in num < 1600 and takes
        // onefived.
        if(num < 10) builder.setSmallIcon(R.drawable.zerozerolr);
        else if(num < 20) builder.setSmallIcon(R.drawable.onezerolr);
        else if(num < 30) builder.setSmallIcon(R.drawable.twozerolr);
        else if(num < 40) builder.setSmallIcon(R.drawable.threezerolr);
        else if(num < 50) builder.setSmallIcon(R.drawable.fourzerolr);
        else if(num < 60) builder.setSmallIcon(R.drawable.fivezerolr);
        else if(num < 70) builder.setSmallIcon(R.drawable.sixzerolr);
        else if(num < 80) builder.setSmallIcon(R.drawable.sevenzerolr);
        else if(num < 90) builder.setSmallIcon(R.drawable.eightzerolr);
        else if(num < 100) builder.setSmallIcon(R.drawable.ninezerolr);
        else if(num < 110) builder.setSmallIcon(R.drawable.onezerozerolr);
        else if(num < 120) builder.setSmallIcon(R.drawable.oneonezerolr);
        else if(num < 130) builder.setSmallIcon(R.drawable.onetwozerolr);
        else if(num < 140) builder.setSmallIcon(R.drawable.onethreezerolr);
        else if(num < 150) builder.setSmallIcon(R.drawable.onefourzerolr);
        else if(num < 160) builder.setSmallIcon(R.drawable.onefivezerolr);
        else if(num < 170) builder.setSmallIcon(R.drawable.onesixzerolr);
        else if(num < 180) builder.setSmallIcon(R.drawable.onesevenzerolr);
        else if(num < 190) builder.setSmallIcon(R.drawable.oneeightzerolr);
        else if(num < 200) builder.setSmallIcon(R.drawable.oneninezerolr);
        else if(num < 210) builder.setSmallIcon(R.drawable.twozerozerolr);
        else if(num < 220) builder.setSmallIcon(R.drawable.twoonezerolr);
        else if(num < 230) builder.setSmallIcon(R.drawable.twotwozerolr);
        else if(num < 240) builder.setSmallIcon(R.drawable.twothreezerolr);
        else if(num < 250) builder.setSmallIcon(R.drawable.twofourzerolr);
        else if(num < 260) builder.setSmallIcon(R.drawable.twofivezerolr);
        else if(num < 270) builder.setSmallIcon(R.drawable.twosixzerolr);
        else if(num < 280) builder.setSmallIcon(R.drawable.twosevenzerolr);
        else if(num < 290) builder.setSmallIcon(R.drawable.twoeightzerolr);
        else if(num < 300) builder.setSmallIcon(R.drawable.twoninezerolr);
        else if(num < 310) builder.setSmallIcon(R.drawable.threezerzerolr);
        else if(num < 320) builder.setSmallIcon(R.drawable.threeonezerolr);
        else if(num < 330) builder.setSmallIcon(R.drawable.threetwozerolr);
        else if(num < 340) builder.setSmallIcon(R.drawable.threethreezerolr);
        else if(num < 350) builder.setSmallIcon(R.drawable.threefourzerolr);
        else if(num < 360) builder.setSmallIcon(R.drawable.threefivezerolr);
        else if(num < 370) builder.setSmallIcon(R.drawable.threesixzerolr);
        else if(num < 380) builder.setSmallIcon(R.drawable.threesevenzerolr);
        else if(num < 390) builder.setSmallIcon(R.drawable.threeeightzerolr);
        else if(num < 400) builder.setSmallIcon(R.drawable.threeninezerolr);
        else if(num < 410) builder.setSmallIcon(R.drawable.fourzerozerolr);
        else if(num < 420) builder.setSmallIcon(R.drawable.fouronezerolr);
        else if(num < 430) builder.setSmallIcon(R.drawable.fourtwozerolr);
        else if(num < 440) builder.setSmallIcon(R.drawable.fourthreezerolr);
        else if(num < 450) builder.setSmallIcon(R.drawable.fourfourzerolr);
        else if(num < 460) builder.setSmallIcon(R.drawable.fourfivezerolr);
        else if(num < 470) builder.setSmallIcon(R.drawable.foursixzerolr);
        else if(num < 480) builder.setSmallIcon(R.drawable.foursevenzerolr);
        else if(num < 490) builder.setSmallIcon(R.drawable.foureightzerolr);
        else if(num < 500) builder.setSmallIcon(R.drawable.fourninezerolr);
        else if(num < 510) builder.setSmallIcon(R.drawable.fivezerozerolr);
        else if(num < 520) builder.setSmallIcon(R.drawable.fiveonezerolr);
        else if(num < 530) builder.setSmallIcon(R.drawable.fivetwozerolr);
        else if(num < 540) builder.setSmallIcon(R.drawable.fivethreezerolr);
        else if(num < 550) builder.setSmallIcon(R.drawable.fivefourzerolr);
        else if(num < 560) builder.setSmallIcon(R.drawable.fivefivezerolr);
        else if(num < 570) builder.setSmallIcon(R.drawable.fivesixzerolr);
        else if(num < 580) builder.setSmallIcon(R.drawable.fivesevenzerolr);
        else if(num < 590) builder.setSmallIcon(R.drawable.fiveeightzerolr);
        else if(num < 600) builder.setSmallIcon(R.drawable.fiveninezerolr);
        else if(num < 610) builder.setSmallIcon(R.drawable.sixzerozerolr);
        else if(num < 620) builder.setSmallIcon(R.drawable.sixonezerolr);
        else if(num < 630) builder.setSmallIcon(R.drawable.sixtwozerolr);
        else if(num < 640) builder.setSmallIcon(R.drawable.sixthreezerolr);
        else if(num < 650) builder.setSmallIcon(R.drawable.sixfourzerolr);
        else if(num < 660) builder.setSmallIcon(R.drawable.sixfivezerolr);
        else if(num < 670) builder.setSmallIcon(R.drawable.sixsixzerolr);
        else if(num < 680) builder.setSmallIcon(R.drawable.sixsevenzerolr);
        else if(num < 690) builder.setSmallIcon(R.drawable.sixeightzerolr);
        else if(num < 700) builder.setSmallIcon(R.drawable.sixninezerolr);
        else if(num < 710) builder.setSmallIcon(R.drawable.sevenzerozerolr);
        else if(num < 720) builder.setSmallIcon(R.drawable.sevenonezerolr);
        else if(num < 730) builder.setSmallIcon(R.drawable.seventwozerolr);
        else if(num < 740) builder.setSmallIcon(R.drawable.seventhreezerolr);
        else if(num < 750) builder.setSmallIcon(R.drawable.sevenfourzerolr);
        else if(num < 760) builder.setSmallIcon(R.drawable.sevenfivezerolr);
        else if(num < 770) builder.setSmallIcon(R.drawable.sevensixzerolr);
        else if(num < 780) builder.setSmallIcon(R.drawable.sevensevenzerolr);
        else if(num < 790) builder.setSmallIcon(R.drawable.seveneightzerolr);
        else if(num < 800) builder.setSmallIcon(R.drawable.sevenninezerolr);
        else if(num < 810) builder.setSmallIcon(R.drawable.eightzerozerolr);
        else if(num < 820) builder.setSmallIcon(R.drawable.eightonezerolr);
        else if(num < 830) builder.setSmallIcon(R.drawable.eighttwozerolr);
        else if(num < 840) builder.setSmallIcon(R.drawable.eightthreezerolr);
        else if(num < 850) builder.setSmallIcon(R.drawable.eightfourzerolr);
        else if(num < 860) builder.setSmallIcon(R.drawable.eightfivezerolr);
        else if(num < 870) builder.setSmallIcon(R.drawable.eightsixzerolr);
        else if(num < 880) builder.setSmallIcon(R.drawable.eightsevenzerolr);
        else if(num < 890) builder.setSmallIcon(R.drawable.eighteightzerolr);
        else if(num < 900) builder.setSmallIcon(R.drawable.eightninezerolr);
        else if(num < 910) builder.setSmallIcon(R.drawable.ninezerozerolr);
        else if(num < 920) builder.setSmallIcon(R.drawable.nineonezerolr);
        else if(num < 930) builder.setSmallIcon(R.drawable.ninetwozerolr);
        else if(num < 940) builder.setSmallIcon(R.drawable.ninethreezerolr);
        else if(num < 950) builder.setSmallIcon(R.drawable.ninefourzerolr);
        else if(num < 960) builder.setSmallIcon(R.drawable.ninefivezerolr);
        else if(num < 970) builder.setSmallIcon(R.drawable.ninesixzerolr);
        else if(num < 980) builder.setSmallIcon(R.drawable.ninesevenzerolr);
        else if(num < 990) builder.setSmallIcon(R.drawable.nineeightzerolr);
        else if(num < 1000) builder.setSmallIcon(R.drawable.nineninezerolr);

        else if(num < 1100) builder.setSmallIcon(R.drawable.oned);
        else if(num < 1200) builder.setSmallIcon(R.drawable.oneoned);
        else if(num < 1300) builder.setSmallIcon(R.drawable.onetwod);
        else if(num < 1400) builder.setSmallIcon(R.drawable.onethreed);
        else if(num < 1500) builder.setSmallIcon(R.drawable.onefourd);
        else if(num < 1600) builder.setSmallIcon(R.drawable.onefived);
        else if(num < 1700) builder.setSmallIcon(R.drawable.onesixd);
        else if(num < 1800) builder.setSmallIcon(R.drawable.onesevend);
        else if(num < 1900) builder.setSmallIcon(R.drawable.oneeightd);
        else if(num < 2000) builder.setSmallIcon(R.drawable.onenined);
        else if(num < 2100) builder.setSmallIcon(R.drawable.twod);
        else if(num < 2200) builder.setSmallIcon(R.drawable.twooned);
        else if(num < 2300) builder.setSmallIcon(R.drawable.twotwod);
        else if(num < 2400) builder.setSmallIcon(R.drawable.twothreed);
        else if(num < 2500) builder.setSmallIcon(R.drawable.twofourd);
        else if(num < 2600) builder.setSmallIcon(R.drawable.twofived);
        else if(num < 2700) builder.setSmallIcon(R.drawable.twosixd);
        else if(num < 2800) builder.setSmallIcon(R.drawable.twosevend);
        else if(num < 2900) builder.setSmallIcon(R.drawable.twoeightd);
        else if(num < 3000) builder.setSmallIcon(R.drawable.twonined);
        else if(num < 3100) builder.setSmallIcon(R.drawable.threed);
        else if(num < 3200) builder.setSmallIcon(R.drawable.threeoned);
        else if(num < 3300) builder.setSmallIcon(R.drawable.threetwod);
        else if(num < 3400) builder.setSmallIcon(R.drawable.threethreed);
        else if(num < 3500) builder.setSmallIcon(R.drawable.threefourd);
        else if(num < 3600) builder.setSmallIcon(R.drawable.threefived);
        else if(num < 3700) builder.setSmallIcon(R.drawable.threesixd);
        else if(num < 3800) builder.setSmallIcon(R.drawable.threesevend);
        else if(num < 3900) builder.setSmallIcon(R.drawable.threeeightd);
        else if(num < 4000) builder.setSmallIcon(R.drawable.threenined);
        else if(num < 4100) builder.setSmallIcon(R.drawable.fourgb);
        else if(num < 4200) builder.setSmallIcon(R.drawable.fouroned);
        else if(num < 4300) builder.setSmallIcon(R.drawable.fourtwod);
        else if(num < 4400) builder.setSmallIcon(R.drawable.fourthreed);
        else if(num < 4500) builder.setSmallIcon(R.drawable.fourfourd);
        else if(num < 4600) builder.setSmallIcon(R.drawable.fourfived);
        else if(num < 4700) builder.setSmallIcon(R.drawable.foursixd);
        else if(num < 4800) builder.setSmallIcon(R.drawable.foursevend);
        else if(num < 4900) builder.setSmallIcon(R.drawable.foureightd);
        else if(num < 5000) builder.setSmallIcon(R.drawable.fournined);
        else if(num < 5100) builder.setSmallIcon(R.drawable.fived);
        else if(num < 5200) builder.setSmallIcon(R.drawable.fiveoned);
        else if(num < 5300) builder.setSmallIcon(R.drawable.fivetwod);
        else if(num < 5400) builder.setSmallIcon(R.drawable.fivethreed);
        else if(num < 5500) builder.setSmallIcon(R.drawable.fivefourd);
        else if(num < 5600) builder.setSmallIcon(R.drawable.fivefived);
        else if(num < 5700) builder.setSmallIcon(R.drawable.fivesixd);
        else if(num < 5800) builder.setSmallIcon(R.drawable.fivesevend);
        else if(num < 5900) builder.setSmallIcon(R.drawable.fiveeightd);
        else if(num < 6000) builder.setSmallIcon(R.drawable.fivenined);
        else if(num >= 6000) builder.setSmallIcon(R.drawable.sixgb);

        // The progress bar shows num out of total MB, both cast to int, so 1536 of 3814 fills
        // about 40 percent. setOngoing(true) keeps the user from swiping this notification away.
        builder.setContentTitle("RAM - " + str + Text).setVisibility(visi).setOngoing(true)
                .setChannelId("ram_meter").addAction(action).setProgress((int) total, (int) num, false).setPriority(NotificationCompat.PRIORITY_HIGH);
        Intent intent = new Intent(this, MainActivity.class);
        // Tapping the notification body opens MainActivity.
        builder.setContentIntent(PendingIntent.getActivity(this, 0, intent, 0));

        // startForeground and notify post the same content under id 1, which is the id that the
        // loop and onStartCommand cancel.
        startForeground(1, builder.build());
        mNotificationManager.notify(1, builder.build());
    }

    private void PercNotify()
    {
        // perc() refreshes total as well, though the percent bar uses a fixed maximum of 100.
        long num = perc();
        // Same mapping as in Normal(): a nonzero flag_visibility gives secret, and 0 gives public.
        int visi = (visible != 0) ? NotificationCompat.VISIBILITY_SECRET : NotificationCompat.VISIBILITY_PUBLIC;

        String str = num+" %";

        // Here CLEAR RAM starts Clear through PendingIntent.getService, unlike the broadcast used
        // by the MB view. Request code 1 with FLAG_UPDATE_CURRENT again reuses one PendingIntent
        // across ticks.
        Intent i = new Intent(getApplicationContext(), Clear.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        PendingIntent pintent = PendingIntent.getService(getApplicationContext(), 1, i, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Action action = new NotificationCompat.Action.Builder(R.drawable.cleaner, "CLEAR RAM", pintent).build();

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "ram_meter");

        // Icons step every 5 percent. For example, 42 fails the num < 40 test, passes num < 45 and
        // takes fourzeropd, while 0 to 4 take zeropd.
        if(num < 5) builder.setSmallIcon(R.drawable.zeropd);
        else if(num < 10) builder.setSmallIcon(R.drawable.fivepd);
        else if(num < 15) builder.setSmallIcon(R.drawable.onezeropd);
        else if(num < 20) builder.setSmallIcon(R.drawable.onefivepd);
        else if(num < 25) builder.setSmallIcon(R.drawable.twozeropd);
        else if(num < 30) builder.setSmallIcon(R.drawable.twofivepd);
        else if(num < 35) builder.setSmallIcon(R.drawable.threezeropd);
        else if(num < 40) builder.setSmallIcon(R.drawable.threefivepd);
        else if(num < 45) builder.setSmallIcon(R.drawable.fourzeropd);
        else if(num < 50) builder.setSmallIcon(R.drawable.fourfivepd);
        else if(num < 55) builder.setSmallIcon(R.drawable.fivezeropd);
        else if(num < 60) builder.setSmallIcon(R.drawable.fivefivepd);
        else if(num < 65) builder.setSmallIcon(R.drawable.sixzeropd);
        else if(num < 70) builder.setSmallIcon(R.drawable.sixfivepd);
        else if(num < 75) builder.setSmallIcon(R.drawable.sevenzeropd);
        else if(num < 80) builder.setSmallIcon(R.drawable.sevenfivepd);
        else if(num < 85) builder.setSmallIcon(R.drawable.eightzeropd);
        else if(num < 90) builder.setSmallIcon(R.drawable.eightfivepd);
        else if(num < 95) builder.setSmallIcon(R.drawable.ninezeropd);
        else if(num < 100) builder.setSmallIcon(R.drawable.onezerozeropd);

        builder.setContentTitle("RAM - " + str + Text).setVisibility(visi).setOngoing(true)
                .setChannelId("ram_meter").addAction(action).setContentText("Tap to open RAM Meter.").setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setProgress(100,(int) num,false);
        Intent intent = new Intent(this, MainActivity.class);
        // Request code 1 keeps this content PendingIntent apart from the one built in Normal,
        // which uses code 0.
        builder.setContentIntent(PendingIntent.getActivity(this, 1, intent, 0));


        // The later setOngoing(false) replaces the true set above, so the percent notification,
        // unlike the MB one, is not marked ongoing; the progress call repeats the same values.
        builder.setOngoing(false).setProgress(100,(int)num,false);
        startForeground(1, builder.build());
        mNotificationManager.notify(1,builder.build());
    }

    /**
     * Percentages are computed from whole MB values and truncated, so available and used need not
     * add up to 100. With total 3000, available 1001 and used 1999, ava is 33.36 truncated to 33
     * and use is 66.63 truncated to 66, which gives a sum of 99.
     */
    private long perc()
    {
        ActivityManager.MemoryInfo m=new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(m);

        total = m.totalMem/(1024*1024);
        long available = m.availMem/(1024*1024);
        // used is taken from the byte difference before rounding down, so available plus used can
        // differ from total by one MB.
        long used = (m.totalMem - m.availMem)/(1024*1024);
        long ava=(long) (((float)available/(float)total) *100);
        long use=(long) (((float)used/(float)total) *100);
        if(display==0) return ava;
        else return use;
    }

    /**
     * Returns whole MB, rounded down from bytes by dividing by 1048576; for example, a totalMem of
     * 4,000,000,000 bytes gives a total of 3814. As in perc(), display 0 returns the available
     * figure and any other value returns the used one.
     */
    long RAM()
    {
        ActivityManager.MemoryInfo m=new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(m);
        total = m.totalMem/(1024*1024);
        long used = (m.totalMem - m.availMem)/(1024*1024);
        long available = m.availMem/(1024*1024);
        if(display==0) return available;
        else return used;
    }
}
