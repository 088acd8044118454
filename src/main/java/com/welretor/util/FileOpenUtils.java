package com.welretor.util;

import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * Intents that open a downloaded file in another app.
 */
public class FileOpenUtils {

    /**
     * The MIME type is fixed by the method, whatever the file's extension. The path must be a
     * local file path, never a URL.
     */
    public static Intent getExcelIntent(String path) {
        return viewIntent(path, "application/vnd.ms-excel");
    }

    public static Intent getDocIntent(String path) {
        return viewIntent(path, "application/msword");
    }

    public static Intent getPptIntent(String path) {
        return viewIntent(path, "application/vnd.ms-powerpoint");
    }

    public static Intent getPdfIntent(String path) {
        return viewIntent(path, "application/pdf");
    }

    /**
     * A view intent typed by the file's extension, plain text when it is unknown.
     *
     * @param isUrl true when path is a URL rather than a local file path
     */
    public static Intent createIntent(String path, boolean isUrl) {
        // The extension is lowercased before the lookup because MimeTypeMap matches lowercase
        // extensions, so "PDF" finds application/pdf.
        String extension = MimeTypeMap.getFileExtensionFromUrl(path);
        String type = extension == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // FLAG_ACTIVITY_NEW_TASK lets the intent be started from a context that is not an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = isUrl ? Uri.parse(path) : Uri.fromFile(new File(path));
        // With no known type the intent still gets text/plain, so it is never sent untyped.
        intent.setDataAndType(uri, type != null ? type : "text/plain");
        return intent;
    }

    private static Intent viewIntent(String path, String type) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(path)), type);
        return intent;
    }
}
