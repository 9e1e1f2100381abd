package com.cysalor.sssq.helpers;

import android.support.v4.view.ViewPager;

/**
 * An OnPageChangeListener that does nothing; override the calls you need.
 */
public class OnPageChangeListenerAdapter extends ViewPager.SimpleOnPageChangeListener
{
}
