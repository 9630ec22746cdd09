package biz.zalririx.suraj.ramnotify;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

/**
 * The app's screen: MainFragment's meter switches, with the RelativeLayout fragmentTwo below them
 * that MainFragment fills with SettingsFragment. Every meter notification opens it.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity_layout);
    }
}
