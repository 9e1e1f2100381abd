/*
 * Shows the cup selection pager. It first marks cups unlocked from the tournament progress stored
 * on the application object, then gives every cup to a trophy pager that has a snapping circle
 * indicator. If the application data is not initialised, the whole stack is popped instead.
 */
package com.cysalor.sssq.fragments.cup;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cysalor.sssq.R;
import com.cysalor.sssq.adapters.TrophyPagerAdapter;
import com.cysalor.sssq.application.SkySportsApp;
import com.cysalor.sssq.fragments.util.FragmentNoTicker;
import com.zendenia.internal.tools.ViewUtils;
import com.viewpagerindicator.CirclePageIndicator;

public class FragmentChooseCup extends FragmentNoTicker implements View.OnClickListener
{

    ViewPager mPager;

    public FragmentChooseCup()
    {

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_trophies, container,
                false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {

        super.onViewCreated(view, savedInstanceState);


        GAReportAnalytics("Trophy Cabinet");

        // In this case neither the pager nor the indicator is set up.
        if (!((SkySportsApp) getActivity().getApplication()).initialised)
        {
            getInterface().popAll();
        }
        else
        {

            mPager = (ViewPager) view.findViewById(R.id.trophy_pager);

            ViewUtils.attachOnClickListeners(view, this, R.id.back);

            // setCups needs mPager bound. It runs before setViewPager so that the indicator
            // attaches to a pager that already has its adapter.
            setCups();

            CirclePageIndicator mIndicator = (CirclePageIndicator) view.findViewById(R.id.titles);

            mIndicator.setViewPager(mPager);

            mIndicator.setSnap(true);

        }

    }

    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.back:
                getInterface().onBackPressed();
                break;
            default:

                break;
        }
    }

    public void setCups()
    {

        // A cup whose tournament has earned a trophy unlocks the next cup
        for (int i = 0; i < ((SkySportsApp) getActivity().getApplication()).cups.size(); i++)
        {
            // Every tournament is checked against every cup. Example: with cups A, B and C, a
            // tournament for B with trophy 1 unlocks C. A trophy on the last cup unlocks nothing.
            // Cups are never set locked here.
            for (int z = 0; z < ((SkySportsApp) getActivity().getApplication()).tournaments.size(); z++)
            {
                if (((SkySportsApp) getActivity().getApplication()).tournaments.get(z).cup_id.equals(((SkySportsApp) getActivity().getApplication()).cups.get(i).cup_id) && ((SkySportsApp) getActivity().getApplication()).tournaments.get(z).trophy > 0)
                {
                    if (i + 1 != ((SkySportsApp) getActivity().getApplication()).cups.size())
                    {
                        ((SkySportsApp) getActivity().getApplication()).cups.get(i + 1).unlocked = true;
                    }
                }
            }
        }

        // The adapter receives the whole cup list, including the unlocked flags set just above.
        TrophyPagerAdapter pagerAdapter = new TrophyPagerAdapter(
                getChildFragmentManager(), ((SkySportsApp) getActivity().getApplication()).cups, false);

        mPager.setAdapter(pagerAdapter);
    }
}
