/*
 * Gives an EditText the same asset font as FontTextView. Each constructor first lets EditText
 * build itself, then calls FontTextView.applyFont. The code-only constructor passes null
 * attributes, so it always gets the default font.
 */
package com.zendenia.internal.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText with the same "font" attribute as FontTextView.
 */
public class FontEditText extends EditText
{
    public FontEditText(Context context)
    {
        super(context);
        FontTextView.applyFont(this, null);
    }

    public FontEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        FontTextView.applyFont(this, attrs);
    }

    public FontEditText(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        FontTextView.applyFont(this, attrs);
    }
}
