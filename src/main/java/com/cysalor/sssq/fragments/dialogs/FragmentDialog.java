/*
 * Base class for dialog-style fragments: once the view is created it calls the subclass's
 * startAnimation, and closeFragment hides the ticker, pops the top fragment, clears the
 * application's isDialogShowing flag and then asks the application to show its waiting dialogs.
 */
package com.cysalor.sssq.fragments.dialogs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.cysalor.sssq.application.SkySportsApp;
import com.cysalor.sssq.fragments.util.FragmentNoTicker;

public abstract class FragmentDialog extends FragmentNoTicker
{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view,savedInstanceState);
        // Called only after the superclass setup has run, so subclasses animate views that already
        // exist.
        startAnimation();
    }

    public abstract void startAnimation();


    public void closeFragment(Fragment frag)
    {
        //Closing the dialog
        getInterface().showTicker(false);
        getInterface().popFragment();
        ((SkySportsApp) getActivity().getApplication()).isDialogShowing = false;
        ((SkySportsApp) getActivity().getApplication()).showWaitingDialogs();
    }


    public abstract void onAnimationEnd();



}
