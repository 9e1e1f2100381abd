/*
 * Meter that inflates its left-hand layout and shows a clip drawable in the layout's image, so
 * setMeter reveals a share of the image proportional to the given fraction. The drawable is loaded
 * once in init and kept for later level changes.
 */
package com.cysalor.sssq.customui;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysalor.sssq.R;

public class KickOffMeterLeft extends FrameLayout implements KickOffMeter
{

    private ImageView   imageView;
    private ClipDrawable clipDrawable;
    private TextView    textView;

    public KickOffMeterLeft(Context context)
    {
        super(context);
        init();
    }

    public KickOffMeterLeft(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public KickOffMeterLeft(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    private void init()
    {
        inflate(getContext(), R.layout.ui_kick_off_meter_left, this);
        this.imageView = (ImageView)this.findViewById(R.id.meter);
        this.textView = (TextView)this.findViewById(R.id.text);
        // The resource must be a clip drawable; any other drawable type throws ClassCastException
        // at this cast.
        this.clipDrawable = (ClipDrawable) getResources().getDrawable(R.drawable.clip_kick_off_meter_left);

        this.imageView.setImageDrawable(this.clipDrawable);

        this.imageView.invalidate();
    }

    @Override
    public void setMeter(float percentage)
    {
        // ClipDrawable levels run from 0 (nothing shown) to 10000 (fully shown), so 0.35 becomes
        // 3500. The cast truncates (0.99999 gives 9999), and nothing here clamps values outside
        // 0.0 to 1.0.
        this.clipDrawable.setLevel((int) (percentage * 10000));
    }
}
