/*
 * Confirms a password-reset email was sent. It logs an analytics screen view, starts the glint
 * animation, and its close button plays a sound and pushes the launch screen.
 */
package com.cysalor.sssq.fragments.accounts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cysalor.sssq.R;
import com.cysalor.sssq.customui.GlintOverlay;
import com.cysalor.sssq.fragments.launch.FragmentLaunch;
import com.cysalor.sssq.fragments.util.FragmentNoTicker;
import com.zendenia.internal.customui.FontTextView;

public class FragmentEmailSent extends FragmentNoTicker
{
	GlintOverlay glint;
	FontTextView close;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_email_sent, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		GAReportAnalytics("Forgot Password - Email Sent");

		glint = (GlintOverlay)view.findViewById(R.id.glint);
		// init receives the activity before animateGlint is called.
		glint.init(getActivity());
		glint.animateGlint();
		
		close = (FontTextView)view.findViewById(R.id.close);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getInterface().playSound(16);
				close();
			}
		});
		
	}
	
	private void close()
	{
		// Pushes the launch screen without popping this one first.
		getInterface().pushNextFragment(FragmentLaunch.class, null, true);
	}

}
