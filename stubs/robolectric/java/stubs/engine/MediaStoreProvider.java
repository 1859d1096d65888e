// Stands in for the device's media store (Android's media provider, which Robolectric lacks): the
// images with their file (under the public folder RELATIVE_PATH names), name and times; an insert
// notifies the collection's observers. The start driver registers it under the media authority.
package stubs.engine;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Unlike Android's media provider, this keeps inserted images in memory only, numbered from 1 in
 * insert order. query ignores selection, arguments and sort order and lists the newest first.
 * getType always answers image/png, and delete and update change nothing and return 0.
 */
public class MediaStoreProvider extends ContentProvider {
    private final List<Object[]> rows = new ArrayList<Object[]>();
    private static final String[] COLUMNS = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
        MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.DATE_MODIFIED};

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        File dir = Environment.getExternalStoragePublicDirectory(values.getAsString(MediaStore.Images.Media.RELATIVE_PATH));
        dir.mkdirs();
        long id = rows.size() + 1;
        rows.add(new Object[] {id, new File(dir, values.getAsString(MediaStore.Images.Media.DISPLAY_NAME)).getPath(),
            1700000000L + id, 1700000100L + id});
        getContext().getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(projection);
        List<Object[]> found = new ArrayList<Object[]>(rows);
        Collections.reverse(found);
        for (Object[] row : found) {
            if (uri.getPathSegments().size() > 3 && (long) row[0] != ContentUris.parseId(uri)) {
                continue;
            }
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                values[i] = row[Arrays.asList(COLUMNS).indexOf(projection[i])];
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
        File f = new File((String) rows.get((int) ContentUris.parseId(uri) - 1)[1]);
        return ParcelFileDescriptor.open(f, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        return "image/png";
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
