/*
 * Reads the device's contacts through the ContentResolver in three ways: every phone entry as name
 * and number pairs, email entries optionally filtered by a search term, and a single display name
 * looked up by phone number. Each method runs one query, resolves column indexes once before its
 * loop, and closes its cursor in a finally block so the cursor is released even if mapping a row
 * throws. The methods are static and share only the two projection arrays.
 */
package com.cysalor.sssq.helpers;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.cysalor.sssq.models.Contact;
import com.cysalor.sssq.models.PhoneContact;

import java.util.ArrayList;
import java.util.List;

public class ContactsHelper {

    /**
     * Columns fetched for each phone row; getColumnIndex below resolves against these names, so a
     * name left out here would give index -1.
     */
    private static final String[] PHONE_CONTACTS_PROJECTION = new String[] {
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER
    };

    public static List<PhoneContact> loadPhoneContacts(Context ctx) {

        ContentResolver contentResolver = ctx.getContentResolver();
        List<PhoneContact> phoneContacts = new ArrayList<PhoneContact>();
        // No selection is passed, so every phone row is returned, sorted A to Z by display name; a
        // contact with several numbers yields one row per number.
        Cursor cursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PHONE_CONTACTS_PROJECTION,
                null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
        // A null cursor leaves the list empty instead of failing.
        if (cursor != null) {
            try {
                int nameIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                int phoneIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                while (cursor.moveToNext()) {
                    PhoneContact pc = new PhoneContact();
                    pc.displayName = cursor.getString(nameIdx);
                    pc.phoneNumber = cursor.getString(phoneIdx);
                    // When the display name is just the number itself, as the provider shows for
                    // an entry saved without a name, the number is blanked so the same text is not
                    // shown twice.
                    if (pc.displayName.equals(pc.phoneNumber)) {
                        pc.phoneNumber = "";
                    }
                    phoneContacts.add(pc);
                }
            } finally {
                cursor.close();
            }
        }
        return phoneContacts;
    }

    private static final String[] EMAIL_CONTACTS_PROJECTION = new String[] {
            ContactsContract.CommonDataKinds.Email.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Email.ADDRESS,
            ContactsContract.CommonDataKinds.Email.PHOTO_URI
    };

    public static List<Contact> loadEmailContacts(Context ctx, String searchTerm) {

        String selection = null;
        String[] selectionArgs = null;
        // A null or empty term means no selection, and every email row is returned. Otherwise the
        // term is matched as a substring of either the name or the address: "jo" becomes "%jo%"
        // for both placeholders, and passing it as arguments keeps quotes in the term from
        // changing the SQL.
        if (searchTerm != null && !searchTerm.isEmpty()) {
            selection = ContactsContract.CommonDataKinds.Email.DISPLAY_NAME + " LIKE ? OR "
                    + ContactsContract.CommonDataKinds.Email.ADDRESS + " LIKE ?";
            selectionArgs = new String[] {"%" + searchTerm + "%", "%" + searchTerm + "%"};
        }

        List<Contact> contacts = new ArrayList<Contact>();
        Cursor cursor = ctx.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, EMAIL_CONTACTS_PROJECTION,
                selection, selectionArgs, ContactsContract.CommonDataKinds.Email.DISPLAY_NAME + " ASC");
        if (cursor != null) {
            try {
                int nameIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DISPLAY_NAME);
                int emailIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS);
                int photoIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.PHOTO_URI);
                while (cursor.moveToNext()) {
                    Contact contact = new Contact();
                    contact.email = cursor.getString(emailIdx);
                    contact.displayName = cursor.getString(nameIdx);
                    String photo = cursor.getString(photoIdx);
                    // PHOTO_URI is null for contacts without a photo, so photoUri stays null
                    // rather than parsing null.
                    contact.photoUri = photo != null ? Uri.parse(photo) : null;
                    contacts.add(contact);
                }
            } finally {
                cursor.close();
            }
        }
        return contacts;
    }

    public static String getContactNameFromNumber(Context mContext, String number) {
        String name;
        // The number goes into the URI as a path segment, so Uri.encode is needed for characters
        // such as '+' or '#'.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor contactLookup = mContext.getContentResolver().query(uri, new String[] {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME}, null, null, null);
        try {
            // Only the first match is used; no match gives an empty string, not null.
            if (contactLookup.moveToFirst()) {
                name = contactLookup.getString(contactLookup.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            } else {
                name = "";
            }
        } finally {
            contactLookup.close();
        }
        return name;
    }
}
