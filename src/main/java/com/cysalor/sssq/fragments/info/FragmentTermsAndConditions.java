package com.cysalor.sssq.fragments.info;

import com.cysalor.sssq.R;

public class FragmentTermsAndConditions extends FragmentInfo {

	public FragmentTermsAndConditions() {
		super("Terms And Conditions", R.string.info_terms_title, R.string.info_terms_text);
	}

	// opened from the registration form (launch) before any lobby data is loaded
	@Override
	protected boolean showsBeforeLoaded() {
		return getArguments() != null && getArguments().getBoolean("launch");
	}
}
