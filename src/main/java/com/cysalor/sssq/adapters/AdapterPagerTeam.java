/*
 * Backs a ViewPager with one JerseyView per team. Each view is built in instantiateItem from the
 * list last given to swapData and removed in destroyItem. The page object is the view itself,
 * which is why isViewFromObject compares identity. swapData replaces the list and notifies the
 * pager.
 */
package com.cysalor.sssq.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.cysalor.sssq.customui.JerseyView;
import com.cysalor.sssq.models.Team;

import java.util.ArrayList;
import java.util.List;

/**
 * The jerseys of a league's teams, one a page.
 */
public class AdapterPagerTeam extends PagerAdapter
{
    private final Context context;
    private List<Team> teams = new ArrayList<Team>();

    public AdapterPagerTeam(Context context)
    {
        this.context = context;
    }

    public void swapData(List<Team> teams)
    {
        // A null list becomes empty, so getCount answers 0 and getItem is never asked to read from
        // null.
        this.teams = teams != null ? teams : new ArrayList<Team>();
        notifyDataSetChanged();
    }

    public Team getItem(int position)
    {
        return teams.get(position);
    }

    @Override
    public int getCount()
    {
        return teams.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        // Each page gets a fresh view, and none is recycled between positions.
        JerseyView jersey = new JerseyView(context);
        jersey.setJersey(getItem(position));
        container.addView(jersey);
        return jersey;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object)
    {
        // the pages show another league after swapData, so rebuild them all
        return POSITION_NONE;
    }
}
