/*
 * Serves the images of one static folder as media store rows, for the picker and the bitmap
 * loading. images() lists the folder's PNG and JPEG files sorted by path, and that list's index is
 * the row number that query, openFile and uriOf all share. For that reason folder must be set
 * before any query, and adding or removing files renumbers the rows. query returns every row for
 * the collection Uri, or only the row named by a numeric last segment, and openFile opens that
 * row's file read-only. RealGetBitmap lets MediaStore.Images.Media.getBitmap run the framework's
 * code, which reads through the resolver and so through this provider. Writes change nothing.
 */
package com.cyletra;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * The device's media store, which Robolectric does not have: the images of one folder, as
 * content://media/external/images/media and content://media/external/images/media/<row>, with the
 * files behind its Uris, as the picker hands them.
 */
public class DeviceMediaStore extends ContentProvider
{
    /**
     * Static, so every provider instance and every check sees the same folder; null gives no
     * images.
     */
    public static File folder;

    public static List<File> images()
    {
        // Matches names ending in .png, .jpg or .jpeg, in any case. listFiles gives null for a
        // missing folder, and the next line turns that into an empty list.
        File[] files = folder == null ? null : folder.listFiles((dir, name) -> name.matches("(?i).*\\.(png|jpe?g)"));
        List<File> list = new ArrayList<>(files == null ? Arrays.asList() : Arrays.asList(files));
        // A null comparator sorts by File's natural order, the path, so the same folder contents
        // always give the same row numbers.
        list.sort(null);
        return list;
    }

    public static Uri uriOf(int row)
    {
        return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(row));
    }

    @Override
    public boolean onCreate()
    {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort)
    {
        // With no projection, each row carries only the file path.
        String[] columns = projection != null ? projection : new String[]{MediaStore.MediaColumns.DATA};
        MatrixCursor cursor = new MatrixCursor(columns);
        List<File> images = images();
        // For the collection Uri the last segment is "media", which is not all digits, so the
        // filter below lets every row through.
        String last = uri.getLastPathSegment();
        for (int row = 0; row < images.size(); row++)
        {
            // A numeric segment past the end of the list matches no row, and the cursor comes back
            // empty.
            if (last.matches("\\d+") && Integer.parseInt(last) != row)
                continue;
            File file = images.get(row);
            Object[] values = new Object[columns.length];
            // DATA gets the absolute path and _ID gets the row index. Any other requested column
            // gets the name of the file's parent folder.
            for (int c = 0; c < columns.length; c++)
                values[c] = columns[c].equals(MediaStore.MediaColumns.DATA) ? file.getAbsolutePath()
                        : columns[c].equals(MediaStore.MediaColumns._ID) ? row : file.getParentFile().getName();
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
    {
        // The last segment is parsed as the row. A non-numeric segment throws
        // NumberFormatException, and a row outside the list throws IndexOutOfBoundsException.
        return ParcelFileDescriptor.open(images().get(Integer.parseInt(uri.getLastPathSegment())), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    /** Robolectric fakes MediaStore.Images.Media.getBitmap with a blank 100x100; this runs the framework's own. */
    @Implements(MediaStore.Images.Media.class)
    public static class RealGetBitmap
    {
        @ForType(MediaStore.Images.Media.class)
        interface Framework
        {
            @Static @Direct
            Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException;
        }

        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException
        {
            // Without @Direct this call would come back to this shadow method and never reach the
            // framework.
            return reflector(Framework.class).getBitmap(resolver, uri);
        }
    }

    @Override
    public String getType(Uri uri)
    {
        // Every Uri is reported as an image of any subtype.
        return "image/*";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        // Nothing is stored, so no Uri is returned.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args)
    {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args)
    {
        return 0;
    }
}
