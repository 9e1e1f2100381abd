/*
 * Base class for activity instrumentation tests that adds static assertions checking, for each
 * given view ID, that the view exists or has a click listener, looked up from either an activity
 * or a root view.
 */
package com.zendenia.internal.tests;

import android.app.Activity;
import android.test.ActivityInstrumentationTestCase2;
import android.view.View;

public abstract class RWActivtyTestCase<T extends Activity> extends ActivityInstrumentationTestCase2<T>
{
    public RWActivtyTestCase(Class<T> activityClass)
    {
        super(activityClass);
    }

    public static void assertViewsNotNull(Activity activity, int... viewIds)
    {
        // The failure message gives the ID's position in the argument list, not the ID itself, so
        // position 2 means the third ID passed.
        for(int x=0; x<viewIds.length; x++)
        {
            View view = activity.findViewById(viewIds[x]);
            assertNotNull("Null view at position " + x, view);
        }
    }

    public static void assertViewsNotNull(View root, int... viewIds)
    {
        for(int x=0; x<viewIds.length; x++)
        {
            View view = root.findViewById(viewIds[x]);
            assertNotNull("Null view at position " + x, view);
        }
    }

    public static void assertHasOnClickListener(View root, int... viewIds)
    {
        for(int x=0; x<viewIds.length; x++)
        {
            View view = root.findViewById(viewIds[x]);
            // If no view is found, this line throws a NullPointerException instead of failing the
            // assertion.
            assertTrue("Missing on clicklistenr at " + x , view.hasOnClickListeners());
        }
    }

    public static void assertHasOnClickListener(Activity root, int... viewIds)
    {
        for(int x=0; x<viewIds.length; x++)
        {
            View view = root.findViewById(viewIds[x]);
            assertTrue("Missing on clicklistenr at " + x , view.hasOnClickListeners());
        }
    }
}
