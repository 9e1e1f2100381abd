package com.cysalor.sssq.customui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cysalor.sssq.R;
import com.zendenia.internal.customui.FontTextView;

/**
 * A pill showing an icon on the left and a count (coins, match balls) beside it.
 * The icon is the match ball until setLeftIcon is called.
 */
public class PillButton extends LinearLayout
{
    public ImageView leftIcon;
    private FontTextView text;

    public PillButton(Context context)
    {
        super(context);
        init();
    }

    public PillButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    private void init()
    {
        LayoutInflater.from(getContext()).inflate(R.layout.ui_pill_button, this, true);
        leftIcon = (ImageView) findViewById(R.id.pill_left_icon);
        text = (FontTextView) findViewById(R.id.pill_text);
    }

    public void setLeftIcon(int drawableRes)
    {
        leftIcon.setImageResource(drawableRes);
    }

    public void setLeftIcon(Drawable drawable)
    {
        leftIcon.setImageDrawable(drawable);
    }

    public void setText(CharSequence value)
    {
        text.setText(value);
    }

    public CharSequence getText()
    {
        return text.getText();
    }
}
