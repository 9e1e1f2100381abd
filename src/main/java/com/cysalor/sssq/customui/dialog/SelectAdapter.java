package com.cysalor.sssq.customui.dialog;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * The rows of a SelectDialog: one line of text a choice, the choice's toString().
 */
public class SelectAdapter<T> extends ArrayAdapter<Object>
{
    public SelectAdapter(Context context, Object[] items)
    {
        super(context, android.R.layout.simple_list_item_1, items);
    }
}
