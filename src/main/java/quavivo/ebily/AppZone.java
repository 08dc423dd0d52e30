package quavivo.ebily;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import quavivo.ebily.models.UserClass;

/**
 * App-wide state: the backend address, the log tag and the user read from the preferences at
 * start-up.
 */
public class AppZone {

    /**
     * The backend's root, ending in "/". The tests and the launch class point it at the backend
     * stand-in on this machine.
     */
    public static String BASE_URL = "http://localhost:8080/";

    public static final String TAG = "EBILY";

    /**
     * Null for a guest.
     */
    public static UserClass mCurrentUser;

    /**
     * Turns a picked Uri into a file path: a file Uri gives its own path, a content Uri the DATA
     * column of the media provider; null when neither answers.
     */
    public static String getPath(Context context, Uri uri) {
        // A file Uri already carries its path, so the media provider is asked only for content
        // Uris.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        // Only the DATA column is requested; a provider that cannot answer the Uri returns a null
        // cursor.
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // An empty cursor gives null, and a cursor without the DATA column throws
            // IllegalArgumentException; either way the finally closes it.
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)) : null;
        } finally {
            cursor.close();
        }
    }
}
