package com.wellalia.campuswifi.manager;

import android.content.Context;
import android.net.Uri;

import com.wellalia.campuswifi.model.Contact;

/**
 * Reads the address book.
 */
public interface AddressBookManager {
    /** The name and phone number of the contact that a contact pick returned, or null. */
    Contact findContactByDataUrl(Context context, Uri uri);
}
