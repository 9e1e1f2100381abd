/*
 * Lets the user pick a question pack, either for a solo cup (no match in the arguments) or for a
 * head-to-head match. A pager adapter builds page fragments, and each tile click on a page calls
 * back into selectQuestionPack. A pack that is not owned and has a nonzero coin value goes through
 * a confirm dialog and then a purchase request. On success the user's packs and coins are
 * refreshed and selectQuestionPack runs again. Owned or free packs lead to the cup kickoff, or
 * into updateMatchModel, which writes the pack into the match and swaps this screen for the
 * multiplayer kickoff. Page fragments live in the activity's fragment manager, so they are removed
 * by hand before leaving and on detach.
 */
package com.cysalor.sssq.fragments.question_packs;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.cysalor.sssq.R;
import com.cysalor.sssq.adapters.AdapterPagerQuestionPacks;
import com.cysalor.sssq.application.SkySportsApp;
import com.cysalor.sssq.builders.TutorialBuilder;
import com.cysalor.sssq.customui.PillButton;
import com.cysalor.sssq.customui.dialog.SkySportsDialog;
import com.cysalor.sssq.fragments.kickoff.FragmentKickoffCup;
import com.cysalor.sssq.fragments.kickoff.FragmentKickoffMultiplayer;
import com.cysalor.sssq.fragments.shop.FragmentShop;
import com.cysalor.sssq.fragments.util.FragmentNoTicker;
import com.cysalor.sssq.helpers.TriggerHelper;
import com.cysalor.sssq.helpers.TutorialHelper;
import com.cysalor.sssq.models.Match;
import com.cysalor.sssq.models.MatchTurn;
import com.cysalor.sssq.models.QuestionPack;
import com.cysalor.sssq.models.WSShopItem;
import com.cysalor.sssq.models.WSUser;
import com.cysalor.sssq.settings.UserSettings;
import com.cysalor.sssq.webservice.RequestPostPurchase;
import com.zendenia.internal.tools.ForgotArgumentException;
import com.zendenia.internal.tools.RWLog;
import com.zendenia.internal.tools.ViewUtils;
import com.viewpagerindicator.CirclePageIndicator;

public class FragmentChooseQuestionPack extends FragmentNoTicker implements View.OnClickListener {

	ViewPager mPager;
	AdapterPagerQuestionPacks mPagerAdapter;
	/**
	 * Null means single-player cup mode, and the onViewCreated, selectQuestionPack and tutorial
	 * branches all key off this.
	 */
	private Match match = null;
	boolean isChanging = false;
	PillButton coinView;
	PillButton matchballView;
	/**
	 * Blocks a second purchase dialog while one is open; either dialog button clears it.
	 */
	boolean pressed = false;
	String tournamentID;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments are required, but a missing "tournamentID" key is not checked and simply
		// leaves the field null.
		if (getArguments() == null) throw new ForgotArgumentException("Forgot tournamentID");
		tournamentID = getArguments().getString("tournamentID");

