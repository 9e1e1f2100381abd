/*
 * Offers four ways to start a head-to-head game: a Facebook friend, a contact, a previous
 * opponent, or a random opponent. The random path marks the fragment random and calls the
 * inherited requestNewGame. The result arrives in onNewGame, which tags the match and pushes the
 * question-pack chooser with the match attached. The gettingNewGame flag ignores every click while
 * a request is out; onNewGame and onResume clear it. Users who are not on Facebook are offered a
 * login instead; a successful upgrade stores the new token and type and resets the stack to the
 * lobby.
 */
package com.cysalor.sssq.fragments.multiplayer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.Session;
import com.cysalor.sssq.R;
import com.cysalor.sssq.application.SkySportsApp;
import com.cysalor.sssq.builders.TutorialBuilder;
import com.cysalor.sssq.customui.dialog.SkySportsDialog;
import com.cysalor.sssq.fragments.lobby.FragmentLobby;
import com.cysalor.sssq.fragments.question_packs.FragmentChooseQuestionPack;
import com.cysalor.sssq.fragments.quiz.FragmentTurn;
import com.cysalor.sssq.helpers.FacebookHelper;
import com.cysalor.sssq.helpers.TutorialHelper;
import com.cysalor.sssq.models.Match;
import com.cysalor.sssq.models.WSFBLogin;
import com.cysalor.sssq.settings.UserSettings;
import com.cysalor.sssq.webservice.RequestFacebookUpgrade;
import com.zendenia.internal.tools.ViewUtils;

