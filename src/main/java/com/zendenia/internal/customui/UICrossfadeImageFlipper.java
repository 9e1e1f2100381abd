/*
 * Builds a full-size, center-cropped ImageView for each drawable ID passed to init and lets
 * ViewFlipper cycle through them automatically, fading the outgoing image out as the next one
 * fades in. The interval and fade duration are kept in fields that init applies, so
 * setFadeDuration only has an effect when it is called before init.
 */
package com.zendenia.internal.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import java.util.List;

/**
 *
 * This view flipper is going to collect a list of image views and use them to display on screen. The
 * main feature of this flipper is the ability to support crossfading transitions.
 *
 * */
public class UICrossfadeImageFlipper extends ViewFlipper
{
    /**
     * Milliseconds each image stays on screen before the next flip; fadeDuration is the length of
     * each fade in milliseconds.
     */
    private int flipInterval = 6000;
    private int fadeDuration = 2000;

    public UICrossfadeImageFlipper(Context context)
    {
        super(context);
    }

    public UICrossfadeImageFlipper(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public void setFlipInterval(int flipInterval)
    {
        // Stored here as well because init calls setFlipInterval again with this field.
        this.flipInterval = flipInterval;
        super.setFlipInterval(flipInterval);
    }

    public void setFadeDuration(int fadeDuration)
    {
        this.fadeDuration = fadeDuration;
    }

    public void init(Context ctx, List<Integer> drawableIDs, int fadeInID, int fadeOutID)
    {
        // Views are appended, so a second call to init puts every image into the rotation twice.
        for(int drawableID : drawableIDs)
        {
            ImageView imageView = new ImageView(ctx);
            imageView.setImageResource(drawableID);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            this.addView(imageView);
        }

        Animation in = AnimationUtils.loadAnimation(ctx, fadeInID);
        in.setDuration(fadeDuration);

        Animation out = AnimationUtils.loadAnimation(ctx, fadeOutID);
        out.setDuration(fadeDuration);

        this.setInAnimation(in);
        this.setOutAnimation(out);
        this.setFlipInterval(flipInterval);
        this.startFlipping();
    }

}
