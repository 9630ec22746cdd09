package biz.zalririx.suraj.ramnotify;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher activity. The hide-icon setting disables this component to take the app's icon off
 * the launcher, and MyBroadcastReceiver enables it again.
 */
public class SplashScreen extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
