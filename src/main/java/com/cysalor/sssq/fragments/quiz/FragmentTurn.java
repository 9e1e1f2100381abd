/*
 * Provides an abstract base for quiz screens that sends Volley requests to start a match, load a
 * question pack's questions and buy lifelines with coins, then reports results through overridable
 * hooks. requestTurns fetches a pack's question IDs and hands them to requestQuestions. That
 * method stores the questions in the shared turn field, prefetches images for the first few and
 * calls onGetTurn, while requestNewGame reports through onNewGame. Each response callback first
 * checks that the fragment still has an activity, and the match, pack and question requests are
 * tagged with the class name so onDestroy can cancel them.
 */
package com.cysalor.sssq.fragments.quiz;

import android.os.Bundle;

import com.AdX.tag.AdXConnect;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.cysalor.sssq.R;
import com.cysalor.sssq.application.SkySportsApp;
import com.cysalor.sssq.fragments.util.FragmentNoTicker;
import com.cysalor.sssq.helpers.TriggerHelper;
import com.cysalor.sssq.models.Match;
import com.cysalor.sssq.models.Question;
import com.cysalor.sssq.models.WSShopItem;
import com.cysalor.sssq.models.WSTurn;
import com.cysalor.sssq.models.WSUser;
import com.cysalor.sssq.settings.UserSettings;
import com.cysalor.sssq.webservice.Api;
import com.cysalor.sssq.webservice.RequestNewGame;
import com.cysalor.sssq.webservice.RequestPostPurchase;
import com.cysalor.sssq.webservice.RequestQuestionPackContents;
import com.cysalor.sssq.webservice.RequestQuestions;
import com.redwind.rwvolley.toolbox.RWVolley;
import com.zendenia.internal.tools.RWLog;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class FragmentTurn extends FragmentNoTicker {

    private Gson gson;

    public FragmentTurn() {
        gson = new Gson();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the ticker as soon as the fragment is created, before its view is built.
        getInterface().showTicker(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels queued requests tagged with this concrete class's name, so their callbacks are
        // not delivered once the fragment is destroyed.
        getQueue().cancelAll(this.getClass().getName());
    }

    /**
     * Hook for a match result; on a network error it receives an empty Match with success false.
     * The default does nothing.
     */
    protected void onNewGame(Match match, boolean success) {
    }

    /**
     * Hook for a loaded turn; it receives null whenever success is false.
     */
    protected void onGetTurn(WSTurn turn, boolean success) {
    }

    /*
	 * Start a new Match
	*/

    public WSTurn turn;

    private static final Pattern VALID_EMAIL_ADDRESS_REGEX =
            Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE);

    private static boolean validateEmail(String emailStr) {
        Matcher matcher = VALID_EMAIL_ADDRESS_REGEX.matcher(emailStr);
        return matcher.find();
    }

    /**
     * Starts a match against an optional opponent; with no matchballs it only shows the
     * out-of-matchballs tutorial and sends nothing. The identifier must be non-null. An
     * email-shaped value is sent as email even when isFacebook is true, otherwise as facebook_id
     * or _id, and an empty identifier sends no player_2 at all.
     */
    protected void requestNewGame(String identifier, boolean isFacebook) {
        if (!((SkySportsApp) getActivity().getApplication()).hasMatchballs())
            ((SkySportsApp) getActivity().getApplication()).showOutOfMatchballTutorial(getActivity());
        else {
            JsonObject param = new JsonObject();
            if (!identifier.isEmpty()) {
                if (validateEmail(identifier)) {
                    JsonObject player2 = new JsonObject();
                    param.add("player_2", player2);
                    player2.addProperty("email", identifier);
                } else if (isFacebook) {
                    JsonObject player2 = new JsonObject();
                    param.add("player_2", player2);
                    player2.addProperty("facebook_id", identifier);
                } else {
                    JsonObject player2 = new JsonObject();
                    param.add("player_2", player2);
                    player2.addProperty("_id", identifier);
                }
            }

            RequestNewGame matchRequest = new RequestNewGame(
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            // The fragment may have been detached while the request was in flight,
                            // and the calls below need its activity.
                            if (getActivity() != null) {
                                onNewGame(new Match(), false);
                                getInterface().showProgress(false);
                            }
                        }
                    },

                    new Response.Listener<Match>() {
                        @Override
                        public void onResponse(Match response) {
                            if (getActivity() != null) {

                                // An error object in the response counts as failure even though
                                // the HTTP call succeeded; the progress indicator is hidden in
                                // both branches.
                                if (response.error != null) {
                                    onNewGame(response, false);
                                } else {
                                    RWLog.i("consuming matchball");
                                    getInterface().postAnalytics("match_invite_completed");
                                    onNewGame(response, true);
                                }
                                getInterface().showProgress(false);
                            }
                        }
                    }, param, UserSettings.getDeviceID(getActivity()), UserSettings.getToken(getActivity()));
            // Progress is shown before queuing so that either listener can hide it when the
            // request ends.
            getInterface().showProgress(true);
            matchRequest.setTag(this.getClass().getName());
            getQueue().add(matchRequest);
        }
    }


    /**
     * Fetches the question IDs for a pack and, on success, chains straight into requestQuestions
     * with that list; a network error reports onGetTurn(null, false).
     */
    public void requestTurns(String question_pack_id) {
        RequestQuestionPackContents request = new RequestQuestionPackContents(
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() != null) {
                            onGetTurn(null, false);
                        }
                    }
                },

                new Response.Listener<List<String>>() {
                    @Override
                    public void onResponse(List<String> response) {
                        if (getActivity() != null) {
                            requestQuestions(response);
                        }
                    }
                }, UserSettings.getDeviceID(getActivity()), UserSettings.getToken(getActivity()), question_pack_id, 50);
        request.setTag(this.getClass().getName());
        getQueue().add(request);
    }

    /**
     * Does nothing when the application's debugQuestions flag is set, so no hook fires in that
     * case. Otherwise the ID list is converted to a JSON array for the request.
     */
    public void requestQuestions(List<String> questionIDs) {
        if (!((SkySportsApp) getActivity().getApplication()).debugQuestions) {
            Gson gson = new GsonBuilder().create();
            JsonArray questionIDsJson = gson.toJsonTree(questionIDs).getAsJsonArray();
            RequestQuestions request = new RequestQuestions(
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (getActivity() != null) {
                                onGetTurn(null, false);
                            }
                        }
                    },

                    new Response.Listener<List<Question>>() {
                        @Override
                        public void onResponse(List<Question> response) {
                            if (getActivity() != null) {
                                // An empty list is treated as failure, so onGetTurn never receives
                                // a turn without questions.
                                if (response.size() > 0) {
                                    WSTurn turnHold = new WSTurn();
                                    turnHold.turn = response;
                                    // Stores the turn in the public field before notifying, so
                                    // subclasses can read it there as well as from the hook
                                    // argument.
                                    turn = turnHold;
                                    //get the images loaded
                                    int size = turn.turn.size();
                                    // Caps the prefetch at five questions: with 12 questions,
                                    // indices 0 to 4 are checked; with 3 questions, all three are.
                                    if (size > 5)
                                        size = 5;
                                    for (int i = 0; i < size; i++) {
                                        if (turn.turn.get(i).isImageQuestion()) {
                                            // fetch() downloads the image into Picasso's cache
                                            // without a target, so later loads of the same URL are
                                            // served from it.
                                            Picasso.with(getActivity()).load(Api.getQuestionImageUrl(turn.turn.get(i).question_image)).fetch();
                                        }
                                    }

                                    onGetTurn(turn, true);
                                } else
                                    onGetTurn(null, false);
                            }
                        }
                    }, UserSettings.getDeviceID(getActivity()), UserSettings.getToken(getActivity()), questionIDsJson);
            request.setTag(this.getClass().getName());
            getQueue().add(request);
        }
    }

    /**
     * Buys a lifeline for the coin price looked up by item id. A null or empty price does nothing,
     * and if the user has too few coins only a toast is shown. The price string must parse as an
     * integer.
     */
    public void makeLifeLinePurchase(final WSShopItem item) {
        JsonObject obj = new JsonObject();
        obj.addProperty("id", item.id);
        String coin_value = ((SkySportsApp) getActivity().getApplication()).queryFuseboxx(item.id);
        if ((coin_value != null) && (!coin_value.isEmpty())) {
            obj.addProperty("coin_value", Integer.parseInt(coin_value));
            if (((SkySportsApp) getActivity().getApplication()).hasEnoughCoins(Integer.parseInt(coin_value))) {
                // Kept as a final copy so the response listener can reuse the same price.
                final String price = coin_value;
                //start the request
                RequestPostPurchase r = new RequestPostPurchase(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() != null) {
                            getInterface().showProgress(false);
                        }
                    }
                }, new Response.Listener<WSUser>() {
                    @Override
                    public void onResponse(WSUser response) {
                        if (getActivity() != null) {
                            getInterface().showProgress(false);
                            // An error in the response is shown as a toast and leaves the local
                            // totals and the cached user unchanged.
                            if (response.error != null) {
                                RWLog.d(response.error.message);
                                getInterface().showToast(response.error.message);
                            } else {
                                //update the user values
                                TriggerHelper.doXPTrigger(getInterface(), "xp_trigger_id.purchase_item", false);
                                getInterface().postAnalytics(item.id + "_purchased", item.type, item.amount, Integer.parseInt(price));
                                // Adds this price to the stored running total of coins spent; for
                                // example, 120 spent before plus a 30-coin item stores 150, which
                                // is also sent as the total-coin event.
                                int totalMoney = UserSettings.getTotalCoinSpent(getActivity());
                                totalMoney += Integer.parseInt(price);
                                UserSettings.setTotalCoinSpent(getActivity(), totalMoney);
                                AdXConnect.getAdXConnectEventInstance(getActivity().getApplicationContext(), "Purchase_total_coin", "" + totalMoney, "");
                                AdXConnect.getAdXConnectEventInstance(getActivity().getApplicationContext(), "Purchase", "" + Integer.parseInt(price), item.type);
                                // After the sale-count event, the following lines replace the
                                // cached user's coins and three lifeline counts with the server's
                                // values instead of subtracting the price locally.
                                AdXConnect.getAdXConnectEventInstance(getActivity().getApplicationContext(), "Sale_count", item.id, "");
                                ((SkySportsApp) getActivity().getApplication()).user.coins = response.coins;
                                ((SkySportsApp) getActivity().getApplication()).user.lifelines_50 = response.lifelines_50;
                                ((SkySportsApp) getActivity().getApplication()).user.lifelines_experts = response.lifelines_experts;
                                ((SkySportsApp) getActivity().getApplication()).user.lifelines_studio = response.lifelines_studio;
                            }
                        }
                    }
                }, obj, UserSettings.getDeviceID(getActivity()), UserSettings.getToken(getActivity()));
                // Progress is shown once the request is built, and both listeners hide it.
                getInterface().showProgress(true);
                getQueue().add(r);
            } else {
                getInterface().showToast(getString(R.string.ALERT_NO_COINS));
            }
        }
    }

    /**
     * Cancels through RWVolley for the activity rather than by this class's tag.
     */
    public void cancelAllRequests() {
        RWVolley.cancelAll(getActivity());
    }

    /**
     * Reads the player id from the user cached on the application object, which requires the
     * fragment to be attached.
     */
    public String getPlayerID() {
        return ((SkySportsApp) getActivity().getApplication()).user.player_id;
    }
}
