/*
 * Reads the device contacts provider and turns contacts into JSON objects for a web bridge.
 * getContacts walks every contact id, and getContact resolves one id from a given URI. Both hand
 * each id to buildContactJson, which runs separate provider queries for display name, phones,
 * emails and photo and assembles the results. Names and email addresses pass through
 * TextUtils.htmlEncode, and phones and emails are filtered by simple validity checks. getContacts
 * also drops contacts that hasContactData rejects, and every query closes its cursor in a finally
 * block.
 */
package app.contacts;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Base64;

import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import webbridge.BridgeException;
import webbridge.JsonUtils;

class ContactExporter {
    private final Uri contentUri = ContactsContract.Contacts.CONTENT_URI;
    /**
     * These two keys are read only by hasContactData and must stay equal to the literal "emails"
     * and "phones" keys that buildContactJson writes, or the check would look under the wrong
     * names.
     */
    private final String emailsKey = "emails";
    private final String phonesKey = "phones";

    private static final Pattern emailPattern = Pattern.compile(
        "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,64}");

    /**
     * Builds one contact from four independent provider queries, so each call costs four round
     * trips; phones, emails and photo are added only when their query returned non-null, while
     * name is put unconditionally with whatever queryDisplayName returned.
     */
    private JSONObject buildContactJson(String contactId, Context context) throws BridgeException {
        JSONObject contact = new JSONObject();
        JsonUtils.putJsonValue(contact, "id", contactId);
        JsonUtils.putJsonValue(contact, "name", queryDisplayName(contactId, context));
        JSONArray phones = queryPhones(contactId, context);
        if (phones != null) {
            JsonUtils.putJsonValue(contact, "phones", phones);
        }
        JSONArray emails = queryEmails(contactId, context);
        if (emails != null) {
            JsonUtils.putJsonValue(contact, "emails", emails);
        }
        String photo = queryPhoto(contactId, context);
        if (photo != null) {
            JsonUtils.putJsonValue(contact, "photo", photo);
        }
        return contact;
    }

