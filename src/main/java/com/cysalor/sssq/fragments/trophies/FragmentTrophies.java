/*
 * Shows the trophy cabinet as a swipeable pager of cups, with a circle page indicator and a back
 * button. onCreateView inflates the layout, reports the screen to analytics, then calls setCups.
 * setCups reads the application's shared cups and tournaments lists, marks as unlocked each cup
 * that follows a cup whose tournament has a trophy, and sets the pager adapter. When the
 * application isn't initialised, setCups pops every fragment instead, and the indicator is never
 * wired to the pager.
 */
package com.cysalor.sssq.fragments.trophies;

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

public class FragmentTrophies extends FragmentNoTicker implements View.OnClickListener
{
    ViewPager mPager;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_trophies, container, false);

        GAReportAnalytics("Trophy Cabinet");

        mPager = (ViewPager) view.findViewById(R.id.trophy_pager);

        ViewUtils.attachOnClickListeners(view, this, R.id.back);

        // setCups needs mPager assigned first, since it sets the adapter on it; it runs before the
        // initialised check so the uninitialised case is handled inside it.
        setCups();
        if (!((SkySportsApp) getActivity().getApplication()).initialised)
            return view;

        CirclePageIndicator indicator = (CirclePageIndicator)view.findViewById(R.id.titles);
        indicator.setViewPager(mPager);
        indicator.setSnap(true);

        return view;
    }

    @Override
    public void onClick(final View view)
    {
        switch (view.getId())
        {
            case R.id.back:
                getInterface().onBackPressed();
                break;
        }
    }

    /**
     * Unlocking follows list order. With cups [A, B, C] and A's tournament having trophy 1, B gets
     * unlocked = true. A trophy on the last cup unlocks nothing because no cup follows it. Flags
     * are only ever set to true here, never cleared.
     */
    public void setCups()
    {
        if (((SkySportsApp) getActivity().getApplication()).initialised)
        {
            for (int i = 0; i < ((SkySportsApp) getActivity().getApplication()).cups.size(); i++)
            {
                for (int z = 0; z < ((SkySportsApp) getActivity().getApplication()).tournaments.size(); z++)
                {
                    SkySportsApp app = (SkySportsApp) getActivity().getApplication();
                    if (app.tournaments.get(z).cup_id.equals(((SkySportsApp) getActivity().getApplication()).cups.get(i).cup_id))
                    {
                        if (app.tournaments.get(z).trophy > 0)
                        {
                            if (i + 1 != ((SkySportsApp) getActivity().getApplication()).cups.size())
                            {
                                ((SkySportsApp) getActivity().getApplication()).cups.get(i + 1).unlocked = true;
                            }
                        }
                    }
                }
            }

            // The adapter is handed the application's cups list after the unlock flags above have
            // been updated.
            TrophyPagerAdapter adapter = new TrophyPagerAdapter(getChildFragmentManager(), ((SkySportsApp) getActivity().getApplication()).cups, false);
            mPager.setAdapter(adapter);
        }
        else
        {
            getInterface().popAll();
        }
    }
}
