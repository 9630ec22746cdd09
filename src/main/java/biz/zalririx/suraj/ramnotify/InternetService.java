/*
 * Runs a started service that, while a stored preference switches it on, samples the device's
 * total received-bytes counter about once a second and shows the result in one ongoing
 * notification with id 4. Each time the service is started, onStartCommand rereads the on/off and
 * lock-screen flags from the "data" preferences. It then either starts the background loop in
 * Execute or cancels the notification and stops. The loop starts one thread per tick that runs
 * collect, which asks Internet for the KB received since the last tick, adds it to a running
 * total, picks a small icon by speed band and posts the notification in the foreground. The
 * volatile flags are the link between the main thread and the loop: Internetflag set to 0, by a
 * later start or by onDestroy, ends the loop at its next check.
 */
package biz.zalririx.suraj.ramnotify;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Html;
import android.util.Log;

import androidx.core.app.NotificationCompat;

public class InternetService extends IntentService {
    public InternetService() {
        super(null);
    }
	
	
	/**
	 * Assigned in every onStartCommand before the loop can start, then used from the loop and
	 * collect threads to cancel and post notification 4.
	 */
	public NotificationManager mNotificationManager;
	/**
	 * Running total in KB of every delta added by collect during this service instance; it is only
	 * held in memory, so a new instance starts again at 0.
	 */
	long dataCal;
	/**
	 * Total formatted for the notification text: a whole number of MB, or GB with two decimals
	 * once past 1024 MB.
	 */
	String dataUsed;
	/**
	 * Written on the main thread by onStartCommand and onDestroy and read on the loop thread,
	 * hence volatile; Internetflag 1 keeps the loop going and 0 ends it, while visible picks the
	 * lock-screen visibility.
	 */
	volatile int visible,Internetflag;
	/**
	 * Guards Execute so only one loop runs; set by Execute and cleared by the loop when it exits.
	 */
	volatile boolean running;
	/**
	 * Only element 0 is used, holding the previous received-bytes reading in KB; 0 means no
	 * reading has been taken yet.
	 */
	final double[] RXOld = new double[2];

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
    @Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Both flags are stored as strings defaulting to "0"; a stored value that is not an
		// integer makes parseInt below throw NumberFormatException.
		SharedPreferences sharedpreferences = getSharedPreferences("data", Context.MODE_PRIVATE);
		String flag_internet = sharedpreferences.getString("flag_internet", "0");
		String flag_visibility = sharedpreferences.getString("flag_visibility", "0");
		Internetflag = Integer.parseInt(flag_internet);
		visible = Integer.parseInt(flag_visibility);
		mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

