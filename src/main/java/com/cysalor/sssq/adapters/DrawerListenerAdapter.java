package com.cysalor.sssq.adapters;

import android.support.v4.widget.DrawerLayout;

/**
 * A DrawerListener that does nothing; override the calls you need.
 */
public class DrawerListenerAdapter extends DrawerLayout.SimpleDrawerListener
{
}