		match = getArguments().getParcelable("match");
	}

	/**
	 * coinView and matchballView are only assigned in onViewCreated, so this must not run before
	 * the view exists.
	 */
	public void updateUI() {
		coinView.setText(getInterface().addCommasToNumber(((SkySportsApp)getActivity().getApplication()).user.coins));
		matchballView.setText(""+((SkySportsApp)getActivity().getApplication()).matchball.amount);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		GAReportAnalytics("Question Pack Selection");
		View v = inflater.inflate(R.layout.fragment_choose_question_pack, container, false);
		// Only these three ids are routed to onClick here; pack tiles are handled by the page
		// fragments.
		ViewUtils.attachOnClickListeners(v, this, R.id.back,  R.id.coin_view,  R.id.match_ball_view);

		return v;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.back: {
				getInterface().onBackPressed();
				break;
			}
			case R.id.coin_view: {
				getInterface().playSound(16);
				// Pages are attached to the activity's fragment manager, not a child manager, so
				// they are cleared before pushing the shop.
				removeViewPagerFragments();
				Bundle b = new Bundle();
				b.putString("shoptype", "coins");
				getInterface().pushNextFragment(FragmentShop.class, b, true);
				break;
			}

			case R.id.match_ball_view: {
				getInterface().playSound(16);
				removeViewPagerFragments();
				Bundle b = new Bundle();
				b.putString("shoptype", "matchballs");
				getInterface().pushNextFragment(FragmentShop.class, b, true);
				break;
			}

		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// If the application object is not initialised, the screen is not built and the whole
		// stack is popped instead.
		if (((SkySportsApp) getActivity().getApplication()).initialised)
		{
			mPager = (ViewPager) view.findViewById(R.id.pager);
			if (match == null)
			{
				// Solo mode passes false and an empty previous pack, so pages show plain prices or
				// "Owned".
				mPagerAdapter = new AdapterPagerQuestionPacks(getActivity().getSupportFragmentManager(), false, "", ((SkySportsApp) getActivity().getApplication()).shop_question_pack, ((SkySportsApp) getActivity().getApplication()).user.question_packs, this, tournamentID);
			}
			else if (match.isPlayerOne(getActivity()))
			{
				// Player one passes the "first" marker, which makes pages label owned packs
				// "Owned" rather than showing a change cost.
				mPagerAdapter = new AdapterPagerQuestionPacks(getActivity().getSupportFragmentManager(), true, "first", ((SkySportsApp) getActivity().getApplication()).shop_question_pack, ((SkySportsApp) getActivity().getApplication()).user.question_packs, this, tournamentID);
			}
			else
			{
				// Player two passes the opponent's pack id, so that tile reads "Play Again" and
				// other owned packs show a change cost; turn_1.pack must be set here.
				mPagerAdapter = new AdapterPagerQuestionPacks(getActivity().getSupportFragmentManager(), true, match.turn_1.pack._id, ((SkySportsApp) getActivity().getApplication()).shop_question_pack, ((SkySportsApp) getActivity().getApplication()).user.question_packs, this, tournamentID);
			}
			mPager.setAdapter(mPagerAdapter);

			coinView = (PillButton)view.findViewById(R.id.coin_view);
			coinView.setLeftIcon(R.drawable.coins_icon);
			matchballView = (PillButton)view.findViewById(R.id.match_ball_view);
			matchballView.setLeftIcon(R.drawable.matchballs_icon_pill);

			CirclePageIndicator titleIndicator = (CirclePageIndicator)view.findViewById(R.id.titles);
			titleIndicator.setViewPager(mPager);
			titleIndicator.setSnap(true);

			((SkySportsApp)getActivity().getApplication()).updateUIHandler = new Handler()
			{
				// Any message refreshes both counters; the activity check matters because the
				// handler is stored on the application and can outlive this fragment.
				@Override
				public void handleMessage(Message msg) {
					if (getActivity()!=null)
					{
						coinView.setText( getInterface().addCommasToNumber(((SkySportsApp)getActivity().getApplication()).user.coins));
						matchballView.setText(""+((SkySportsApp)getActivity().getApplication()).matchball.amount);
					}
				}
			};

			updateUI();


			// Solo mode and match mode show the same message under different tutorial stages.
			if (match==null) showTutorialSingle();
			else showTutorialMulti();

		}
		else getInterface().popAll();

	}


	private void showTutorialSingle() {
		TutorialBuilder tutorialBuilder = new TutorialBuilder(getActivity())
				.setType(TutorialBuilder.TutorialType.a2)
				.setMessage(R.string.TUT_02_QP_SELECT)
				.setButtonOne(R.string.BTN_CONTINUE, null);
		TutorialHelper.showTutorial(getActivity(), tutorialBuilder, TutorialHelper.Stage.TUT_02_QP_SELECT, true);
	}


	private void showTutorialMulti() {
		TutorialBuilder tutorialBuilder = new TutorialBuilder(getActivity())
				.setType(TutorialBuilder.TutorialType.a2)
				.setMessage(R.string.TUT_02_QP_SELECT)
				.setButtonOne(R.string.BTN_CONTINUE, null);
		TutorialHelper.showTutorial(getActivity(), tutorialBuilder, TutorialHelper.Stage.TUT_03_H2H_QP_SELECTED, true);
	}

	/**
	 * Worked case: player two taps the pack player one already chose, which is unowned with
	 * coin_value 500. The third condition matches, so no purchase happens and the match is updated
	 * directly. Any other unowned priced pack opens the confirm dialog. Owned or free packs go to
	 * the cup kickoff with the adapter's tournament id, or into updateMatchModel when there is a
	 * match.
	 */
	public void selectQuestionPack(WSShopItem selectedItem, String tournamentIDAdapter) {
		getInterface().playSound(16);
		if ((!((SkySportsApp) getActivity().getApplication()).user.question_packs.contains(selectedItem.id)) && (selectedItem.coin_value != 0)) {
			if ((match!=null) && (match.turn_1!=null) && (match.turn_1.pack!=null) && (match.turn_1.pack._id.equals(selectedItem.id))) {
				updateMatchModel(selectedItem, tournamentIDAdapter);
			} else {
				makePurchaseDialog(selectedItem, -1, tournamentIDAdapter);
			}
		} else {

			if (match==null) {

				Bundle b = new Bundle();
				b.putString("questionPack", selectedItem.id);
				b.putString("tournamentID", tournamentIDAdapter);
				getInterface().pushNextFragment(FragmentKickoffCup.class, b, true);
				// Pages are removed after the push, using the adapter reference still held here.
				removeViewPagerFragments();
			} else {
				updateMatchModel(selectedItem, tournamentIDAdapter);
			}
		}
	}

	
	/**
	 * A match with id "empty", or one where this user is player one, gets a new turn_1 holding the
	 * chosen pack and state "T1_PACK". Otherwise turn_2 is filled, the state becomes "T2_PACK" and
	 * 100 coins are deducted through addCoins. This fragment is then popped before the kickoff is
	 * pushed, so going back from the kickoff does not land here again.
	 */
	public void updateMatchModel(WSShopItem selectedItem, String tournamentIDAdapter) {
		if (match._id.equals("empty")) {
			match.turn_1 = new MatchTurn();
			match.turn_1.pack = new QuestionPack();
			match.turn_1.pack._id = selectedItem.id;
			match.turn_1.pack.name = selectedItem.name;
			match.state = "T1_PACK";
		} else if (match.isPlayerOne(getActivity())) {
			match.turn_1 = new MatchTurn();
			match.turn_1.pack = new QuestionPack();
			match.turn_1.pack._id = selectedItem.id;
			match.turn_1.pack.name = selectedItem.name;
			match.state = "T1_PACK";

		} else {
			match.turn_2 = new MatchTurn();
			match.turn_2.pack = new QuestionPack();
			match.turn_2.pack._id = selectedItem.id;
			match.turn_2.pack.name = selectedItem.name;
			match.state = "T2_PACK";
			isChanging = true;
			((SkySportsApp) getActivity().getApplication()).addCoins( -100);
		}
		removeViewPagerFragments();
		Bundle b = new Bundle();
		b.putParcelable("match", match);
		getInterface().popFragment();
		getInterface().pushNextFragment(FragmentKickoffMultiplayer.class,b, true);

	}

	/**
	 * The price shown starts from the item's coin_value and is replaced by the application's
	 * queryFuseboxx string when that string is non-empty. For example, coin_value 500 with a
	 * returned "750" gives a button reading "750 Coins". The amount parameter is not read.
	 */
	public void makePurchaseDialog(final WSShopItem selectedItem, int amount, final String tournamentIDAdapter) {
		getInterface().playSound(16);
		if (!pressed) {
			pressed = true;

			int coinValue = selectedItem.coin_value;
			String coin_value = ((SkySportsApp) getActivity().getApplication()).queryFuseboxx(selectedItem.id);
			if (coin_value!=null && !coin_value.isEmpty())
			{
				// Integer.parseInt throws NumberFormatException if the returned string is not a
				// whole number.
				coinValue=Integer.parseInt(coin_value);
			}
			SkySportsDialog dialog = new SkySportsDialog(getActivity());
			// Since the dialog cannot be cancelled, one of the two buttons always runs and resets
			// pressed.
			dialog.setCancelable(false);
			dialog.setMessage(getString(R.string.SHOP_SCREEN_LBL_PURCHASE_CONFIRM, selectedItem.name));
			dialog.setTitle("Confirm");
			dialog.setPositiveButton(getInterface().addCommasToNumber(Math.abs(coinValue))+" Coins", new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					makePurchase(selectedItem, -1, tournamentIDAdapter);

					pressed=false;
				}
			}, true);
			dialog.addCoinToPositive();
			dialog.setNegativeButton("Cancel", new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					pressed =false;

				}
			}, true);
			dialog.show();
		}
	}

	/**
	 * The request is only built when queryFuseboxx returns a non-empty string for the item. If it
	 * returns null or empty, nothing happens: no request and no dialog. That parsed value is sent
	 * as coin_value and checked with hasEnoughCoins; when coins are short, the buy-coins dialog is
	 * shown instead.
	 */
	public void makePurchase(final WSShopItem item, int amount, final String tournamentIDAdapter) {
		JsonObject obj = new JsonObject();
		obj.addProperty("id", item.id);
		String coin_value = ((SkySportsApp) getActivity().getApplication()).queryFuseboxx(item.id);
		if (coin_value!=null && !coin_value.isEmpty())
		{
			obj.addProperty("coin_value", Integer.parseInt(coin_value));
			if (((SkySportsApp) getActivity().getApplication()).hasEnoughCoins(Integer.parseInt(coin_value))) {
				RequestPostPurchase request = new RequestPostPurchase(
						new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								// Callbacks can arrive after the fragment has detached, so UI work
								// is skipped when there is no activity.
								if (getActivity()!=null)
								{
									getInterface().showProgress(false);
								}
							}
						},
						new Response.Listener<WSUser>() {

							@Override
							public void onResponse(WSUser response) {
								if (getActivity()!=null)
								{
									getInterface().showProgress(false);
									// Process response
									if (response.error == null) {
										// On success, coins, the three lifeline counts and the
										// owned pack list are copied from the server's user onto
										// the local user.
										TriggerHelper.doXPTrigger(getInterface(), "xp_trigger_id.purchase_item", false);
										((SkySportsApp) getActivity().getApplication()).user.coins = response.coins;
										((SkySportsApp) getActivity().getApplication()).user.lifelines_50 = response.lifelines_50;
										((SkySportsApp) getActivity().getApplication()).user.lifelines_experts = response.lifelines_experts;
										((SkySportsApp) getActivity().getApplication()).user.lifelines_studio = response.lifelines_studio;
										((SkySportsApp) getActivity().getApplication()).user.question_packs = response.question_packs;
										updateUI();
										// Re-entering selection now normally finds the pack in
										// question_packs and takes the owned path to kickoff.
										selectQuestionPack(item, tournamentIDAdapter);
									} else {
										// A server-side error is only logged; the spinner is
										// already hidden and the user stays on this screen.
										RWLog.d(response.error.message);
									}
								}
							}
						}, obj, UserSettings.getDeviceID(getActivity()), UserSettings.getToken(getActivity()));

				// The spinner goes up before queueing, and both listeners take it down.
				getInterface().showProgress(true);
				getQueue().add(request);
			} else {
				buyCoinsDialog();
			}
		}
	}

	/**
	 * "Yes" opens the coins shop after clearing the pages; "No" only closes the dialog.
	 */
	public void buyCoinsDialog() {
		SkySportsDialog dialog = new SkySportsDialog(getActivity());
		dialog.setCancelable(false);
		dialog.setMessage(getString(R.string.ALERT_NO_COINS));
		dialog.setTitle("Not Enough Coins");
		dialog.setPositiveButton("Yes", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				removeViewPagerFragments();
				Bundle b = new Bundle();
				b.putString("shoptype", "coins");
				getInterface().pushNextFragment(FragmentShop.class, b, true);
			}
		}, true);
		dialog.setNegativeButton("No", null, true);
		dialog.show();
	}


	/**
	 * Each page is removed in its own committed transaction. Nulling the array and the adapter
	 * makes any later call a no-op, so the several exit paths can all call this safely.
	 */
	public void removeViewPagerFragments() {
		if (mPagerAdapter != null) {
			for (int i=0; i<mPagerAdapter.getCount(); i++) {
				getActivity().getSupportFragmentManager().beginTransaction().remove(mPagerAdapter.questionPackPages[i]).commit();
				mPagerAdapter.questionPackPages[i] = null;
			}
			mPagerAdapter.questionPackPages = null;
			mPagerAdapter = null;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Skipped while the activity itself is being destroyed, because its fragment manager is
		// going away anyway.
		if (getActivity() != null && !getInterface().isOnDestroyCalled()) {
			removeViewPagerFragments();
		}
	}
}
