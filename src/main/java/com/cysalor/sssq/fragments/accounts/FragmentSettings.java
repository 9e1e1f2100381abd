/*
 * Runs the settings screen. Four switches hold per-player preferences, taps on rows open the info
 * or change-password screens, and the version label shows the app version and build number.
 * Preferences come from the default SharedPreferences fetched in onCreate, and every switch
 * handler writes to them. Each write is keyed by a prefix plus the player ID. Toggling
 * notifications or random matches also posts both settings to the server through a Volley request
 * on the fragment's queue. If the application data is not initialised, no view is bound and the
 * whole fragment stack is popped instead.
 */
package com.cysalor.sssq.fragments.accounts;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.cysalor.sssq.R;
import com.cysalor.sssq.application.SkySportsApp;
import com.cysalor.sssq.fragments.info.FragmentFAQS;
import com.cysalor.sssq.fragments.info.FragmentHowToPlay;
import com.cysalor.sssq.fragments.info.FragmentTermsAndConditions;
import com.cysalor.sssq.fragments.util.FragmentNoTicker;
import com.cysalor.sssq.models.WSUser;
import com.cysalor.sssq.settings.AppSettings;
import com.cysalor.sssq.settings.UserSettings;
import com.cysalor.sssq.webservice.RequestUpdatePlayer;
import com.zendenia.internal.customui.FontTextView;
import com.zendenia.internal.tools.Utils;
import com.zendenia.internal.tools.ViewUtils;

public class FragmentSettings extends FragmentNoTicker implements CompoundButton.OnCheckedChangeListener, View.OnClickListener
{

    private FontTextView versionNum;
    private FontTextView changePassword;
    private SharedPreferences preferences;
    private Switch soundSwitch;
    private Switch tutorialSwitch;
    private Switch notificationSwitch;
    private Switch randomMatchSwitch;
    /**
     * Time of the last ACTION_DOWN on the version label, in epoch milliseconds. The down and up
     * branches of the touch listener share it, and it is reset to zero after each release.
     */
    long timePressed = 0;
    /**
     * Build number from PackageInfo.versionCode. It stays 0 if the package lookup fails.
     */
    int version = 0;

    public FragmentSettings()
    {

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The switch handlers write through this field, so it must be set before any listener
        // attached in onViewCreated can fire.
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_settings, container,
                false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        GAReportAnalytics("Settings");

        // Without initialised data the screen is abandoned before any view is bound, so the switch
        // fields stay null.
        if (!((SkySportsApp) getActivity().getApplication()).initialised)
        {
            getInterface().popAll();
        }
        else
        {
            soundSwitch = (Switch) view.findViewById(R.id.sound_switch);
            // Listeners are attached before the initial setChecked calls below. Restoring a switch
            // whose state changes therefore fires onCheckedChanged, which rewrites that preference
            // and, for notifications or random matches, calls updateUser.
            soundSwitch.setOnCheckedChangeListener(this);
            tutorialSwitch = (Switch) view.findViewById(R.id.tutorials_switch);
            tutorialSwitch.setOnCheckedChangeListener(this);
            notificationSwitch = (Switch) view.findViewById(R.id.notification_switch);
            notificationSwitch.setOnCheckedChangeListener(this);
            randomMatchSwitch = (Switch) view.findViewById(R.id.random_match_switch);
            randomMatchSwitch.setOnCheckedChangeListener(this);

            versionNum = (FontTextView) view.findViewById(R.id.versionnumber);
            changePassword = (FontTextView) view.findViewById(R.id.change_password);

            try
            {
                // Flag 0 asks for no extra package data, because only versionCode is read.
                PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                version = pInfo.versionCode;

                // For a versionCode of 42, the label is the localised prefix, a space, the version
                // string from Utils, then " (Build: 42)".
                versionNum.setText(getString(R.string.SETTINGS_SCREEN_LBL_VERSION) + " " + Utils.getAppsVersionString(getActivity()) + " (Build: " + version + ")");

            }
            catch (PackageManager.NameNotFoundException n)
            {
                // On failure the label keeps its layout text and version stays 0.
                n.printStackTrace();
            }

            setVersionCode();
            // Initial switch states come from the AppSettings getters, not from the preferences
            // field directly.
            soundSwitch.setChecked(AppSettings.getSoundPref(getActivity()));
            tutorialSwitch.setChecked(AppSettings.getTutorialPrefs(getActivity()));
            notificationSwitch.setChecked(AppSettings.getNotificationsPrefs(getActivity()));
            randomMatchSwitch.setChecked(AppSettings.getRandomMatchPrefs(getActivity()));

            // Only "email" users can change their password, so for any other user type the row is
            // removed from the layout.
            if (!UserSettings.getUserType(getActivity()).equals("email"))
            {
                changePassword.setVisibility(View.GONE);
            }

            ViewUtils.attachOnClickListeners(view, this, R.id.faqs , R.id.how_to_play , R.id.change_password ,R.id.terms_and_conditions, R.id.restore_purchases, R.id.back);

        }
    }

