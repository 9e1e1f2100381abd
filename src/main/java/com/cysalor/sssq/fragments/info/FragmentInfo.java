/*
 * Shows a page of static text. A subclass passes an analytics screen name and two string resource
 * ids. onViewCreated reports the screen, fills the title and body from those ids and sends the
 * back button to the interface's back handling. Unless showsBeforeLoaded returns true, a page
 * opened before the application is initialised calls popAll and returns before the views are
 * filled.
 */
package com.cysalor.sssq.fragments.info;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cysalor.sssq.R;
import com.cysalor.sssq.application.SkySportsApp;
import com.cysalor.sssq.fragments.util.FragmentNoTicker;
import com.zendenia.internal.customui.FontTextView;
import com.zendenia.internal.tools.ViewUtils;

/**
 * A page of static text with a back button: how to play, the FAQs, the terms and conditions.
 */
public abstract class FragmentInfo extends FragmentNoTicker implements View.OnClickListener {

	private final String screenName;
	/**
	 * title and text are string resource ids, applied with setText(int), not literal text.
	 */
	private final int title;
	private final int text;

	protected FragmentInfo(String screenName, int title, int text) {
		this.screenName = screenName;
		this.title = title;
		this.text = text;
	}

	// whether the page may show before the lobby data is loaded
	protected boolean showsBeforeLoaded() {
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_info, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		GAReportAnalytics(screenName);
		if (!showsBeforeLoaded() && !((SkySportsApp) getActivity().getApplication()).initialised) {
			getInterface().popAll();
			return;
		}
		((FontTextView) view.findViewById(R.id.info_title)).setText(title);
		((FontTextView) view.findViewById(R.id.info_text)).setText(text);
		// Only the back button gets this fragment as its click listener, so onClick needs just the
		// one case.
		ViewUtils.attachOnClickListeners(view, this, R.id.back);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			getInterface().onBackPressed();
			break;
		}
	}
}
