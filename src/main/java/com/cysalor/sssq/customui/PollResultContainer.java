/*
 * Displays the results of a four-choice poll: the question, each choice's label, and a bar plus
 * percentage label per choice that animate from zero to that choice's share of the votes. init
 * binds the four bars, four titles and four percentage labels from the ui_poll_result layout and
 * makes the bars display-only; setPollData then fills them from a Poll. The choice returned by
 * UserSettings.getPollVoted decides which bar gets the highlight drawable, while the rest are
 * drawn red. The four animations are started together and run side by side with the same timing.
 */
package com.cysalor.sssq.customui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cysalor.sssq.R;
import com.cysalor.sssq.models.Poll;
import com.cysalor.sssq.settings.UserSettings;
import com.zendenia.internal.customui.FontTextView;

public class PollResultContainer extends LinearLayout {

	public ImageView resultBanner;
	/**
	 * Four result rows, numbered 1 to 4 in step with the poll's choice and result fields and with
	 * the layout ids.
	 */
	SeekBar perc_bar_1;
	SeekBar perc_bar_2;
	SeekBar perc_bar_3;
	SeekBar perc_bar_4;

	FontTextView result_1;
	FontTextView result_2;
	FontTextView result_3;
	FontTextView result_4;

	FontTextView perc_1;
	FontTextView perc_2;
	FontTextView perc_3;
	FontTextView perc_4;

	TextView question_text;

	public PollResultContainer(Context context) {
		super(context);
		init();
	}

	public PollResultContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PollResultContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		inflate(getContext(), R.layout.ui_poll_result, this);
		question_text = (TextView) findViewById(R.id.question);