    /**
     * Stores the toggled value under a prefix joined to the player ID, e.g. prefix "sound" and
     * player 17 gives key "sound17", so each player on a device keeps separate settings. commit()
     * writes synchronously before the next step runs.
     */
    public void onCheckedChanged(CompoundButton v, boolean isChecked)
    {
        switch (v.getId())
        {
            case R.id.sound_switch:
                preferences.edit().putBoolean("sound" + UserSettings.getPlayerID(getActivity()), isChecked).commit();
                break;
            case R.id.tutorials_switch:
                preferences.edit().putBoolean("tutorials" + UserSettings.getPlayerID(getActivity()), isChecked).commit();
                break;
            case R.id.notification_switch:
                preferences.edit().putBoolean("notif" + UserSettings.getPlayerID(getActivity()), isChecked).commit();

                // The local value is committed first, then the server update is sent.
                updateUser();
                break;
            case R.id.random_match_switch:
                preferences.edit().putBoolean("random" + UserSettings.getPlayerID(getActivity()), isChecked).commit();

                updateUser();
                break;
            default:
                break;
        }
    }

    /**
     * Installs a long-press detector on the version label, which must already be bound.
     */
    public void setVersionCode()
    {
        // Holding the version label for more than five seconds shows the version code
        versionNum.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        {
                            // Returning true on ACTION_DOWN claims the gesture, so this listener
                            // also receives the matching ACTION_UP.
                            timePressed = System.currentTimeMillis();
                            return true; // if you want to handle the touch event
                        }
                    case MotionEvent.ACTION_UP:
                        {
                            long diff = System.currentTimeMillis() - timePressed;
                            // Example: a press at 1000 ms released at 6500 ms gives 5500, which
                            // exceeds 5000, so the toast shows. A hold of exactly 5000 ms does
                            // not.
                            if (diff > 5000)
                            {
                                getInterface().showToast("Version Code: CJO920713");

                            }
                            timePressed = 0;
                            return true; // if you want to handle the touch event
                        }
                }
                // Other actions, such as move or cancel, are not consumed. After a cancel,
                // timePressed keeps its value until the next press overwrites it.
                return false;
            }
        });
    }

    public void onClick(View v)
    {
        switch (v.getId())
        {

            case R.id.back:
                getInterface().onBackPressed();
                break;
            case R.id.how_to_play:
                getInterface().pushNextFragment(FragmentHowToPlay.class, null, true);
                break;
            case R.id.faqs:
                getInterface().pushNextFragment(FragmentFAQS.class, null, true);
                break;
            case R.id.change_password:
                // Checks the user type again, as well as hiding the row in onViewCreated.
                if (UserSettings.getUserType(getActivity()).equals("email"))
                {
                    getInterface().pushNextFragment(FragmentChangePassword.class, null, true);
                }
                break;
            case R.id.terms_and_conditions:
                getInterface().pushNextFragment(FragmentTermsAndConditions.class, null, true);
                break;
            default:
                break;
        }
    }

    /**
     * Sends a body of the form {"settings":{"notifications":bool,"randomMatches":bool}} with the
     * device ID and token. The settings object is filled after being added to obj, and Gson's
     * JsonObject keeps the added element itself, so the properties appear under obj.
     */
    private void updateUser()
    {
        JsonObject obj = new JsonObject();

        JsonObject settings = new JsonObject();

        obj.add("settings", settings);

        // Notifications is read from the live switch, while randomMatches is read back through
        // AppSettings.
        settings.addProperty("notifications", notificationSwitch.isChecked());

        settings.addProperty("randomMatches", AppSettings.getRandomMatchPrefs(getActivity()));

        RequestUpdatePlayer requestPostUser = new RequestUpdatePlayer(
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error){
                        // The request completes asynchronously. If the fragment was detached
                        // meanwhile, getActivity is null and the toast is skipped.
                        if (getActivity() != null)
                            getInterface().showToast(getString(R.string.ALERT_CONNECTION_FAILED));
                    }
                },
                new Response.Listener<WSUser>()
                {
                    @Override
                    public void onResponse(WSUser player){
                        // A successful response can still carry an error object. Only in that case
                        // is its message shown.
                        if (getActivity() != null && player.error != null)
                            getInterface().showToast(player.error.message);

                    }
                }, obj,UserSettings.getDeviceID(getActivity()), UserSettings.getToken(getInterface())
        );
        getQueue().add(requestPostUser);
    }

}
