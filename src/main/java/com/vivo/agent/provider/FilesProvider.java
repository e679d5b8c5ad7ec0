/*
 * Serves files from the app's internal files directory to other processes as read-only file
 * descriptors, resolving each URI path relative to that directory. Query, insert, update, delete
 * and getType do nothing and return null or zero. When the provider is created, it also resets the
 * session wake and end times to -1.
 */
package com.vivo.agent.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.vivo.agent.base.util.AgentSessionInfo;

import java.io.File;
import java.io.FileNotFoundException;

public class FilesProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        // Both session times are reset to -1 whenever the provider is created, which happens as
        // its process starts.
        AgentSessionInfo.setWakeTime(-1L);
        AgentSessionInfo.setEndTime(-1L);
        return false;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String filesRootPath = getContext().getFilesDir().getAbsolutePath();
        // The leading slash of the URI path is dropped so that the rest resolves under the files
        // root; for example, a URI with path "/logs/a.txt" opens <filesDir>/logs/a.txt.
        String filePath = uri.getPath().substring(1);
        // 非法路径不进行处理
        if (!TextUtils.isEmpty(filePath) && filePath.contains("../")) {
            throw new FileNotFoundException("Path: " + filePath + " is illegal.");
        }
        File targetFile = new File(filesRootPath, filePath);
        // The mode argument is never consulted, so every caller gets a read-only descriptor
        // whatever mode it asks for.
        return ParcelFileDescriptor.open(targetFile, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }
}
