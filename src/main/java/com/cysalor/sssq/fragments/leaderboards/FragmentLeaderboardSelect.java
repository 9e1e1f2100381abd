/*
 * Shows a menu of four leaderboard kinds plus a back button. Each leaderboard click plays a sound
 * and passes a kind string ("friends", "global", "fans" or "studio") to goToLeaderboards. For
 * users other than guests, that method pushes FragmentLeaderboards with the kind in its arguments.
 * A guest gets a tutorial instead, whose Register button clears the fragment stack and opens
 * FragmentLaunch.
 */
package com.cysalor.sssq.fragments.leaderboards;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cysalor.sssq.R;
import com.cysalor.sssq.builders.TutorialBuilder;
import com.cysalor.sssq.fragments.launch.FragmentLaunch;
import com.cysalor.sssq.fragments.util.FragmentNoTicker;
import com.cysalor.sssq.helpers.TutorialHelper;
import com.cysalor.sssq.settings.UserSettings;
import com.zendenia.internal.tools.ViewUtils;

public class FragmentLeaderboardSelect extends FragmentNoTicker implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_leaderboard_select, container,false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		GAReportAnalytics("Leaderboard Menu");
		// Back gets a listener too, but onClick plays no sound for it, unlike the four leaderboard
		// buttons.
		ViewUtils.attachOnClickListeners(view,this,R.id.leaderboard_friends,R.id.leaderboard_global,R.id.leaderboard_fans,R.id.leaderboard_studio,R.id.back);
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.back:
			getInterface().onBackPressed();
			break;
		case R.id.leaderboard_friends:
			getInterface().playSound(16);
			goToLeaderboards("friends");
			break;
		case R.id.leaderboard_global:
			getInterface().playSound(16);
			goToLeaderboards("global");
			break;
		case R.id.leaderboard_fans:
			getInterface().playSound(16);
			goToLeaderboards("fans");
			break;
		case R.id.leaderboard_studio:
			getInterface().playSound(16);
			goToLeaderboards("studio");
			break;
		}
	}
	
	public void goToLeaderboards(String type) {
		// Only the exact user type "guest" is held back; every other type reaches the leaderboard
		// screen.
		if(UserSettings.getUserType(getActivity()).equals("guest")){
			showTutorialGuestTutorial();
		}else{
			Bundle args = new Bundle();
			// The chosen kind travels to the next screen under the key "type".
			args.putString("type", type);
			getInterface().pushNextFragment(FragmentLeaderboards.class,args,true);
		}
	}
	private void showTutorialGuestTutorial() {
		// The tutorial can be neither dismissed nor cancelled, so the user must press one of its
		// two buttons. "Play as Guest" has no listener and does nothing beyond what the tutorial
		// does when a button is pressed.
		TutorialBuilder t = new TutorialBuilder(getActivity())
		.setType(TutorialBuilder.TutorialType.b2)
		.setMessage(R.string.TUT_01_LEADERBOARDS_GUEST)
		.setDismissable(false)
		.setCancelable(false)
		.setShowMoreThanOnce(true)
		.setButtonOne("Register", new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Popping everything first means the launch screen starts from an empty back stack
				// instead of sitting on top of this menu.
				getInterface().popAll();
				getInterface().pushNextFragment(FragmentLaunch.class, null, true);
			}})
		.setButtonTwo("Play as Guest", null);
		TutorialHelper.showTutorial(getActivity(),t,TutorialHelper.Stage.TUT_01_LEADERBOARDS_GUEST,false);
		
	}
}
