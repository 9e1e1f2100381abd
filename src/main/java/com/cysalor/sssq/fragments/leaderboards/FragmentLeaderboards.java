/*
 * Loads one leaderboard and shows it in up to two lists. onViewCreated reads the "type" argument,
 * sets the title and builds the matching adapters, and loadLeaderboard queues the matching
 * request. responseListener then fills the adapters from the WSLeaderBoard reply. For the friends
 * board the player's Facebook friends are fetched first and their ids are posted; with no open
 * session, or if that lookup fails, an empty list is posted. Both shared listeners check
 * getActivity() first, so replies that arrive after the fragment has lost its activity are
 * dropped.
 */
package com.cysalor.sssq.fragments.leaderboards;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cysalor.sssq.R;
import com.cysalor.sssq.adapters.AdapterLeaderboardsFans;
import com.cysalor.sssq.adapters.AdapterLeaderboardsFriends;
import com.cysalor.sssq.adapters.AdapterLeaderboardsGlobal;
import com.cysalor.sssq.adapters.AdapterLeaderboardsStudio;
import com.cysalor.sssq.application.SkySportsApp;
import com.cysalor.sssq.fragments.util.FragmentNoTicker;
import com.cysalor.sssq.models.FBFriend;
import com.cysalor.sssq.models.LeaderBoardEntry;
import com.cysalor.sssq.models.WSLeaderBoard;
import com.cysalor.sssq.settings.UserSettings;
import com.cysalor.sssq.webservice.FBFriendsRequest;
import com.cysalor.sssq.webservice.RequestLeaderBoardFans;
import com.cysalor.sssq.webservice.RequestLeaderBoardFriends;
import com.cysalor.sssq.webservice.RequestLeaderBoardGlobal;
import com.cysalor.sssq.webservice.RequestLeaderBoardStudio;
import com.facebook.Session;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zendenia.internal.adapters.RWAdapter;
import com.zendenia.internal.customui.FontTextView;
import com.zendenia.internal.tools.ViewUtils;

import java.util.List;

/**
 * One leaderboard, chosen by the argument "type": friends, global, fans or studio. The top of the board is shown
 * first, then the entries around the player (the fans board has one list only).
 */
public class FragmentLeaderboards extends FragmentNoTicker implements View.OnClickListener {

	/**
	 * Set in onViewCreated and read again by loadLeaderboard and responseListener to choose the
	 * request and the reply fields.
	 */
	String type;
	ListView topList, currentList;
	/**
	 * currentAdapter stays null for the fans board, which uses only topList.
	 */
	RWAdapter<LeaderBoardEntry> topAdapter, currentAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_leaderboards, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Any value other than friends, global or fans gets the studio title, adapters and request
		// below.
		type = getArguments().getString("type");
		GAReportAnalytics("Leaderboard " + type);
		ViewUtils.attachOnClickListeners(view, this, R.id.back);

		// Before the app is initialised nothing is loaded: popAll is called and no adapters are
		// set.
		if (!((SkySportsApp) getActivity().getApplication()).initialised) {
			getInterface().popAll();
			return;
		}

		FontTextView title = (FontTextView) view.findViewById(R.id.leaderboard_title);
		topList = (ListView) view.findViewById(R.id.leaderboard_top);
		currentList = (ListView) view.findViewById(R.id.leaderboard_current);

		if (type.equals("friends")) {
			title.setText(R.string.act_leaderboard_friends);
			// Each adapter type is built twice, with true for the top list's adapter and false for
			// the current list's.
			topAdapter = new AdapterLeaderboardsFriends(getActivity(), true);
			currentAdapter = new AdapterLeaderboardsFriends(getActivity(), false);
		} else if (type.equals("global")) {
			title.setText(R.string.act_leaderboard_global);
			topAdapter = new AdapterLeaderboardsGlobal(getActivity(), true);
			currentAdapter = new AdapterLeaderboardsGlobal(getActivity(), false);
		} else if (type.equals("fans")) {
			title.setText(R.string.act_leaderboard_fans);
			topAdapter = new AdapterLeaderboardsFans(getActivity(), true);
			// The fans board hides the second list and its heading, and leaves currentAdapter
			// null.
			view.findViewById(R.id.leaderboard_current_title).setVisibility(View.GONE);
			currentList.setVisibility(View.GONE);
		} else {
			title.setText(R.string.act_leaderboard_studio);
			topAdapter = new AdapterLeaderboardsStudio(getActivity(), true);
			currentAdapter = new AdapterLeaderboardsStudio(getActivity(), false);
		}
		topList.setAdapter(topAdapter);
		// Skipped for fans, whose currentAdapter is null.
		if (currentAdapter != null) {
			currentList.setAdapter(currentAdapter);
		}

