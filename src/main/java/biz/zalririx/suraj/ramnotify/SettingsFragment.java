/*
 * Settings screen for the meter notifications: it loads the string flags kept in the "data"
 * SharedPreferences into int fields, mirrors them onto radio buttons, switches and a
 * temperature-limit spinner, and writes each user change back. onCreate only parses preferences,
 * onCreateView presets the radio buttons on the freshly inflated view, and onActivityCreated
 * re-reads the flags, finds the widgets, applies the meter-dependent locks and attaches the
 * listeners. Each switch and radio listener commits its flag, updates the matching field, often
 * starts one or more meter services again, and then calls display(), which re-reads preferences
 * and re-syncs every widget. The int fields are the shared state between the lifecycle methods,
 * listeners and display(), so they must be filled before any widget code reads them.
 */
package biz.zalririx.suraj.ramnotify;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class SettingsFragment extends Fragment {

    /**
     * Application context captured in onCreate; the setup block and the listeners use it for
     * startService and PackageManager calls.
     */
    Context context;
    View InflateView;
    /**
     * Int copies of preference strings, where 1 means on and 0 means off; display is 0 for the r1
     * style and 1 for the r2 style. display() reloads some of these from preferences but uses
     * flag_AutoStart and flag_RAM_Perc exactly as the fields hold them, and flag_signal is only
     * parsed in onActivityCreated.
     */
    int display, flag_RAM, flag_CPU, flag_TEMP, flag_icon, flag_visibility, flag_internet, flag_AutoStart, flag_RAM_Perc, flag_temp_faren, flag_signal;
    /**
     * Parsed from "flag_TEMP_alert"; the default 999 is the value that display() shows as RESET.
     */
    float TEMP_alert;
    /**
     * Widget references are assigned in onActivityCreated; they are null before that.
     */
    RadioButton r1, r2;
    TextView alert, alert1, alert2;
    Switch IconSwitch, AutoStartSwitch, VisibiltySwitch, TempFaren, RAMPercentage;


    /**
     * Runs before any view exists, so it only parses preferences into fields; onCreateView depends
     * on flag_RAM and display being set here. getActivity() must be non-null at this point.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         context= getActivity().getApplicationContext();

        // Every setting in "data" is kept as a string, flags use "0" and "1", and parseInt throws
        // if a stored value is not an integer.
        SharedPreferences pref = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
        String flag_icon2= pref.getString("flag_icon", "0");
        String flag_RAM2= pref.getString("flag_RAM", "0");
        String display2 = pref.getString("display", "0");
        String flag_CPU2 = pref.getString("flag_CPU", "0");
        String flag_TEMP2 = pref.getString("flag_TEMP", "0");
        String flag_internet2 = pref.getString("flag_internet", "0");
        // "999" is the no-limit default, matching the RESET check at the end of display().
        String TEMP_alert2 = pref.getString("flag_TEMP_alert", "999");
        String flag_visibility2 = pref.getString("flag_visibility", "0");
        String flag_AutoStart2 = pref.getString("flag_AutoStart", "0");
        String flag_RAM_Perc2= pref.getString("flag_RAM_Perc", "0");
        // The Fahrenheit choice lives under the key "flag_TEMP_type", not under the field's name;
        // 1 means Fahrenheit.
        String flag_temp_faren2= pref.getString("flag_TEMP_type", "0");

        flag_RAM = Integer.parseInt(flag_RAM2);
        flag_CPU = Integer.parseInt(flag_CPU2);
        flag_TEMP = Integer.parseInt(flag_TEMP2);
        flag_internet = Integer.parseInt(flag_internet2);
        flag_icon = Integer.parseInt(flag_icon2);
        // Parsed as a float, although print() stores whole Celsius numbers such as "37".
        TEMP_alert=Float.parseFloat(TEMP_alert2);
        flag_visibility= Integer.parseInt(flag_visibility2);
        flag_AutoStart= Integer.parseInt(flag_AutoStart2);
        flag_RAM_Perc=Integer.parseInt(flag_RAM_Perc2);
        flag_temp_faren=Integer.parseInt(flag_temp_faren2);
        display = Integer.parseInt(display2);


    }

    /**
     * Inflates the layout and presets the radio buttons on the returned view directly, because
     * getView() only returns this view after the method has returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        InflateView = inflater.inflate(R.layout.settings_fragment_layout, container, false);

        // This runs after onCreate, so the fields hold saved values. With the RAM meter off, r1 is
        // made unclickable here (r2 too for the second choice), and onActivityCreated locks both
        // buttons again.
        if (flag_RAM == 0 && display == 0)
        {
            RadioButton rb1  = InflateView.findViewById(R.id.r1);
            rb1.setChecked(true);
            RadioButton rb2  = InflateView.findViewById(R.id.r2);
            rb2.setChecked(false);
            rb1.setClickable(false);
            rb2.setChecked(false);
        } else if (flag_RAM == 0 && display == 1)
        {
            RadioButton rb1  = InflateView.findViewById(R.id.r1);
            rb1.setChecked(false);
            RadioButton rb2  = InflateView.findViewById(R.id.r2);
            rb2.setChecked(true);
            rb1.setClickable(false);
            rb2.setClickable(false);
        }
        // A separate if rather than else-if; the values have to be exactly 0 or 1, otherwise the
        // buttons keep their layout defaults. For example, flag_RAM 1 with display 1 checks r2 and
        // unchecks r1.
        if (flag_RAM == 1 && display == 0)
        {
            RadioButton radioButton  = InflateView.findViewById(R.id.r1);
            radioButton.setChecked(true);
            radioButton  = InflateView.findViewById(R.id.r2);
            radioButton.setChecked(false);
        }
        else if (flag_RAM == 1 && display == 1)
        {
            RadioButton radioButton  = InflateView.findViewById(R.id.r1);
            radioButton.setChecked(false);
            radioButton  = InflateView.findViewById(R.id.r2);
            radioButton.setChecked(true);
        }

        // The fragment keeps this reference in InflateView, but later code reads widgets through
        // getView().
        return InflateView;

    }

    /**
     * Runs once the view exists, so getView() is valid from here on. It re-reads preferences,
     * including "flag_signal", which onCreate skips, then syncs widgets, applies locks and finally
     * attaches listeners.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //For Accessing Shared Preferences.
        SharedPreferences pref = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
        // Editor used only by the setup block below; each listener opens its own editor when it
        // fires.
        final SharedPreferences.Editor edit = pref.edit();

        String flag_icon2= pref.getString("flag_icon", "0");
        String flag_RAM2= pref.getString("flag_RAM", "0");
        String flag_CPU2 = pref.getString("flag_CPU", "0");
        String flag_TEMP2 = pref.getString("flag_TEMP", "0");
        String flag_internet2 = pref.getString("flag_internet", "0");
        String TEMP_alert2 = pref.getString("flag_TEMP_alert", "999");
        String flag_visibility2 = pref.getString("flag_visibility", "0");
        String flag_signal2 = pref.getString("flag_signal", "0");
        String flag_AutoStart2 = pref.getString("flag_AutoStart", "0");
        String flag_RAM_Perc2= pref.getString("flag_RAM_Perc", "0");
        String flag_temp_faren2= pref.getString("flag_TEMP_type", "0");



        // Re-parsed because preferences may have changed since onCreate; flag_signal is filled
        // only here.
        flag_RAM = Integer.parseInt(flag_RAM2);

        flag_CPU = Integer.parseInt(flag_CPU2);
        flag_TEMP = Integer.parseInt(flag_TEMP2);
        flag_internet = Integer.parseInt(flag_internet2);
        flag_icon = Integer.parseInt(flag_icon2);
        TEMP_alert= Float.parseFloat(TEMP_alert2);
        flag_signal = Integer.parseInt(flag_signal2);
        flag_visibility= Integer.parseInt(flag_visibility2);
        flag_AutoStart= Integer.parseInt(flag_AutoStart2);
        flag_RAM_Perc= Integer.parseInt(flag_RAM_Perc2);
        flag_temp_faren=Integer.parseInt(flag_temp_faren2);

        // Called before any listener is attached, so the setChecked calls inside display() apply
        // saved values without triggering the listeners' save-and-restart branches.
        display();
        //For the Switch Buttons that can be set ON and OFF.

        //For HideIcon Settings.
        IconSwitch  =  getView().findViewById(R.id.switch1);

        // For Alert Message.
        alert =  getView().findViewById(R.id.alert);
        // alert1 and alert2 receive warnings below when the RAM or Temperature meter is off.
        alert1 =  getView().findViewById(R.id.alert1);
        alert2 =  getView().findViewById(R.id.alert2);

        //For Visibilty Alert Settings.
        VisibiltySwitch = getView().findViewById(R.id.switch5);

        //For Autostart application Settings.
        AutoStartSwitch = getView().findViewById(R.id.switch6);

        //For Percentage Settings of RAM.
       RAMPercentage = getView().findViewById(R.id.switch7);

        //For Temperature in ° Farenheit or Celsius.
        TempFaren = getView().findViewById(R.id.switch8);

            // if else  loop is used to query the status of the meters.
            // If meters are turned off, alert message will be popped to warn the user about it.
            // FOR TEMPERATURE ALERT SETTINGS

               if(flag_TEMP == 0)
               {
                   alert2.setText("Turn on Temperature meter to activate this service.");
               }
                  // The hide-icon switch is usable only if at least one of the five meters is on.
                  // For example, all five flags at 0 leave it unclickable and force the stored
                  // flag_icon back to "0".
                  if (flag_CPU == 1 || flag_RAM == 1|| flag_TEMP == 1 || flag_internet == 1 || flag_signal == 1)
                  {
                      IconSwitch.setClickable(true);
                  }else{
                      IconSwitch.setClickable(false);
                      edit.putString("flag_icon", "0");
                      // commit writes synchronously, so the display() call below already reads "0"
                      // and unchecks switch1.
                      edit.commit();

                      alert.setText("Turn on any of the meters to activate HideIcon service.");
                      ComponentName disableComponent = new ComponentName(context, SplashScreen.class);
                      // Enabling SplashScreen undoes any earlier hide-icon state; DONT_KILL_APP
                      // keeps the process running while the component state changes.
                      context.getPackageManager().setComponentEnabledSetting(disableComponent, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                      // This second display() call still comes before the listeners are attached,
                      // so unchecking switch1 does not fire the icon listener.
                      display();

                  }



        //Hide Icon Settings On Listeners.
        IconSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // The on branch needs both isChecked and a stored 0 in flag_icon; any other call,
            // including isChecked while flag_icon is already 1, takes the off branch. The other
            // switches below follow the same rule.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences pref = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = pref.edit();

                if(isChecked && flag_icon == 0)
                {
                    //Execute when Switch is turned on.
                    flag_icon =1;
                    //Saving the data into SharedPreferences.
                    edit.putString("flag_icon", "1");
                    edit.commit();
                    Toast.makeText(getActivity(),"RAM Meter Hide Icon Activated.",Toast.LENGTH_LONG).show();
                    ComponentName disableComponent = new ComponentName(context, SplashScreen.class);
                    // Disabling the SplashScreen component is how the hide-icon state is applied;
                    // the off branch and the setup block enable it again.
                    context.getPackageManager().setComponentEnabledSetting(disableComponent, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                    display();


                }else{
                    flag_icon=0;
                    edit.putString("flag_icon", "0");
                    edit.commit();
                    ComponentName disableComponent = new ComponentName(context, SplashScreen.class);
                    context.getPackageManager().setComponentEnabledSetting(disableComponent, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                    Toast.makeText(getActivity(),"RAM Meter Hide Icon Deactivated.",Toast.LENGTH_SHORT).show();
                    display();


                }
            }
        });


        //Notification Visibility Settings On Listeners.
        VisibiltySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Both branches commit the new flag_visibility first and then start the same five
            // services, so the stored flag is the only difference between them. startService on a
            // running service sends it another start request instead of creating a second
            // instance.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences pref = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = pref.edit();

                if(isChecked && flag_visibility == 0)
                {
                    //Execute when Switch is turned on.
                    flag_visibility=1;
                    //Saving the data into SharedPreferences.
                    edit.putString("flag_visibility", "1");
                    edit.commit();

                    context.startService(new Intent(context, RAMService.class));
                    context.startService(new Intent(context, CPUService.class));
                    context.startService(new Intent(context, TempService.class));
                    context.startService(new Intent(context, InternetService.class));
                    context.startService(new Intent(context, SignalService.class));

                    Toast.makeText(getActivity(),"Notification preference changed.",Toast.LENGTH_LONG).show();
                    display();


                }else{
                    flag_visibility=0;
                    edit.putString("flag_visibility", "0");
                    edit.commit();

                    context.startService(new Intent(context, RAMService.class));
                    context.startService(new Intent(context, CPUService.class));
                    context.startService(new Intent(context, TempService.class));
                    context.startService(new Intent(context, InternetService.class));
                    context.startService(new Intent(context, SignalService.class));

                    Toast.makeText(getActivity(),"Notification preference changed.",Toast.LENGTH_SHORT).show();
                    display();
                }
            }
        });


        //Autostart on device startup Settings On Listeners.
        AutoStartSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Only stores the flag; no service is started, and the off branch shows no toast.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences pref = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = pref.edit();

                if(isChecked && flag_AutoStart == 0)
                {
                    //Execute when Switch is turned on.
                    flag_AutoStart=1;
                    //Saving the data into SharedPreferences.
                    edit.putString("flag_AutoStart", "1");
                    edit.commit();

                    Toast.makeText(getActivity(),"RAM Meter AutoStart on Startup Activated.",Toast.LENGTH_LONG).show();
                    display();


                }else{
                    flag_AutoStart=0;
                    edit.putString("flag_AutoStart", "0");
                    edit.commit();
                    display();
                }
            }
        });


        //Temperature to Fahrenheit or Celsius.
        TempFaren.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Switching units changes only "flag_TEMP_type"; the stored alert limit stays in
            // Celsius, and display() converts it for showing. TempService is started again after
            // the commit in both branches.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences pref = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = pref.edit();

                if(isChecked && flag_temp_faren == 0)
                {
                    //Execute when Switch is turned on.
                    flag_temp_faren=1;
                    //Saving the data into SharedPreferences.
                    String TEMP_alert2 = pref.getString("flag_TEMP_alert", "999");
                    edit.putString("flag_TEMP_type", "1");
                    edit.commit();

                    Toast.makeText(getActivity(),"Temperature in Fahrenheit will be activated very soon.",Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(getActivity(), TempService.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    getActivity().startService(intent);
                    display();


                }else{
                    flag_temp_faren =0;
                    edit.putString("flag_TEMP_type", "0");
                    edit.commit();

                    Toast.makeText(getActivity(),"Temperature in Fahrenheit will be deactivated very soon.",Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(getActivity(), TempService.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    getActivity().startService(intent);
                    display();
                }
            }
        });

        // The new percentage flag travels both as a stored preference and as a string extra on the
        // RAMService intent, which is started after the commit.
        RAMPercentage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences pref = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = pref.edit();

                if(isChecked && flag_RAM_Perc == 0)
                {
                    //Execute when Switch is turned on.
                    flag_RAM_Perc = 1;
                    //Saving the data into SharedPreferences.
                    edit.putString("flag_RAM_Perc", "1");
                    edit.commit();


                    Toast.makeText(getActivity(),"RAM Meter set to Percentage.",Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(getActivity(), RAMService.class);
                    intent.putExtra("flag_RAM_Perc", String.valueOf(flag_RAM_Perc));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    getActivity().startService(intent);
                    display();


                }else{
                    flag_RAM_Perc=0;
                    edit.putString("flag_RAM_Perc", "0");
                    edit.commit();

                    Intent intent = new Intent(getActivity(), RAMService.class);
                    intent.putExtra("flag_RAM_Perc", String.valueOf(flag_RAM_Perc));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    getActivity().startService(intent);
                    Toast.makeText(getActivity(),"RAM Meter Percentage disabled.",Toast.LENGTH_SHORT).show();
                    display();
                }
            }
        });

        // Notification Display Settings.
        // For Radio Buttons
        r1=  getView().findViewById(R.id.r1);
        r2=  getView().findViewById(R.id.r2);

        // Writes only "display" to preferences; flag_RAM is set to 1 in the field and sent as an
        // extra, but display() afterwards reloads flag_RAM from the stored value. The button is
        // clickable only while the stored flag_RAM is 1.
        View.OnClickListener r1listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flag_RAM = 1;
                SharedPreferences pref = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = pref.edit();
                edit.putString("display", "0");
                edit.commit();
                Toast.makeText(getActivity(),"Activated Successfully", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(getActivity(), RAMService.class);
                intent.putExtra("flag_RAM", String.valueOf(flag_RAM));
                intent.putExtra("display", "0");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                getActivity().startService(intent);
                display();

            }
        };

        // Same as r1listener, with "1" as the chosen style in both the preference and the extra.
        View.OnClickListener r2listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flag_RAM = 1;
                SharedPreferences pref = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = pref.edit();
                edit.putString("display", "1");
                edit.commit();
                Toast.makeText(getActivity(),"Activated Successfully", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(getActivity(), RAMService.class);
                intent.putExtra("flag_RAM", String.valueOf(flag_RAM));
                intent.putExtra("display", "1");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                getActivity().startService(intent);
                display();
            }
        };

        // setOnClickListener makes a view clickable again, so the lock below has to come after
        // these two calls; otherwise the unclickable state set in onCreateView and display() would
        // be undone.
        r1.setOnClickListener(r1listener);
        r2.setOnClickListener(r2listener);



// Displaying the RAM Meter.
        if (flag_RAM == 0)
        {
            //Setting the two radiobuttons unclickable.
            r1.setClickable(false);
            r2.setClickable(false);
            // With the RAM meter off, both radio buttons keep the checked state display() gave
            // them but can no longer be changed.
            alert1.setText("Turn on RAM meter to activate this service.");
        }



    }

    /**
     * Reached from the spinner when flag_TEMP is 0; it shows the toast and stores no limit.
     */
    private  void alert(){
        Toast.makeText(getActivity(),"Turn on Temperature Meter to activate Temperature alert.",Toast.LENGTH_LONG).show();
        new SettingsFragment().onResume();
    }


//  method to convert celsius into fahrenheit.
    private String getInFarenheit(int n){

        // For example, 37 gives 98.6, and the float cast keeps the text short before "°F." is
        // appended, giving "98.6°F.". The default 999 gives 1830.2°F.
        double temperatureInFahrenheit = n * 1.8 + 32;
        return String.valueOf((float) temperatureInFahrenheit)+'\u00B0'+'F'+'.' ;

    }

    /**
     * Applies a spinner choice. n is always in Celsius: it is stored as is, and the unit flag only
     * decides how the confirmation text reads. A positive n also starts TempService again.
     */
    private  void print(int n)
    {

        SharedPreferences pref = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        String flag_TEMP_type2= pref.getString("flag_TEMP_type", "0");
        // Read straight from preferences instead of from the field, so the text matches the unit
        // as last committed.
        int flag_TEMP_type= Integer.parseInt(flag_TEMP_type2);
        String prefix= "Temperature Alert set to ";

        if (n == 0) {
            // Do nothing. Since the RESET option is selected.

        }else {
            // For example, n 39 in Celsius mode gives "Temperature Alert set to 39°C.".
            String output= prefix+ String.valueOf(n)+ '\u00B0'+'C'+'.' ;
            if (flag_TEMP_type == 1)
            {
                // celsius to fahrenheit conversion.
                output = prefix +getInFarenheit(n);

            }
            // Stored as Celsius text even in Fahrenheit mode; display() does the conversion when
            // it builds the label.
            edit.putString("flag_TEMP_alert", String.valueOf(n));
            edit.commit();
            Toast.makeText(getActivity(), output, Toast.LENGTH_SHORT).show();
            TextView spinnerValue= getView().findViewById(R.id.spinnervalue);
            // This text lasts only until the next display() call rewrites the label in the
            // "Current Temperature Limit : ..." form.
            spinnerValue.setText(output);
            Intent intent2 = new Intent(getActivity(), TempService.class);
            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            getActivity().startService(intent2);
        }

    }


    //To display the Radio Buttons.

    public  void display()
    {
        // Re-syncs every widget from preferences and the fields; it uses getView(), so it can only
        // run from onActivityCreated onward. limit becomes the current alert text in the selected
        // unit.
        String limit = "";
        //For Accessing Shared Preferences.
        SharedPreferences pref = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);

        String flag_icon2= pref.getString("flag_icon", "0");
        String flag_RAM2= pref.getString("flag_RAM", "0");
        String display2= pref.getString("display", "0");
        String flag_visibility2 = pref.getString("flag_visibility", "0");
        String flag_temp_faren2= pref.getString("flag_TEMP_type", "0");
        String TEMP_alert2 = pref.getString("flag_TEMP_alert", "999");

        flag_icon = Integer.parseInt(flag_icon2);
        display = Integer.parseInt(display2);
        flag_RAM = Integer.parseInt(flag_RAM2);
        flag_visibility= Integer.parseInt(flag_visibility2);
        // flag_AutoStart and flag_RAM_Perc are not reloaded here; their switches follow the
        // fields.
        flag_temp_faren = Integer.parseInt(flag_temp_faren2);

        if (flag_temp_faren == 0)
        {
            limit = TEMP_alert2 +  '\u00B0' +'C';
        } else{
            // Integer.valueOf requires the stored limit to be whole-number text, which print() and
            // the "999" default both provide.
            limit =getInFarenheit(Integer.valueOf(TEMP_alert2)) ;
        }

        // Same radio-button rules as in onCreateView, applied to the attached view.
        if (flag_RAM == 0 && display == 0)
        {
            RadioButton rb1  = getView().findViewById(R.id.r1);
            rb1.setChecked(true);
            RadioButton rb2  = getView().findViewById(R.id.r2);
            rb2.setChecked(false);
            rb1.setClickable(false);
            rb2.setChecked(false);
        } else if (flag_RAM == 0 && display == 1)
        {
            RadioButton rb1  = getView().findViewById(R.id.r1);
            rb1.setChecked(false);
            RadioButton rb2  = getView().findViewById(R.id.r2);
            rb2.setChecked(true);
            rb1.setClickable(false);
            rb2.setClickable(false);
        }

        if (flag_RAM == 1 && display == 0)
        {
            RadioButton radioButton  = getView().findViewById(R.id.r1);
            radioButton.setChecked(true);
            radioButton  = getView().findViewById(R.id.r2);
            radioButton.setChecked(false);
        }
        else if (flag_RAM == 1 && display == 1)
        {
            RadioButton radioButton  = getView().findViewById(R.id.r1);
            radioButton.setChecked(false);
            radioButton  = getView().findViewById(R.id.r2);
            radioButton.setChecked(true);
        }



        // Each switch is checked only for the value 1; any other value unchecks it. switch1,
        // switch5, switch6, switch7 and switch8 are the IconSwitch, VisibiltySwitch,
        // AutoStartSwitch, RAMPercentage and TempFaren views.
        if (flag_icon == 1){
            Switch switch1 = getView().findViewById(R.id.switch1);
            switch1.setChecked(true);
        }
        else
        {
            Switch switch1 = getView().findViewById(R.id.switch1);
            switch1.setChecked(false);
        }

        if(flag_visibility == 1){
            Switch  switch5 = getView().findViewById(R.id.switch5);
            switch5.setChecked(true);
        }else{
            Switch switch5 = getView().findViewById(R.id.switch5);
            switch5.setChecked(false);
        }

        if(flag_AutoStart == 1){
            Switch  switch6 = getView().findViewById(R.id.switch6);
            switch6.setChecked(true);
        }else{
            Switch switch6 = getView().findViewById(R.id.switch6);
            switch6.setChecked(false);
        }

        if(flag_RAM_Perc == 1){
            Switch  switch7 = getView().findViewById(R.id.switch7);
            switch7.setChecked(true);
        }else{
            Switch switch7 = getView().findViewById(R.id.switch7);
            switch7.setChecked(false);
        }

        if(flag_temp_faren == 1){
            Switch  switch8 = getView().findViewById(R.id.switch8);
            switch8.setChecked(true);
        }else{
            Switch switch8 = getView().findViewById(R.id.switch8);
            switch8.setChecked(false);
        }

        //Spinner.
        Spinner spinner = getView().findViewById(R.id.spinner);
        // Picks the Fahrenheit label array when the type is 1, so the spinner labels follow the
        // unit, while the values passed to print() below stay in Celsius.
        String temperatureType = pref.getString("flag_TEMP_type", "0");
        int tempType = Integer.parseInt(temperatureType);
        int temperatureArray = R.array.temp_array;

        if (tempType == 1)
        {
            temperatureArray = R.array.temp_array2;
        }
        // A new adapter and listener are installed on every display() call.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),temperatureArray,android.R.layout.simple_spinner_item);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // Positions 1 to 8 map to the Celsius limits 37 to 44; for example, position 3 calls
        // print(39). flag_TEMP is the field from onActivityCreated and is not reloaded by
        // display().
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                switch (i) {

                    // Position 0 calls print(0), which neither stores nor shows anything, so the
                    // stored limit stays as it was.
                    case 0:
                        //Reset
                        print(0);
                        break;
                    case 1:
                        //Temperature alert limit is set to 37 degree celsius.
                        if (flag_TEMP == 0)
                        {
                            alert();
                        } else
                        print(37);
                        break;
                    case 2:
                        if (flag_TEMP == 0)
                        {
                            alert();
                        } else {
                            print(38);
                        }
                        break;
                    case 3:
                        if (flag_TEMP == 0)
                        {
                            alert();
                        } else {
                            print(39);
                        }

                        break;
                    case 4:
                        if (flag_TEMP == 0)
                        {
                            alert();
                        } else {
                            print(40);
                        }

                        break;
                    case 5:
                        if (flag_TEMP == 0)
                        {
                            alert();
                        } else {
                            print(41);
                        }

                        break;
                    case 6:
                        if (flag_TEMP == 0)
                        {
                            alert();
                        } else {
                            print(42);
                        }

                        break;
                    case 7:
                        if (flag_TEMP == 0)
                        {
                            alert();
                        } else {
                            print(43);
                        }

                        break;
                    case 8:
                        if (flag_TEMP == 0)
                        {
                            alert();
                        } else {
                            print(44);
                        }

                        break;

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Shows the RESET label when the spinner reports no selection.
                TextView spinnerValue = getView().findViewById(R.id.spinnervalue);
                spinnerValue.setText("Current Temperature Limit : RESET");
            }
        });

        TextView spinnerValue = getView().findViewById(R.id.spinnervalue);
        // The first test catches the default in both units: in Fahrenheit mode limit is
        // "1830.2°F.", which neither of the other strings matches, while in Celsius mode it is
        // "999°C". Any other stored value is shown as is; for example, "37" in Fahrenheit mode
        // shows "Current Temperature Limit : 98.6°F.".
        if("999".equals(TEMP_alert2) || "999\u00B0C".equals(limit) || "999\u00B0F".equals(limit))
            spinnerValue.setText("Current Temperature Limit : RESET");
        else
            spinnerValue.setText("Current Temperature Limit : " + limit);
}
}
