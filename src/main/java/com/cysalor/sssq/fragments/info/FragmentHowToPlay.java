/*
 * Fills the info page with the how-to-play title and text, and reports it to analytics as "How To
 * Play".
 */
package com.cysalor.sssq.fragments.info;

import com.cysalor.sssq.R;

public class FragmentHowToPlay extends FragmentInfo {

	public FragmentHowToPlay() {
		super("How To Play", R.string.info_how_to_play_title, R.string.info_how_to_play_text);
	}
}
