/*
 * Shows the daily bonus screen: five day sections with fixed gold amounts from 100 to 500, a coin
 * balance and a glint effect. The sections are highlighted according to how many days the user has
 * visited. After the view is created, the screen either pops the whole stack (app not initialised
 * and not a fresh start) or fills the views, shows the tutorial and starts the animations.
 * animateInitial also adds that day's trigger amount to the application's carried coin total and
 * posts an analytics event. Tapping collect schedules a reminder alarm for noon the next day, then
 * replaces this screen with the lobby, pushed with a first flag.
 */
package com.cysalor.sssq.fragments.daily_bonus;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;

import com.cysalor.sssq.R;
import com.cysalor.sssq.application.SkySportsApp;
import com.cysalor.sssq.builders.TutorialBuilder;
import com.cysalor.sssq.customui.DailyBonusSection;
import com.cysalor.sssq.customui.GlintOverlay;
import com.cysalor.sssq.customui.PillButton;
import com.cysalor.sssq.fragments.lobby.FragmentLobby;
import com.cysalor.sssq.fragments.util.FragmentNoTicker;
import com.cysalor.sssq.helpers.InternalDailyBonusReceiver;
import com.cysalor.sssq.helpers.TriggerHelper;
import com.cysalor.sssq.helpers.TutorialHelper;
import com.cysalor.sssq.settings.UserSettings;
import com.zendenia.internal.customui.FontTextView;
import com.zendenia.internal.tools.ViewUtils;

import java.util.Calendar;

