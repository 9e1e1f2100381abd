/*
 * Two context helpers: converting dp to pixels with the display's density, and reading the app's
 * version name.
 */
package com.zendenia.internal.tools;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.TypedValue;

public class Utils
{
    public static int convertDp2Pixels(Context context, int dp)
    {
        // The cast truncates, so 3 dp at density 1.5 is 4.5 px, which becomes 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static String getAppsVersionString(Context context)
    {
        try
        {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // A package that can't be found yields an empty string instead of an exception.
            return "";
        }
    }
}
