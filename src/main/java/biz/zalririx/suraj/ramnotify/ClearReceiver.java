package biz.zalririx.suraj.ramnotify;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The RAM notification's CLEAR RAM action in MB mode. It hands on to Clear, which does the
 * clearing.
 */
public class ClearReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, Clear.class));
    }
}
