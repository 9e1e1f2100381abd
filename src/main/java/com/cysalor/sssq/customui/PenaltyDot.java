/*
 * Shows one penalty marker as three stacked images inflated from a layout: empty, missed and
 * scored. Each setter makes exactly one of them visible and hides the other two with GONE, so the
 * dot's state is held only in which image is showing.
 */
package com.cysalor.sssq.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cysalor.sssq.R;

public class PenaltyDot extends FrameLayout{
	ImageView empty;
	ImageView missed;
	ImageView scored;

	public PenaltyDot(Context context) {
		super(context);
		init();
	}
	
	public PenaltyDot(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();

	}
	
	public PenaltyDot(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();		
	}

	/**
	 * Every constructor runs this. The three setters dereference these image fields, so they work
	 * only after this layout inflation has filled them.
	 */
	public void init(){	
		inflate(getContext(), R.layout.ui_pens_dot, this);
		empty = (ImageView) findViewById(R.id.empty_dot);
		missed = (ImageView) findViewById(R.id.missed_dot);
		scored = (ImageView) findViewById(R.id.scored_dot);
	}
	
	public void setEmpty(){
		empty.setVisibility(View.VISIBLE);
		missed.setVisibility(View.GONE);
		scored.setVisibility(View.GONE);
	}
	
	public void setMissed(){
		empty.setVisibility(View.GONE);
		missed.setVisibility(View.VISIBLE);
		scored.setVisibility(View.GONE);
	}
	
	public void setScored(){
		empty.setVisibility(View.GONE);
		missed.setVisibility(View.GONE);
		scored.setVisibility(View.VISIBLE);
	}
}
