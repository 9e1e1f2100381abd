/*
 * Lets the user pick a Facebook friend to challenge or invite. A Facebook login with the fb_perms
 * permissions starts two Graph requests on the same session. Invitable friends are appended to the
 * shared fbFriends list directly. Friends from me/friends have their IDs sent to the game server
 * for game IDs and are appended only after that reply. Every append re-partitions the whole list
 * so friends with a game ID come first, and the search box filters it by name. Tapping a friend
 * with a game ID requests a game, and any other friend gets a Facebook request dialog.
 */
package com.cysalor.sssq.fragments.multiplayer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.cysalor.sssq.R;
import com.cysalor.sssq.adapters.AdapterListFBFriends;
import com.cysalor.sssq.application.SkySportsApp;
import com.cysalor.sssq.builders.TutorialBuilder;
import com.cysalor.sssq.fragments.question_packs.FragmentChooseQuestionPack;
import com.cysalor.sssq.fragments.quiz.FragmentTurn;
import com.cysalor.sssq.helpers.FacebookHelper;
import com.cysalor.sssq.helpers.TutorialHelper;
import com.cysalor.sssq.models.FBFriend;
import com.cysalor.sssq.models.Match;
import com.cysalor.sssq.models.WSReturnedContact;
import com.cysalor.sssq.settings.UserSettings;
import com.cysalor.sssq.webservice.FBFriendsRequest;
import com.cysalor.sssq.webservice.RequestMatchFacebook;
import com.zendenia.internal.tools.RWLog;
import com.zendenia.internal.tools.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FragmentSelectFriend extends FragmentTurn implements AdapterView.OnItemClickListener, View.OnClickListener {


    /**
     * Accumulates friends from both Graph responses in whatever order they arrive; it is the
     * source the search filter works over.
     */
    public List<FBFriend> fbFriends = new ArrayList<FBFriend>();
    private FacebookHelper facebookHelper;
    private AdapterListFBFriends adapterListFBFriends;
    private ListView listView;
    private LayoutInflater layoutInflater;
    private EditText editText;
    /**
     * Most recent filtered subset, rebuilt from fbFriends on each non-empty search.
     */
    ArrayList<FBFriend> shortList = new ArrayList<FBFriend>();

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        // Case-insensitive substring match on name: typing "an" keeps "Dan" and "ANNA". Empty text
        // restores the full list.
        @Override
        public void afterTextChanged(Editable editable) {
            if (editable.toString().isEmpty()) {
                setData(fbFriends);
            } else {
                shortList = new ArrayList<FBFriend>();
                for (int i = 0; i < fbFriends.size(); i++) {
                    if (fbFriends.get(i).name.toLowerCase().contains(editable.toString().toLowerCase())) {
                        shortList.add(fbFriends.get(i));
                    }
                }
                setData(shortList);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Helpers and adapter are built once per fragment instance and reused if the view is
        // recreated.
        layoutInflater = LayoutInflater.from(getActivity());
        facebookHelper = new FacebookHelper(getActivity());
        adapterListFBFriends = new AdapterListFBFriends(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contact_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        GAReportAnalytics("Head to Head - FB Friends");

        // When the application is not yet initialised, every fragment is popped and no login or
        // list setup happens.
        if (!((SkySportsApp) getActivity().getApplication()).initialised) {
            getInterface().popAll();
        } else {
            listView = (ListView) view.findViewById(R.id.contacts_list);

            final TextView headerTitle = (TextView) view.findViewById(R.id.title);
            headerTitle.setText(getString(R.string.INVITE_SCREEN_BTN_FB));

            listView.setAdapter(adapterListFBFriends);
            listView.setOnItemClickListener(this);

            editText = (EditText) view.findViewById(R.id.search_text);
            editText.addTextChangedListener(textWatcher);


            ViewUtils.attachOnClickListeners(view, this, R.id.back);

            facebookHelper.setListener(new FacebookHelper.Listener() {
                @Override
                public void onSessionReady(Session session) {
                    // The list is reset before both requests, so a repeated session callback does
                    // not duplicate friends.
                    fbFriends = new ArrayList<FBFriend>();
                    makeApiRequest(session);
                    makePlayingApiRequest(session);
                }

                @Override
                public void onSessionFail(Session session, Exception e) {
                    getInterface().showToast(getString(R.string.ALERT_FACEBOOK_FAILED));
                    // Without a session nothing can be listed, so the screen is closed after the
                    // toast.
                    getInterface().popFragment();
                }
            });

            facebookHelper.attemptLoginForPermissions(R.array.fb_perms);
            showTutorialNew();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.back:
                getInterface().onBackPressed();
                break;
        }
    }

    /**
     * Session requires this method to be called in the result of an activity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook Session completes its login and permission flow from this result, so it
        // must see every activity result the fragment gets.
        Session.getActiveSession().onActivityResult(getActivity(), requestCode, resultCode, data);
    }

    private void makePlayingApiRequest(Session session) {
        // These friends are not shown directly; after sorting they go through getFriendsGUID for
        // game IDs. On error, the HTTP body is logged when present and a toast is shown.
        FBFriendsRequest fbFriendsRequest = new FBFriendsRequest(session, "me/friends?fields=name,email,picture.type(large)", new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if( getActivity() != null && volleyError != null) {
                    if (volleyError.networkResponse != null) {
                        RWLog.d(new String(volleyError.networkResponse.data));
                    }
                    getInterface().showToast("Unable to get facebook friends");
                }
            }
        }, new Response.Listener<List<FBFriend>>() {
            @Override
            public void onResponse(List<FBFriend> fbFriends) {
                if( getActivity() != null ) {
                    Collections.sort(fbFriends, new FriendNameComparator());

                    RWLog.d("Response got: " + fbFriends.size());
                    getFriendsGUID(fbFriends);
                }
            }
        });

        getQueue().add(fbFriendsRequest);
    }

    private void makeApiRequest(Session session) {
        // Invitable friends need no server lookup, so a sorted response is appended straight away.
        FBFriendsRequest fbFriendsRequest = new FBFriendsRequest(session, "me/invitable_friends?fields=name,email,picture.type(large)", new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if( getActivity() != null ) getInterface().showToast(getString(R.string.ALERT_FACEBOOK_FAILED));
            }
        }, new Response.Listener<List<FBFriend>>() {
            @Override
            public void onResponse(List<FBFriend> fbFriends) {
                if( getActivity() != null ) {
                    Collections.sort(fbFriends, new FriendNameComparator());
                    RWLog.d("Response got: " + fbFriends.size());
                    addData(fbFriends);
                }
            }
        });

        getQueue().add(fbFriendsRequest);
    }

    /**
     * Sends every friend ID to the game server and sets gameUID on each friend whose ID matches a
     * returned facebook_id. On error the progress indicator is hidden and these friends are never
     * added.
     */
    public void getFriendsGUID(final List<FBFriend> fb) {
        List<String> fbID = new ArrayList<String>();
        for (int i = 0; i < fb.size(); i++) {
            fbID.add(fb.get(i).id);
            RWLog.d(fb.get(i).id);
        }

        Gson gson = new GsonBuilder().create();

        JsonArray fbArray = gson.toJsonTree(fbID).getAsJsonArray();

        RequestMatchFacebook requestMatchFacebook = new RequestMatchFacebook(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if( getActivity() != null ) getInterface().showProgress(false);
            }
        }, new Response.Listener<List<WSReturnedContact>>() {
            @Override
            public void onResponse(List<WSReturnedContact> response) {
                if( getActivity() != null )
                {
                    for (int i = 0; i < response.size(); i++) {
                        RWLog.d(response.get(i).facebook_id + "!!!!" + response.get(i)._id);
                        for (int y = 0; y < fb.size(); y++) {
                            if (response.get(i).facebook_id.equals(fb.get(y).id)) {
                                fb.get(y).gameUID = response.get(i)._id;
                            }
                        }
                    }
                    addData(fb);
                }
            }
        },
                UserSettings.getDeviceID(getActivity()), UserSettings.getToken(getInterface()), fbArray);

        // Progress is shown until the reply; on success addData reaches setData, which hides it
        // again.
        getInterface().showProgress(true);
        getQueue().add(requestMatchFacebook);
    }


    /**
     * Each batch arrives sorted by name and is appended after what is already there; then the
     * whole list is re-partitioned.
     */
    public void addData(List<FBFriend> fbFriend) {
        fbFriends.addAll(fbFriend);
        sortFriends();
    }


    /**
     * Stable partition that keeps relative order: for A(no id), B(id), C(no id), D(id), B goes to
     * index 0, D to index 1, and A and C follow, giving B, D, A, C. The result replaces fbFriends
     * and is displayed.
     */
    public void sortFriends() {

        List<FBFriend> orderedData = new ArrayList<FBFriend>();
        int withCount = 0;
        for (int i = 0; i < fbFriends.size(); i++) {
            if (fbFriends.get(i).gameUID != null && !fbFriends.get(i).gameUID.isEmpty()) {
                orderedData.add(withCount, fbFriends.get(i));
                withCount++;
            } else {
                orderedData.add(fbFriends.get(i));
            }
        }
        fbFriends = orderedData;
        setData(fbFriends);
    }

    /**
     * Replaces the adapter contents, clears any error on the search box and hides the progress
     * indicator.
     */
    public void setData(List<FBFriend> friends) {
        adapterListFBFriends.swapData(friends);
        adapterListFBFriends.notifyDataSetChanged();
        editText.setError(null);
        getInterface().showProgress(false);
    }

    public class FriendNameComparator implements Comparator<FBFriend> {
        @Override
        public int compare(FBFriend o1, FBFriend o2) {
            // String.compareTo is case-sensitive, so "Zoe" sorts before "adam" because uppercase
            // letters have lower code points.
            return o1.name.compareTo(o2.name);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        //Removing the keyboard when this item is clicked.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);


        // Only a non-null, non-empty gameUID marks a friend who plays; everyone else gets an
        // invitation dialog.
        FBFriend fbFriend = adapterListFBFriends.getItem((int) id);

        if (fbFriend.gameUID != null && !fbFriend.gameUID.isEmpty()) {
            requestNewGame(fbFriend.gameUID, false);
        } else {
            sendRequestDialog(fbFriend.id);
        }
    }

    private void sendRequestDialog(String id) {
        Bundle params = new Bundle();
        params.putString("message", "Let's go Head to Head in Sky Sports Soccer Quiz!");

        // Opens the Facebook requests dialog aimed at one friend. A cancel exception or a missing
        // "request" value means nothing was sent; any other error is reported as a network error.
        WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(getActivity(), Session.getActiveSession(), params)).setTo(id).setOnCompleteListener(new WebDialog.OnCompleteListener() {
            @Override
            public void onComplete(Bundle values,
                                   FacebookException error) {
                if( getActivity() != null ) {
                    if (error != null) {
                        if (error instanceof FacebookOperationCanceledException) {
                            getInterface().showToast("Request cancelled");
                        } else {
                            getInterface().showToast("Network Error");
                        }
                    } else {
                        final String requestId = values.getString("request");
                        if (requestId != null) {
                            getInterface().showToast("Request sent");
                        } else {
                            getInterface().showToast("Request cancelled");
                        }
                    }
                }
            }
        })
                .build();
        requestsDialog.show();
    }

    private void showTutorialNew() {
        TutorialBuilder builder = new TutorialBuilder(getActivity())
                .setType(TutorialBuilder.TutorialType.b2)
                .setMessage(R.string.TUT_03_INVITE_FB)
                .setButtonOne(R.string.BTN_CONTINUE, null);

        // Shows the single-button Facebook-invite tutorial for the TUT_03_INVITE_FB stage.
        TutorialHelper.showTutorial(getActivity(),builder,TutorialHelper.Stage.TUT_03_INVITE_FB,true);
    }

    /**
     * Overrides the base class hook: a created match moves on to question pack selection, a
     * failure shows a toast.
     */
    @Override
    protected void onNewGame(Match match, boolean success) {
        if (success) {
            moveToChooseQuestionPack(match);
        } else {
            showToast(getString(R.string.ALERT_GAME_CREATE_FAILED));
        }
    }

    private void moveToChooseQuestionPack(Match match) {
        Bundle b = new Bundle();
        // The match is passed as a Parcelable under the "match" key for the next fragment to read.
        b.putParcelable("match", match);
        getInterface().pushNextFragment(FragmentChooseQuestionPack.class, b, false);
    }
}