    /**
     * Returns null when the provider has no email rows for this contact, but an empty array when
     * rows exist and every one fails the check; hasContactData treats both alike since it needs a
     * non-empty array.
     */
    private JSONArray queryEmails(String contactId, Context context) throws BridgeException {
        JSONArray emailsArray = null;
        String[] projection = new String[] {"contact_id", "data1"};
        String where = "contact_id" + " = ?";
        String[] selection = new String[] {contactId};
        Cursor cursor = null;
        ContentResolver contentResolver = context.getContentResolver();
        try {
            cursor =
                    contentResolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, projection, where, selection, null);
            // The null check, getCount and moveToFirst together keep the do-while from reading a
            // first row that isn't there.
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                emailsArray = new JSONArray();
                do {
                    JSONObject jsonEmail = new JSONObject();
                    if (cursor.getString(cursor.getColumnIndex("data1")) != null) {
                        // Encoding runs before validation, so an address containing a character
                        // htmlEncode rewrites, such as an apostrophe, gains & and ; and no longer
                        // matches emailPattern, and that row is skipped.
                        String email =
                                TextUtils.htmlEncode(cursor.getString(cursor.getColumnIndex("data1")));
                        if (this.isValidEmail(email)) {
                            JsonUtils.putJsonValue(jsonEmail, "address", email);
                            emailsArray.put(jsonEmail);
                        }
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            // Closing in finally releases the cursor even when putJsonValue throws BridgeException
            // partway through the loop.
            if (cursor != null) {
                cursor.close();
            }
        }
        return emailsArray;
    }

    /**
     * Looks up the contact's row in the Contacts table by _id, bound through the ? placeholder,
     * and returns the HTML-encoded display name, or null when there is no row or the column is
     * null.
     */
    private String queryDisplayName(String contactId, Context context) {
        String displayName = null;
        String[] projection = new String[] {"display_name"};
        String where = "_id" + " = ?";
        String[] selection = new String[] {contactId};
        Cursor cursor = null;
        ContentResolver contentResolver = context.getContentResolver();
        try {
            cursor = contentResolver.query(this.contentUri, projection, where, selection, null);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                displayName = cursor.getString(cursor.getColumnIndex(projection[0]));
                if (displayName != null) {
                    displayName = TextUtils.htmlEncode(displayName);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return displayName;
    }

    /**
     * Same null-versus-empty contract as queryEmails; numbers are kept as read, without HTML
     * encoding, and each entry pairs the number with a localized type label.
     */
    private JSONArray queryPhones(String contactId, Context context) throws BridgeException {
        JSONArray phonesArray = null;
        String[] projection =
                new String[] {"contact_id", ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.NUMBER};
        String where = "contact_id" + " = ?";
        String[] selection = new String[] {contactId};
        Cursor cursor = null;
        ContentResolver contentResolver = context.getContentResolver();
        try {
            cursor =
                    contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, where, selection,
                            null);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                phonesArray = new JSONArray();
                do {
                    JSONObject jsonPhone = new JSONObject();
                    if (cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)) != null) {
                        String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        if (this.isValidPhone(number)) {
                            CharSequence type;
                            try {
                                // The TYPE column is read as a string and parsed to the int
                                // getTypeLabel expects; if it is null or not numeric, parseInt
                                // throws and the catch labels the phone "Custom".
                                type =
                                        ContactsContract.CommonDataKinds.Phone.getTypeLabel(context.getResources(),
                                                Integer.parseInt(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE))),
                                                "");
                            } catch (Exception e) {
                                type = "Custom";
                            }
                            JsonUtils.putJsonValue(jsonPhone, "type", type);
                            JsonUtils.putJsonValue(jsonPhone, "number", number);
                            phonesArray.put(jsonPhone);
                        }
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return phonesArray;
    }

    /**
     * Queries the photo sub-path of the contact's URI for its data15 blob and returns it
     * Base64-encoded with NO_WRAP, so the JSON string carries no line breaks; returns null when
     * there is no row or no blob. contactId must parse as a long, because Long.parseLong throws
     * otherwise.
     */
    private String queryPhoto(String contactId, Context context) {
        String photo = null;
        Uri contactUri = ContentUris.withAppendedId(this.contentUri, Long.parseLong(contactId));
        Uri photoUri = Uri.withAppendedPath(contactUri, "photo");
        Cursor cursor = null;
        ContentResolver contentResolver = context.getContentResolver();
        try {
            cursor = contentResolver.query(photoUri, new String[] {"data15"}, null, null, null);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                byte[] data = cursor.getBlob(0);
                if (data != null) {
                    photo = Base64.encodeToString(data, Base64.NO_WRAP);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return photo;
    }

    /**
     * True only with a name and either a non-empty phone array or, failing that, a non-empty email
     * array. A missing name, or a missing emails key when there are no phones, ends the check as false.
     */
    private boolean hasContactData(JSONObject contact) {
        boolean hasContactData = false;
        if (contact != null) {
            try {
                if (contact.getString("name") != null) {
                    // optJSONArray yields null for an absent phones key instead of throwing,
                    // whereas getJSONArray for emails below throws, and the catch turns that into
                    // false.
                    JSONArray phones = contact.optJSONArray(this.phonesKey);
                    if (phones != null && phones.length() > 0) {
                        hasContactData = true;
                    } else {
                        JSONArray emails = contact.getJSONArray(this.emailsKey);
                        if (emails != null && emails.length() > 0) {
                            hasContactData = true;
                        }
                    }
                }
            } catch (JSONException e) {
                // a missing field means the contact has no usable data
            }
        }
        return hasContactData;
    }

    private boolean isValidEmail(String email) {
        return emailPattern.matcher(email).matches();
    }

    // accepts numbers with 7 to 11 digits, ignoring any other characters
    private boolean isValidPhone(String number) {
        if (number != null) {
            // For example "+1 (555) 123-4567" strips to "15551234567", eleven digits, and is
            // accepted, while a six-digit number is not.
            String cleanNumber = number.replaceAll("[^0-9]", "");
            if (cleanNumber.length() >= 7 && cleanNumber.length() <= 11) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads only the first row's _id from the given URI and builds that contact, wrapped under a
     * "contact" key; unlike getContacts it does not apply hasContactData. If the URI yields no
     * row, contactId is still null when passed to buildContactJson.
     */
    JSONObject getContact(Uri contactUri, Context context) throws BridgeException {
        String contactIdKey = "_id";
        String contactId = null;
        Cursor cursor = null;
        ContentResolver contentResolver = context.getContentResolver();
        try {
            String[] projection = new String[] {contactIdKey};
            cursor = contentResolver.query(contactUri, projection, null, null, null);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                contactId = cursor.getString(cursor.getColumnIndex(contactIdKey));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        JSONObject contactForJS = new JSONObject();
        JsonUtils.putJsonValue(contactForJS, "contact", buildContactJson(contactId, context));
        return contactForJS;
    }

    /**
     * Iterates every id in the Contacts table, building each contact and keeping only those
     * hasContactData accepts, so N contacts cost 4N+1 provider queries and a contact with only a
     * photo is left out. A null or empty cursor yields an empty array under "contacts" rather than
     * null.
     */
    JSONObject getContacts(Context context) throws BridgeException {
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        JSONArray returnedContacts;
        try {
            String contactIdKey = "_id";
            String[] queryProjection = new String[] {contactIdKey};
            cursor = contentResolver.query(this.contentUri, queryProjection, null, null, null);
            returnedContacts = new JSONArray();
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    String contactId = cursor.getString(cursor.getColumnIndex(contactIdKey));
                    JSONObject contact = this.buildContactJson(contactId, context);
                    if (this.hasContactData(contact)) {
                        returnedContacts.put(contact);
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        JSONObject contactsForJS = new JSONObject();
        JsonUtils.putJsonValue(contactsForJS, "contacts", returnedContacts);
        return contactsForJS;
    }
}
