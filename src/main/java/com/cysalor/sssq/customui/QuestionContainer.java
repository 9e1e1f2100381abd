/*
 * Shows a question's text and image in one frame, fetching the image with Picasso from the address
 * Api.getQuestionImageUrl builds. A plain load goes straight into the image view. A swap or blur
 * load comes back to this view as a Picasso Target, which either splits the bitmap into halves for
 * swapImage or lays a blurred copy over the sharp one and fades it out. Outcomes are posted to an
 * optional Handler as a Message whose arg1 is SuccessfulImageLoad or FailedImageLoad.
 */
package com.cysalor.sssq.customui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cysalor.sssq.R;
import com.cysalor.sssq.application.SkySportsApp;
import com.cysalor.sssq.webservice.Api;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class QuestionContainer extends FrameLayout implements Target {

    private ImageView blurImage;
    private ImageView questionImage;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Right half of a swap image, kept until swapImage puts it in place of the left half.
     */
    private Bitmap swapBitmap;
    public Handler questionContainerHandler;
    private String TAG = "imagerequest";
    private boolean hasMeasured = false;
    int imageViewWidth = 0;
    int imageViewHeight = 0;

    boolean isSwap = false;
    boolean isBlur = false;
    /**
     * Upper bound for getBlur, so a percentage of 0 to 100 maps to 0 to 25.
     */
    int maxBlur = 25;
    /**
     * The text view's inflated size in pixels, read in init so setText can restore it.
     */
    private float fullTextSize = 10;
    private Bitmap imageBitmap;
    /**
     * Holds the address built by Api.getQuestionImageUrl, not the raw argument, and stays null
     * until setImageUrl gets a non-null url.
     */
    private String url;

    public QuestionContainer(Context context) {
        super(context);
        init();
    }

    public QuestionContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public QuestionContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.ui_question_image, this);
        textView = (TextView) findViewById(R.id.question);
        questionImage = (ImageView) findViewById(R.id.question_image);
        blurImage = (ImageView) findViewById(R.id.blur_image);
        fullTextSize = textView.getTextSize();
        if(!this.isInEditMode())textView.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "Sky_Bold.ttf"));
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {
                        // Removing the listener first makes this run once, after the first layout,
                        // when the image view has its size.
                        getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        hasMeasured = true;
                        imageViewWidth = questionImage.getWidth();
                        imageViewHeight = questionImage.getHeight();
                        // If setImageUrl has not yet stored a url, this call returns at once.
                        setImageUrl(url, isSwap, isBlur);
                    }
                });

    }

    public static final int SuccessfulImageLoad = 1;
    public static final int FailedImageLoad = 0;

    public void setCallBackHandler(Handler mHandler){
        questionContainerHandler = mHandler;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

    }


    public void setText(String text) {
        // setTextSize(float) takes sp, so the stored pixel size is divided by scaledDensity: 30 px
        // at a scaledDensity of 2.0 becomes 15 sp, which draws as 30 px again.
        textView.setTextSize(pixelsToSp(getContext(), fullTextSize));
        textView.setText(text);
        textView.setVisibility(VISIBLE);
    }

    /**
     * Hides image and text as well, and hideProgress only hides the spinner, so showImage or
     * setText must bring them back.
     */
    public void showProgress() {
        progressBar.setVisibility(VISIBLE);
        questionImage.setVisibility(GONE);
        textView.setVisibility(GONE);
    }

    public void hideProgress() {
        progressBar.setVisibility(GONE);
    }

    public void showImage(boolean show) {
        if (show) {
            questionImage.setVisibility(VISIBLE);
            if (isBlur) blurImage.setVisibility(VISIBLE);

        } else {

            questionImage.setVisibility(GONE);
            blurImage.clearAnimation();
            blurImage.setVisibility(GONE);
        }
    }

    public void setImageUrl(String url, Boolean isSwap, Boolean isBlur) {
        // A null url returns early and keeps the previous url and flags.
        if (url != null) {
            this.url = Api.getQuestionImageUrl(url);
        } else {
            return;
        }

        this.isSwap = isSwap;
        this.isBlur = isBlur;

        if (this.url != null) {
            if (isSwap || isBlur) {
                // Target load: Picasso calls onBitmapLoaded or onBitmapFailed on this view.
                Picasso.with(getContext()).load(this.url).into(this);
            } else {
                // Plain load: Picasso sets the image itself, and the callback only reports the
                // outcome.
                Picasso.with(getContext()).load(this.url).into(questionImage, new Callback() {
                    @Override
                    public void onSuccess() {
                        if (questionContainerHandler != null) {
                            Message m = new Message();
                            m.arg1 = SuccessfulImageLoad;
                            questionContainerHandler.sendMessage(m);
                        }
                    }

                    @Override
                    public void onError() {
                        if (questionContainerHandler != null) {
                            Message m = new Message();
                            m.arg1 = FailedImageLoad;
                            questionContainerHandler.sendMessage(m);
                        }
                    }
                });
            }

        }
    }

    public void swapImage() {
        questionImage.setImageBitmap(swapBitmap);
    }

    @Override
    public void onBitmapLoaded(Bitmap originalBm, Picasso.LoadedFrom from) {
        if (isSwap) {
            // The left half is shown and the right half stored: a 400 px wide bitmap gives two 200
            // px halves starting at x 0 and x 200, while at 401 px both are still 200 wide and the
            // last column is dropped.
            questionImage.setImageBitmap(Bitmap.createBitmap(originalBm, 0, 0, originalBm.getWidth() / 2, originalBm.getHeight()));
            swapBitmap = Bitmap.createBitmap(originalBm, originalBm.getWidth() / 2, 0, originalBm.getWidth() / 2, originalBm.getHeight());
        } else if (isBlur) {
            // The blur, with a fixed radius of 25, runs on one copy, and the sharp image gets its
            // own copy.
            Bitmap bitmap = Bitmap.createBitmap(originalBm, 0, 0, originalBm.getWidth(), originalBm.getHeight());
            bitmap = Blur.fastBlur(bitmap, 25);
            blurImage.setImageBitmap(bitmap);
            questionImage.setImageBitmap(Bitmap.createBitmap(originalBm, 0, 0, originalBm.getWidth(), originalBm.getHeight()));
            // The overlay fades from opaque to clear over 7 s, and fillAfter keeps it clear,
            // uncovering the sharp image below.
            AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
            alpha.setDuration(7000);
            alpha.setFillAfter(true);
            blurImage.startAnimation(alpha);

        }
        // Reached only through Target loads, so success is reported for both swap and blur.
        if (questionContainerHandler != null) {
            Message m = new Message();
            m.arg1 = SuccessfulImageLoad;
            questionContainerHandler.sendMessage(m);
        }
    }

    public int getBlur() {
        String blur = ((SkySportsApp) getContext().getApplicationContext()).queryFuseboxx("amount_of_blur");
        // A non-numeric value makes parseInt throw NumberFormatException. For "40" the result is
        // 40 * 25 / 100 = 10, with integer division dropping any fraction.
        int modifier = Integer.parseInt(blur);
        return modifier * maxBlur / 100;
    }

    @Override
    public void onBitmapFailed(Drawable drawable) {
        // A failure is reported only when a handler is set and a url has been stored.
        if (questionContainerHandler != null) {
            if (url != null) {
                Message m = new Message();
                m.arg1 = FailedImageLoad;
                questionContainerHandler.sendMessage(m);
            }
        }
    }

    @Override
    public void onPrepareLoad(Drawable drawable) {

    }


    /**
     * Converts a pixel size into the sp unit that setTextSize(float) expects.
     */
    public static float pixelsToSp(Context context, float px) {
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return px / scaledDensity;
    }
}
