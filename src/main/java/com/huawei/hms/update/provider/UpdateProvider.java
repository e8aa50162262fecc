/*
 * The resolver maps each content URI to a file; openFile and query both reject a URI that does not
 * resolve to an existing regular file, the first by throwing FileNotFoundException and the second
 * by returning null. onCreate has to run before either of them, because it is where the shared
 * resolver gets its context. The three write methods each throw UnsupportedOperationException.
 */
package com.huawei.hms.update.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import com.huawei.hms.availableupdate.CacheFileResolver;
import com.huawei.hms.feature.DynamicModuleInitializer;
import com.huawei.hms.utils.ResourceLoaderUtil;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Shares downloaded update files from the app's cache dir by content URI (read only). Its start also sets the
 * contexts of the resource loader and of dynamic modules.
 */
public class UpdateProvider extends ContentProvider {
    /**
     * This instance gets its context only in onCreate, and openFile and query depend on that
     * having happened.
     */
    private final CacheFileResolver resolver = new CacheFileResolver();

    /** The file of that name in the update cache dir. */
    public static File getLocalFile(Context context, String fileName) {
        CacheFileResolver resolver = new CacheFileResolver();
        // Uses the application context when there is one, otherwise the given context; a fresh
        // resolver is built on every call.
        resolver.setContext(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        return resolver.resolveFile(fileName);
    }

    @Override
    public boolean onCreate() {
        Context context = getContext();
        if (context == null) {
            // Returning false reports to the platform that the provider did not start.
            return false;
        }
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        ResourceLoaderUtil.setContext(app);
        // Modules are initialised only when nothing has set their context yet, so an earlier
        // initialisation is left as it is.
        if (DynamicModuleInitializer.getContext() == null) {
            DynamicModuleInitializer.initializeModule(app);
        }
        resolver.setContext(app);
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = resolver.fileFromUri(uri);
        // A null result, a directory or a missing path all give FileNotFoundException with the URI
        // text as its message.
        if (file == null || !file.isFile()) {
            throw new FileNotFoundException(String.valueOf(uri));
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file = resolver.fileFromUri(uri);
        if (file == null || !file.isFile()) {
            return null;
        }
        // One row with display name and size in bytes, the two OpenableColumns a receiving app
        // reads for an opened file; the projection and selection arguments are ignored.
        MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        cursor.addRow(new Object[] {file.getName(), file.length()});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Every URI reports the Android package archive type, whatever file it resolves to.
        return "application/vnd.android.package-archive";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }
}
