// A stand-in for the phone's MediaStore (authority "media"), not the provider: images, image
// thumbnails and videos of the internal and external volumes in a SQLite database in memory, so the
// app's queries (columns, selection, sort order) run against rows that name real files.
package stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Answers content://media/{internal|external}/{images|video}/media and
 * content://media/{internal|external}/images/thumbnails with the columns _id, _display_name, _data,
 * date_added, mime_type, bucket_display_name (thumbnails: _id, image_id, _data). Rows are added
 * with {@link #add}; nothing else writes.
 */
public final class MediaStoreStandIn extends ContentProvider {

    private SQLiteDatabase db;

    /** Registers a new, empty stand-in for the current test. */
    public static MediaStoreStandIn install() {
        return Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String table : new String[]{"images", "video"}) {
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, volume TEXT, _display_name TEXT,"
                    + " _data TEXT, date_added INTEGER, mime_type TEXT, bucket_display_name TEXT)");
        }
        db.execSQL("CREATE TABLE thumbnails (_id INTEGER PRIMARY KEY, volume TEXT, image_id INTEGER, _data TEXT)");
        return true;
    }

    /**
     * A file on the external volume, in the bucket named after its folder (as MediaStore names
     * it): an image or a video by its mime type. date_added is in seconds. Returns the row's _id.
     */
    public long add(File file, String mimeType, long dateAdded) {
        ContentValues row = new ContentValues();
        row.put("volume", "external");
        row.put("_display_name", file.getName());
        row.put("_data", file.getAbsolutePath());
        row.put("date_added", dateAdded);
        row.put("mime_type", mimeType);
        row.put("bucket_display_name", file.getParentFile().getName());
        return db.insert(mimeType.startsWith("video") ? "video" : "images", null, row);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        String table = "thumbnails".equals(path.get(2)) ? "thumbnails" : path.get(1);
        List<String> args = new ArrayList<>();
        args.add(path.get(0));
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        String where = "volume = ?" + (selection == null ? "" : " AND (" + selection + ")");
        return db.query(table, projection, where, args.toArray(new String[0]), null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every URI, unlike MediaStore, which reports a MIME type for its
        // collections.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Throws, unlike MediaStore, which inserts the row and returns its URI; delete and update
        // below throw too.
        throw new UnsupportedOperationException("rows are added with add()");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
