/*
 * Loads typefaces from the app's assets and keeps them in a static map keyed by asset path, so
 * each path is read from assets only once per process.
 */
package com.zendenia.internal.tools;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public class TypefaceHelper
{
    private static Map<String, Typeface> cache = new HashMap<String, Typeface>();

    public static Typeface getTypeface(String pathToFont, Context ctx)
    {
        Typeface font;

        if(cache.containsKey(pathToFont))
        {
            font =  cache.get(pathToFont);
        }
        else
        {
            font = Typeface.createFromAsset(ctx.getAssets(), pathToFont);
            cache.put(pathToFont, font);
        }

        return font;
    }
}
