package com.zendenia.internal.customui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.cysalor.sssq.R;
import com.zendenia.internal.tools.TypefaceHelper;

/**
 * A TextView whose typeface is a font from the assets, named by the XML attribute "font"
 * (e.g. app:font="Sky_Bold.ttf"); without it the default font is used.
 */
public class FontTextView extends TextView
{
    public static final String DEFAULT_FONT = "Sky_Med.ttf";

    public FontTextView(Context context)
    {
        super(context);
        applyFont(this, null);
    }

    public FontTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        applyFont(this, attrs);
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        applyFont(this, attrs);
    }

    static void applyFont(TextView view, AttributeSet attrs)
    {
        if (view.isInEditMode())
            return;

        TypedArray a = view.getContext().obtainStyledAttributes(attrs, R.styleable.FontTextView);
        String font = a.getString(R.styleable.FontTextView_font);
        a.recycle();

        view.setTypeface(TypefaceHelper.getTypeface(font != null ? font : DEFAULT_FONT, view.getContext()));
    }
}
