/*
 * Shows a lifeline icon with a count badge from the ui_power_view layout and keeps that count in a
 * field. The icon comes from the android:src attribute given in XML. Increment, decrement and both
 * setters rewrite the badge text, and the tick methods swap the badge between a tick and the
 * number.
 */
package com.cysalor.sssq.customui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysalor.sssq.R;

public class LifelineView extends FrameLayout
{

    private ImageView imageView;
    private TextView countText;
    private int count = 0;

    public LifelineView(Context context)
    {
        super(context);
        init(null);
    }

    public LifelineView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(attrs);
    }

    public LifelineView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs)
    {
        inflate(getContext(), R.layout.ui_power_view, this);
        this.imageView = (ImageView)this.findViewById(R.id.power_text);
        this.countText = (TextView)this.findViewById(R.id.powerCount);

        // Edit mode and construction from code skip the attribute read, leaving whatever image the
        // layout sets.
        if(attrs != null && !isInEditMode())
        {
            int[] drawableAtts = new int[] {
                    android.R.attr.src
            };
            TypedArray styledAttributes = getContext().obtainStyledAttributes(attrs, drawableAtts);
            // Index 0 is android.R.attr.src, the only attribute requested; recycle must follow the
            // read.
            Drawable lifelineDrawable = styledAttributes.getDrawable(0);
            styledAttributes.recycle();
            this.imageView.setImageDrawable(lifelineDrawable);
        }
    }

    public void decrementCount()
    {
        // Never goes below zero; at zero the call changes nothing and the badge is not touched.
        if(count > 0)
        {
            count--;
            setCount(count);
        }
    }

    public void incrementCount()
    {
        // increment count
        count++;
        // No upper bound is applied.
        setCount(count);
    }

    public int getCount()
    {
        return count;
    }

    public boolean hasLifeLine()
    {
        return count > 0;
    }

    public void setCount(int count)
    {
        this.count = count;
        // Each update shows the badge. The background is not changed here, so after setTickVisible
        // the tick background stays until setTickInvisible.
        countText.setVisibility(View.VISIBLE);
        countText.setText(Integer.toString(count));
    }

    public void setCount(String count)
    {
        // Integer.parseInt throws NumberFormatException for text that is not a whole number; count
        // is then left unchanged.
        this.count = Integer.parseInt(count);
        countText.setVisibility(View.VISIBLE);
        countText.setText(Integer.toString(this.count));
    }

    /**
     * Shows a tick badge in place of the count
     */
    public void setTickVisible() {
        countText.setText("");
        countText.setBackgroundResource(R.drawable.questions_right_badge_white);
    }

    /**
     * Displays regular player lifeline count
     */
    public void setTickInvisible() {
        // reset count and background to normal
        countText.setText(""+count);
        countText.setBackgroundResource(R.drawable.shape_white_circle);
    }
}
