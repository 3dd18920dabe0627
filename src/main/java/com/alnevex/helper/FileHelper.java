/*
 * Builds Uris for files in external storage. convertFileUriToFileProviderUri passes file-scheme
 * Uris to getUriForFile, which returns a FileProvider content Uri on Android 7.0 and above, using
 * the authority from getFileProviderName. createDataUri builds a path in a fixed data folder and
 * clears any old file there.
 */
package com.alnevex.helper;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import java.io.File;

public class FileHelper {
    public static final String fileFolder = "liebaodaikuan";

    public static Uri convertFileUriToFileProviderUri(Context context, Uri destUri) {
        if (destUri == null) {
            return null;
        }
        File file;
        // Only file-scheme Uris are rewritten; content or other schemes pass through unchanged.
        if ("file".equals(destUri.getScheme())) {
            file = new File(destUri.getPath());
            destUri = getUriForFile(context, file);
        }
        return destUri;
    }

    /**
     * 7.0 及以上的安卓系统需要通过 FileProvider 来访问文件
     */
    public static Uri getUriForFile(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, getFileProviderName(context), file);
        } else {
            return Uri.fromFile(file);
        }
    }

    public static final String getFileProviderName(Context context) {
        return context.getPackageName() + ".fileprovider";
    }

    /**
     * 返回手机外部存储器中数据文件的 Uri，已存在的旧文件会被删除
     */
    public static final Uri createDataUri(Context context, String fileName) {
        File file = new File(Environment.getExternalStorageDirectory(),
                fileFolder + File.separator + "Data" + File.separator + fileName);
        if (!file.getParentFile().exists()) {
            // If the folders cannot be created, the file falls back to the storage root, and an
            // existing file there is not deleted.
            if (!file.getParentFile().mkdirs()) {
                //没有创建成功
                file = new File(Environment.getExternalStorageDirectory(), fileName);
            }
        } else {
            if (file.exists()) {
                file.delete();
            }
        }
        // Always a file-scheme Uri, even on Android 7.0 and above.
        return Uri.fromFile(file);
    }
}
