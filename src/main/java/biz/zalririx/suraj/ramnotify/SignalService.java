/*
 * Keeps an ongoing notification showing the phone's cellular signal strength, refreshed about once
 * a second while a stored preference flag is on. A PhoneStateListener registered in onCreate
 * writes the latest dBm and ASU readings into fields of the service. onStartCommand reads the
 * on/off and lock-screen flags from the "data" preferences and, when the flag is on, starts one
 * background loop. Each pass of that loop runs collect on a fresh thread, which takes the reading
 * through Signal and turns it into a foreground notification with id 5. The loop stops the service
 * once Signalflag reads 0, which onStartCommand or onDestroy can set.
 */
package biz.zalririx.suraj.ramnotify;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import androidx.core.app.NotificationCompat;

import java.util.List;

public class SignalService extends IntentService {
    /**
     * Written on the main thread in onStartCommand and read by the loop and collect threads, hence
     * volatile. A value of 0 gives a public lock-screen notification.
     */
    volatile int visible;
    /**
     * 1 starts the loop in onStartCommand. Once it reads 0, a running loop cancels notification 5,
     * stops the service and exits.
     */
    volatile int Signalflag;
    /**
     * Set by Execute before the task starts and cleared by the task when it exits, so at most one
     * loop runs per service instance.
     */
    volatile boolean running;
    public NotificationManager mNotificationManager;
    TelephonyManager mTelephonyManager;

    MyPhoneStateListener mPhoneStatelistener;
    /**
     * Latest dBm from the listener. The start value 0 is turned into the -1 sentinel by Signal
     * until the first callback delivers a reading.
     */
    int mSignalStrength = 0;
    /**
     * ASU level shown beside the dBm value in the notification title.
     */
    int mSignalStrengthASU;
    MyPhoneStateListener nPhoneStatelistener;
    MyPhoneStateListener oPhoneStatelistener;

    public SignalService()
    {
        super(null);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }

    @Override
    public void onCreate() {
        mPhoneStatelistener = new MyPhoneStateListener();
        nPhoneStatelistener = new MyPhoneStateListener();
        oPhoneStatelistener = new MyPhoneStateListener();
        mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // onCreate runs before onStartCommand, so the listener is in place before the first
        // notification is built.
        mTelephonyManager.listen(mPhoneStatelistener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        super.onCreate();

    }

    @Override
    public void onDestroy() {
        // Unregisters the same listener instance. Setting Signalflag to 0 makes the loop exit at
        // its next check, which comes after at most one collect pass and a one-second sleep.
        mTelephonyManager.listen(mPhoneStatelistener, PhoneStateListener.LISTEN_NONE);
        Signalflag = 0;
        super.onDestroy();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        SharedPreferences preferences = getSharedPreferences("data", Context.MODE_PRIVATE);
        // Both flags are stored as strings. A missing key defaults to "0", which takes the stop
        // path below. A stored value that is not an integer makes parseInt throw
        // NumberFormatException.
        Signalflag = Integer.parseInt(preferences.getString("flag_signal", "0"));
        visible = Integer.parseInt(preferences.getString("flag_visibility", "0"));


        mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The channel id and name are both "ram_meter", matching the builder in collect. Creating
        // a channel that already exists only updates its name and description, so doing it on
        // every start command is harmless.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            CharSequence name = "ram_meter";
            String description = "RAM Meter";
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel mChannel = new NotificationChannel(name.toString(), name, importance);
            mChannel.setDescription(description);

            mNotificationManager.createNotificationChannel(mChannel);
        }

        // Any value other than 1 cancels notification 5 and stops the service instead of starting
        // the loop.
        if (Signalflag==1)
        { Execute();
            }
        else
        {
            mNotificationManager.cancel(5);
            stopSelf();
        }
        // START_STICKY asks the system to restart the service after it is killed. A restart runs
        // this method again, so the flags are reread from preferences.
        return START_STICKY;
    }

