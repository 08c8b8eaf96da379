/*
 * A multipart body whose writeTo routes every byte of the inherited encoding through a counting
 * stream, so each part is counted as it is written.
 */
package mobi.ixtevan.http.entity;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * A multipart form body that reports upload progress.
 */
public class ProgressMultipartEntity extends MultipartEntity {
    private final ProgressCallback callback;

    public ProgressMultipartEntity(ProgressCallback callback) {
        this.callback = callback;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        // callback must be non-null, because the wrapper calls it after every write.
        super.writeTo(new ProgressOutputStream(out, callback));
    }
}
