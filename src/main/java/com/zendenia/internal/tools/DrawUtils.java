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
        Bitmap a = Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ALPHA_8);
        Canvas c = new Canvas(a);
        c.drawBitmap(b, 0.0f, 0.0f, null);
        return a;
    }

    public static Bitmap convertToAlphaMask(Drawable d)
    {
        Bitmap a = Bitmap.createBitmap(d.getBounds().width(), d.getBounds().height(), Bitmap.Config.ALPHA_8);
        Canvas c = new Canvas(a);
        d.draw(c);
        return a;
    }

    public static Shader createShader(Bitmap bmp)
    {
        Shader shader = new BitmapShader(bmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        return shader;
    }

    public static Bitmap mergeMasksDown(Bitmap... bmps)
    {
        Bitmap a = Bitmap.createBitmap(bmps[0].getWidth(), bmps[0].getHeight(), Bitmap.Config.ALPHA_8);
        Canvas c = new Canvas(a);

        for(Bitmap bmp : bmps)
            c.drawBitmap(bmp, 0.0f, 0.0f, null);

        return a;
    }

}
