/*
 * A span that applies a font, loaded through TypefaceHelper when the span is built, and a fixed
 * colour to the text it covers.
 */
package com.cysalor.sssq.customui;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import com.zendenia.internal.tools.TypefaceHelper;

/**
 * Sets a font from the assets and a colour on a range of text.
 */
public class TypefaceAssetsSpan extends MetricAffectingSpan
{
    private final Typeface typeface;
    private final int color;

    public TypefaceAssetsSpan(Context context, String assetFontPath, int color)
    {
        this.typeface = TypefaceHelper.getTypeface(assetFontPath, context);
        this.color = color;
    }

    @Override
    public void updateMeasureState(TextPaint paint)
    {
        // Setting the font while measuring as well keeps line widths matched to the drawn glyphs;
        // the colour matters only when drawing.
        paint.setTypeface(typeface);
    }

    @Override
    public void updateDrawState(TextPaint paint)
    {
        paint.setTypeface(typeface);
        paint.setColor(color);
    }
}
