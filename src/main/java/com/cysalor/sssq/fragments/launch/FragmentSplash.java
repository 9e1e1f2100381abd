/*
 * Plays the intro frame animation, reports launch and first-install events, and starts the
 * play-time clock. It then picks the next screen: the launch menu when no token is stored, and
 * otherwise the daily bonus or the lobby. The counter makes moveToNextScreen navigate only once
 * both the animation timer and performLogin have called it. The paused and firstLoad flags defer
 * that navigation to onResume when the timer fires while paused or offline. Visits are tracked as
 * a stored day-of-year plus a streak of consecutive days.
 */
package com.cysalor.sssq.fragments.launch;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.AdX.tag.AdXConnect;
import com.crashlytics.android.Crashlytics;
import com.cysalor.sssq.R;
import com.cysalor.sssq.application.SkySportsApp;
import com.cysalor.sssq.fragments.daily_bonus.FragmentDailyBonus;
import com.cysalor.sssq.fragments.lobby.FragmentLobby;
import com.cysalor.sssq.fragments.util.FragmentNoTicker;
import com.cysalor.sssq.settings.UserSettings;

import java.util.Calendar;

public class FragmentSplash extends FragmentNoTicker {

	/**
	 * Counts pending callers of moveToNextScreen, and navigation happens only when it drops to
	 * exactly 0. Online it goes 0→1→2 in onViewCreated and performLogin, then performLogin's call
	 * brings it to 1 and the timer's call to 0.
	 */
	private int counter;
	private AnimationDrawable animationDrawable;
	ImageView imageView;
	Handler handler;
	private boolean loggedIN;
	private boolean isConnected;
	/**
	 * Set after super.onPause so that a timer firing in the background defers navigation instead
	 * of acting.
	 */
	boolean paused = false;
	/**
	 * Cleared when the timer could not navigate, which makes the next onResume call
	 * moveToNextScreen.
	 */
	boolean firstLoad = true;

	/**
	 * When true, the visit checks below work per hour instead of per day.
	 */
	boolean debug = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		getInterface().showTicker(false);

		return inflater.inflate(R.layout.fragment_splash, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		GAReportAnalytics("Splash");

		Crashlytics.start(getActivity());

		AdXConnect.getAdXConnectEventInstance(getActivity().getApplicationContext(), "Launch", "", "");

		// The flag is set before the event, so the install event is sent only on the first run
		// that sees it unset.
		if (!UserSettings.getFirstInstall(getActivity())) {
			UserSettings.setFirstInstall(getActivity(), true);
			AdXConnect.getAdXConnectEventInstance(getActivity().getApplicationContext(), "Install", "", "");
		}

		// Time Played
		((SkySportsApp) getActivity().getApplication()).setTimePlayed();

		animationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.frame_anim_intro);

		imageView = (ImageView) view.findViewById(R.id.image);
		imageView.setImageDrawable(animationDrawable);
		animationDrawable.start();

		handler = new Handler(Looper.getMainLooper());
		// The delay allows 33 ms per frame plus one second, so 30 frames give 30*33+1000 = 1990
		// ms.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {

