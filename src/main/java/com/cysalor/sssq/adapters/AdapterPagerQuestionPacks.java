/*
 * Splits shop items into question-pack pages of up to six items each. Every page gets its slice
 * together with the parent fragment, the owned items and the multiplayer setup values, which are
 * passed through unchanged.
 */
package com.cysalor.sssq.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.cysalor.sssq.fragments.question_packs.FragmentChooseQuestionPack;
import com.cysalor.sssq.fragments.question_packs.FragmentChooseQuestionPackPage;
import com.cysalor.sssq.models.WSShopItem;
import com.zendenia.internal.tools.RWLog;

import java.util.ArrayList;
import java.util.List;

public class AdapterPagerQuestionPacks extends FragmentPagerAdapter{
	
	public FragmentChooseQuestionPackPage[] questionPackPages;
	int pages = -1;
	
	public AdapterPagerQuestionPacks(FragmentManager fm, boolean isMultiplayerMatchSetup,String multiMatchQuestionPackID, List<WSShopItem> items, List<String> ownedItems, FragmentChooseQuestionPack parent, String otherPlayerID) {
		super(fm);

		// 13 items give ceil(2.17) = 3 pages holding 6, 6 and 1 items; no items give no pages.
		pages = (int) Math.ceil(items.size() / 6.0);
		RWLog.d("PAGES: " + pages);
		
		questionPackPages = new FragmentChooseQuestionPackPage[pages];
		for(int i = 0; i < questionPackPages.length; i++){
			
			questionPackPages[i] = new FragmentChooseQuestionPackPage();

			List<WSShopItem> items_for_page = new ArrayList<WSShopItem>();
			// Each guard adds index i*6+k only if it exists, so only the last page can hold fewer
			// than six items.
			if(items.size() > (i * 6))items_for_page.add(items.get(i * 6));
			if(items.size() > (i * 6) + 1)items_for_page.add(items.get((i * 6) + 1));
			if(items.size() > (i * 6) + 2)items_for_page.add(items.get((i * 6) + 2));
			if(items.size() > (i * 6) + 3)items_for_page.add(items.get((i * 6) + 3));
			if(items.size() > (i * 6) + 4)items_for_page.add(items.get((i * 6) + 4));
			if(items.size() > (i * 6) + 5)items_for_page.add(items.get((i * 6) + 5));

			// Every page receives the same parent, ownedItems and multiplayer arguments; only
			// items_for_page differs between pages.
			questionPackPages[i].setQuestionPacks(parent,items_for_page,ownedItems,isMultiplayerMatchSetup,multiMatchQuestionPackID,otherPlayerID);
			
		}

	}

	@Override
	public int getCount() {
		return pages;
	}

	@Override
	public Fragment getItem(int position) {
		return questionPackPages[position];
	}



}
