/*
 * Static helpers that look up views by ID under an activity or a root view and apply the same
 * listener, typeface, animation or visibility to each. They also detach a view from its parent and
 * collect tagged views in a tree. None of the lookups are checked, so an ID that finds no view
 * causes a NullPointerException.
 */
package com.zendenia.internal.tools;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ViewUtils
{
    public static void attachOnClickListeners(View viewRoot, View.OnClickListener clickListener, int... viewIDs)
    {
        for(int vID : viewIDs)
        {
            View view = viewRoot.findViewById(vID);
            view.setOnClickListener(clickListener);
        }
    }

    public static void attachOnClickListeners(Activity activity, View.OnClickListener clickListener, int... viewIDs)
    {
        for(int vID : viewIDs)
        {
            View view = activity.findViewById(vID);
            view.setOnClickListener(clickListener);
        }
    }

    public static void attachOnClickListeners(View.OnClickListener clickListener, View... views)
    {
        for(View v: views)
            v.setOnClickListener(clickListener);
    }

    public static void attachOnTouchListener(int viewID, Activity activity, View.OnTouchListener touchListener)
    {
        View view = activity.findViewById(viewID);
        view.setOnTouchListener(touchListener);
    }

    public static void attachOnTouchListener(int viewID, View viewRoot, View.OnTouchListener touchListener)
    {
        View view = viewRoot.findViewById(viewID);
        view.setOnTouchListener(touchListener);
    }

    public static void putTypeFaceOnViews(Activity activity, Typeface typeface, int... textViewIDs)
    {
        for(int tID : textViewIDs)
        {
            // The cast throws ClassCastException when the ID belongs to a view that is not a
            // TextView.
            TextView tv = (TextView) activity.findViewById(tID);
            tv.setTypeface(typeface);
        }
    }

    public static void putTypeFaceOnViews(View viewRoot, Typeface typeface, int... textViewIDs)
    {
        for(int tID : textViewIDs)
        {
            TextView tv = (TextView) viewRoot.findViewById(tID);
            tv.setTypeface(typeface);
        }
    }

    public static void startAnimOnViews(Context ctx, View root, int animationID, int... viewIDs)
    {
        for(int vID : viewIDs)
        {
            View v = root.findViewById(vID);
            // A new Animation is loaded for each view, so every view keeps its own timing state
            // instead of sharing one instance.
            Animation animation = AnimationUtils.loadAnimation(ctx, animationID);
            v.startAnimation(animation);
        }
    }

    public static void startAnimOnViews(Activity activity, int animationID, int... viewIDs)
    {
        for(int vID : viewIDs)
        {
            View v = activity.findViewById(vID);
            Animation animation = AnimationUtils.loadAnimation(activity, animationID);
            v.startAnimation(animation);
        }
    }

    /**
     * The visibility is passed straight to setVisibility, so it should be View.VISIBLE,
     * View.INVISIBLE or View.GONE.
     */
    public static void setViewsVisibility(View root, int visibility , int... viewIDs)
    {
        for(int vID : viewIDs)
        {
            View v = root.findViewById(vID);
            v.setVisibility(visibility);
        }
    }

    public static void removeItself(View view)
    {
        try
        {
            // A view with no parent is left as it is; a null view is not caught and throws.
            if (view.getParent() != null)
                ((ViewGroup)(view.getParent())).removeView(view);
        }
        catch (ClassCastException cc)
        {
            // parent is not a ViewGroup, nothing to remove from
        }
    }

    /**
     * Walks the tree depth-first and returns the views whose tag equals the string; the root
     * itself is never tested, and a group's matching descendants are added before the group.
     */
    public static List<View> getViewsByTag(ViewGroup root, String tag)
    {
        ArrayList<View> views = new ArrayList<View>();
        final int childCount = root.getChildCount();

        for (int i = 0; i < childCount; i++)
        {
            final View child = root.getChildAt(i);
            if (child instanceof ViewGroup)
            {
                // For example, a child group G tagged "x" that holds a view V tagged "x" yields
                // [V, G], because the recursion into G runs before G's own tag check.
                views.addAll(getViewsByTag((ViewGroup) child, tag));
            }

            final Object tagObj = child.getTag();
            if (tagObj != null && tagObj.equals(tag))
                views.add(child);

        }

        return views;

    }
}
