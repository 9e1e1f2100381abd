/*
 * Base class for the app's fragments, tying each one to its ActivityMain host and to the
 * application's shared state. onAttach stores the host and a Volley request queue. getInterface
 * hands the host to subclasses for navigation, toasts, progress and ticker control. The lifecycle
 * overrides hide the ticker and send the user to the splash screen when the application isn't
 * initialised. The class also offers analytics reporting, a connectivity check, fade animations, a
 * no-connection dialog, and logout, which sends a logout request, wipes the application's data and
 * returns to the launch screen.
 */
package com.cysalor.sssq.fragments.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.cysalor.sssq.R;
import com.cysalor.sssq.activities.ActivityBackground;
import com.cysalor.sssq.activities.ActivityMain;
import com.cysalor.sssq.application.SkySportsApp;
import com.cysalor.sssq.customui.dialog.SkySportsDialog;
import com.cysalor.sssq.fragments.launch.FragmentLaunch;
import com.cysalor.sssq.fragments.launch.FragmentSplash;
import com.cysalor.sssq.models.WSUser;
import com.cysalor.sssq.settings.UserSettings;
import com.cysalor.sssq.webservice.RequestLogout;
import com.parse.ParseInstallation;
import com.redwind.rwvolley.toolbox.RWVolley;

import java.util.ArrayList;
import java.util.Arrays;

public abstract class FragmentMain extends Fragment
{
	/**
	 * Set in onAttach and never cleared in this class; getInterface depends on it.
	 */
	private ActivityMain activityBackground;
	private RequestQueue queue;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // Fetched on each attach and returned by getQueue; logout adds its request to this queue.
        queue = RWVolley.getRequestQueueFromApplication(getActivity());

