package com.cysalor.sssq.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.cysalor.sssq.helpers.ContactsHelper;
import com.cysalor.sssq.models.Contact;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the phone's contacts that have an email address, those matching the search term if one is given.
 * The list is empty when none are found or the contacts can't be read.
 */
public class LoaderContacts extends AsyncTaskLoader<List<Contact>>
{
    private final String searchTerm;

    public LoaderContacts(Context context)
    {
        this(context, null);
    }

    public LoaderContacts(Context context, String searchTerm)
    {
        super(context);
        this.searchTerm = searchTerm;
    }

    @Override
    protected void onStartLoading()
    {
        forceLoad();
    }

    @Override
    public List<Contact> loadInBackground()
    {
        try
        {
            return ContactsHelper.loadEmailContacts(getContext(), searchTerm);
        }
        catch (RuntimeException e)
        {
            // e.g. a SecurityException without the contacts permission
            return new ArrayList<Contact>();
        }
    }
}