public class FragmentDailyBonus extends FragmentNoTicker implements View.OnClickListener
{
	FontTextView			welcome;
	DailyBonusSection	day1, day2, day3, day4, day5;
	PillButton				coin_view;
	GlintOverlay			glint;
	/**
	 * Request code shared by both PendingIntents in createScheduledNotification, so that
	 * cancelling and rescheduling target the same broadcast.
	 */
	int id = 12345;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_daily_bonus, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// The && short-circuits, so the arguments Bundle is read only when the app is not
		// initialised; in that case it must be present.
		if (!((SkySportsApp)getActivity().getApplication()).initialised && !getArguments().getBoolean("fresh"))
		{
			getInterface().popAll();
		}
		else
		{
			GAReportAnalytics("Daily Bonus");

			// Get references to UI elements
			welcome = (FontTextView) view.findViewById(R.id.welcome_back);
			welcome.setText(getString(R.string.DBONUS_SCREEN_LBL_WELCOME).replace("\\u0020", " ") + UserSettings.getUserName(getActivity()));

			coin_view = (PillButton) view.findViewById(R.id.coin_view);
			int coins = UserSettings.getUserCoins(getActivity());
			// The coin balance is read once here and is not refreshed later on this screen.
			coin_view.setText(getInterface().addCommasToNumber(coins));
			coin_view.setLeftIcon(R.drawable.coins_icon);

			day1 = (DailyBonusSection) view.findViewById(R.id.day1);
			day1.setDay(1);
			day1.setGoldAmount(100);

			day2 = (DailyBonusSection) view.findViewById(R.id.day2);
			day2.setDay(2);
			day2.setGoldAmount(200);

			day3 = (DailyBonusSection) view.findViewById(R.id.day3);
			day3.setDay(3);
			day3.setGoldAmount(300);

			day4 = (DailyBonusSection) view.findViewById(R.id.day4);
			day4.setDay(4);
			day4.setGoldAmount(400);

			day5 = (DailyBonusSection) view.findViewById(R.id.day5);
			day5.setDay(5);
			day5.setGoldAmount(500);

			// Only the collect button is wired to onClick.
			ViewUtils.attachOnClickListeners(view, this, R.id.collect);

			glint = (GlintOverlay) view.findViewById(R.id.glint);
			glint.init(getActivity());
			glint.animateGlint();

			// Tutorial stuff
			showTutorial();

			// Animate
			animateInitial();
		}
	}

	public void animateInitial()
	{
		// Earlier days grow and shrink in 125 ms steps, and the current day then pulses. For days
		// == 3, day1 starts at 0 ms, day2 at 125 ms, and day3 starts pulsing at 250 ms, with
		// trigger daily_bonus_3 credited. Values of 0 or below match no branch, so nothing
		// animates and no coins are added. Any value of 5 or more, for example 7, is handled like
		// 5.
		int days = UserSettings.getDaysVisited(getActivity());
		if (days == 1)
		{
			growLoop(day1, 0);
			((SkySportsApp) getActivity().getApplication()).carryCoinForward += TriggerHelper.getAmountFromTrigger(getInterface(), "coin_trigger_id.daily_bonus_1");
			getInterface().postAnalytics("dailybonus_1");
		}
		else if (days == 2)
		{
			growAndShrink(day1, day1.gold_dull, 0);
			growLoop(day2, 125);
			((SkySportsApp) getActivity().getApplication()).carryCoinForward += TriggerHelper.getAmountFromTrigger(getInterface(), "coin_trigger_id.daily_bonus_2");
			getInterface().postAnalytics("dailybonus_2");
		}
		else if (days == 3)
		{
			growAndShrink(day1, day1.gold_dull, 0);
			growAndShrink(day2, day2.gold_dull, 125);
			growLoop(day3, 250);
			((SkySportsApp) getActivity().getApplication()).carryCoinForward += TriggerHelper.getAmountFromTrigger(getInterface(), "coin_trigger_id.daily_bonus_3");
			getInterface().postAnalytics("dailybonus_3");
		}
		else if (days == 4)
		{
			growAndShrink(day1, day1.gold_dull, 0);
			growAndShrink(day2, day2.gold_dull, 125);
			growAndShrink(day3, day3.gold_dull, 250);
			growLoop(day4, 375);
			((SkySportsApp) getActivity().getApplication()).carryCoinForward += TriggerHelper.getAmountFromTrigger(getInterface(), "coin_trigger_id.daily_bonus_4");
			getInterface().postAnalytics("dailybonus_4");
		}
		else if (days >= 5)
		{
			growAndShrink(day1, day1.gold_dull, 0);
			growAndShrink(day2, day2.gold_dull, 125);
			growAndShrink(day3, day3.gold_dull, 250);
			growAndShrink(day4, day4.gold_dull, 375);
			growLoop(day5, 500);
			((SkySportsApp) getActivity().getApplication()).carryCoinForward += TriggerHelper.getAmountFromTrigger(getInterface(), "coin_trigger_id.daily_bonus_5");
			getInterface().postAnalytics("dailybonus_5");
			
			// Only reachable inside the days >= 5 branch, and only on exactly 10 visited days; 11
			// or more does not unlock the achievement.
			if(days == 10)
			{
				getInterface().unlockAchievement(getActivity().getString(R.string.achievement_perfect_10));
			}
		}
	}

	/**
	 * Scales the view to 112% about its centre while the gold fades in, over 250 ms (2 × 125)
	 * after the given offset. When that ends, it starts a 125 ms shrink and sets the gold VISIBLE
	 * so it stays shown after the set stops applying.
	 */
	public void growAndShrink(final View view, final View gold, int offset)
	{
		final int time = 125;

		final ScaleAnimation grow = new ScaleAnimation(1f, 1.12f, 1f, 1.12f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		final ScaleAnimation shrink = new ScaleAnimation(1.12f, 1f, 1.12f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

		AnimationSet animSet = new AnimationSet(true);
		animSet.setInterpolator(new DecelerateInterpolator());
		animSet.addAnimation(grow);
		// The fade is added to the set, so it takes the set's duration, offset and interpolator
		// rather than timing of its own.
		animSet.addAnimation(fadeInGold(gold));
		animSet.setStartOffset(offset);
		animSet.setDuration(time * 2);

		shrink.setDuration(time);

		animSet.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				view.startAnimation(shrink);
				gold.setVisibility(View.VISIBLE);
			}

		});

		view.startAnimation(animSet);
	}

	/**
	 * Returns a 0-to-1 alpha animation with no duration of its own, meant to be timed by a
	 * containing set; its end listener also makes the gold visible.
	 */
	public AlphaAnimation fadeInGold(final View gold)
	{
		AlphaAnimation fade = new AlphaAnimation(0f, 1f);
		fade.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				gold.setVisibility(View.VISIBLE);
			}

		});
		return fade;
	}

	/**
	 * First grows the section to 107% while its dull gold fades in, starting after the offset. It
	 * then pulses with no end: the set's end starts shrink2, shrink2's end starts grow2, and
	 * grow2's end starts shrink2 again, each taking 300 ms.
	 */
	public void growLoop(final DailyBonusSection view, int offset)
	{
		final ScaleAnimation grow = new ScaleAnimation(1f, 1.07f, 1f, 1.07f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

		AnimationSet animSet = new AnimationSet(true);
		animSet.setInterpolator(new DecelerateInterpolator());
		animSet.addAnimation(grow);
		animSet.addAnimation(fadeInGold(view.gold_dull));
		animSet.setStartOffset(offset);
		animSet.setDuration(250);

		// After the first grow, pulse back and forth indefinitely
		final ScaleAnimation grow2 = new ScaleAnimation(1f, 1.07f, 1f, 1.07f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		final ScaleAnimation shrink2 = new ScaleAnimation(1.07f, 1f, 1.07f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		grow.setDuration(300);
		grow2.setDuration(300);
		shrink2.setDuration(300);

		animSet.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				view.startAnimation(shrink2);
			}

		});

		grow2.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				view.startAnimation(shrink2);
			}

		});

		shrink2.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				view.startAnimation(grow2);
			}

		});

		view.startAnimation(animSet);
	}

	private void showTutorial()
	{
		// A single continue button with a null listener; TutorialHelper decides whether this
		// tutorial stage is shown.
		TutorialBuilder builder = new TutorialBuilder(getActivity()).setType(TutorialBuilder.TutorialType.b3).setMessage(R.string.TUT_01_DAILY_BONUS)
				.setButtonOne(R.string.BTN_CONTINUE, null);

		TutorialHelper.showTutorial(getActivity(), builder, TutorialHelper.Stage.TUT_01_DAILY_BONUS, true);
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.collect:
				getInterface().playSound(5);
				createScheduledNotification();
				// Popping before pushing means the lobby replaces this screen instead of stacking
				// above it.
				getInterface().popFragment();
				Bundle params = new Bundle();
				params.putBoolean("first",true);
				getInterface().pushNextFragment(FragmentLobby.class,params,true);
				break;
		}
	}
	
	private void createScheduledNotification() 
	{
		// For example, at 18:40 the alarm is set for 12:00:00 the next day. At 09:00 it is also
		// the next day's noon, never noon today.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.add( Calendar.DAY_OF_YEAR, 1 );
		calendar.set(Calendar.HOUR_OF_DAY, 12);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 00);
			
		Intent intent = new Intent(getActivity(),
				        InternalDailyBonusReceiver.class);
		PendingIntent sender = PendingIntent.getBroadcast(getActivity().getApplicationContext(),
						id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// Cancels any earlier pending broadcast and alarm with the same request code, so repeated
		// collects leave at most one alarm.
		sender.cancel();
				        
	    AlarmManager am =
				        (AlarmManager)getActivity().getApplicationContext().getSystemService(Context.ALARM_SERVICE);
				        
		am.cancel(sender);
				        
		Intent intent2 = new Intent(getActivity(),
				        InternalDailyBonusReceiver.class);
		// A fresh PendingIntent with the same request code is created for the new alarm, because
		// the first one was cancelled above.
		PendingIntent sender2 = PendingIntent.getBroadcast(getActivity().getApplicationContext(),
						id, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
				        
		// Schedule a single notification for tomorrow at noon
	    am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() , sender2 );
	}
}
