/*
 * Sends text, encoded with the given charset, as a request body and counts the encoded bytes
 * through ProgressOutputStream as they are written.
 */
package mobi.ixtevan.http.entity;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.StringEntity;

/**
 * A text body that reports upload progress.
 */
public class ProgressStringEntity extends StringEntity {
    private final ProgressCallback callback;

    public ProgressStringEntity(String text, String charset, ProgressCallback callback) {
        super(text, charset);
        this.callback = callback;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        // The count is of encoded bytes, so for multi-byte characters it can exceed text.length().
        super.writeTo(new ProgressOutputStream(out, callback));
    }
}