		// Channels exist only from Android O on; collect posts on this "ram_meter" channel, and
		// repeating the call on each start keeps the same channel id.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			int importance = NotificationManager.IMPORTANCE_LOW;
			NotificationChannel mChannel = new NotificationChannel("ram_meter", "ram_meter", importance);
			mChannel.setDescription("RAM Meter");
			mNotificationManager.createNotificationChannel(mChannel);
		}


		// Anything but exactly 1, the default 0 included, cancels notification 4 and stops the
		// service; a loop already running sees Internetflag 0 and exits too.
		if (Internetflag == 1) {
			Execute();
		} else {
			mNotificationManager.cancel(4);
			stopSelf();
		}
		// START_STICKY asks the system to recreate the service after it is killed, which runs
		// onStartCommand again and so rereads the flags.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// Zeroing the flag is what stops the background loop: its next check cancels notification
		// 4 and clears running.
		Internetflag = 0;
		super.onDestroy();
	}

	/**
	 * onStartCommand does not call the superclass, so IntentService never delivers intents here
	 * and the method stays empty.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {

	}



	/**
	 * Starts the sampling loop, one per service instance: repeated start commands with the flag at
	 * 1 only reread the flags. The loop ends once Internetflag is 0, after a start with the meter
	 * off or in onDestroy.
	 */
	public void Execute() {
		class Execute extends AsyncTask<Void, Void, Void> {

			@Override
			protected void onPostExecute(Void aVoid) {
				super.onPostExecute(aVoid);
			}

			@Override
			protected Void doInBackground(Void... voids) {

				// The counter is reset to 0 at 450 so it never reaches the bound of 500; the loop
				// therefore runs until Internetflag is 0, one tick per pass.
				for (int i = 0; i <= 500; i++) {
					try {
						// Checked at the top of every tick, so a change of the flag takes effect
						// within about one second.
						if(Internetflag==0){
							mNotificationManager.cancel(4);
							stopSelf();
							running = false;
							return null;
						}

						if (i == 450) {

							i = 0;
						}
						// collect gets its own thread each tick; an exception in it is only
						// logged, so one failed tick does not end the loop.
						final Thread thread = new Thread (new 	Runnable () {
								@Override
								public void run () {
									try {
										collect();
									} catch (Exception e) {
										Log.e("Collect Error", e.toString());
									}
								}
							});

						// If the flag turned 0 since the check above, the thread is not started;
						// join on a thread that never started returns at once, and the next pass
						// exits.
						if(Internetflag!=0)
						thread.start();
						// Waiting for collect before sleeping keeps ticks from overlapping, so
						// dataCal and RXOld are updated by one thread at a time.
						thread.join();
						// The pause sets the sampling period: each delta covers this second plus
						// the time collect took, so the KB/s shown is approximate.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				return null;
			}
		}
		if (running) return;
		running = true;
		Execute execute = new Execute();
		// From Honeycomb on, plain execute runs tasks one by one on a shared serial executor; the
		// thread pool keeps this endless task from holding up other AsyncTasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			execute.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			execute.execute();
	}

	// KB received since the previous call
	protected long Internet() {

		// The division happens on long values before the conversion to double, so partial KB are
		// dropped: 3,000 bytes reads as 2.0.
		double RX = TrafficStats.getTotalRxBytes() / 1024;
		// RXOld[0] starts at 0: the first call only takes the counter's reading and returns 0, so
		// what came before the meter started is neither speed nor usage.
		double delta = RXOld[0] == 0 ? 0 : RX - RXOld[0];
		RXOld[0] = RX;
		// Both readings are whole KB, so the cast loses nothing: readings of 1,250 then 1,310
		// return 60.
		return ((long) delta);
	}

	void collect() {


		long speed = Internet();

		// Adding each tick's KB accumulates usage since the first reading.
		dataCal = dataCal + speed;
		// Converted to MB and rounded half up: 5,632 KB is 5.5 MB, shown as 6.
		dataUsed = String.valueOf(Math.round((double) dataCal / 1024));
		String space = " MB</font>";

		// Parsed back so the MB figure can be compared and, if large, turned into GB.
		Double db = Double.parseDouble(dataUsed);

		// Strictly above 1024 MB switches to GB with two decimals: 2,097,152 KB is 2048 MB, shown
		// as "2.00 GB", while exactly 1024 MB stays "1024 MB"; String.format uses the default
		// locale, so the decimal mark may be a comma.
		if (db > 1024) {

			dataUsed = String.format("%.2f", db / 1024);
			space = " GB</font>";
		}
		// A stored visibility flag of 0 shows the notification on the lock screen and anything
		// else hides it.
		int v = NotificationCompat.VISIBILITY_SECRET;
		if (visible == 0) {
			v = NotificationCompat.VISIBILITY_PUBLIC;
		}
		
		NotificationCompat.Builder mBuilder;
		// Whole KB per tick, e.g. "60 KB/s".
		final String speed1 = String.valueOf(speed) + " KB/s" ;
        mBuilder = new NotificationCompat.Builder(InternetService.this,"ram_meter");
				// The chain takes the icon of the first bound the speed is below, so each band
				// runs from the previous bound up to one less than this one: 50 KB lands under
				// speed < 57, 0 under speed < 1, and 7000 or more in the last branch.
				if (speed < 1)
					mBuilder.setSmallIcon(R.drawable.izero);

				else if (speed < 2)
					 mBuilder.setSmallIcon(R.drawable.ione);

				else if (speed < 4)
					mBuilder.setSmallIcon(R.drawable.itwo);

				else if (speed < 8)
					mBuilder.setSmallIcon(R.drawable.ifour);

				else if (speed < 10)
					mBuilder.setSmallIcon(R.drawable.ieight);

				else if (speed < 12)
					mBuilder.setSmallIcon(R.drawable.ionezero);

				else if (speed < 15)
					mBuilder.setSmallIcon(R.drawable.ionetwo);

				else if (speed < 18)
					mBuilder.setSmallIcon(R.drawable.ionefive);

				else if (speed < 20)
					mBuilder.setSmallIcon(R.drawable.ioneeight);

				else if (speed < 24)
					mBuilder.setSmallIcon(R.drawable.itwozero);

				else if (speed < 36)
					mBuilder.setSmallIcon(R.drawable.itwofour);

				else if (speed < 40)
					mBuilder.setSmallIcon(R.drawable.ithreesix);

				else if (speed < 48)
					mBuilder.setSmallIcon(R.drawable.ifourzero);

				else if (speed < 57)
					mBuilder.setSmallIcon(R.drawable.ifoureight);

				else if (speed < 60)
					mBuilder.setSmallIcon(R.drawable.ifiveseven);

				else if (speed < 65)
					mBuilder.setSmallIcon(R.drawable.isixzero);

				else if (speed < 72)
					mBuilder.setSmallIcon(R.drawable.isixfive);

				else if (speed < 80)
					mBuilder.setSmallIcon(R.drawable.iseventhree);

				else if (speed < 86)
					mBuilder.setSmallIcon(R.drawable.ieightzero);

				else if (speed < 89)
					mBuilder.setSmallIcon(R.drawable.ieightsix);

				else if (speed < 96)
					mBuilder.setSmallIcon(R.drawable.ieightnine);

				else if (speed < 100)
					mBuilder.setSmallIcon(R.drawable.ininesix);

				else if (speed < 106)
					mBuilder.setSmallIcon(R.drawable.ionezerozero);

				else if (speed < 118)
					mBuilder.setSmallIcon(R.drawable.ionezerosix);

				else if (speed < 126)
					mBuilder.setSmallIcon(R.drawable.ioneoneeight);

				else if (speed < 137)
					mBuilder.setSmallIcon(R.drawable.ionetwosix);

				else if (speed < 143)
					mBuilder.setSmallIcon(R.drawable.ionethreeseven);

				else if (speed < 167)
					mBuilder.setSmallIcon(R.drawable.ionefourthree);

				else if (speed < 198)
					mBuilder.setSmallIcon(R.drawable.ionesixseven);

				else if (speed < 221)
					mBuilder.setSmallIcon(R.drawable.ionenineeight);

				else if (speed < 245)
					mBuilder.setSmallIcon(R.drawable.itwotwoone);

				else if (speed < 267)
					mBuilder.setSmallIcon(R.drawable.itwofourfive);

				else if (speed < 282)
					mBuilder.setSmallIcon(R.drawable.itwosixseven);

				else if (speed < 297)
					mBuilder.setSmallIcon(R.drawable.itwoeighttwo);

				else if (speed < 307)
					mBuilder.setSmallIcon(R.drawable.itwonineseven);

				else if (speed < 319)
					mBuilder.setSmallIcon(R.drawable.ithreezeroseven);

				else if (speed < 328)
					mBuilder.setSmallIcon(R.drawable.ithreeonenine);

				else if (speed < 335)
					mBuilder.setSmallIcon(R.drawable.ithreetwoeight);

				else if (speed < 346)
					mBuilder.setSmallIcon(R.drawable.ithreethreefive);

				else if (speed < 357)
					mBuilder.setSmallIcon(R.drawable.ithreefoursix);

				else if (speed < 368)
					mBuilder.setSmallIcon(R.drawable.ithreefiveseven);

				else if (speed < 377)
					mBuilder.setSmallIcon(R.drawable.ithreesixeight);

				else if (speed < 386)
					mBuilder.setSmallIcon(R.drawable.ithreesevenseven);

				else if (speed < 392)
					mBuilder.setSmallIcon(R.drawable.ithreeeightsix);

				else if (speed < 403)
					mBuilder.setSmallIcon(R.drawable.ithreeninetwo);

				else if (speed < 416)
					mBuilder.setSmallIcon(R.drawable.ifourzerothree);

				else if (speed < 423)
					mBuilder.setSmallIcon(R.drawable.ifouronesix);

				else if (speed < 437)
					mBuilder.setSmallIcon(R.drawable.ifourtwothree);

				else if (speed < 442)
					mBuilder.setSmallIcon(R.drawable.ifourthreeseven);

				else if (speed < 458)
					mBuilder.setSmallIcon(R.drawable.ifourfourtwo);

				else if (speed < 463)
					mBuilder.setSmallIcon(R.drawable.ifourfiveeight);

				else if (speed < 479)
					mBuilder.setSmallIcon(R.drawable.ifoursixthree);

				else if (speed < 485)
					mBuilder.setSmallIcon(R.drawable.ifoursevennine);

				else if (speed < 491)
					mBuilder.setSmallIcon(R.drawable.ifoureightfive);

				else if (speed < 507)
					mBuilder.setSmallIcon(R.drawable.ifournineone);

				else if (speed < 512)
					mBuilder.setSmallIcon(R.drawable.ifivezeroseven);

				else if (speed < 632)
					mBuilder.setSmallIcon(R.drawable.ifiveonetwo);

				else if (speed < 757)
					mBuilder.setSmallIcon(R.drawable.isixthreetwo);

				else if (speed < 907)
					mBuilder.setSmallIcon(R.drawable.isevenfiveseven);

				else if (speed < 1000)
					mBuilder.setSmallIcon(R.drawable.ininezeroseven);

				else if (speed < 1100)
					mBuilder.setSmallIcon(R.drawable.monezero);

				else if (speed < 1200)
					mBuilder.setSmallIcon(R.drawable.moneone);

				else if (speed < 1300)
					mBuilder.setSmallIcon(R.drawable.monetwo);

				else if (speed < 1400)
					mBuilder.setSmallIcon(R.drawable.monethree);

				else if (speed < 1500)
					mBuilder.setSmallIcon(R.drawable.monefour);

				else if (speed < 1600)
					mBuilder.setSmallIcon(R.drawable.monefive);

				else if (speed < 1700)
					mBuilder.setSmallIcon(R.drawable.monesix);

				else if (speed < 1800)
					mBuilder.setSmallIcon(R.drawable.moneseven);

				else if (speed < 1900)
					mBuilder.setSmallIcon(R.drawable.moneeight);

				else if (speed < 2000)
					mBuilder.setSmallIcon(R.drawable.monenine);

				else if (speed < 2100)
					mBuilder.setSmallIcon(R.drawable.mtwozero);

				else if (speed < 2200)
					mBuilder.setSmallIcon(R.drawable.mtwoone);

				else if (speed < 2300)
					mBuilder.setSmallIcon(R.drawable.mtwotwo);

				else if (speed < 2400)
					mBuilder.setSmallIcon(R.drawable.mtwothree);

				else if (speed < 2500)
					mBuilder.setSmallIcon(R.drawable.mtwofour);

				else if (speed < 2600)
					mBuilder.setSmallIcon(R.drawable.mtwofive);

				else if (speed < 2700)
					mBuilder.setSmallIcon(R.drawable.mtwosix);

				else if (speed < 2800)
					mBuilder.setSmallIcon(R.drawable.mtwoseven);

				else if (speed < 2900)
					mBuilder.setSmallIcon(R.drawable.mtwoeight);

				else if (speed < 3000)
					mBuilder.setSmallIcon(R.drawable.mtwonine);

				else if (speed < 3100)
					mBuilder.setSmallIcon(R.drawable.mthreezero);

				else if (speed < 3200)
					mBuilder.setSmallIcon(R.drawable.mthreeone);

				else if (speed < 3300)
					mBuilder.setSmallIcon(R.drawable.mthreetwo);

				else if (speed < 3400)
					mBuilder.setSmallIcon(R.drawable.mthreethree);

				else if (speed < 3500)
					mBuilder.setSmallIcon(R.drawable.mthreefour);

				else if (speed < 3600)
					mBuilder.setSmallIcon(R.drawable.mthreefive);

				else if (speed < 3700)
					mBuilder.setSmallIcon(R.drawable.mthreesix);

				else if (speed < 3800)
					mBuilder.setSmallIcon(R.drawable.mthreeseven);

				else if (speed < 3900)
					mBuilder.setSmallIcon(R.drawable.mthreeeight);

				else if (speed < 4000)
					mBuilder.setSmallIcon(R.drawable.mthreenine);

				else if (speed < 4100)
					mBuilder.setSmallIcon(R.drawable.mfourzero);

				else if (speed < 4200)
					mBuilder.setSmallIcon(R.drawable.mfourone);

				else if (speed < 4300)
					mBuilder.setSmallIcon(R.drawable.mfourtwo);

				else if (speed < 4400)
					mBuilder.setSmallIcon(R.drawable.mfourthree);

				else if (speed < 4500)
					mBuilder.setSmallIcon(R.drawable.mfourfour);

				else if (speed < 4600)
					mBuilder.setSmallIcon(R.drawable.mfourfive);

				else if (speed < 4700)
					mBuilder.setSmallIcon(R.drawable.mfoursix);

				else if (speed < 4800)
					mBuilder.setSmallIcon(R.drawable.mfourseven);

				else if (speed < 4900)
					mBuilder.setSmallIcon(R.drawable.mfoureight);

				else if (speed < 5000)
					mBuilder.setSmallIcon(R.drawable.mfournine);

				else if (speed < 5200)
					mBuilder.setSmallIcon(R.drawable.mfivezero);

				else if (speed < 5400)
					mBuilder.setSmallIcon(R.drawable.mfivetwo);

				else if (speed < 5600)
					mBuilder.setSmallIcon(R.drawable.mfivefour);

				else if (speed < 5800)
					mBuilder.setSmallIcon(R.drawable.mfivesix);

				else if (speed < 6000)
					mBuilder.setSmallIcon(R.drawable.mfiveeight);

				else if (speed < 6300)
					mBuilder.setSmallIcon(R.drawable.msixzero);

				else if (speed < 6600)
					mBuilder.setSmallIcon(R.drawable.msixthree);

				else if (speed < 6900)
					mBuilder.setSmallIcon(R.drawable.msixsix);

				else if (speed < 7000) {
					mBuilder.setSmallIcon(R.drawable.msixnine);

				}
				else {

					mBuilder.setSmallIcon(R.drawable.msevenzero);
					mNotificationManager.notify(4, mBuilder.build());

				}





			// The content text opens a font tag whose closing tag comes from space, giving e.g.
			// "Data Usage - 6 MB".
			mBuilder.setContentTitle("Internet Speed -  " +speed1)

					.setVisibility(v)
					.setContentText(Html.fromHtml("<font color='#000000'>Data Usage - " +dataUsed + space))
					.setPriority(NotificationCompat.PRIORITY_MAX).setChannelId("ram_meter");


		// Tapping the notification opens MainActivity; the same request code and intent are used
		// on every tick.
		Intent intent = new Intent(this, MainActivity.class);
		PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
		mBuilder.setContentIntent(resultPendingIntent);


		// startForeground with id 4 on every tick keeps the service in the foreground with this
		// notification, and notify under the same id replaces the previous tick's content instead
		// of adding another.
		startForeground(4, mBuilder.build());
		mNotificationManager.notify(4, mBuilder.build());
	}
}
