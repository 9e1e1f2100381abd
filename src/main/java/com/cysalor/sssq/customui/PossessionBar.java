/*
 * Draws a possession bar whose fill is a clip layer of the layer_poss_bar background. It holds one
 * side's share as a fraction from 0 to 1, starting at one half, and reports it and the other
 * side's share as whole percentages.
 */
package com.cysalor.sssq.customui;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.cysalor.sssq.R;

public class PossessionBar extends FrameLayout {

	private LayerDrawable layerDrawable;
	private ClipDrawable clipDrawable;
	private float possession = 0.5f;

	public PossessionBar(Context context) {
		super(context);
		init();
	}

	public PossessionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PossessionBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public void init() {
		inflate(getContext(), R.layout.ui_poss_bar, this);

		layerDrawable = (LayerDrawable) getResources().getDrawable(R.drawable.layer_poss_bar);
		clipDrawable = (ClipDrawable) layerDrawable.findDrawableByLayerId(R.id.poss_bar_clip);
		setBackgroundDrawable(layerDrawable);
	}

	public void setPossession(float poss) {
		// Input is clamped to 0 through 1 first, so 0.25 sets clip level 2500 and 1.3 sets 10000.
		if (poss >= 1) {
			poss = 1;
		} else if (poss <= 0) {
			poss = 0;
		}

		this.possession = poss;
		// ClipDrawable levels range from 0 to 10000
		int currentClip = (int)(possession * 10000);
		clipDrawable.setLevel(currentClip);
		invalidate();
	}

	public void incrementProgress(float delta) {
		// Deltas are percentage points: 10 moves 0.5 to about 0.6, and setPossession clamps the
		// result.
		float poss = this.possession + (delta / 100.0f);
		setPossession(poss);
	}

	public void decrementProgress(float delta) {
		float poss = this.possession - (delta / 100.0f);
		setPossession(poss);
	}

	public int getPossession() {
		// The cast truncates, so 0.655 reads as 65 and the opponent gets 35.
		return (int) (this.possession * 100.0f);
	}

	public int getOpponentPossession() {
		return 100 - this.getPossession();
	}
}
