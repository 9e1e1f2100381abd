/*
 * Pages through cups nine at a time, one trophy stand per page. Each stand's slice is built when
 * getItem is called, and FragmentStatePagerAdapter handles saving and recreating the fragments.
 */
package com.cysalor.sssq.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.cysalor.sssq.fragments.trophies.FragmentTrophyStand;
import com.cysalor.sssq.models.Cup;

import java.util.ArrayList;
import java.util.List;

public class TrophyPagerAdapter extends FragmentStatePagerAdapter {
    
    List<Cup> mData;
    
    boolean viewOnlyWon = false;
    
    public TrophyPagerAdapter(FragmentManager fm,List<Cup> data, boolean viewOnlyWon) {
        super(fm);
        this.mData = data;
        this.viewOnlyWon = viewOnlyWon;
    }

    @Override
    public Fragment getItem(final int position) {
        
        List<Cup> standtrophies = new ArrayList<Cup>();
        
        // Indices past the end throw, and the exception is swallowed, so the last stand simply
        // holds fewer cups. With 11 cups, page 1 gets indices 9 and 10.
        for(int i = (position * 9); i < (position * 9) + 9;++i){
            try{
                standtrophies.add(mData.get(i));
            }catch(IndexOutOfBoundsException e){
                
            }
        }

        FragmentTrophyStand stand = new FragmentTrophyStand();
        
        if(standtrophies != null)stand.setData(position, standtrophies, viewOnlyWon);
        
        return stand;
        
    }

    @Override
    public int getCount() {
        
        // 10 cups give ceil(1.11) = 2 pages; an empty list gives 0 pages.
        return (int) Math.ceil(mData.size() / 9f);
        
    }
}
