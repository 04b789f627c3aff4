/*
 * Turns uris into readable file paths and handles the app's media folders, file extensions and
 * file sizes. getPath resolves a uri in steps: plain paths and file uris are used as they are.
 * Content uris use the provider's data column when that file exists. Otherwise the content is
 * copied into the cache folder under the provider's display name. createFileStructure makes the
 * media folders under the external files folder.
 */
package com.rennonor.SchoolDiary.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public class FileUtils {

    /**
     * Created under "School Diary" in the external files folder.
     */
    private static final String[] MEDIA_FOLDERS = {"Media/School Diary Images", "Media/School Diary Audio",
            "Media/School Diary Attachments", "Media/School Diary Video", "temp"};

    /**
     * A file path for the uri: a file uri's own path, a content uri's data column, else a copy of its content in
     * the cache folder (null when it can't be read).
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) return null;
        // A uri with no scheme is treated as a plain path.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        ContentResolver resolver = context.getContentResolver();
        String name = null;
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int data = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // The data column is used only when it holds a path to a file that exists.
                if (data >= 0 && cursor.getString(data) != null && new File(cursor.getString(data)).exists()) {
                    return cursor.getString(data);
                }
                int display = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (display >= 0) name = cursor.getString(display);
            }
        } catch (Exception e) {
            // Query failures are only logged, and the copy step below still runs.
            Logger.logger("FileUtils", "getPath query: " + e.getMessage());
        }
        if (name == null) name = uri.getLastPathSegment() == null ? "file" : uri.getLastPathSegment();
        // getName keeps only the last segment, so "docs/report.pdf" becomes "report.pdf"; the
        // millisecond prefix keeps separate copies apart.
        File copy = new File(context.getCacheDir(), System.currentTimeMillis() + "_" + new File(name).getName());
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            // If the provider gives no stream, the method returns null.
            if (in == null) return null;
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return copy.getPath();
        } catch (IOException e) {
            Logger.errorLog("FileUtils getPath: " + e.getMessage());
            return null;
        }
    }

    /** Makes the app's media folders under its external files folder. */
    public static void createFileStructure() {
        File root = new File(StorageUtil.INSTANCE.getExternalFilesDir(), "School Diary");
        for (String folder : MEDIA_FOLDERS) {
            File dir = new File(root, folder);
            // Existing folders are left alone, and a failed mkdirs is only logged.
            if (!dir.exists() && !dir.mkdirs()) {
                Logger.logger("FileUtils", "could not make " + dir);
            }
        }
    }

    /** The extension of a file path without the dot ("mp3"), or "" when it has none. */
    public static String getFileExtension(String path) {
        if (path == null) return "";
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        // Only the text after the last dot counts: "archive.tar.gz" gives "gz" and ".nomedia"
        // gives "nomedia".
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    public static String getFileSizeInUnit(File file) {
        double size = file.length();
        String[] units = {"B", "KB", "MB", "GB"};
        int unit = 0;
        // Divides by 1024 until the value is below 1024 or the unit is GB: 1536 bytes gives "1.5
        // KB", 512 gives "512 B", and anything past 1024 GB stays in GB.
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return unit == 0 ? (long) size + " " + units[0] : String.format(Locale.ENGLISH, "%.1f %s", size, units[unit]);
    }
}
