/*
 * Splits shop items into pages of up to six, each a FragmentShopPage built in the constructor with
 * its slice, the parent fragment and the shop type.
 */
package com.cysalor.sssq.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.cysalor.sssq.fragments.shop.FragmentShop;
import com.cysalor.sssq.fragments.shop.FragmentShopPage;
import com.cysalor.sssq.models.WSShopItem;
import com.zendenia.internal.tools.RWLog;

import java.util.ArrayList;
import java.util.List;

public class AdapterPagerShop extends FragmentPagerAdapter {
	
	public FragmentShopPage[] shopPages;
	

	public AdapterPagerShop(FragmentManager fm, List<WSShopItem> items, FragmentShop parent, String shoptype){
		super(fm);

		
		// pages is local here, and getCount uses the array length instead. For example, 7 items
		// give 2 pages holding 6 and 1 items.
		int pages = (int) Math.ceil(items.size() / 6.0);
		RWLog.d("PAGES: " + pages);
		
		shopPages = new FragmentShopPage[pages];
		for(int i = 0; i < shopPages.length; i++){
			
			shopPages[i] = new FragmentShopPage();

			List<WSShopItem> items_for_page = new ArrayList<WSShopItem>();
			// An index is added only when it exists, so the final page may be short.
			if(items.size() > (i * 6))items_for_page.add(items.get(i * 6));
			if(items.size() > (i * 6) + 1)items_for_page.add(items.get((i * 6) + 1));
			if(items.size() > (i * 6) + 2)items_for_page.add(items.get((i * 6) + 2));
			if(items.size() > (i * 6) + 3)items_for_page.add(items.get((i * 6) + 3));
			if(items.size() > (i * 6) + 4)items_for_page.add(items.get((i * 6) + 4));
			if(items.size() > (i * 6) + 5)items_for_page.add(items.get((i * 6) + 5));

			shopPages[i].setShopItems(parent,items_for_page,shoptype);
			
		}

	}

	@Override
	public int getCount() {
		
		// Returns the number of pages built in the constructor; the null check gives 0 only if
		// shopPages is cleared from outside, since it is a public field.
		return shopPages != null ? shopPages.length: 0;
		
	}
	

	@Override
	public Fragment getItem(int position) {

		return shopPages[position];
		
	}

}
