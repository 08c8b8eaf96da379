/*
 * Copies the content behind a content URI into a new private file on a background thread. The
 * result is the file's absolute path, or null if nothing was copied. Only the first URI is used.
 * On failure the exception is kept in the exception field and any partly written file is deleted,
 * so a non-null path always points to a completely copied file.
 */
package mobi.ixtevan.media;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

class UriToFileTask extends AsyncTask<Uri, Integer, String> {

    Context context;
    /**
     * Set only when copying failed; callers check it to tell an error from a missing URI.
     */
    Exception exception;
    MediaCapture.FileFactory fileCreator;

    public UriToFileTask(Context context, MediaCapture.FileFactory fileCreator) {
        this.context = context;
        this.fileCreator = fileCreator;
    }

    protected String copyToFile(Uri... uris) {

        String filename = null;
        File f = null;

        if (uris != null && uris.length != 0) {

            Uri uri = uris[0];

            try {

                ContentResolver contentResolver = context.getContentResolver();

                MimeTypeMap mime = MimeTypeMap.getSingleton();

                // The extension comes from the content's MIME type, e.g. image/jpeg gives jpg. An
                // unknown type passes null, which makes the factory use its default suffix.
                if (contentResolver.getType(uri) != null && mime.getExtensionFromMimeType(contentResolver.getType(uri)) != null) {
                    f = fileCreator.createFile(context, mime.getExtensionFromMimeType(contentResolver.getType(uri)));
                } else {
                    f = fileCreator.createFile(context, null);
                }

                // Both streams are closed before the path is recorded, so the file is flushed once
                // it is returned.
                try (InputStream in = context.getContentResolver().openInputStream(uri);
                     FileOutputStream out = new FileOutputStream(f)) {
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = in.read(buf)) != -1){
                        out.write(buf, 0, len);
                    }
                }
                filename = f.getAbsolutePath();

            } catch (Exception ex) {
                ex.printStackTrace();
                this.exception = ex;

                // f is still null if file creation itself failed, and then there is nothing to
                // remove.
                if (f != null) {
                    try {
                        f.delete();
                    } catch (Exception e) {
                        // ignore
                    }
                }
            }

        }

        return filename;
    }


    @Override
    protected String doInBackground(Uri... params) {
        return copyToFile(params);
    }
}
