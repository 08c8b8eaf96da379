/*
 * Creates uniquely named empty files in the app's private media directory for captured or copied
 * media. The subclass supplies a default extension, and a caller-given extension takes its place.
 */
package mobi.ixtevan.media;

import android.content.Context;
import android.content.ContextWrapper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Creates a temp file inside a private directory
 * filename: Upload_timestamp[random].ext
 */
public class TempFileCreator implements MediaCapture.FileFactory {

        /**
         * Used only when createFile receives a null extension.
         */
        String suffix;

        public TempFileCreator(String suffix) {
            this.suffix = suffix;
        }

        @Override
        public File createFile(Context appContext, String extension) throws MediaCapture.FileFactory.FileCreateException {

            if (extension == null) {
                extension = suffix;
            }

            File phototarget = null;

            try {

                // The timestamp only has second precision, but createTempFile inserts random
                // characters before the extension, so two files made in the same second still
                // differ. Any failure, including an unwritable directory, surfaces as
                // FileCreateException.
                phototarget = File.createTempFile("Upload_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()),
                        "." + extension, getMediaDirectory(appContext));

            } catch (Exception ex) {
                throw new FileCreateException(ex);
            }

            return phototarget;
        }


        public File getMediaDirectory(Context context) {

            ContextWrapper cw = new ContextWrapper(context);
            // getDir creates the directory if needed, and MODE_PRIVATE keeps it inside app
            // storage.
            File directory = cw.getDir("media", Context.MODE_PRIVATE);

            if (!directory.exists()) {
                directory.mkdirs();
            }

            return directory;
        }

    }
