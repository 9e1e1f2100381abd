/*
 * Base for fragments that hide the activity's ticker once their view is created, repeating
 * FragmentMain's call.
 */
package com.cysalor.sssq.fragments.util;

import android.os.Bundle;
import android.view.View;

public abstract class FragmentNoTicker extends FragmentMain
{
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        getInterface().showTicker(false);
    }
}