public class FragmentCreateMultiplayerGame extends FragmentTurn implements View.OnClickListener {
	/**
	 * Set by startRandomGame; onNewGame copies it onto a successful match.
	 */
	boolean isRandom = false;
	/**
	 * While true, onClick ignores every button, back included.
	 */
	boolean gettingNewGame = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_new_game, container,false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getInterface().showTicker(false);
		GAReportAnalytics("Head to Head - Challenge Menu");
		// When uninitialised, the stack is popped and no listeners are attached.
		if(!((SkySportsApp)getActivity().getApplication()).initialised){
			getInterface().popAll();
		}else{
			ViewUtils.attachOnClickListeners(view,this,R.id.facebook_friends,R.id.email_game,R.id.random,R.id.previous,R.id.back);
		}
	}
	
	@Override
	protected void onNewGame(Match game,boolean success) {
		// Cleared before checking the outcome, so the buttons respond again after both success and
		// failure.
		gettingNewGame = false;
		if(success){
			if(isRandom){
				game.isRandom = true;
			}
			moveToChooseQuestionPack(game);
		}else{
			// A failure with a match object shows the no-opponent toast. A failure with a null
			// match is silent.
			if(game != null){
				getInterface().showToast(getString(R.string.ALERT_NO_OPPONENT));
			}
		}
	}
	
	@Override
	public void onClick(View view) {
		if(!gettingNewGame){
			switch(view.getId()){
			case R.id.back:
				getInterface().onBackPressed();
				break;
			case R.id.facebook_friends:
				getInterface().playSound(16);
				// Only the "facebook" user type goes straight to friend selection; any other type
				// gets the login dialog.
				if(UserSettings.getUserType(getActivity()).equals("facebook")){
					getInterface().pushNextFragment(FragmentSelectFriend.class, null, true);
				}else{
					dialogFacebookLogin();
				}
				break;
			case R.id.email_game:
				getInterface().playSound(16);
				getInterface().pushNextFragment(FragmentSelectContact.class, null, false);
				break;
			case R.id.random:
				// without match balls no game is asked for (only the out-of-match-balls dialog shows)
				gettingNewGame = ((SkySportsApp) getActivity().getApplication()).hasMatchballs();
				getInterface().playSound(16);
				// The tutorial is requested before the game request goes out, whether or not match
				// balls are available.
				showTutorialNewRandom();
				startRandomGame();
				GAReportAnalytics("Head to Head - Random Opponent");
				break;
			case R.id.previous:
				getInterface().playSound(16);
				getInterface().pushNextFragment(FragmentSelectPrevious.class, null, false);
				break;
			}
		}
	}
	
	@Override
	public void onResume() {
		// Reset before super.onResume, so returning to this screen unlocks the buttons even if
		// onNewGame never ran.
		gettingNewGame = false;
		super.onResume();
	}
	
	private void showTutorialNewRandom() {
		TutorialBuilder t = new TutorialBuilder(getActivity())
		.setType(TutorialBuilder.TutorialType.b2)
		.setMessage(R.string.TUT_03_INVITE_RANDOM)
		.setButtonOne(R.string.BTN_CONTINUE,null);
		TutorialHelper.showTutorial(getActivity(),t,TutorialHelper.Stage.TUT_03_INVITE_RANDOM,true);
		
	}

	private void startRandomGame() {
		isRandom  = true;
		requestNewGame("", false);
	}
	

	private void moveToChooseQuestionPack(final Match newGame) {
		Bundle b = new Bundle();
		// The match is passed as a Parcelable under the key "match".
		b.putParcelable("match", newGame);
		getInterface().pushNextFragment(FragmentChooseQuestionPack.class, b	, true);
	}
	

	public void dialogFacebookLogin(){
		SkySportsDialog builder = new SkySportsDialog(getActivity());
		// Not cancellable, so only Yes or No closes it; only Yes starts the login.
		builder.setCancelable(false);
		builder.setMessage(getString(R.string.ALERT_LOGIN_FACEBOOK));
		builder.setTitle("Login With Facebook");
		builder.setPositiveButton("Yes", new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				facebookLogin();
			}},true);
		builder.setNegativeButton("No", null,true);
		builder.show();
	}
	
	private void facebookLogin() {
		FacebookHelper fbh = new FacebookHelper(getActivity());
		// Progress stays visible until the session fails here, or until tryToUpgrade's request
		// answers.
		getInterface().showProgress(true);
		fbh.setListener(new FacebookHelper.Listener() {
			@Override
			public void onSessionReady(Session session) {
				tryToUpgrade(session);
			}

			@Override
			public void onSessionFail(Session session, Exception e) {
				getInterface().showProgress(false);
				getInterface().showToast(getString(R.string.ALERT_FACEBOOK_FAILED));
			}
		});
		fbh.attemptLoginForPermissions(R.array.fb_perms);
	}
	
	private void tryToUpgrade(Session session) {
		// Sends the device ID, the Facebook access token and the stored token. An error whose body
		// contains "duplicate key error index" is shown as the Facebook account already existing;
		// any other error body gets the generic failure toast.
		RequestFacebookUpgrade requestLogin = new RequestFacebookUpgrade(new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// The response may arrive after the fragment has left its activity, so nothing is
				// touched then.
				if(getActivity()!=null){
					// A null error shows no toast but still hides the progress indicator.
					if(error != null){
						if(error.networkResponse != null && error.networkResponse.data != null
								&& new String(error.networkResponse.data).contains("duplicate key error index")){
							getInterface().showToast(getString(R.string.ALERT_FACEBOOK_EXISTS));
						}else{
							getInterface().showToast(getString(R.string.ALERT_FACEBOOK_FAILED));
						}
					}
					getInterface().showProgress(false);
				}
			}
		}, new Response.Listener<WSFBLogin>() {
			@Override
			public void onResponse(WSFBLogin response) {
				if(getActivity()!=null){
					getInterface().showProgress(false);
					// The returned token replaces the stored one, and the user type becomes
					// "facebook". A later tap on Facebook friends then goes straight to the friend
					// list.
					UserSettings.setToken(getActivity(),response.token);
					UserSettings.setUserType(getActivity(), "facebook");
					getInterface().popAll();
					getInterface().pushNextFragment(FragmentLobby.class, null, true);
				}
			}
		},UserSettings.getDeviceID(getInterface()),session.getAccessToken(),UserSettings.getToken(getActivity()));
		// Progress is already showing from facebookLogin; this call keeps it up while the request
		// is queued.
		getInterface().showProgress(true);
		getQueue().add(requestLogin);
	}
}