				if (isConnected) {
					if (!paused) {

						moveToNextScreen();
					} else
						firstLoad = false;

				} else
					firstLoad = false;

			}
		}, animationDrawable.getNumberOfFrames() * 33 + 1000);
		counter++;

		if (getInterface().home_entry != -1)
			getInterface().playSound(1);

		// Offline, performLogin is skipped and the counter stays at 1 after the timer, so
		// navigation waits for a resume after the dialog.
		if (isNetworkConnected()) {
			isConnected = true;
			performLogin();
		} else {
			isConnected = false;
			showNoConnectionDialog();
		}

	}

	// Freeing up

	@Override
	public void onPause() {
		// Drops the references to the animation, the handler and the image before the fragment
		// pauses.
		freeMemory();
		super.onPause();
		paused = true;

	}

	@Override
	public void onResume() {
		super.onResume();
		paused = false;

		if (!firstLoad)
			moveToNextScreen();

	}

	// Freeing up ends

	private void performLogin() {

		counter++;

		String token = UserSettings.getToken(getActivity());

		// Either branch calls moveToNextScreen once, to use up the count this method added. Only a
		// non-empty token marks the user as logged in.
		if (TextUtils.isEmpty(token)) {
			moveToNextScreen();
		} else {

			if (!TextUtils.isEmpty(token)) {
				this.loggedIN = true;
				moveToNextScreen();

			}

		}

	}

	/**
	 * Returns false when no date is stored (-1). Only an exact match with yesterday's day of year
	 * returns true.
	 */
	public boolean didVisitYesterday() {
		Calendar calendar;
		boolean day24Hours = true;

		if (UserSettings.getDateVisited(getActivity()) != -1) {
			// Only the day of the year is stored: yesterday's, in this year or the last
			calendar = Calendar.getInstance();
			calendar.add(Calendar.DAY_OF_YEAR, -1);
			if (calendar.get(Calendar.DAY_OF_YEAR) == UserSettings.getDateVisited(getActivity()))
				day24Hours = true;
			else
				day24Hours = false;

		} else
			day24Hours = false;

		return day24Hours;
	}

	/**
	 * Places the stored day of year in the current year and compares it with now, so a stored 45
	 * on day 45 gives true. Without an activity it returns the initial true.
	 */
	public boolean hasVisitedToday() {

		Calendar calendar;
		Calendar calendar2;
		boolean day24Hours = true;

		if (getActivity() != null) {
			calendar2 = Calendar.getInstance();
			if (UserSettings.getDateVisited(getActivity()) != -1) {
				calendar2.set(Calendar.DAY_OF_YEAR, UserSettings.getDateVisited(getActivity()));
				calendar = Calendar.getInstance();

				if (calendar.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR) && calendar.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR))
					day24Hours = true;
				else
					day24Hours = false;

			} else
				day24Hours = false;
		}
		return day24Hours;
	}

	/**
	 * This is the debug counterpart of didVisitYesterday. The stored value is read as an hour of
	 * the day, so a stored 13 at 14:xx gives true.
	 */
	public boolean didVisitYesterhour() {
		Calendar calendar;
		Calendar calendar2;
		boolean day24Hours = false;

		calendar2 = Calendar.getInstance();
		if (UserSettings.getDateVisited(getActivity()) != -1) {
			calendar2.set(Calendar.HOUR_OF_DAY, UserSettings.getDateVisited(getActivity()));

			calendar = Calendar.getInstance();
			calendar.add(Calendar.HOUR_OF_DAY, -1);
			if (calendar.get(Calendar.HOUR_OF_DAY) == calendar2.get(Calendar.HOUR_OF_DAY))
				day24Hours = true;
			else
				day24Hours = false;

		} else
			day24Hours = false;

		return day24Hours;
	}

	/**
	 * This is the debug counterpart of hasVisitedToday. It returns true when the stored value
	 * equals the current hour.
	 */
	public boolean hasVisitedHour() {

		Calendar calendar;
		Calendar calendar2;
		boolean day24Hours = false; // didn't visit

		calendar2 = Calendar.getInstance();
		if (UserSettings.getDateVisited(getActivity()) != -1) {
			calendar2.set(Calendar.HOUR_OF_DAY, UserSettings.getDateVisited(getActivity()));
			calendar = Calendar.getInstance();
			if (calendar.get(Calendar.HOUR_OF_DAY) == calendar2.get(Calendar.HOUR_OF_DAY))
				day24Hours = true;
			else
				day24Hours = false;

		} else
			day24Hours = false;

		return day24Hours;
	}

	/***
	 * Frees memory by setting presently used objects to null (Splash Screen Only)
	 */
	private void freeMemory() {
		handler = null;
		animationDrawable = null;
		if (imageView != null) {
			imageView.setBackgroundDrawable(null);
			imageView = null;

		}

	}

	/**
	 * Every call decrements the counter, but only the call that reaches 0 routes the user. A
	 * logged-in user who has not yet visited today gets the daily bonus, a returning user gets the
	 * lobby, and a logged-out user gets the launch menu.
	 */
	private void moveToNextScreen() {

		animationDrawable = null;

		counter--;

		if (counter == 0) {
			if (loggedIN) {
				if (!debug) {

					if (!hasVisitedToday()) {
						if (didVisitYesterday()) {
							// A visit on consecutive days extends the streak, for example from 3
							// to 4. Any gap resets it to 1.
							int days = UserSettings.getDaysVisited(getActivity()) + 1;
							UserSettings.setDaysVisited(getInterface(), days);

						} else {
							UserSettings.setDaysVisited(getInterface(), 1);
						}

						// Storing today's day means a second launch on the same day goes straight
						// to the lobby.
						UserSettings.setDateVisited(getActivity(), Calendar.getInstance().get(Calendar.DAY_OF_YEAR));

						// The splash is popped first so it is not left beneath the next screen.
						getInterface().popFragment();

						Bundle b = new Bundle();
						b.putBoolean("fresh", true);

						getInterface().pushNextFragment(FragmentDailyBonus.class, b, false);
					} else {
						getInterface().popFragment();

						Bundle b = new Bundle();
						b.putBoolean("first", true);

						getInterface().pushNextFragment(FragmentLobby.class, b, true);

					}
				} else {
					// debug: check in per hour instead of per day
					if (!hasVisitedHour()) {
						if (didVisitYesterhour()) {
							int days = UserSettings.getDaysVisited(getActivity()) + 1;
							UserSettings.setDaysVisited(getInterface(), days);

						} else {
							UserSettings.setDaysVisited(getInterface(), 1);
						}

						// Debug mode writes the hour into the same setting the daily checks read
						// as a day of the year.
						UserSettings.setDateVisited(getActivity(), Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
						getInterface().popFragment();

						Bundle b = new Bundle();
						b.putBoolean("fresh", true);
						getInterface().pushNextFragment(FragmentDailyBonus.class, b, false);
					} else {
						getInterface().popFragment();

						Bundle b = new Bundle();
						b.putBoolean("first", true);

						getInterface().pushNextFragment(FragmentLobby.class, b, true);

					}

				}

			} else {

				// With no token, the user goes to the front menu to log in or register.
				getInterface().popFragment();
				getInterface().pushNextFragment(FragmentLaunch.class, null, true);
			}
		}
	}

}