        try
        {
	        // If the host isn't an ActivityMain, the cast fails and the exception is rethrown with
	        // its own message.
	        this.activityBackground = (ActivityMain) activity;
            getInterface().showTicker(false);
        }
        catch (final ClassCastException e)
        {
            throw new ClassCastException("Fragment activity must extend ActivityBackground");
        }
    }

    /**
     * Returns the host stored by onAttach. If none was stored, it ends the process with status 1
     * instead of returning.
     */
    public ActivityBackground getInterface()
    {
        ActivityMain activityBackground;
        if (this.activityBackground != null)
        {
            activityBackground = this.activityBackground;
        }
        else
        {
            System.exit(1);
            activityBackground = null;
        }
        return activityBackground;
    }

    public void GAReportAnalytics(String pageName)
    {
        // Skipped when the fragment is detached, since the tracker is taken from the activity's
        // application.
        if (this.getActivity() != null)
        {
            Tracker t = ((SkySportsApp) getActivity().getApplication()).getTracker(SkySportsApp.TrackerName.APP_TRACKER);
            t.setScreenName(pageName);
            t.send(new HitBuilders.AppViewBuilder().build());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // For subclasses that call this method: if the application isn't initialised, the back
        // stack is cleared and FragmentSplash is pushed, but the method still goes on to return a
        // view.
        if(!((SkySportsApp) getActivity().getApplication()).initialised)
        {
            getInterface().popAll();
            getInterface().pushNextFragment(FragmentSplash.class, null, false);
        }

        getInterface().showTicker(false);

        // The base Fragment implementation returns no view, so subclasses that need a layout
        // inflate their own.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        getInterface().showTicker(false);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    public RequestQueue getQueue()
    {
        return queue;
    }

    protected void showToast(final String message)
    {
        getInterface().showToast(message);
    }

    public boolean isNetworkConnected()
    {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // No active network counts as not connected; otherwise the network's own isConnected state
        // decides.
        if (ni == null)
            return false;

        return ni.isConnected();
    }

    public void fadeInView(final View view)
    {
        // The host activity serves as the Context for loading the animation resource.
        Animation fadeInAnimation = AnimationUtils.loadAnimation(getInterface(), R.anim.fade_in);
        view.startAnimation(fadeInAnimation);
    }

    public void fadeOutView(final View view)
    {
        Animation fadeOutAnimation = AnimationUtils.loadAnimation(getInterface(), R.anim.fade_out);
        view.startAnimation(fadeOutAnimation);
    }

    /**
     * Default for subclasses to override; this version always returns true.
     */
    public boolean onBackPressed()
    {
        return true;
    }

    public void showNoConnectionDialog()
    {
        SkySportsDialog builder = new SkySportsDialog(getActivity());
        builder.setCancelable(true);
        builder.setMessage(getActivity().getString(R.string.ALERT_CONNECTION_FAILED));
        builder.setTitle("Network Error");

        // The positive button opens the system Wi-Fi settings, and the negative one routes to the
        // host's back handling.
        builder.setPositiveButton(activityBackground.getString(R.string.MENU_TITLE_SETTINGS), new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getActivity().startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        }, true);

        builder.setNegativeButton(activityBackground.getString(R.string.BTN_CANCEL), new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getInterface().onBackPressed();
            }
        }, false);

        builder.show();
    }

	public void logout()
	{
		// Both the error and the success listener call logoutNow while the fragment is still
		// attached, so the local logout happens whether or not the server request succeeds. The
		// request carries the stored device ID and token.
		RequestLogout requestLogout = new RequestLogout(new Response.ErrorListener()
		{
		    @Override
		    public void onErrorResponse(final VolleyError error)
		    {
                if (getActivity() != null)
                {
                    getInterface().showProgress(false);
                    logoutNow();
                }
            }
		}, new Response.Listener<String>()
		{
		    @Override
		    public void onResponse(String response)
		    {
                if (getActivity() != null)
                {
                    if (getInterface() != null)
                        logoutNow();
                }
            }
		}, UserSettings.getDeviceID(getActivity()), UserSettings.getToken(getActivity()));

		// The progress indicator shown here is hidden by the error listener or by logoutNow
		// itself.
		getInterface().showProgress(true);
		queue.add(requestLogout);
	}

    /**
     * Replaces the user and each listed shared collection on the application with a new empty
     * value, and nulls poll, currentLevel, matchball, config and configuration. It then cancels
     * the match ball countdown, zeroes the last-updated time in memory and in settings, and clears
     * the stored user type.
     */
    public void logoutNow()
    {
        ((SkySportsApp) getActivity().getApplication()).user = new WSUser();
        ((SkySportsApp) getActivity().getApplication()).tournaments = new ArrayList<>();
        ((SkySportsApp) getActivity().getApplication()).teams = new ArrayList<>();
        ((SkySportsApp) getActivity().getApplication()).countries = new ArrayList<>();
        ((SkySportsApp) getActivity().getApplication()).leagues = new ArrayList<>();
        ((SkySportsApp) getActivity().getApplication()).cups = new ArrayList<>();
        ((SkySportsApp) getActivity().getApplication()).tickers = new ArrayList<>();
        ((SkySportsApp) getActivity().getApplication()).nationalities = new ArrayList<>();
        ((SkySportsApp) getActivity().getApplication()).xp_levels = new ArrayList<>();
        ((SkySportsApp) getActivity().getApplication()).poll = null;
        ((SkySportsApp) getActivity().getApplication()).shop_coins = new ArrayList<>();
        ((SkySportsApp) getActivity().getApplication()).shop_lifeline = new ArrayList<>();
        ((SkySportsApp) getActivity().getApplication()).shop_question_pack = new ArrayList<>();
        ((SkySportsApp) getActivity().getApplication()).shop_matchball = new ArrayList<>();
        ((SkySportsApp) getActivity().getApplication()).shop_game_play = new ArrayList<>();
        ((SkySportsApp) getActivity().getApplication()).currentLevel = null;
        ((SkySportsApp) getActivity().getApplication()).matchball = null;
        ((SkySportsApp) getActivity().getApplication()).banners = new ArrayList<>();
        ((SkySportsApp) getActivity().getApplication()).matches = new ArrayList<>();
        ((SkySportsApp) getActivity().getApplication()).config = null;
        ((SkySportsApp) getActivity().getApplication()).configuration = null;
        // The counter may be absent, so it is cancelled only when set.
        if(getInterface().matchBallCounter != null)
            getInterface().matchBallCounter.cancel();
        ((SkySportsApp) getActivity().getApplication()).lastUpdated = 0;
        UserSettings.setLastUpdated(getInterface(), 0);
        UserSettings.setUserType(getActivity(), "");

        // Removes the device ID from the Parse installation's channels and saves the change in the
        // background.
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        installation.removeAll("channels", Arrays.asList(UserSettings.getDeviceID(getActivity().getApplicationContext())));
        installation.saveInBackground();

        ((SkySportsApp) getActivity().getApplication()).initialised = false;
        // After initialised is set to false, the ticker is reset and cancelled, the stored login
        // is cleared, and the back stack is replaced by FragmentLaunch. Fragments such as the
        // trophy screens check initialised and pop everything when it is false.
        getInterface().ticker.setNormal(true);
        getInterface().ticker.cancelTickers();
        getInterface().showProgress(false);
        UserSettings.logOut(getActivity());
        getInterface().popAll();
        getInterface().pushNextFragment(FragmentLaunch.class, null, false);
    }
}
