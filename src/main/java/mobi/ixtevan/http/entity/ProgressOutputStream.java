/*
 * Forwards bytes to the wrapped stream and, only after each write returns, passes the running
 * total to the callback.
 */
package mobi.ixtevan.http.entity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Passes bytes through and reports the running total after each write.
 */
class ProgressOutputStream extends FilterOutputStream {
    private final ProgressCallback callback;
    private long written;

    ProgressOutputStream(OutputStream out, ProgressCallback callback) {
        super(out);
        this.callback = callback;
    }

    @Override
    public void write(int b) throws IOException {
        out.write(b);
        written++;
        callback.onProgress(written);
    }

    /**
     * Without this override, FilterOutputStream would loop through write(int) and call back once
     * per byte.
     */
    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
        written += len;
        callback.onProgress(written);
    }
}
