/*
 * A navigation drawer fragment whose menu clicks are all handled through the host activity, which
 * is cast to ActivityBackground. Each item plays sound 16, then closes the drawer, pushes a
 * screen, opens the message center, opens the Games achievements screen, or logs out. Logout sends
 * a server request, and both its success and error callbacks run logoutProcess. logoutProcess
 * clears the application's cached data, timers, push channel and stored settings, then resets
 * navigation to the launch screen. The request queue comes from onCreateView, which runs before
 * onViewCreated attaches the click listeners.
 */
package com.cysalor.sssq.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.apptentive.android.sdk.Apptentive;
import com.google.android.gms.games.Games;
import com.cysalor.sssq.R;
import com.cysalor.sssq.activities.ActivityBackground;
import com.cysalor.sssq.application.SkySportsApp;
import com.cysalor.sssq.fragments.accounts.FragmentEditProfile;
import com.cysalor.sssq.fragments.accounts.FragmentSettings;
import com.cysalor.sssq.fragments.info.FragmentHowToPlay;
import com.cysalor.sssq.fragments.launch.FragmentLaunch;
import com.cysalor.sssq.fragments.leaderboards.FragmentLeaderboardSelect;
import com.cysalor.sssq.fragments.more_apps.FragmentMoreApps;
import com.cysalor.sssq.fragments.trophies.FragmentTrophies;
import com.cysalor.sssq.models.WSUser;
import com.cysalor.sssq.settings.UserSettings;
import com.cysalor.sssq.webservice.RequestLogout;
import com.parse.ParseInstallation;
import com.redwind.rwvolley.toolbox.RWVolley;
import com.zendenia.internal.tools.ViewUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class FragmentDrawer extends Fragment implements View.OnClickListener{

    /**
     * Taken from the application in onCreateView and used only by logout.
     */
    private RequestQueue queue;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        queue = RWVolley.getRequestQueueFromApplication(getActivity());
        return inflater.inflate(R.layout.fragment_drawer, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These ten ids are exactly the ones the switch in onClick handles.
        ViewUtils.attachOnClickListeners(view, this,
                R.id.match_center,
                R.id.leaderboards,
                R.id.trophies,
                R.id.achievements,
                R.id.more_apps,
                R.id.settings,
                R.id.logout,
                R.id.edit_profile,
                R.id.contact_us,
                R.id.how_to_play);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Match center only closes the drawer, returning to the content already behind it.
            case R.id.match_center:

                getInterface().playSound(16);
                getInterface().closeDrawer();
                break;
            case R.id.edit_profile:

                getInterface().playSound(16);
                // Every menu screen is pushed with true as the third argument, while the launch
                // screen after logout gets false.
                getInterface().pushNextFragment(FragmentEditProfile.class, null, true);
                break;
            case R.id.leaderboards:

                getInterface().playSound(16);
                getInterface().pushNextFragment(FragmentLeaderboardSelect.class, null, true);
                break;
            case R.id.trophies:

                getInterface().playSound(16);
                getInterface().pushNextFragment(FragmentTrophies.class, null, true);
                break;
            case R.id.achievements:
                getInterface().playSound(16);
                // The achievements screen opens only when the client is connected and not
                // mid-connection. Otherwise this tap starts a connection, and a later tap opens
                // the screen. The drawer closes in every case.
                if(getInterface().getAchievementClient().isConnected()){
                    if(!getInterface().getAchievementClient().isConnecting()){
                        try {
                            // Request code 2122 is matched in onActivityResult. If launching
                            // throws, the client is disconnected and reconnected.
                            startActivityForResult(Games.Achievements.getAchievementsIntent(getInterface().getAchievementClient()), 2122);
                        } catch (Exception e) {
                            getInterface().getAchievementClient().disconnect();
                            getInterface().connectAchievementClient();
                        }
                    }
                } else {
                    getInterface().connectAchievementClient();
                }
                getInterface().closeDrawer();
                break;
            case R.id.more_apps:

                getInterface().playSound(16);
                getInterface().pushNextFragment(FragmentMoreApps.class, null, true);
                break;
            case R.id.contact_us:

                getInterface().playSound(16);
                Apptentive.showMessageCenter(getActivity());
                break;
            case R.id.how_to_play:

                getInterface().playSound(16);
                getInterface().pushNextFragment(FragmentHowToPlay.class, null, true);
                break;
            case R.id.settings:

                getInterface().playSound(16);
                getInterface().pushNextFragment(FragmentSettings.class, null, true);
                break;
            case R.id.logout:
                getInterface().playSound(16);
                ((SkySportsApp)getActivity().getApplication()).getTimePlayedAndReport();
                logout();
                break;

        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // the user signed out from the achievements screen
        if (resultCode == 10001 && requestCode == 2122) {
            // After this disconnect, the next achievements tap takes the connect branch.
            getInterface().getAchievementClient().disconnect();
        }
    }

    private void logout() {

        // RequestLogout takes the error listener first, then the success listener, then the device
        // ID and token. Both callbacks run logoutProcess, so the local logout happens even when
        // the server call fails.
        RequestLogout request = new RequestLogout(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // getActivity() returns null once the fragment is detached. logoutProcess
                // dereferences the activity, so it is skipped in that case.
                if(getActivity() == null){
                    return;
                }
                // This hides the progress early, and logoutProcess hides it again anyway.
                getInterface().showProgress(false);
                logoutProcess();

            }
        }, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                if(getActivity() == null || getInterface() == null){
                    return;
                }
                logoutProcess();
            }
        },
                UserSettings.getDeviceID(getActivity()), UserSettings.getToken(getActivity()));

        // The progress indicator is shown before the request is queued and is cleared in
        // logoutProcess.
        getInterface().showProgress(true);
        queue.add(request);
    }

    /**
     * Must run while the fragment is attached, because every step reads getActivity() or the host
     * activity. It resets each cached application list to empty and each single value to null,
     * then cancels the timers and clears stored state. Finally it empties the back stack and shows
     * the launch screen.
     */
    public void logoutProcess(){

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
        // The match ball counter may never have been created, so it is cancelled only when
        // present.
        if(getInterface().matchBallCounter != null){
            getInterface().matchBallCounter.cancel();
        }
        ((SkySportsApp) getActivity().getApplication()).lastUpdated = 0L;
        // The in-memory timestamp and the stored timestamp are both reset to 0, so the next
        // session starts with no last-update time.
        UserSettings.setLastUpdated(getInterface(), 0L);

        UserSettings.setUserType(getActivity(), "");

        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        // Removes the device ID from the installation's "channels" list. saveInBackground persists
        // that change asynchronously, and nothing waits for it.
        installation.removeAll("channels", Arrays.asList(UserSettings.getDeviceID(getActivity().getApplicationContext())));
        installation.saveInBackground();

        ((SkySportsApp) getActivity().getApplication()).initialised = false;

        // The ticker is switched back to normal mode and its running tickers are stopped.
        getInterface().ticker.setNormal(true);
        getInterface().ticker.cancelTickers();

        getInterface().showProgress(false);

        // This runs after the device ID has already been read for the channel removal above.
        UserSettings.logOut(getActivity());

        //clear the whole backStack
        getInterface().popAll();
        // popAll runs first, so the launch screen becomes the only entry on the back stack.
        getInterface().pushNextFragment(FragmentLaunch.class, null, false);
    }

    /**
     * Throws ClassCastException if the host is not an ActivityBackground, and returns null while
     * the fragment is detached.
     */
    public ActivityBackground getInterface(){
        return ((ActivityBackground) getActivity());
    }
}
