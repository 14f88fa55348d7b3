/*
 * Answers media-store and contacts queries in the test sandbox. install registers the class under
 * both the media and contacts authorities, and query tells the two apart by URI. Tests fill the
 * static photos list through addPhoto, which returns the row URI that query later answers. call
 * records the files handed to a camera scan in scanned, and fileOf maps the returned URI back to
 * its file. pickContact sends a contact URI back as an activity result, and the contact's name and
 * numbers come from CONTACTS.
 */
package com.belvalor.xiangla.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's media store and contacts as the tests give them: the image rows a test puts in,
 * with the columns the gallery had (a row's URI, .../media/_id, answers that row); the file scan
 * that the system runs when a camera is handed a file; the contacts of CONTACTS with their numbers.
 */
public class DeviceProvider extends ContentProvider {
    /**
     * Every media row carries these columns in this order; the values in query's addRow must match
     * them position for position.
     */
    static final String[] COLUMNS = {"_id", "_data", "_size", "_display_name", "mime_type", "title",
            "date_added", "date_modified", "description", "picasa_id", "isprivate", "latitude",
            "longitude", "datetaken", "orientation", "mini_thumb_magic", "bucket_id",
            "bucket_display_name"};
    /** The photos as {folder ending with "/", file name}; a photo's _id is its place in the list, from 1. */
    static final List<String[]> photos = new ArrayList<String[]>();
    /**
     * The contacts by id: name, then numbers (the apps take the last one): 小李 (12) with one
     * mobile number, 老王 (7) with a landline and a mobile number.
     */
    static final Map<String, String[]> CONTACTS = new LinkedHashMap<String, String[]>();

    static {
        CONTACTS.put("12", new String[] {"小李", "13812345678"});
        CONTACTS.put("7", new String[] {"老王", "010-12345678", "13966668888"});
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // Phone.CONTENT_URI also lies under ContactsContract.AUTHORITY, so it is matched first;
        // otherwise the authority branch below would take these queries.
        if (uri.toString().startsWith(Phone.CONTENT_URI.toString())) {
            // "contact_id = ?" with the id as argument, or "contact_id = <id>"
            String id = args != null ? args[0] : selection != null ? selection.replaceAll("\\D", "") : null;
            MatrixCursor phones = new MatrixCursor(new String[] {Phone.NUMBER});
            String[] contact = CONTACTS.get(id);
            // Index 0 holds the name, so numbers start at index 1, and an unknown id gives an
            // empty cursor. For id "7" the cursor holds two rows, the landline and then the mobile
            // number.
            for (int i = 1; contact != null && i < contact.length; i++) {
                phones.addRow(new Object[] {contact[i]});
            }
            return phones;
        } else if (ContactsContract.AUTHORITY.equals(uri.getAuthority())) {
            // Any other contacts URI is read as a contact lookup with the id as its last segment.
            // It answers one row of _ID and DISPLAY_NAME, or none for an unknown id.
            MatrixCursor contact = new MatrixCursor(new String[] {Contacts._ID, Contacts.DISPLAY_NAME});
            String id = uri.getLastPathSegment();
            if (CONTACTS.containsKey(id)) {
                contact.addRow(new Object[] {id, CONTACTS.get(id)[0]});
            }
            return contact;
        }
        // The whole table, or the one row whose _id ends the URI
        String row = uri.getLastPathSegment();
        // A numeric last segment selects one row. Anything else, such as "media" ending the table
        // URI, gives 0, which here means every row.
        int only = row != null && row.matches("\\d+") ? Integer.parseInt(row) : 0;
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        int id = 0;
        for (String[] photo : photos) {
            String folder = photo[0], name = photo[1];
            // id is incremented before the test for every photo, so row ids stay 1-based list
            // positions even while rows are skipped.
            if (++id != only && only != 0) {
                continue;
            }
            // _size is always 1000 and bucket_id is the folder's hashCode. For the folder
            // "/sdcard/DCIM/Camera/", lastIndexOf('/', length - 2) finds the slash before
            // "Camera", and the substring drops the trailing slash, so bucket_display_name is
            // "Camera".
            cursor.addRow(new Object[] {id, folder + name, 1000, name, "image/jpeg", name, 0, 0,
                    null, null, 0, 0f, 0f, 0, 0, 0, String.valueOf(folder.hashCode()),
                    folder.substring(folder.lastIndexOf('/', folder.length() - 2) + 1, folder.length() - 1)});
        }
        return cursor;
    }

    /** Puts a picture file in the media store; answers its content URI, as the gallery hands it back. */
    static Uri addPhoto(String path) {
        File file = new File(path);
        // getParent drops the trailing separator, so a slash is added back to keep the folder form
        // that query's bucket name arithmetic needs.
        photos.add(new String[] {file.getParent() + "/", file.getName()});
        // The number in the URI is the new list size, which is the _id that query gives this row.
        return Uri.parse("content://media/external/images/media/" + photos.size());
    }

    /** The contacts app hands the contact with the id back to the pick the screen started. */
    static void pickContact(Activity screen, Intent pick, String id) {
        // Delivers RESULT_OK with the contact's URI to the screen, as the answer to the pick
        // intent it started.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(Contacts.CONTENT_URI, id)));
    }

    /**
     * Paths passed to the scan, in order; a path's index is the number in the URI that call
     * returns and fileOf reads.
     */
    static final List<String> scanned = new ArrayList<String>();

    /** The scan Android runs when an app hands a camera a file URI: the file gets a media URI. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle out = new Bundle();
        // Any other method gets back an empty bundle.
        if ("scan_file".equals(method)) {
            scanned.add(arg);
            out.putParcelable(Intent.EXTRA_STREAM,
                    Uri.parse("content://media/external/file/" + (scanned.size() - 1)));
        }
        return out;
    }

    /** The file behind a media URI the scan gave, which the camera writes. */
    static File fileOf(Uri uri) {
        // The last segment is used as an index into scanned. A URI that call did not produce fails
        // here, on parseInt or on the list lookup.
        return new File(scanned.get(Integer.parseInt(uri.getLastPathSegment())));
    }

    /** Registers the media store and the contacts in the test's sandbox. */
    public static void install() {
        // The same class serves both authorities. All state lives in static fields, so the media
        // and contacts registrations share it.
        Robolectric.setupContentProvider(DeviceProvider.class, "media");
        Robolectric.setupContentProvider(DeviceProvider.class, ContactsContract.AUTHORITY);
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
