/*
 * Shows the signed-in user's profile and routes taps to edit screens or to a Facebook account
 * upgrade. The profile shows name, team jersey, avatar, nationality flag and XP level with
 * progress, all read from the application object's user. Each edit button pushes a choose screen
 * with an "editmode" flag set to true. The upgrade runs in two stages: facebookLogin gets a
 * Facebook session through FacebookHelper, and its listener calls tryToUpgrade, which sends the
 * access token, device ID and stored token in a Volley request. On success the new token and user
 * type "facebook" are saved and the stack is reset to the lobby.
 */
package com.cysalor.sssq.fragments.accounts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.Session;
import com.cysalor.sssq.R;
import com.cysalor.sssq.application.SkySportsApp;
import com.cysalor.sssq.customui.PlayerLobbyInfo;
import com.cysalor.sssq.fragments.lobby.FragmentLobby;
import com.cysalor.sssq.fragments.util.FragmentNoTicker;
import com.cysalor.sssq.helpers.FacebookHelper;
import com.cysalor.sssq.models.Team;
import com.cysalor.sssq.models.WSFBLogin;
import com.cysalor.sssq.models.XPLevel;
import com.cysalor.sssq.settings.UserSettings;
import com.cysalor.sssq.webservice.RequestFacebookUpgrade;
import com.zendenia.internal.customui.FontTextView;
import com.zendenia.internal.tools.RWLog;
import com.zendenia.internal.tools.ViewUtils;

import java.io.File;

public class FragmentEditProfile extends FragmentNoTicker implements View.OnClickListener
{
	PlayerLobbyInfo playerInfo;
	/**
	 * Created in onCreate so it exists before any tap on the upgrade button; facebookLogin
	 * replaces its listener on every call.
	 */
	private FacebookHelper facebookHelper;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		facebookHelper = new FacebookHelper(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_edit_profile, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// If the application has not finished initialising, the fragment stack is popped instead
		// of filling the view from user data.
		if(!((SkySportsApp)getActivity().getApplication()).initialised)
		{
			getInterface().popAll();
		}

		else
		{
			playerInfo = (PlayerLobbyInfo) view.findViewById(R.id.player_info);
			playerInfo.setName(((SkySportsApp)getActivity().getApplication()).user.firstname, ((SkySportsApp)getActivity().getApplication()).user.lastname);

			String userTeam = ((SkySportsApp)getActivity().getApplication()).user.team_id;
			Team team = ((SkySportsApp)getActivity().getApplication()).getTeamByID(userTeam);

			// The jersey is set only when the user has a team ID.
			if(userTeam != null)
			{
				playerInfo.setJersey(team);
			}

			if(((SkySportsApp)getActivity().getApplication()).user != null && ((SkySportsApp)getActivity().getApplication()).user.avatar != null)
			{
				playerInfo.setAvatarImage(((SkySportsApp)getActivity().getApplication()).user.avatar);
			}

			if(((SkySportsApp)getActivity().getApplication()).user != null && ((SkySportsApp)getActivity().getApplication()).user.nation_id != null)
			{
				String nationality = ((SkySportsApp)getActivity().getApplication()).user.nation_id;
				playerInfo.setFlag(((SkySportsApp)getActivity().getApplication()).getNationalityByID(nationality));
			}

			// Users already of type "facebook" have nothing to upgrade, so the button is hidden;
			// its click listener is still attached below.
			if(UserSettings.getUserType(getActivity()).equals("facebook"))
			{
				FontTextView upgrade = (FontTextView)view.findViewById(R.id.upgrade_facebook);
				upgrade.setVisibility(View.GONE);
			}

			XPLevel level = ((SkySportsApp)getActivity().getApplication()).getLevelFromXP(((SkySportsApp)getActivity().getApplication()).user.xp);

			// The level and bar are drawn only when the XP maps to a level; the seek bar receives
			// the current level, the next level and the raw XP.
			if(level != null)
			{
				XPLevel nextLevel = ((SkySportsApp)getActivity().getApplication()).getNextLevelFromXP(((SkySportsApp)getActivity().getApplication()).user.xp);
				playerInfo.setPlayerLevel(level);
				playerInfo.setPlayerSeekBar(level, nextLevel, ((SkySportsApp)getActivity().getApplication()).user.xp);
			}

			// Registers this fragment for the five buttons; onClick dispatches by view ID.
			ViewUtils.attachOnClickListeners(view, this, R.id.update_avatar, R.id.update_team, R.id.update_nationality, R.id.back, R.id.upgrade_facebook);
		}
	}