		// The bold asset font is only loaded outside the layout editor preview.
		if (!isInEditMode())
			question_text.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "Sky_Bold.ttf"));

		resultBanner = (ImageView) findViewById(R.id.result_banner);

		perc_bar_1 = (SeekBar) findViewById(R.id.perc_bar_1);
		// A null thumb removes the drag handle, and the touch listener returns true for every
		// event, so the bar is display-only; the same setup repeats for each of the four bars.
		perc_bar_1.setThumb(null);
		perc_bar_1.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		perc_bar_2 = (SeekBar) findViewById(R.id.perc_bar_2);
		perc_bar_2.setThumb(null);
		perc_bar_2.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		perc_bar_3 = (SeekBar) findViewById(R.id.perc_bar_3);
		perc_bar_3.setThumb(null);
		perc_bar_3.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		perc_bar_4 = (SeekBar) findViewById(R.id.perc_bar_4);
		perc_bar_4.setThumb(null);
		perc_bar_4.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		result_1 = (FontTextView) findViewById(R.id.title_1);
		result_2 = (FontTextView) findViewById(R.id.title_2);
		result_3 = (FontTextView) findViewById(R.id.title_3);
		result_4 = (FontTextView) findViewById(R.id.title_4);

		perc_1 = (FontTextView) findViewById(R.id.percentage_1);
		perc_2 = (FontTextView) findViewById(R.id.percentage_2);
		perc_3 = (FontTextView) findViewById(R.id.percentage_3);
		perc_4 = (FontTextView) findViewById(R.id.percentage_4);
	}

	public void setPollData(final Poll poll) {
		// A null poll leaves every view as it was.
		if (poll != null) {
			question_text.setText(poll.question);

			// Summing into a float makes each division below a float division rather than an
			// integer one, e.g. votes 3, 1, 0 and 0 give a total of 4 and shares of 75, 25, 0 and
			// 0.
			float total_votes = poll.result_1 + poll.result_2 + poll.result_3 + poll.result_4;

			final float percentage_result_1 = (poll.result_1 / total_votes) * 100;
			final float percentage_result_2 = (poll.result_2 / total_votes) * 100;
			final float percentage_result_3 = (poll.result_3 / total_votes) * 100;
			final float percentage_result_4 = (poll.result_4 / total_votes) * 100;

			result_1.setText(poll.choice_1);
			result_2.setText(poll.choice_2);
			result_3.setText(poll.choice_3);
			result_4.setText(poll.choice_4);

			// A stored choice of 1 to 4 puts the poll_progress_bar drawable on that choice's bar
			// and the red drawable on the other three; any other value leaves all four red.
			int userChoice = UserSettings.getPollVoted(getContext());

			if (userChoice == 1) {
				perc_bar_1.setProgressDrawable(getResources().getDrawable(R.drawable.poll_progress_bar));
				perc_bar_2.setProgressDrawable(getResources().getDrawable(R.drawable.poll_progress_bar_red));
				perc_bar_3.setProgressDrawable(getResources().getDrawable(R.drawable.poll_progress_bar_red));
				perc_bar_4.setProgressDrawable(getResources().getDrawable(R.drawable.poll_progress_bar_red));
			} else if (userChoice == 2) {
				perc_bar_1.setProgressDrawable(getResources().getDrawable(R.drawable.poll_progress_bar_red));
				perc_bar_2.setProgressDrawable(getResources().getDrawable(R.drawable.poll_progress_bar));
				perc_bar_3.setProgressDrawable(getResources().getDrawable(R.drawable.poll_progress_bar_red));
				perc_bar_4.setProgressDrawable(getResources().getDrawable(R.drawable.poll_progress_bar_red));
			} else if (userChoice == 3) {
				perc_bar_1.setProgressDrawable(getResources().getDrawable(R.drawable.poll_progress_bar_red));
				perc_bar_2.setProgressDrawable(getResources().getDrawable(R.drawable.poll_progress_bar_red));
				perc_bar_3.setProgressDrawable(getResources().getDrawable(R.drawable.poll_progress_bar));
				perc_bar_4.setProgressDrawable(getResources().getDrawable(R.drawable.poll_progress_bar_red));
			} else if (userChoice == 4) {
				perc_bar_1.setProgressDrawable(getResources().getDrawable(R.drawable.poll_progress_bar_red));
				perc_bar_2.setProgressDrawable(getResources().getDrawable(R.drawable.poll_progress_bar_red));
				perc_bar_3.setProgressDrawable(getResources().getDrawable(R.drawable.poll_progress_bar_red));
				perc_bar_4.setProgressDrawable(getResources().getDrawable(R.drawable.poll_progress_bar));
			} else {
				perc_bar_1.setProgressDrawable(getResources().getDrawable(R.drawable.poll_progress_bar_red));
				perc_bar_2.setProgressDrawable(getResources().getDrawable(R.drawable.poll_progress_bar_red));
				perc_bar_3.setProgressDrawable(getResources().getDrawable(R.drawable.poll_progress_bar_red));
				perc_bar_4.setProgressDrawable(getResources().getDrawable(R.drawable.poll_progress_bar_red));
			}

			// The last bar shows its own share, as the other three do (none with no votes)
			int last_percent = Math.round(percentage_result_4);

			// Each animator counts from 0 to its choice's share over 1000 ms after a 100 ms delay,
			// slowing toward the end; on every frame the value is rounded to set both the bar's
			// progress and its label.
			ValueAnimator anim = ValueAnimator.ofFloat(0f, percentage_result_1);
			anim.setDuration(1000);
			anim.setStartDelay(100);
			anim.setInterpolator(new DecelerateInterpolator());
			anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float animProgress = (Float) animation.getAnimatedValue();
					perc_bar_1.setProgress(Math.round(animProgress));
					// Labels are rounded one by one, so they need not total 100: votes 1, 1, 1 and
					// 0 show 33%, 33%, 33% and 0%.
					perc_1.setText(Math.round(animProgress) + "%");
				}
			});
			// start() is called as soon as each animator is built, so all four begin together
			// after their shared delay instead of one after another.
			anim.start();

			ValueAnimator anim2 = ValueAnimator.ofFloat(0f, percentage_result_2);
			anim2.setDuration(1000);
			anim2.setStartDelay(100);
			anim2.setInterpolator(new DecelerateInterpolator());
			anim2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float animProgress = (Float) animation.getAnimatedValue();
					perc_bar_2.setProgress(Math.round(animProgress));
					perc_2.setText(Math.round(animProgress) + "%");
				}
			});
			anim2.start();

			ValueAnimator anim3 = ValueAnimator.ofFloat(0f, percentage_result_3);
			anim3.setDuration(1000);
			anim3.setStartDelay(100);
			anim3.setInterpolator(new DecelerateInterpolator());
			anim3.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float animProgress = (Float) animation.getAnimatedValue();
					perc_bar_3.setProgress(Math.round(animProgress));
					perc_3.setText(Math.round(animProgress) + "%");
				}
			});
			anim3.start();

			// This animator ends at last_percent, already rounded to a whole number, while the
			// other three end at the raw float share; the final label comes out the same either
			// way because each frame is rounded again.
			ValueAnimator anim4 = ValueAnimator.ofFloat(0f, last_percent);
			anim4.setDuration(1000);
			anim4.setStartDelay(100);
			anim4.setInterpolator(new DecelerateInterpolator());
			anim4.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float animProgress = (Float) animation.getAnimatedValue();
					perc_bar_4.setProgress(Math.round(animProgress));
					perc_4.setText(Math.round(animProgress) + "%");
				}
			});
			anim4.start();
		}
	}
}