    /**
     * Wraps the polling loop in a local AsyncTask and starts it unless the running flag shows a
     * loop already exists. The loop only reads the shared fields; the listener supplies the
     * readings.
     */
    public void Execute() {
        class Execute extends AsyncTask<Void, Void, Void> {
            @Override
            protected Void doInBackground(Void... voids) {
                // The counter is reset at 450, so the bound of 500 is never reached. The loop ends
                // only through the Signalflag==0 branch, and that field changes only in
                // onStartCommand and onDestroy.
                for(int i=0;i<=500;i++)
                {
                    try {
                        if(Signalflag==0)
                        {
                            mNotificationManager.cancel(5);
                            stopSelf();
                            running = false;
                            break;
                        }
                        else if(i==450)
                        {
                            i=0;
                        }
                        // collect runs on its own thread and join waits for it to finish, so
                        // passes never overlap. The sleep then spaces the passes about one second
                        // apart.
                        Thread thread1 = new Thread(new Runnable(){
                            @Override
                            public void run() {
                                collect();
                            }
                        });
                        // If the flag dropped to 0 after the check above, the thread is not
                        // started. join then returns at once, because an unstarted thread is not
                        // alive, and the next pass takes the stop branch.
                        if(!(Signalflag==0))
                        {
                            thread1.start();

                        }
                        thread1.join();
                        Thread.sleep(1000);
                    }
                    catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }
        }
        // One loop per service instance: a further start command only rereads the flags.
        if (running) return;
        running = true;
        Execute execute=new Execute();
        // THREAD_POOL_EXECUTOR keeps this endless task off the default serial executor.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
        {
            execute.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else
        {
            execute.execute();
        }

    }

    void collect()
    {
        // Thresholds are tested from weakest upward, so the first threshold the reading falls
        // below picks the band. For example, -92 dBm is not below -95 but is below -90, giving the
        // minninefive icon, progress 55 and the "Bad Network" title.
        long network = Signal();
        int visibilityOfNotification;
        // A stored "0" shows the content on the lock screen; any other value hides it.
        if (this.visible == 0) {
            visibilityOfNotification=NotificationCompat.VISIBILITY_PUBLIC;
        } else {
            visibilityOfNotification = NotificationCompat.VISIBILITY_SECRET;
        }
        // For example, a reading of -92 with ASU 10 builds the title "Signal Strength -  -92 dBm
        // 10 asu - Bad Network".
        String dbm =network + " dBm ";
        NotificationCompat.Builder notification =
                new NotificationCompat.Builder(this, "ram_meter");
        if(network<-113)
        {
            notification.setSmallIcon(R.drawable.minoneonefive)
                    .setContentTitle("Signal Strength -  " + dbm + mSignalStrengthASU +" asu" + " - Signal Dead")
                    .setContentText("Tap to open RAM Meter").setVisibility(visibilityOfNotification)
                    .setChannelId("ram_meter")
                    .setProgress(100,10,false);
        }
        else if(network<-110)
        {
            notification.setSmallIcon(R.drawable.minoneonethree)
                    .setContentTitle("Signal Strength -  "  + dbm + mSignalStrengthASU +" asu" +  " - Call Drop")
                    .setContentText("Tap to open RAM Meter").setVisibility(visibilityOfNotification)
                    .setChannelId("ram_meter")
                    .setProgress(100,18,false);
        }

        else if(network<-105)
        {
            notification.setSmallIcon(R.drawable.minoneonezero)
                    .setContentTitle("Signal Strength -  " + dbm + mSignalStrengthASU +" asu" + " - Call Drop")
                    .setContentText("Tap to open RAM Meter").setVisibility(visibilityOfNotification)
                    .setChannelId("ram_meter")
                    .setProgress(100,25,false);
        }

        else if(network<-100)
        {
            notification.setSmallIcon(R.drawable.minoneonefive)
                    .setContentTitle("Signal Strength -  " + dbm + mSignalStrengthASU +" asu" + " - Worse Network")
                    .setContentText("Tap to open RAM Meter").setVisibility(visibilityOfNotification)
                    .setChannelId("ram_meter")
                    .setProgress(100,36,false);
        }

        else if(network<-95)
        {
            notification.setSmallIcon(R.drawable.minoneonezero)
                    .setContentTitle("Signal Strength -  " + dbm + mSignalStrengthASU +" asu" + " - Bad Network")
                    .setContentText("Tap to open RAM Meter").setVisibility(visibilityOfNotification)
                    .setChannelId("ram_meter")
                    .setProgress(100,45,false);
        }
        else if(network<-90)
        {
            notification.setSmallIcon(R.drawable.minninefive)
                    .setContentTitle("Signal Strength -  " + dbm + mSignalStrengthASU +" asu" + " - Bad Network")
                    .setContentText("Tap to open RAM Meter").setVisibility(visibilityOfNotification)
                    .setChannelId("ram_meter")
                    .setProgress(100,55,false);
        }
        else if(network<-85)
        {
            notification.setSmallIcon(R.drawable.minninezero)
                    .setContentTitle("Signal Strength -  " + dbm + mSignalStrengthASU +" asu" + " - OK")
                    .setContentText("Tap to open RAM Meter").setVisibility(visibilityOfNotification)
                    .setChannelId("ram_meter")
                    .setProgress(100,63,false);
        }
        else if(network<-80)
        {
            notification.setSmallIcon(R.drawable.mineightfive)
                    .setContentTitle("Signal Strength -  " + dbm + mSignalStrengthASU +" asu" + " - OK")
                    .setContentText("Tap to open RAM Meter").setVisibility(visibilityOfNotification)
                    .setChannelId("ram_meter")
                    .setProgress(100,75,false);
        }
        else if(network<-75)
        {
            notification.setSmallIcon(R.drawable.mineightzero)
                    .setContentTitle("Signal Strength -  " + dbm + mSignalStrengthASU +" asu" + " - Good Network")
                    .setContentText("Tap to open RAM Meter").setVisibility(visibilityOfNotification)
                    .setChannelId("ram_meter")
                    .setProgress(100,85,false);
        }
        else if(network<-70)
        {
            notification.setSmallIcon(R.drawable.minsevenfive)
                    .setContentTitle("Signal Strength -  " + dbm + mSignalStrengthASU +" asu" + " - Good Network")
                    .setContentText("Tap to open RAM Meter").setVisibility(visibilityOfNotification)
                    .setChannelId("ram_meter")
                    .setProgress(80,(int) network,false);
        }

        else if(network<-65)
        {
            notification.setSmallIcon(R.drawable.minzevenzero)
                    .setContentTitle("Signal Strength -  " + dbm + mSignalStrengthASU +" asu" + " - Excellent Network")
                    .setContentText("Tap to open RAM Meter").setVisibility(visibilityOfNotification)
                    .setChannelId("ram_meter")
                    .setProgress(100,90,false);
        }
        else if(network<-60)
        {
            notification.setSmallIcon(R.drawable.minsixfive)
                    .setContentTitle("Signal Strength -  " + dbm + mSignalStrengthASU +" asu" + " - Excellent Network")
                    .setContentText("Tap to open RAM Meter").setVisibility(visibilityOfNotification)
                    .setChannelId("ram_meter")
                    .setProgress(100,100,false);
        }
        else if(network<-50)
        {
            notification.setSmallIcon(R.drawable.minsixfive)
                    .setContentTitle("Signal Strength -  " + dbm + mSignalStrengthASU +" asu" + " - Excellent Network")
                    .setContentText("Tap to open RAM Meter").setVisibility(visibilityOfNotification)
                    .setChannelId("ram_meter")
                    .setProgress(100,100,false);
        }
        else if(network==-1)
        {
            // Reached for the -1 sentinel from Signal, which lies above every earlier threshold. A
            // progress of (0, 0) removes the bar, and the big-text style shows the longer message.
            notification.setSmallIcon(R.drawable.logo)
                    .setContentTitle("Error loading signal strength - ")
                    .setContentText("Your phone does not support signal strength meter.").setVisibility(visibilityOfNotification)
                    .setChannelId("ram_meter").setProgress(0,0,false);
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText("Your phone does not support signal strength meter.  We" +
                    " regret the inconvenience caused.");
            notification.setStyle(bigTextStyle);
        }
        // Tapping the notification opens MainActivity.
        notification.setContentIntent(PendingIntent.getActivity(this,
                0, new Intent(this, MainActivity.class)
                ,0));
        // Ongoing, so the user cannot swipe the notification away while the loop keeps refreshing
        // it.
        notification.setOngoing(true);
        // startForeground and notify both use id 5, the id that onStartCommand and the loop cancel
        // when the flag is off. Each pass replaces the previous notification instead of adding a
        // new one.
        startForeground(5, notification.build());
        mNotificationManager.notify(5, notification.build());
    }

    /**
     * -1 is the sentinel for an unusable reading: 0, or above -40 dBm (an unavailable one reads
     * Integer.MAX_VALUE). It is written back into mSignalStrength, so it stays until the listener
     * delivers a new value.
     */
    protected long Signal()
    {
        if (mSignalStrength>-40||mSignalStrength==0)
        {
            mSignalStrength = -1;
        }
        return mSignalStrength;
    }

    /**
     * Translates each signal-strength callback into the shared mSignalStrength and
     * mSignalStrengthASU fields, which the collect thread reads on its next pass.
     */
    class MyPhoneStateListener extends PhoneStateListener {

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            TelephonyManager tm =  (TelephonyManager) getApplicationContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);

            // The phone type is read on every callback because it decides which reading the branch
            // before Q uses.
            int phoneTypeInt = tm.getPhoneType();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            {
                // On Q and later only the first entry of getAllCellInfo is read. Like an unknown
                // GSM reading below, no entry or one that is not a CellInfoGsm gives -1.
                List<CellInfo> cells = tm.getAllCellInfo();
                if (cells == null || cells.isEmpty() || !(cells.get(0) instanceof CellInfoGsm)) {
                    mSignalStrength = -1;
                    return;
                }
                CellSignalStrengthGsm cellInfoGsmafter10=((CellInfoGsm) cells.get(0))
                        .getCellSignalStrength();
                // getDbm and getAsuLevel come from the same CellSignalStrengthGsm, so the dBm and
                // ASU values shown together describe one cell.
                mSignalStrength = cellInfoGsmafter10.getDbm();
                mSignalStrengthASU = cellInfoGsmafter10.getAsuLevel();
            }


            else
            {
                // Before Q the reading comes from the SignalStrength passed to the callback. For a
                // phone type other than GSM or CDMA, both fields keep their previous values.
                if (phoneTypeInt == TelephonyManager.PHONE_TYPE_GSM)
                    mSignalStrengthASU = signalStrength.getGsmSignalStrength();
                if (phoneTypeInt == TelephonyManager.PHONE_TYPE_CDMA)
                    mSignalStrength = signalStrength.getCdmaDbm();

                // GSM converts ASU to dBm as 2 * ASU - 113. For example, ASU 20 gives -73 dBm,
                // which collect shows as "Good Network", and ASU 0 gives -113 dBm.
                if (phoneTypeInt == TelephonyManager.PHONE_TYPE_GSM)
                {
                    // 99 means the GSM signal strength is unknown
                    if (signalStrength.getGsmSignalStrength() != 99)
                        mSignalStrength = mSignalStrengthASU*2 -113;
                    else
                        mSignalStrength = -1;

                }
            }
        }

    }

}
