/*
 * Sends a file as a request body while reporting upload progress: writeTo hands the inherited copy
 * a counting stream wrapped around the real one.
 */
package mobi.ixtevan.http.entity;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.FileEntity;

/**
 * A file body that reports upload progress.
 */
public class ProgressFileEntity extends FileEntity {
    private final ProgressCallback callback;

    public ProgressFileEntity(File file, String contentType, ProgressCallback callback) {
        super(file, contentType);
        this.callback = callback;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        // A new wrapper is made on each call, so the count starts again at zero every time the
        // body is written.
        super.writeTo(new ProgressOutputStream(out, callback));
    }
}
