/*
 * Shows five switches for the RAM, CPU, battery temperature, internet and signal meters. It keeps
 * each meter's on/off state as a "0"/"1" string in the private "data" preferences and sends the
 * new flag to the matching service in an intent. onCreateView inflates the layout and binds the
 * switches; onActivityCreated then loads the stored flags, calls display() to tick switches whose
 * flag is "1", and only after that attaches the listeners. Each listener commits its flag, starts
 * the service, then calls fragment() to swap a new SettingsFragment into fragmentTwo and display()
 * to reload the int fields from preferences.
 */
package biz.zalririx.suraj.ramnotify;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.os.BuildCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class MainFragment extends Fragment{


    /**
     * Bound in onCreateView and used by the listeners attached in onActivityCreated, so the view
     * must be inflated before those listeners exist; display() looks the same switches up again
     * through getView() by id.
     */
    Switch RAMSwitch, CPUSwitch, TempSwitch, InternetSwitch, SignalSwitch;
    /**
     * Int copies of the preference strings, where 1 means on and 0 off; display() reloads every
     * one except flag_icon and view, so flag_icon keeps the value read in onActivityCreated for
     * the fragment's whole life.
     */
    int flag_RAM, flag_TEMP, flag_CPU, flag_internet, flag_icon, display, view, flag_signal;


    @Override
    public void onCreate(Bundle  savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.main_fragment_layout, container,false);
        RAMSwitch = v.findViewById(R.id.switch1);
        CPUSwitch = v.findViewById(R.id.switch2);
        TempSwitch = v.findViewById(R.id.switch3);
        InternetSwitch = v.findViewById(R.id.switch4);
        SignalSwitch = v.findViewById(R.id.switch5);
        // From Android N on, the CPU switch and its label are hidden, but the CPU listener is
        // still attached and display() still reads flag_CPU and may check the hidden switch.
        if (BuildCompat.isAtLeastN()){
            CPUSwitch.setVisibility(View.GONE);
            TextView textView = v.findViewById(R.id.textView3);
            textView.setVisibility(View.GONE);
        }
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Every key defaults to "0" when absent; Integer.parseInt throws NumberFormatException if
        // a stored value is not a decimal integer, which would stop the fragment from starting.
        SharedPreferences preferences = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
        String flag_RAM1 = preferences.getString("flag_RAM", "0");
        String flag_CPU1 = preferences.getString("flag_CPU", "0");
        String flag_TEMP1 = preferences.getString("flag_TEMP", "0");
        String flag_internet1 = preferences.getString("flag_internet","0");
        String flag_icon1 = preferences.getString("flag_icon","0");
        String flag_signal1 = preferences.getString("flag_signal","0");
        String display1 = preferences.getString("display", "0");
        String view1 = preferences.getString("view", "0");
        display = Integer.parseInt(display1);
        flag_RAM = Integer.parseInt(flag_RAM1);
        flag_CPU = Integer.parseInt(flag_CPU1);
        flag_TEMP = Integer.parseInt(flag_TEMP1);
        flag_internet = Integer.parseInt(flag_internet1);
        flag_icon = Integer.parseInt(flag_icon1);
        flag_signal = Integer.parseInt(flag_signal1);
        view = Integer.parseInt(view1);
        // Runs before any listener is attached, so checking switches for stored "1" flags here
        // does not rerun activation, start services or show toasts.
        display();
        RAMSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The on branch needs both a checked switch and flag_RAM at 0; every other event
                // goes to the else branch, including a checked event while flag_RAM is already 1,
                // which writes "0" and sends a "0" intent.
                if (isChecked && flag_RAM == 0) {
                    flag_RAM = 1;
                    SharedPreferences preferences = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("flag_RAM", "1");
                    // Only the RAM switch resets "display" to "0", on both turning on and off, and
                    // the on intent also carries display "0"; the other meters leave this key
                    // alone.
                    editor.putString("display","0");
                    // commit() writes synchronously, so the display() call at the end of this
                    // branch reads back the value just stored rather than an older one.
                    editor.commit();
                    Toast.makeText(getActivity(), "RAM Meter Activated Successfully.", Toast.LENGTH_LONG).show();
                    final Intent notify = new Intent(getActivity(), RAMService.class);
                    notify.putExtra("flag_RAM",String.valueOf(flag_RAM));
                    notify.putExtra("display","0");
                    notify.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    // From API 26 (O), startForegroundService is used and older versions use
                    // startService; the off branch starts the service the same way with flag "0"
                    // rather than calling stopService.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                        getActivity().startForegroundService(notify);
                    } else {
                        getActivity().startService(notify);
                    }
                    // fragment() comes before display(), so SettingsFragment is rebuilt first;
                    // display() then reloads the fields from the just-committed preferences.
                    fragment();
                    display();
                }
                else {
                    // Reached when the switch is unchecked, or when a checked event arrives while
                    // flag_RAM is already 1.
                    flag_RAM = 0;
                    SharedPreferences preferences = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("flag_RAM", "0");
                    editor.putString("display","0");
                    editor.commit();
                    Intent i = new Intent(getActivity(),RAMService.class);
                    i.putExtra("flag_RAM", String.valueOf(flag_RAM));
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                        getActivity().startForegroundService(i);
                    } else {
                        getActivity().startService(i);
                    }
                    Toast.makeText(getActivity(), "RAM Meter Deactivated Successfully.", Toast.LENGTH_SHORT).show();
                    fragment();
                    display();
                }
            }
        });
        // Follows the RAM listener step for step but stores only flag_CPU, with no "display" key,
        // and targets CPUService.
        CPUSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked && flag_CPU == 0) {
                    flag_CPU = 1;
                    SharedPreferences preferences = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("flag_CPU", "1");
                    editor.commit();
                    Toast.makeText(getActivity(), "CPU Meter Activated Successfully.", Toast.LENGTH_LONG).show();
                    final Intent notify = new Intent(getActivity(), CPUService.class);
                    notify.putExtra("flag_CPU",String.valueOf(flag_CPU));
                    notify.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                        getActivity().startForegroundService(notify);
                    } else {
                        getActivity().startService(notify);
                    }
                    fragment();
                    display();
                }
                else {
                    flag_CPU = 0;
                    SharedPreferences preferences = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("flag_CPU", "0");
                    editor.commit();
                    Intent i = new Intent(getActivity(),CPUService.class);
                    i.putExtra("flag_CPU", String.valueOf(flag_CPU));
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                        getActivity().startForegroundService(i);
                    } else {
                        getActivity().startService(i);
                    }
                    Toast.makeText(getActivity(), "CPU Meter Deactivated Successfully.", Toast.LENGTH_SHORT).show();
                    fragment();
                    display();
                }
            }
        });
        // Same on/off pattern for battery temperature, keyed on flag_TEMP and sending to
        // TempService.
        TempSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked && flag_TEMP == 0) {
                    flag_TEMP = 1;
                    SharedPreferences preferences = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("flag_TEMP", "1");
                    editor.commit();
                    Toast.makeText(getActivity(), "Battery Temperature Activated Successfully.", Toast.LENGTH_LONG).show();
                    final Intent notify = new Intent(getActivity(), TempService.class);
                    notify.putExtra("flag_TEMP",String.valueOf(flag_TEMP));
                    notify.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                        getActivity().startForegroundService(notify);
                    } else {
                        getActivity().startService(notify);
                    }
                    fragment();
                    display();
                }
                else {
                    flag_TEMP = 0;
                    SharedPreferences preferences = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("flag_TEMP", "0");
                    editor.commit();
                    Intent i = new Intent(getActivity(),TempService.class);
                    i.putExtra("flag_TEMP", String.valueOf(flag_TEMP));
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                        getActivity().startForegroundService(i);
                    } else {
                        getActivity().startService(i);
                    }
                    Toast.makeText(getActivity(), "Battery Temperature Deactivated Successfully.", Toast.LENGTH_SHORT).show();
                    fragment();
                    display();
                }
            }
        });
        // Same on/off pattern for the internet meter, keyed on flag_internet and sending to
        // InternetService.
        InternetSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked && flag_internet == 0){
                    flag_internet = 1;
                    SharedPreferences preferences = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("flag_internet", "1");
                    editor.commit();
                    Toast.makeText(getActivity(), "Internet Meter Activated Successfully.", Toast.LENGTH_LONG).show();
                    Intent notify = new Intent(getActivity(), InternetService.class);
                    notify.putExtra("flag_internet",String.valueOf(flag_internet));
                    notify.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                        getActivity().startForegroundService(notify);
                    } else {
                        getActivity().startService(notify);
                    }
                    fragment();
                    display();
                }
                else {
                    flag_internet = 0;
                    SharedPreferences preferences = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("flag_internet", "0");
                    editor.commit();
                    Intent i = new Intent(getActivity(),InternetService.class);
                    i.putExtra("flag_internet", String.valueOf(flag_internet));
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                        getActivity().startForegroundService(i);
                    } else {
                        getActivity().startService(i);
                    }
                    Toast.makeText(getActivity(), "Internet Meter Deactivated Successfully.", Toast.LENGTH_SHORT).show();
                    fragment();
                    display();
                }
            }
        });
        // The only listener that checks a runtime permission before turning on.
        SignalSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked && flag_signal == 0){
                    // Without ACCESS_COARSE_LOCATION, the listener requests it with request code 1
                    // and unchecks the switch instead of activating. That setChecked(false)
                    // changes the state, so the listener runs again with isChecked false: the else
                    // branch commits "0", sends a SignalService intent with "0" and shows the
                    // deactivated toast.
                    if (ActivityCompat.checkSelfPermission(getActivity(), "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(getActivity(), new String[]{"android.permission.ACCESS_COARSE_LOCATION"}, 1);
                        SignalSwitch.setChecked(false);
                    }
                    else {
                        // Reached only when the switch is checked, flag_signal is 0 and the
                        // permission is already granted.
                        flag_signal = 1;
                        SharedPreferences preferences = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("flag_signal", "1");
                        editor.commit();
                        Toast.makeText(getActivity(), "Signal Strength Meter Activated Successfully.", Toast.LENGTH_LONG).show();
                        Intent notify = new Intent(getActivity(), SignalService.class);
                        notify.putExtra("flag_signal", String.valueOf(flag_signal));
                        notify.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            getActivity().startForegroundService(notify);
                        } else {
                            getActivity().startService(notify);
                        }
                        fragment();
                        display();
                    }
                }
                else {
                    // Also runs for the uncheck caused by a denied permission, so SignalService
                    // gets a "0" intent even if it was never turned on.
                    flag_signal = 0;
                    SharedPreferences preferences = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("flag_signal", "0");
                    editor.commit();
                    Intent i = new Intent(getActivity(),SignalService.class);
                    i.putExtra("flag_signal", String.valueOf(flag_signal));
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                        getActivity().startForegroundService(i);
                    } else {
                        getActivity().startService(i);
                    }
                    Toast.makeText(getActivity(), "Signal Strength Meter Deactivated Successfully.", Toast.LENGTH_SHORT).show();
                    fragment();
                    display();
                }
            }
        });

        // With every meter off and flag_icon at 1, SettingsFragment is shown at startup. display()
        // above has already tested the same values, so in this case fragment() runs twice and adds
        // two back-stack entries.
        if (flag_CPU == 0 && flag_RAM == 0 && flag_TEMP == 0 && flag_internet == 0 && flag_signal == 0 && flag_icon == 1 ){
            fragment();
        }
    }

    /**
     * Looks up the fragmentTwo container in the activity, not in this fragment's view. The null
     * check guards only the clearing step; replace() still targets that id.
     */
    void fragment(){
        RelativeLayout relativeLayout = getActivity().findViewById(R.id.fragmentTwo);
        if (relativeLayout !=null && relativeLayout.getChildCount() > 0) {
            // removeAllViewsInLayout drops the container's existing child views without requesting
            // a new layout pass before the transaction fills it.
            relativeLayout.removeAllViewsInLayout();
        }
        SettingsFragment fragment = new SettingsFragment();
        FragmentManager manager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Every call adds one back-stack entry, so each toggle of a switch leaves another
        // SettingsFragment transaction to pop.
        transaction.addToBackStack(null);
        transaction.replace(R.id.fragmentTwo, fragment);
        transaction.commit();
    }
    /**
     * Reloads five meter flags and "display" from preferences, then checks the switch for each
     * flag equal to 1.
     */
    private void display(){
        SharedPreferences preferences = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
        // flag_icon and view are not reread here, so the end check uses the flag_icon loaded in
        // onActivityCreated.
        String flag_RAM1 = preferences.getString("flag_RAM", "0");
        String flag_CPU1 = preferences.getString("flag_CPU", "0");
        String flag_TEMP1 = preferences.getString("flag_TEMP", "0");
        String flag_internet1 = preferences.getString("flag_internet","0");
        String flag_signal1 = preferences.getString("flag_signal","0");

        String display1 = preferences.getString("display", "0");
        display = Integer.parseInt(display1);
        flag_RAM = Integer.parseInt(flag_RAM1);
        flag_CPU = Integer.parseInt(flag_CPU1);
        flag_TEMP = Integer.parseInt(flag_TEMP1);
        flag_internet = Integer.parseInt(flag_internet1);
        flag_signal = Integer.parseInt(flag_signal1);
        // Switches are only ever set checked here, never unchecked; a switch whose flag is 0 keeps
        // its current visual state. setChecked(true) on an already checked switch does not fire
        // its listener, so calling this from inside a listener does not loop.
        if (flag_RAM == 1){
            // getView() is null before onCreateView returns or after the view is destroyed, so
            // this method must only run while the view exists.
            Switch switch1 = getView().findViewById(R.id.switch1);
            switch1.setChecked(true);
        }
        if (flag_CPU == 1){
            Switch switch2 = getView().findViewById(R.id.switch2);
            switch2.setChecked(true);
        }

        if (flag_TEMP == 1){
            Switch switch3 = getView().findViewById(R.id.switch3);
            switch3.setChecked(true);
        }
        if (flag_internet == 1){
            Switch switch4 = getView().findViewById(R.id.switch4);
            switch4.setChecked(true);
        }
        if (flag_signal == 1){
            Switch switch5 = getView().findViewById(R.id.switch5);
            switch5.setChecked(true);
        }
        // Repeats the startup condition after every toggle: turning the last active meter off
        // while flag_icon is 1 makes fragment() run a second time in that same event.
        if (flag_CPU == 0 && flag_RAM == 0 && flag_TEMP == 0 && flag_internet == 0 && flag_signal == 0 && flag_icon == 1 ){
            fragment();
        }
    }


}
