/*
 * Shows a poll question as styled text over an image loaded by URL, with a progress spinner for
 * the loading state. The URL is remembered so that, after the first layout pass, the container
 * records the image view's size and loads that URL again. Callers switch states themselves:
 * showProgress hides text and image, while hideProgress only hides the spinner, so setText or
 * showImage must follow to bring content back.
 */
package com.cysalor.sssq.customui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cysalor.sssq.R;
import com.squareup.picasso.Picasso;

public class PollContainer extends FrameLayout {

	private String TAG = "imagerequest";

	private TextView textView;
	private ImageView questionImage;
	private ImageView blurImage;
	private ProgressBar progressBar;

	private boolean hasMeasured = false;
	int imageViewWidth = 0;
	int imageViewHeight = 0;

	private float fullTextSize = 10;

	private String url;

	public PollContainer(Context context) {
		super(context);
		init();
	}

	public PollContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PollContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		inflate(getContext(), R.layout.ui_question_image, this);

		textView = (TextView) findViewById(R.id.question);
		questionImage = (ImageView) findViewById(R.id.question_image);
		blurImage = (ImageView) findViewById(R.id.blur_image);
		// getTextSize returns pixels; the value is kept so setText can restore the layout's
		// original size each time.
		fullTextSize = textView.getTextSize();
		// The asset font is skipped in the layout editor preview, where isInEditMode is true.
		if (!isInEditMode())
			textView.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "Sky_Med.ttf"));

		progressBar = (ProgressBar) findViewById(R.id.progress_bar);

		getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					public void onGlobalLayout() {
						// Removing the listener first makes this body run once, after the first
						// layout, when the image view has real dimensions.
						PollContainer.this.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						PollContainer.this.hasMeasured = true;
						imageViewWidth = questionImage.getWidth();
						imageViewHeight = questionImage.getHeight();
						PollContainer.this.setImageFullUrl(url);
					}
				});
	}

	public void setText(String txt) {
		// setTextSize(float) takes sp, so the stored pixel size is converted back, e.g. 30 px at
		// scaledDensity 3 becomes 10 sp.
		textView.setTextSize(pixelsToSp(getContext(), fullTextSize));
		textView.setText(txt);
		textView.setVisibility(View.VISIBLE);
	}

	public void showProgress() {
		progressBar.setVisibility(View.VISIBLE);
		questionImage.setVisibility(View.GONE);
		textView.setVisibility(View.GONE);
	}

	public void hideProgress() {
		progressBar.setVisibility(View.GONE);
	}

	public void showImage(boolean showIt) {
		if (showIt) {
			questionImage.setVisibility(View.VISIBLE);
		} else {
			questionImage.setVisibility(View.GONE);
		}
	}

	public void setImageFullUrl(String url) {
		this.url = url;
		Picasso.with(getContext()).load(url).into(questionImage);
		questionImage.invalidate();
	}

	public static float pixelsToSp(Context context, float px) {
		float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		return px / scaledDensity;
	}
}
