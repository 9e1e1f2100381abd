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

public class FragmentTermsAndConditions extends FragmentNoTicker implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_info, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		GAReportAnalytics("Terms And Conditions");
		// opened from the registration form (launch) before any lobby data is loaded
		boolean launch = getArguments() != null && getArguments().getBoolean("launch");
		if (!launch && !((SkySportsApp) getActivity().getApplication()).initialised) {
			getInterface().popAll();
			return;
		}
		((FontTextView) view.findViewById(R.id.info_title)).setText(R.string.info_terms_title);
		((FontTextView) view.findViewById(R.id.info_text)).setText(R.string.info_terms_text);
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
