/*
 * Shows the player's multiplayer lobby by loading their matches from a web service, cleaning and
 * ordering them, and handing them to the match list adapter. Tapping a row routes by match type to
 * choosing a question pack, the kickoff or match-finish screen, a nudge request, or the summary.
 * onCreate reads arguments that pick a won or lost tutorial, and onViewCreated wires the list and
 * buttons, starts the load, and shows tutorials, or pops every fragment if the application is not
 * initialised. The load also measures an unbeaten run to grant or reset XP awards, while nudge
 * responses patch single rows through the adapter's turns list.
 */
package com.cysalor.sssq.fragments.multiplayer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.cysalor.sssq.R;
import com.cysalor.sssq.adapters.AdapterMatchList;
import com.cysalor.sssq.application.SkySportsApp;
import com.cysalor.sssq.builders.TutorialBuilder;
import com.cysalor.sssq.customui.GlintOverlay;
import com.cysalor.sssq.fragments.kickoff.FragmentKickoffMultiplayer;
import com.cysalor.sssq.fragments.question_packs.FragmentChooseQuestionPack;
import com.cysalor.sssq.fragments.quiz.FragmentQuizMultiplayer;
import com.cysalor.sssq.fragments.summary.FragmentSummaryMultiplayer;
import com.cysalor.sssq.fragments.util.FragmentMain;
import com.cysalor.sssq.helpers.TriggerHelper;
import com.cysalor.sssq.helpers.TutorialHelper;
import com.cysalor.sssq.models.Match;
import com.cysalor.sssq.models.WSMatch;
import com.cysalor.sssq.settings.UserSettings;
import com.cysalor.sssq.webservice.RequestPlayingGames;
import com.cysalor.sssq.webservice.RequestPostNudge;
import com.zendenia.internal.tools.RWLog;
import com.zendenia.internal.tools.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Acts as the click listener for the new-match and back buttons and as the item listener for the
 * match list.
 */
