package com.belvalor.xiangla.ui;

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
import java.util.List;

/**
 * The device's media store and contacts as the tests give them: the image rows a test puts in,
 * with the columns the gallery had; the file scan that the system runs when a camera is handed a
 * file; one contact, 小李 (12), with one mobile number.
 */
public class DeviceProvider extends ContentProvider {
    static final String[] COLUMNS = {"_id", "_data", "_size", "_display_name", "mime_type", "title",
            "date_added", "date_modified", "description", "picasa_id", "isprivate", "latitude",
            "longitude", "datetaken", "orientation", "mini_thumb_magic", "bucket_id",
            "bucket_display_name"};
    static final List<String[]> photos = new ArrayList<String[]>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        if (uri.toString().startsWith(Phone.CONTENT_URI.toString())) {
            MatrixCursor phones = new MatrixCursor(new String[] {Phone.NUMBER});
            if (selection.equals(Phone.CONTACT_ID + " = 12")) {
                phones.addRow(new Object[] {"13812345678"});
            }
            return phones;
        } else if (ContactsContract.AUTHORITY.equals(uri.getAuthority())) {
            MatrixCursor contact = new MatrixCursor(new String[] {Contacts._ID, Contacts.DISPLAY_NAME});
            contact.addRow(new Object[] {uri.getLastPathSegment(), "小李"});
            return contact;
        }
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        int id = 0;
        for (String[] photo : photos) {
            String folder = photo[0], name = photo[1];
            cursor.addRow(new Object[] {++id, folder + name, 1000, name, "image/jpeg", name, 0, 0,
                    null, null, 0, 0f, 0f, 0, 0, 0, String.valueOf(folder.hashCode()),
                    folder.substring(folder.lastIndexOf('/', folder.length() - 2) + 1, folder.length() - 1)});
        }
        return cursor;
    }

    static final List<String> scanned = new ArrayList<String>();

    /** The scan Android runs when an app hands a camera a file URI: the file gets a media URI. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle out = new Bundle();
        if ("scan_file".equals(method)) {
            scanned.add(arg);
            out.putParcelable(Intent.EXTRA_STREAM,
                    Uri.parse("content://media/external/file/" + (scanned.size() - 1)));
        }
        return out;
    }

    /** The file behind a media URI the scan gave, which the camera writes. */
    static File fileOf(Uri uri) {
        return new File(scanned.get(Integer.parseInt(uri.getLastPathSegment())));
    }

    /** Registers the media store and the contacts in the test's sandbox. */
    public static void install() {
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
