/*
 * The FAQ info page, which passes its title and text strings to FragmentInfo.
 */
package com.cysalor.sssq.fragments.info;

import com.cysalor.sssq.R;

public class FragmentFAQS extends FragmentInfo {

	public FragmentFAQS() {
		super("FAQs", R.string.info_faqs_title, R.string.info_faqs_text);
	}
}
