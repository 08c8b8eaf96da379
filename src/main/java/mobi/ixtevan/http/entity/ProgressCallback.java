/*
 * The value passed is a running total since writing began, not the size of one write.
 */
package mobi.ixtevan.http.entity;

/**
 * Told how many bytes of a request body have been written so far.
 */
public interface ProgressCallback {

    void onProgress(long progress);
}
