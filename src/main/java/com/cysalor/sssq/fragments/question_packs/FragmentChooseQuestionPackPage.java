/*
 * Shows one pager page of up to six question-pack tiles. setQuestionPacks must be called before
 * the view is created, because onViewCreated reads the items, owned ids, mode and previous pack it
 * stores. Each tile is labelled with a price, "Owned", a change cost or "Play Again". Clicks pass
 * that tile's item to the parent fragment's selectQuestionPack. Slots without an item are hidden.
 */
package com.cysalor.sssq.fragments.question_packs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cysalor.sssq.R;
import com.cysalor.sssq.application.SkySportsApp;
import com.cysalor.sssq.customui.SquareRichImage;
import com.cysalor.sssq.fragments.util.FragmentMain;
import com.cysalor.sssq.models.WSShopItem;
import com.zendenia.internal.tools.RWLog;

import java.util.ArrayList;
import java.util.List;

public class FragmentChooseQuestionPackPage extends FragmentMain implements View.OnClickListener {
	/**
	 * List position 0 to 5 maps to tile item_1 to item_6, both here and in onClick.
	 */
	private List<WSShopItem> ShopItems = new ArrayList<WSShopItem>();
	private FragmentChooseQuestionPack fragmentChooseQuestionPack;
	SquareRichImage[] shopItemViews = new SquareRichImage[6];
	List<String> ownedQuestionPacks;
	boolean isMultiplayer = false;
	/**
	 * Holds "first" for player one, the opponent's pack id for player two, or empty in solo mode.
	 */
	String previousQuestionPack = "";
	String tournamentID;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_shop_pages, container, false);
	}

	int[] resourceIDs = new int[]{R.id.item_1, R.id.item_2, R.id.item_3, R.id.item_4, R.id.item_5, R.id.item_6};
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		if (((SkySportsApp) getActivity().getApplication()).initialised) {
			for (int i=0; i<ShopItems.size(); i++) {
				shopItemViews[i] = (SquareRichImage) view.findViewById(resourceIDs[i]);
				shopItemViews[i].setTopText(ShopItems.get(i).name);
				// Uses the same unowned-and-priced test as the parent's selectQuestionPack, so the
				// label matches what a tap will do.
				if ((!ownedQuestionPacks.contains(ShopItems.get(i).id)) && (ShopItems.get(i).coin_value != 0)) {
					String coin_value = ((SkySportsApp) fragmentChooseQuestionPack.getActivity().getApplication()).queryFuseboxx(ShopItems.get(i).id);
					if (coin_value!=null && !coin_value.isEmpty())
					{
						// A non-empty queried price replaces coin_value, and both are shown as
						// absolute values; for example "-750" displays as 750.
						shopItemViews[i].setBottomText(getInterface().addCommasToNumber(Math.abs(Integer.parseInt(coin_value))));
					}
					else
					{
						shopItemViews[i].setBottomText(getInterface().addCommasToNumber(Math.abs(ShopItems.get(i).coin_value)));	
					}
					shopItemViews[i].setBottomTextDrawable(getResources().getDrawable(R.drawable.coins_icon));
					
				} else {
					if (isMultiplayer) {
						if (previousQuestionPack.equals("first")) {
							shopItemViews[i].setBottomTextDrawable(getResources().getDrawable(R.drawable.questions_right_badge_white));
							shopItemViews[i].setBottomText("Owned");
						} else {
							// Player two sees owned packs with the change cost read under the
							// "coin_trigger_id.question_pack_change" key, e.g. "100 - Change".
							int cost = Integer.parseInt(((SkySportsApp)getActivity().getApplication()).queryFuseboxx("coin_trigger_id.question_pack_change"));
							shopItemViews[i].setBottomTextDrawable(getResources().getDrawable(R.drawable.coins_icon));
							shopItemViews[i].setBottomText(getInterface().addCommasToNumber(Math.abs(cost))+" - Change");
						}
					} else {
						shopItemViews[i].setBottomTextDrawable(getResources().getDrawable(R.drawable.questions_right_badge_white));
						shopItemViews[i].setBottomText("Owned");
					}
				}

				// Runs last, so "Play Again" with no icon overrides any label set above for the
				// opponent's pack.
				if (isMultiplayer && ShopItems.get(i).id.equals(previousQuestionPack)) {
					shopItemViews[i].setBottomTextDrawable(null);
					shopItemViews[i].setBottomText("Play Again");
				}

				shopItemViews[i].loadImageFromWeb(ShopItems.get(i).image);
				shopItemViews[i].setOnClickListener(this);
			}
			
			// Views left null by the first loop are looked up only to be hidden; INVISIBLE keeps
			// their grid space.
			for (int i=0; i<shopItemViews.length; i++) {
				if (shopItemViews[i] == null) {
					shopItemViews[i] = (SquareRichImage) view.findViewById(resourceIDs[i]);
					shopItemViews[i].setVisibility(View.INVISIBLE);
				}
			}
		}
		else getInterface().popAll();

	}

	public void setQuestionPacks(FragmentChooseQuestionPack fragmentChooseQuestionPack, List<WSShopItem> ShopItems, List<String> ownedPacks, boolean isMultiplayer, String previousQuestionPack, String tournamentID) {
		this.fragmentChooseQuestionPack = fragmentChooseQuestionPack;
		this.ShopItems = ShopItems;
		ownedQuestionPacks = ownedPacks;
		this.isMultiplayer = isMultiplayer;
		this.previousQuestionPack = previousQuestionPack;
		this.tournamentID = tournamentID;
	}



	@Override
	public void onClick(View v) {

		// Each tile id selects the item at the matching list index and forwards it with this
		// page's tournament id.
		switch (v.getId()) {
		case R.id.item_1: {
			fragmentChooseQuestionPack.selectQuestionPack(ShopItems.get(0), tournamentID);
			break;
		}
		case R.id.item_2: {
			fragmentChooseQuestionPack.selectQuestionPack(ShopItems.get(1), tournamentID);
			break;
		}
		case R.id.item_3: {
			fragmentChooseQuestionPack.selectQuestionPack(ShopItems.get(2), tournamentID);
			break;
		}
		case R.id.item_4: {
			fragmentChooseQuestionPack.selectQuestionPack(ShopItems.get(3), tournamentID);
			break;
		}
		case R.id.item_5: {
			fragmentChooseQuestionPack.selectQuestionPack(ShopItems.get(4), tournamentID);
			break;
		}
		case R.id.item_6: {
			fragmentChooseQuestionPack.selectQuestionPack(ShopItems.get(5), tournamentID);
			break;
		}
		}

	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// Logs that the page was destroyed.
		RWLog.i("CupLobbyPage Destroy");
	}
}
