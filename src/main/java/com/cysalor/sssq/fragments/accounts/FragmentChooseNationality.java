/*
 * Lets the user pick a national team from a list fetched from a web service, either during sign-up
 * or when editing a profile. onCreate reads the arguments, and onViewCreated starts the nations
 * request. The response fills nationsNames in the same order as nations, and the picker relies on
 * that order to map a chosen name back to its nation. selectedNationID is shared state: the
 * response presets it, and the dialog can overwrite it. In sign-up mode Continue forwards the user
 * object to the team screen, while in edit mode it posts the ID to the server.
 */
package com.cysalor.sssq.fragments.accounts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.cysalor.sssq.R;
import com.cysalor.sssq.application.SkySportsApp;
import com.cysalor.sssq.customui.GlintOverlay;
import com.cysalor.sssq.customui.dialog.SelectDialog;
import com.cysalor.sssq.fragments.launch.FragmentLaunch;
import com.cysalor.sssq.fragments.util.FragmentNoTicker;
import com.cysalor.sssq.models.Nation;
import com.cysalor.sssq.models.PostUser;
import com.cysalor.sssq.models.WSNationalities;
import com.cysalor.sssq.models.WSUser;
import com.cysalor.sssq.settings.UserSettings;
import com.cysalor.sssq.webservice.RequestNations;
import com.cysalor.sssq.webservice.RequestUpdatePlayer;
import com.zendenia.internal.customui.FontTextView;
import com.zendenia.internal.tools.ViewUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class FragmentChooseNationality extends FragmentNoTicker implements View.OnClickListener {

    private FontTextView mBtnNation;

    private PostUser user;

    /**
     * Drives the button label, the error path, which nation is preselected and what Continue does.
     */
    boolean editMode = false;

    /**
     * Parallel to nations, so index i in one list describes the same nation as index i in the
     * other. nations stays null until the response arrives.
     */
    List<String> nationsNames = new ArrayList<>();
    List<Nation> nations;

    /**
     * Stays empty until a response or a dialog choice sets it. updateUser treats an empty value as
     * nothing to save.
     */
    String selectedNationID = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Any arguments bundle reports the edit-profile event, but getBoolean gives false when
            // "editmode" is absent.
            editMode = getArguments().getBoolean("editmode");
            GAReportAnalytics("Edit Profile - National Team Choose");
        } else {
            GAReportAnalytics("National Team Choose");
        }
        // Without a parcelled "newUser", a fresh PostUser is created and flagged as a Facebook
        // user.
        user = getArguments() != null ? (PostUser) getArguments().getParcelable("newUser") : null;
        if (user == null) {
            user = new PostUser(getInterface());
            user.isFacebook = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_national_team_selection, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        GAReportAnalytics("National Team Choose");
        mBtnNation = (FontTextView) view.findViewById(R.id.btn_select_nation_choose);
        if (editMode) {
            ((FontTextView) view.findViewById(R.id.btn_select_nation_continue)).setText(getString(R.string.BTN_SAVE));
        }
        flag = (ImageView) view.findViewById(R.id.flag);
        flag.setImageResource(R.drawable.transparent);
        ViewUtils.attachOnClickListeners(view, this, R.id.btn_select_nation_continue, R.id.btn_select_nation_choose,
                R.id.back);
        getInterface().showProgress(true);
        makeRequest();
        glint = (GlintOverlay) view.findViewById(R.id.glint);
        glint.init(getActivity());
        glint.animateGlint();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels pending requests tagged with this class name, as makeRequest tags the nations
        // request.
        getQueue().cancelAll(getClass().getName());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                getInterface().onBackPressed();
                break;
            case R.id.btn_select_nation_choose:
                getInterface().playSound(16);
                pickNation();
                break;
            case R.id.btn_select_nation_continue:
                if (editMode) {
                    updateUser();
                } else {
                    // The chosen ID travels inside the parcelled user under the same "newUser" key
                    // that onCreate reads.
                    user.nation_id = selectedNationID;

                    // go to choose a team
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("newUser", user);
                    getInterface().pushNextFragment(FragmentChooseTeam.class, bundle, true);
                }
                break;
            default:
                break;
        }
    }

    private void pickNation() {
        SelectDialog<String> dialog = new SelectDialog<>(getActivity(), nationsNames, new SelectDialog.OnSelectedListener<String>() {

            @Override
            public void itemSelected(String item) {
                // Finds the chosen name's index to get its ID, name and flag. If two nations share
                // a name, the last match wins.
                for (int i = 0; i < nations.size(); i++) {
                    if (nationsNames.get(i).equals(item)) {
                        selectedNationID = nations.get(i).nation_id;
                        mBtnNation.setText(nations.get(i).nation_name);
                        Picasso.with(getInterface()).load(nations.get(i).nation_flag).error(R.drawable.transparent).fit().centerInside().into(flag);
                    }
                }
            }
        });
        dialog.show();
    }

    private void makeRequest() {
        RequestNations requestNations = new RequestNations(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The reply can arrive after the fragment is detached. Returning early avoids
                // touching a null activity.
                if (getActivity() == null)
                    return;
                getInterface().showProgress(false);
                if (editMode) {
                    getInterface().showToast("Network Error");
                    getInterface().onBackPressed();
                    return;
                }
                // In sign-up mode a failure clears the stored email and password and restarts at
                // the launch screen. In edit mode it only shows a toast and goes back.
                UserSettings.setPassword(getActivity(), "");
                UserSettings.setEmail(getActivity(), "");
                getInterface().showToast("Network Error");
                getInterface().pushNextFragment(FragmentLaunch.class, null, true);
            }
        }, new Response.Listener<WSNationalities>() {
            @Override
            public void onResponse(WSNationalities response) {
                if (getActivity() == null)
                    return;
                getInterface().showProgress(false);
                nations = response.nationalities;
                for (int i = 0; i < nations.size(); i++) {
                    nationsNames.add(nations.get(i).nation_name);
                    if (editMode) {
                        // In edit mode, the app-wide user's nation ID is turned into a name
                        // through the application, and the list entry is matched on that name
                        // ignoring case. For example, a user whose ID maps to "France" preselects
                        // the entry named "FRANCE".
                        String userNationID = ((SkySportsApp) getActivity().getApplication()).user.nation_id;
                        if (nations.get(i).nation_name.equalsIgnoreCase(((SkySportsApp) getActivity().getApplication()).getNationalityByID(userNationID).nation_name)) {
                            selectedNationID = nations.get(i).nation_id;
                            mBtnNation.setText(nations.get(i).nation_name);
                            Picasso.with(getInterface()).load(nations.get(i).nation_flag).error(R.drawable.transparent).fit().centerInside().into(flag);
                        }
                    } else {
                        // During sign-up, the entry named "england" (ignoring case) is
                        // preselected, so Continue works without opening the picker.
                        if (nations.get(i).nation_name.equalsIgnoreCase("england")) {
                        selectedNationID = nations.get(i).nation_id;
                        mBtnNation.setText(nations.get(i).nation_name);
                        Picasso.with(getInterface()).load(nations.get(i).nation_flag).error(R.drawable.transparent).fit().centerInside().into(flag);
                        }
                    }
                }
            }
        }, UserSettings.getDeviceID(getInterface()));
        getInterface().showProgress(true);
        // The tag lets onDestroy cancel this request if the fragment goes away first.
        requestNations.setTag(getClass().getName());
        getQueue().add(requestNations);
    }

    ImageView flag;
    GlintOverlay glint;

    private void updateUser() {
        JsonObject obj = new JsonObject();
        obj.addProperty("nation_id", selectedNationID);
        // With no nation selected, nothing is sent and the screen simply closes.
        if (selectedNationID.isEmpty() || selectedNationID.equals("")) {
            getInterface().onBackPressed();
        } else {
            RequestUpdatePlayer requestPostUser = new RequestUpdatePlayer(new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if (getActivity() == null)
                        return;

                    getInterface().showProgress(false);
                    getInterface().showToast(getString(R.string.ALERT_CONNECTION_FAILED));
                }
            }, new Response.Listener<WSUser>() {
                @Override
                public void onResponse(WSUser user) {
                    if (getActivity() == null)
                        return;
                    getInterface().showProgress(false);
                    // On success, the app-wide user takes the nation ID from the server reply so
                    // other screens see it. On a server error the message is shown, and the screen
                    // closes either way.
                    if (user.error == null) {
                        ((SkySportsApp) getActivity().getApplication()).user.nation_id = user.nation_id;
                        getInterface().onBackPressed();
                    } else {
                        getInterface().showToast(user.error.message);
                        getInterface().onBackPressed();
                    }
                }
            }, obj, UserSettings.getDeviceID(getActivity()), UserSettings.getToken(getInterface()));
            getInterface().showProgress(true);
            getQueue().add(requestPostUser);
        }
    }
}
