/*
 * Shows a swipeable pager of pages built from the application's more_apps data, with a circle
 * indicator and a back button. If the application is not initialised, it pops every fragment
 * instead of building the pager. On detach, unless the host reports its onDestroy has run, it
 * removes each page fragment the adapter holds from the activity's fragment manager and drops the
 * adapter.
 */
package com.cysalor.sssq.fragments.more_apps;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cysalor.sssq.R;
import com.cysalor.sssq.adapters.AdapterMoreApps;
import com.cysalor.sssq.application.SkySportsApp;
import com.cysalor.sssq.fragments.util.FragmentNoTicker;
import com.zendenia.internal.tools.ViewUtils;
import com.viewpagerindicator.CirclePageIndicator;

public class FragmentMoreApps extends FragmentNoTicker implements View.OnClickListener {
	/**
	 * Set only in the initialised branch of onViewCreated; otherwise it stays null.
	 */
	ViewPager mPager;
	/**
	 * Also null until the pager is built and after removeViewPagerFragments. The null check there
	 * depends on this.
	 */
	AdapterMoreApps mPagerAdapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_more_apps, container,false);
		ViewUtils.attachOnClickListeners(v,this,R.id.back);
		return v;
	}
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.back:
			getInterface().onBackPressed();
			break;
		}
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		GAReportAnalytics("More From Sky");
		// When uninitialised, the whole stack is popped and the pager fields stay null.
		if(!((SkySportsApp)getActivity().getApplication()).initialised){
			getInterface().popAll();
		}else{
			// Instantiate a ViewPager and a PagerAdapter.
			mPager = (ViewPager) view.findViewById(R.id.pager);
			// The adapter gets the activity's fragment manager, so its pages are added there
			// rather than under this fragment. That is why removeViewPagerFragments has to remove
			// them one by one.
			mPagerAdapter = new AdapterMoreApps(getActivity().getSupportFragmentManager(),((SkySportsApp)getActivity().getApplication()).more_apps);
			mPager.setAdapter(mPagerAdapter);
			CirclePageIndicator titles = (CirclePageIndicator)view.findViewById(R.id.titles);
			titles.setViewPager(mPager);
			titles.setSnap(true);
		}
	}
	
	public void removeViewPagerFragments(){
		if(getActivity()!=null && mPagerAdapter!=null){
			// Iterates up to getCount over moreAppsPages, removing each page in its own committed
			// transaction and then clearing its slot.
			for(int i = 0;i < mPagerAdapter.getCount();i++){
				getActivity().getSupportFragmentManager().beginTransaction().remove(mPagerAdapter.moreAppsPages[i]).commit();
				mPagerAdapter.moreAppsPages[i] = null;
			}
			// With the adapter nulled, a second call fails the null check and does nothing.
			mPagerAdapter.moreAppsPages = null;
			mPagerAdapter = null;
		}
		
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// Cleanup is skipped once the host reports onDestroy was called, leaving the pages to the
		// activity's own teardown.
		if(getActivity()!=null && !getInterface().isOnDestroyCalled()){
			removeViewPagerFragments();
		}
	}
}
