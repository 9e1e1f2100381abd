/*
 * Displays one quiz answer as a styled text button with a bar of small pundit icons. The marking
 * methods change its text colour and background drawable, and two flags record whether it is the
 * correct answer or a fifty-fifty. resetView returns the text size, colours, flags, visibility and
 * icons to their starting state.
 */
package com.cysalor.sssq.customui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cysalor.sssq.R;
import com.zendenia.internal.customui.FontTextView;
import com.zendenia.internal.tools.Utils;

public class AnswerView extends FrameLayout 
{
	private FontTextView answerText;
	private LinearLayout punditBar;

	private int margins, punditSize;
	private boolean isCorrect = false, isFiftyFifty = false;
	/**
	 * Holds the layout's text size in pixels, captured once in init, so resetView can restore it
	 * after it has been changed.
	 */
	private float fullTextSize = 10.0f;

	public AnswerView(Context context) 
	{
		super(context);
		init();
	}

	public AnswerView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		init();
	}

	public AnswerView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		init();
	}

	private void init() 
	{
		inflate(getContext(), R.layout.ui_answer_view, this);
		answerText = (FontTextView)findViewById(R.id.text);
		fullTextSize = answerText.getTextSize();
		// Skipped in the layout editor preview, where isInEditMode is true, so the font asset is
		// loaded only at run time.
		if(!isInEditMode())
			answerText.setTypeface(Typeface.createFromAsset(this.getResources().getAssets(), "Sky_Med.ttf"));
		punditBar = (LinearLayout)findViewById(R.id.pundit_bar);
		// Icon sizes are converted from dp once: a 2 dp gap and a 30 dp square for each icon.
		margins = Utils.convertDp2Pixels(getContext(), 2);
		punditSize = Utils.convertDp2Pixels(getContext(), 30);
	}

	public void clearPundits() 
	{
		punditBar.removeAllViews();
	}

	public void addPundit(int punditRes) 
	{
		addIcon(punditRes);
	}

	/**
	 * Adds one icon per id, in the order given. Called with no ids, it adds nothing.
	 */
	public void addStudio(int... drawableIds) 
	{
		for(int id : drawableIds) 
		{
			addIcon(id);
		}
	}

	private void addIcon(int drawableRes) 
	{
		ImageView imageView = new ImageView(getContext());
		imageView.setImageResource(drawableRes);


		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(punditSize, punditSize);
		layoutParams.rightMargin = margins;
		imageView.setLayoutParams(layoutParams);
		// Icons are appended, so they build up until clearPundits or resetView removes them.
		punditBar.addView(imageView);
	}

	public void setText(String text) 
	{
		answerText.setText(text);
	}

	public void resetBackground() 
	{
		answerText.setTextColor(getResources().getColor(R.color.black));
		answerText.setBackgroundResource(R.drawable.answer_button_normal);
	}

	public void markCorrect() 
	{
		answerText.setTextColor(Color.WHITE);
		answerText.setBackgroundResource(R.drawable.answer_button_right);
	}

	public void markIncorrect() 
	{
		answerText.setTextColor(Color.WHITE);
		answerText.setBackgroundResource(R.drawable.answer_button_wrong);
	}

	//converts a size in pixels to sp
	public static float pixelsToSp(Context context, float px) 
	{
		// getTextSize reports pixels but setTextSize(float) takes sp, hence this division. For
		// example, 30 px at a scaled density of 2.0 gives 15 sp.
		float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		return px/scaledDensity;
	}

	public void resetView() 
	{
		//restore the original text size
		answerText.setTextSize(pixelsToSp(getContext(), fullTextSize));
		//set the non-transparent background
		resetBackground();
		//the button was not marked as the correct answer originally
		setCorrect(false);
		//the button was not marked as a fiftyfifty, it is an ordinary button
		setFiftyFifty(false);
		//set the view back to visible
		setVisibility(View.VISIBLE);
		//remove the previous pundits
		clearPundits();
	}
	
	
	/**
	 * These flags are only stored here. The view never reads them to change its look.
	 */
	public boolean isFiftyFifty() {
		return isFiftyFifty;
	}

	public boolean isCorrect() {
		return isCorrect;
	}

	public void setFiftyFifty(boolean isFiftyFifty) {
		this.isFiftyFifty = isFiftyFifty;
	}

	public void setCorrect(boolean isCorrect) {
		this.isCorrect = isCorrect;
	}
}
