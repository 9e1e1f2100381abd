/*
 * Turns bitmaps and drawables into ALPHA_8 masks, which keep only transparency, merges such masks,
 * and wraps a bitmap in an edge-clamped shader.
 */
package com.zendenia.internal.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 *
 * These are utility classes just for graphics. These will help us create and work with shaders
 *
 * */
public class DrawUtils
{
    public static Bitmap convertToAlphaMask(Bitmap b)
    {
        Bitmap mask = Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ALPHA_8);
        Canvas c = new Canvas(mask);
        c.drawBitmap(b, 0.0f, 0.0f, null);
        return mask;
    }

    public static Bitmap convertToAlphaMask(Drawable d)
    {
        // The size comes from the drawable's bounds, which must be set first; empty bounds give a
        // zero size that createBitmap rejects.
        Bitmap mask = Bitmap.createBitmap(d.getBounds().width(), d.getBounds().height(), Bitmap.Config.ALPHA_8);
        Canvas c = new Canvas(mask);
        d.draw(c);
        return mask;
    }

    public static Shader createShader(Bitmap bmp)
    {
        return new BitmapShader(bmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
    }

    public static Bitmap mergeMasksDown(Bitmap... bmps)
    {
        // The first bitmap fixes the output size, so larger ones are clipped and a call with no
        // bitmaps throws; each bitmap is drawn over the last with the default source-over
        // blending.
        Bitmap mask = Bitmap.createBitmap(bmps[0].getWidth(), bmps[0].getHeight(), Bitmap.Config.ALPHA_8);
        Canvas c = new Canvas(mask);

        for(Bitmap bmp : bmps)
            c.drawBitmap(bmp, 0.0f, 0.0f, null);

        return mask;
    }

}