public class FragmentMultiplayerLobby extends FragmentMain implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ListView listView;
    private AdapterMatchList adapter;
    /**
     * Filled from the "frommatchwin" and "didwin" arguments; didWin only matters when fromMatchWin
     * is true.
     */
    public boolean fromMatchWin = false;
    public boolean didWin = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built before any view exists so onViewCreated can attach it to the list straight away.
        adapter = new AdapterMatchList(getActivity());

        if (getArguments() != null) {
            fromMatchWin = getArguments().getBoolean("frommatchwin");
            if (fromMatchWin) {
                // didwin is read only after a match win flag, otherwise didWin keeps its default
                // of false.
                didWin = getArguments().getBoolean("didwin");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_head_to_head, container, false);
    }

    GlintOverlay glint;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Analytics
        GAReportAnalytics("Head to Head Home");

        // When the application is not initialised the fragment clears the stack and skips all
        // setup, so listView and glint stay null.
        if (((SkySportsApp) getActivity().getApplication()).initialised == false) {
            getInterface().popAll();
        } else {
            listView = (ListView) view.findViewById(R.id.listView);
            ViewUtils.attachOnClickListeners(view, this, R.id.newMatch, R.id.back);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
            // Runs asynchronously; the list stays empty until the response fills the adapter.
            getPlayingGames();

            // The intro tutorial is requested on every view creation, and a won or lost tutorial
            // follows only when opened after a match.
            showTutorialNew();
            if (fromMatchWin) {
                if (didWin) {
                    showTutorialLobbyWon();
                } else {
                    showTutorialLobbyLost();
                }
            }

            glint = (GlintOverlay) view.findViewById(R.id.glint);
            glint.init(getActivity());
            glint.animateGlint();
            getInterface().showTicker(true);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.newMatch:
                getInterface().playSound(16);
                getInterface().pushNextFragment(FragmentCreateMultiplayerGame.class, null, true);
                break;
            case R.id.back:
                getInterface().onBackPressed();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Depending on the match type, open the match, send a nudge or show the summary
        getInterface().showTicker(false);

        // The row id, not the position, is cast to int and used as the adapter index.
        Match m = adapter.getItem((int) id);
        // Fills type and typeChoose, which every branch below reads, from the current player's
        // view of the match.
        m.setTypeForModelling(getActivity());

        // Type 0 with typeChoose 1 opens the question pack choice; otherwise the current player's
        // own rewards decide between the finish-only quiz screen and the kickoff. Type 2 tries a
        // nudge, type 3 opens the summary, and any other type does nothing, though the ticker is
        // already hidden.
        if (m.type == 0) {
            if (m.typeChoose == 1) {
                Bundle b = new Bundle();
                b.putParcelable("match", m);
                getInterface().pushNextFragment(FragmentChooseQuestionPack.class, b, true);
            } else {
                if (m.isPlayerOne(getActivity())) {
                    if (m.state.equals("END") && !m.player_1.matchRewards.rewarded) {
                        Bundle b = new Bundle();
                        b.putParcelable("match", m);
                        b.putBoolean("showMatchFinishOnly", true);
                        getInterface().pushNextFragment(FragmentQuizMultiplayer.class, b, true);
                    } else {
                        Bundle b = new Bundle();
                        b.putParcelable("match", m);
                        getInterface().pushNextFragment(FragmentKickoffMultiplayer.class, b, true);
                    }
                } else {
                    if (m.state.equals("END") && !m.player_2.matchRewards.rewarded) {
                        Bundle b = new Bundle();
                        b.putParcelable("match", m);
                        b.putBoolean("showMatchFinishOnly", true);
                        getInterface().pushNextFragment(FragmentQuizMultiplayer.class, b, true);
                    } else {
                        Bundle b = new Bundle();
                        b.putParcelable("match", m);
                        getInterface().pushNextFragment(FragmentKickoffMultiplayer.class, b, true);
                    }
                }
            }
        } else if (m.type == 2) {
            // Send a nudge
            // A request has to be validated time wise
            sendNudge(m, view, id);
        } else if (m.type == 3) {
            Bundle b = new Bundle();
            b.putParcelable("match", m);
            getInterface().pushNextFragment(FragmentSummaryMultiplayer.class, b, true);
        }
    }


    public void sendNudge(final Match m, View v, long id) {
        // Send a nudge to the opponent
        if (isNudgeValid(m) && v.findViewById(R.id.play).getVisibility() == View.VISIBLE) {
            JsonObject obj = new JsonObject();

            if (m.isPlayerOne(getActivity())) {
                // The body names the opponent's slot: player one nudges "player_2", player two
                // nudges "player_1".
                obj.addProperty("player", "player_2");
            } else {
                obj.addProperty("player", "player_1");
            }

            getInterface().showProgress(true);

            RequestPostNudge req = new RequestPostNudge(new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Both callbacks check getActivity first, so a response arriving after the
                    // fragment is detached does nothing.
                    if (getActivity() != null) {
                        getInterface().showProgress(false);
                        if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                            RWLog.d(new String(error.networkResponse.data));
                        }
                    }
                }
            }, new Response.Listener<Match>() {

                @Override
                public void onResponse(Match response) {
                    if (getActivity() != null) {
                        getInterface().showProgress(false);
                        if (m.isPlayerOne(getActivity())) {
                            getInterface().showToast(m.player_2.user.username + " " + "has been nudged.");
                        } else {
                            getInterface().showToast(m.player_1.user.username + " " + "has been nudged.");
                        }

                        // Update the match in the list
                        for (int i = 0; i < adapter.turns.size(); i++) {

                            // Each row with the same _id is swapped for the server's copy,
                            // modelled first so its type is current; if none matches, the list is
                            // only redrawn.
                            if (response._id.equals(adapter.turns.get(i)._id)) {
                                response.setTypeForModelling(getActivity());
                                adapter.turns.set(i, response);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            }, UserSettings.getDeviceID(getActivity()), UserSettings.getToken(getActivity()), m._id, obj);

            getQueue().add(req);

        }
    }

    /**
     * Valid once at least one day (86400 s) has passed since last_updated, both times cut to whole
     * seconds. Example: last_updated 1,000,000,000 ms gives 1,000,000 s, so a nudge is allowed
     * from 1,086,400 s onward.
     */
    public boolean isNudgeValid(Match m) {
        long timeCurrent = System.currentTimeMillis();
        // Convert to seconds
        timeCurrent = timeCurrent / 1000;

        long lastNudge = m.last_updated;
        // Convert to seconds
        lastNudge = lastNudge / 1000;

        // 1 day in seconds
        long threshold = 60 * 60 * 24;

        return (lastNudge + threshold) <= timeCurrent && (m.last_updated / 1000) + threshold <= timeCurrent;
    }

    /**
     * Progress is shown before the request is queued, and each callback hides it again.
     */
    public void getPlayingGames() {
        RequestPlayingGames req = new RequestPlayingGames(UserSettings.getPlayerID(getActivity()), new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) {
                    getInterface().showProgress(false);
                    getInterface().showToast(getString(R.string.ALERT_CONNECTION_FAILED));
                }
            }
        }, new Response.Listener<WSMatch>() {

            // Recreated on each response, so no removals carry over between loads.
            public ArrayList<Match> toRemove;

            @Override
            public void onResponse(WSMatch response) {
                if (getActivity() != null) {
                    RWLog.model(response);

                    int amountUnbeatenCount = 0;

                    ArrayList<Match> data = response.matches;
                    toRemove = new ArrayList<>();

                    // Find the game type
                    for (int i = 0; i < data.size(); i++) {
                        // Matches missing either player's user or user id are never modelled or
                        // counted; they are collected and removed after the loop.
                        if (data.get(i).player_1.user != null && data.get(i).player_1.user._id != null
                                && data.get(i).player_2.user != null && data.get(i).player_2.user._id != null) {
                            data.get(i).setTypeForModelling(getInterface());

                            if (data.get(i).type == 3) {
                                // A draw counts as unbeaten, and any loss resets the count, so the
                                // final value is the run at the end of the list in server order.
                                // Example: W, D, L, W, W gives 1, 2, 0, 1, 2, ending at 2.
                                if (data.get(i).getMyGoals(getInterface()) >= data.get(i).getTheirGoals(getInterface())) {
                                    amountUnbeatenCount += 1;
                                } else {
                                    amountUnbeatenCount = 0;
                                }
                            }

                        } else {
                            toRemove.add(data.get(i));
                        }
                    }

                    data.removeAll(toRemove);

                    // Finished matches with unclaimed rewards move to the end, before the list is reversed
                    Match m;
                    // Moves finished matches whose rewards the current player has not claimed to
                    // the end. Example: [A, B, C] with A unclaimed becomes [B, C, A]; i-- rechecks
                    // index 0, now B, and n-- stops before A is seen again.
                    for (int i = 0, n = data.size(); i < n; i++) {
                        if (data.get(i).isPlayerOne(getActivity())) {
                            if (data.get(i).state.equals("END") && !data.get(i).player_1.matchRewards.rewarded) {
                                m = data.remove(i--);
                                // Inserting at data.size() appends, so moved matches keep their
                                // relative order at the tail.
                                data.add(data.size(), m);
                                n--;
                            }
                        } else {
                            if (data.get(i).state.equals("END") && !data.get(i).player_2.matchRewards.rewarded) {
                                m = data.remove(i--);
                                data.add(data.size(), m);
                                n--;
                            }
                        }

                    }

                    // Count unbeaten count
                    if (amountUnbeatenCount < 5) {
                        // Unbeaten run below five: reset every unbeaten award
                        TriggerHelper.resetAward(getInterface(), "xp_trigger_id.5_matches_unbeaten");
                        TriggerHelper.resetAward(getInterface(), "xp_trigger_id.10_matches_unbeaten");
                        TriggerHelper.resetAward(getInterface(), "xp_trigger_id.15_matches_unbeaten");
                        TriggerHelper.resetAward(getInterface(), "xp_trigger_id.20_matches_unbeaten");
                        TriggerHelper.resetAward(getInterface(), "xp_trigger_id.25_matches_unbeaten");
                        TriggerHelper.resetAward(getInterface(), "xp_trigger_id.50_matches_unbeaten");
                        TriggerHelper.resetAward(getInterface(), "xp_trigger_id.100_matches_unbeaten");

                    } else {
                        // A run of five or more unlocks the high-five achievement and fires the 5
                        // trigger, and each higher threshold fires as well. Example: a run of 23
                        // fires 5, 10, 15 and 20; a run below five resets all seven awards
                        // instead.
                        getInterface().unlockAchievement((getActivity().getString(R.string.achievement_high_five)));
                        TriggerHelper.doXPTrigger(getInterface(), "xp_trigger_id.5_matches_unbeaten", true);
                        if (amountUnbeatenCount >= 10) {
                            TriggerHelper.doXPTrigger(getInterface(), "xp_trigger_id.10_matches_unbeaten", true);
                        }
                        if (amountUnbeatenCount >= 15) {
                            TriggerHelper.doXPTrigger(getInterface(), "xp_trigger_id.15_matches_unbeaten", true);
                        }
                        if (amountUnbeatenCount >= 20) {
                            TriggerHelper.doXPTrigger(getInterface(), "xp_trigger_id.20_matches_unbeaten", true);
                        }
                        if (amountUnbeatenCount >= 25) {
                            TriggerHelper.doXPTrigger(getInterface(), "xp_trigger_id.25_matches_unbeaten", true);
                        }
                        if (amountUnbeatenCount >= 50) {
                            TriggerHelper.doXPTrigger(getInterface(), "xp_trigger_id.50_matches_unbeaten", true);
                        }
                        if (amountUnbeatenCount >= 100) {
                            TriggerHelper.doXPTrigger(getInterface(), "xp_trigger_id.100_matches_unbeaten", true);
                        }
                    }

                    // Reversing puts the moved unclaimed matches first, and because
                    // Collections.sort is stable, they stay first within their type after sorting
                    // by type.
                    Collections.reverse(data);
                    Collections.sort(data, new MatchComparator());

                    // Progress is hidden only after the adapter has the new list.
                    adapter.setData(data);
                    getInterface().showProgress(false);
                }
            }
        }, UserSettings.getDeviceID(getActivity()), UserSettings.getToken(getActivity()));
        // Shown after the request is built but before it is queued.
        getInterface().showProgress(true);

        getQueue().add(req);
    }

    /**
     * Orders matches by ascending type, so type 0 rows come before type 2, and type 2 before type
     * 3.
     */
    class MatchComparator implements Comparator<Match> {

        @Override
        public int compare(Match lhs, Match rhs) {
            // Lower match types (matches to play) come first
            return lhs.type - rhs.type;
        }

    }

    /**
     * Each tutorial helper builds a dialog with one continue button and passes a Stage to
     * TutorialHelper, which decides whether it is shown.
     */
    private void showTutorialNew() {
        TutorialBuilder b = new TutorialBuilder(getActivity())
                .setType(TutorialBuilder.TutorialType.a2)
                .setMessage(R.string.TUT_03_H2H_INTRO)
                .setButtonOne(R.string.BTN_CONTINUE, null);
        TutorialHelper.showTutorial(getActivity(), b, TutorialHelper.Stage.TUT_03_H2H_INTRO, true);
    }

    /**
     * The won and lost tutorials share one dialog type and differ only in message and stage.
     */
    private void showTutorialLobbyWon() {
        TutorialBuilder b = new TutorialBuilder(getActivity())
                .setType(TutorialBuilder.TutorialType.b2)
                .setMessage(R.string.TUT_03_H2H_INTRO_2)
                .setButtonOne(R.string.BTN_CONTINUE, null);
        TutorialHelper.showTutorial(getActivity(), b, TutorialHelper.Stage.TUT_03_H2H_INTRO_2, true);
    }

    private void showTutorialLobbyLost() {
        TutorialBuilder b = new TutorialBuilder(getActivity())
                .setType(TutorialBuilder.TutorialType.b2)
                .setMessage(R.string.TUT_03_H2H_INTRO_3)
                .setButtonOne(R.string.BTN_CONTINUE, null);
        TutorialHelper.showTutorial(getActivity(), b, TutorialHelper.Stage.TUT_03_H2H_INTRO_3, true);
    }

}