		loadLeaderboard();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			getInterface().onBackPressed();
			break;
		}
	}

	private void loadLeaderboard() {
		String uid = UserSettings.getDeviceID(getActivity());
		String token = UserSettings.getToken(getActivity());

		// Turned off again by whichever of responseListener or errorListener runs.
		getInterface().showProgress(true);
		if (type.equals("friends")) {
			// Only an open Facebook session can fetch the friend list; otherwise the board is
			// requested with no friend ids.
			Session session = Session.getActiveSession();
			if (session != null && session.isOpened()) {
				getFacebookFriends(session);
			} else {
				requestFriends(new JsonArray());
			}
		} else if (type.equals("global")) {
			getQueue().add(new RequestLeaderBoardGlobal(errorListener, responseListener, uid, token));
		} else if (type.equals("fans")) {
			getQueue().add(new RequestLeaderBoardFans(errorListener, responseListener, uid, token));
		} else {
			getQueue().add(new RequestLeaderBoardStudio(errorListener, responseListener, uid, token));
		}
	}

	// the friends board is built from the player's Facebook friends, sent as "friends": [facebook ids]
	private void getFacebookFriends(Session session) {
		getQueue().add(new FBFriendsRequest(session, "me/friends", new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A failed friends lookup still loads the board, with an empty id list, unless the
				// fragment has lost its activity.
				if (getActivity() != null) {
					requestFriends(new JsonArray());
				}
			}
		}, new Response.Listener<List<FBFriend>>() {
			@Override
			public void onResponse(List<FBFriend> friends) {
				if (getActivity() != null) {
					// Only the ids are kept, e.g. friends with ids "12" and "34" give ["12","34"].
					JsonArray ids = new JsonArray();
					for (int i = 0; i < friends.size(); i++) {
						ids.add(friends.get(i).id);
					}
					requestFriends(ids);
				}
			}
		}));
	}

	/**
	 * Wraps the ids as {"friends": [...]} and posts them with the device id and session token,
	 * e.g. {"friends":[]} when there is no session or the lookup failed.
	 */
	private void requestFriends(JsonArray facebookIds) {
		JsonObject body = new JsonObject();
		body.add("friends", facebookIds);
		getQueue().add(new RequestLeaderBoardFriends(errorListener, responseListener,
				UserSettings.getDeviceID(getActivity()), UserSettings.getToken(getActivity()), body));
	}

	/**
	 * Field initialisers run before onViewCreated, so both listeners exist by the time
	 * loadLeaderboard first queues a request.
	 */
	private Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			if (getActivity() != null) {
				getInterface().showProgress(false);
				showToast(getString(R.string.act_leaderboard_failed));
			}
		}
	};

	private Response.Listener<WSLeaderBoard> responseListener = new Response.Listener<WSLeaderBoard>() {
		@Override
		public void onResponse(WSLeaderBoard response) {
			// A reply that arrives once the fragment has no activity is dropped before it touches
			// the interface or the adapters.
			if (getActivity() == null) {
				return;
			}
			getInterface().showProgress(false);
			if (type.equals("fans")) {
				topAdapter.swapData(response.fans);
			} else if (type.equals("studio")) {
				// The studio board nests its two lists under response.studio; a missing studio
				// object gives each adapter null.
				topAdapter.swapData(response.studio != null ? response.studio.top : null);
				currentAdapter.swapData(response.studio != null ? response.studio.current : null);
			} else {
				// Friends and global replies carry top and current at the top level of the reply.
				topAdapter.swapData(response.top);
				currentAdapter.swapData(response.current);
			}
			topAdapter.notifyDataSetChanged();
			// Null for fans, whose only list is the top one.
			if (currentAdapter != null) {
				currentAdapter.notifyDataSetChanged();
			}
		}
	};
}
