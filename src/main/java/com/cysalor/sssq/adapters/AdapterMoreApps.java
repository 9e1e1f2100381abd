/*
 * Splits a list of apps into pager pages of up to nine apps each. The constructor builds every
 * FragmentMoreAppsPage up front, so getItem only returns a fragment that already exists.
 */
package com.cysalor.sssq.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.cysalor.sssq.fragments.more_apps.FragmentMoreAppsPage;
import com.cysalor.sssq.models.App;
import com.zendenia.internal.tools.RWLog;

import java.util.ArrayList;
import java.util.List;

public class AdapterMoreApps extends FragmentPagerAdapter {
	
	public FragmentMoreAppsPage[] moreAppsPages;
	int pages = -1;

	public AdapterMoreApps(FragmentManager fm, List<App> items) {
		super(fm);
		
		// 20 apps give ceil(2.22) = 3 pages holding 9, 9 and 2 apps; an empty list gives 0 pages.
		pages = (int) Math.ceil(items.size() / 9.0);
		RWLog.d("PAGES: " + pages);
		
		moreAppsPages = new FragmentMoreAppsPage[pages];
				
		for(int i = 0; i < moreAppsPages.length; i++){
			
			moreAppsPages[i] = new FragmentMoreAppsPage();
			
			List<App> items_for_page = new ArrayList<App>();
			// Each guard adds index i*9+k only when that index exists, which lets the last page be
			// short.
			if(items.size() > (i * 9))items_for_page.add(items.get(i * 9));
			if(items.size() > (i * 9) + 1)items_for_page.add(items.get((i * 9) + 1));
			if(items.size() > (i * 9) + 2)items_for_page.add(items.get((i * 9) + 2));
			if(items.size() > (i * 9) + 3)items_for_page.add(items.get((i * 9) + 3));
			if(items.size() > (i * 9) + 4)items_for_page.add(items.get((i * 9) + 4));
			if(items.size() > (i * 9) + 5)items_for_page.add(items.get((i * 9) + 5));
			if(items.size() > (i * 9) + 6)items_for_page.add(items.get((i * 9) + 6));
			if(items.size() > (i * 9) + 7)items_for_page.add(items.get((i * 9) + 7));
			if(items.size() > (i * 9) + 8)items_for_page.add(items.get((i * 9) + 8));
			
			moreAppsPages[i].setMoreApps(items_for_page);
			
		}
		
	}
	
	@Override
	public int getCount() {
		return pages;
	}
	
	@Override
	public Fragment getItem(int position) {
		
		// position must be below pages, because the array has exactly that many entries.
		return moreAppsPages[position]; 
		
	}

}