	@Override
	public void onClick(View view) {
		switch(view.getId())
		{
		case R.id.update_avatar:
			// b is declared in this case and reused in the update_nationality case, since all
			// cases of a switch share one scope.
			Bundle b = new Bundle();
			b.putBoolean("editmode", true);
			getInterface().pushNextFragment(FragmentChooseAvatar.class, b, true);
			break;
		case R.id.update_team:
			goToEditTeam();
			break;
		case R.id.update_nationality:
			b = new Bundle();
			b.putBoolean("editmode", true);
			getInterface().pushNextFragment(FragmentChooseNationality.class, b, true);
			break;
		case R.id.back:
			getInterface().onBackPressed();
			break;
		case R.id.upgrade_facebook:
			facebookLogin();
			break;
		}
	}

	public void goToEditTeam()
	{
		Bundle b = new Bundle();
		b.putBoolean("editmode", true);
		getInterface().pushNextFragment(FragmentChooseTeam.class, b, true);
	}




	private void facebookLogin()
	{
		// Progress stays on until the failure callback below or one of tryToUpgrade's callbacks
		// hides it.
		getInterface().showProgress(true);
		facebookHelper.setListener(new FacebookHelper.Listener() {

			@Override
			public void onSessionReady(Session session) {
				tryToUpgrade(session);
			}

			@Override
			public void onSessionFail(Session session, Exception exception) {
				getInterface().showProgress(false);
				getInterface().showToast(getString(R.string.ALERT_FACEBOOK_FAILED));
			}
		});
		// Requests the permissions listed in the fb_perms array resource; the outcome arrives
		// through the listener set above.
		facebookHelper.attemptLoginForPermissions(R.array.fb_perms);
	}

	private void tryToUpgrade(final Session session) {
		// The error listener picks a message by searching the raw response body. "duplicate key
		// error index" is checked first, so a body holding both it and "email" shows the exists
		// alert. Any other body with "email" shows the email restriction alert, any other body
		// shows the generic failure, and no response at all shows the connection alert.
		RequestFacebookUpgrade requestLogin = new RequestFacebookUpgrade(new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

				// Callbacks can arrive after the fragment is detached; with no activity, getString
				// and getInterface have nothing to work with, so the response is dropped.
				if(getActivity() != null)
				{
					if(error!=null && error.networkResponse != null){
						// Decodes the body bytes with the platform default charset.
						String errorReturned =  new String(error.networkResponse.data);
						RWLog.d(errorReturned);
						if(errorReturned.contains("duplicate key error index")){
							getInterface().showToast(getString(R.string.ALERT_FACEBOOK_EXISTS));
						}
						else if(errorReturned.contains("email")){
							getInterface().showToast(getString(R.string.ALERT_EMAIL_RESTRICTION));
						}
						else{
							getInterface().showToast(getString(R.string.ALERT_FACEBOOK_FAILED));
						}
					}
					else
						getInterface().showToast(getString(R.string.ALERT_CONNECTION_FAILED));
					getInterface().showProgress(false);

				}
			}




		}, new Response.Listener<WSFBLogin>() {
			@Override
			public void onResponse(WSFBLogin user) {
				if(getActivity() != null)
				{
					getInterface().showProgress(false);
					UserSettings.setToken(getActivity(), user.token);
					// An upgraded guest no longer needs the stored email credentials
					if(UserSettings.getUserType(getActivity()).equals("guest")){
						// getFileStreamPath points into the app's private files directory; the
						// result of each delete is not checked.
						File file = getActivity().getFileStreamPath("email");
						file.delete();
						File file2 = getActivity().getFileStreamPath("password");
						file2.delete();
					}
					// Must stay after the guest check above, which reads the old user type that
					// this overwrites.
					UserSettings.setUserType(getActivity(), "facebook");
					// The stack is popped before the lobby is pushed, and the lobby gets no
					// arguments.
					getInterface().popAll();
					getInterface().pushNextFragment(FragmentLobby.class, null,true);
				}
			}
		}, UserSettings.getDeviceID(getInterface()), session.getAccessToken(), UserSettings.getToken(getActivity()));
		// Progress is switched on again here, just before the request is queued.
		getInterface().showProgress(true);
		// Volley runs the request off the main thread and delivers both callbacks on the main
		// thread.
		getQueue().add(requestLogin);
	}

}
