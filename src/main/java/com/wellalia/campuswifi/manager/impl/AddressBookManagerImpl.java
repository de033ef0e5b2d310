/*
 * Resolves a URI returned by a contact pick into a Contact: the first query reads the contact's id
 * and display name, the second looks up phone numbers for that id in the phone data table and
 * keeps the first one found.
 */
package com.wellalia.campuswifi.manager.impl;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.wellalia.campuswifi.manager.AddressBookManager;
import com.wellalia.campuswifi.model.Contact;

/**
 * 通讯录业务实现类
 */
public class AddressBookManagerImpl implements AddressBookManager {
    @Override
    public Contact findContactByDataUrl(Context context, Uri uri) {
        ContentResolver resolver = context.getContentResolver();
        // try-with-resources closes both cursors, also on the early return.
        try (Cursor contact = resolver.query(uri, new String[]{ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME}, null, null, null)) {
            // A missing cursor or an empty result gives null instead of a Contact.
            if (contact == null || !contact.moveToFirst()) {
                return null;
            }
            // Stays null when the contact has no phone number; the Contact is still returned with
            // its name.
            String telephone = null;
            try (Cursor phone = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?",
                    new String[]{contact.getString(0)}, null)) {
                if (phone != null && phone.moveToFirst()) {
                    telephone = phone.getString(0);
                }
            }
            return new Contact(contact.getString(1), telephone);
        }
    }
}
