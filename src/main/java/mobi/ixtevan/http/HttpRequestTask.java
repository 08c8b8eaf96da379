/*
 * Runs one HTTP request on an AsyncTask. setup stores the builder, parser, result holder, client
 * and progress listeners, then starts the task. doInBackground takes the shared lock, asks the
 * subclass for headers through addHeaders, and calls perform. It returns the result to the UI
 * thread.
 */
package mobi.ixtevan.http;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.http.NameValuePair;
import org.apache.http.impl.client.AbstractHttpClient;

public abstract class HttpRequestTask<T extends Serializable> extends AsyncTask {
    private ResponseParser<T> parser;
    private RequestResult<T> response;
    /**
     * Shared by every task. By default requests take the read lock and run side by side; a task
     * with useWriteLock runs alone, and noLock skips locking.
     */
    private static final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    protected boolean useWriteLock = false;
    protected boolean noLock = false;
    private RequestBuilder.ProgressListener uploadListener;
    private RequestBuilder.ProgressListener downloadListener;
    private RequestBuilder<T> request = new HttpRequestBuilder<>();
    private AbstractHttpClient httpClient;

    @Override
    protected Object doInBackground(Object[] params) {
        return doRequest((NameValuePair[]) params);
    }

    public RequestBuilder<T> getRequest() {
        return request;
    }

    /**
     * Everything used comes from the fields that setup filled. A malformed URL yields null, which
     * deliverResult turns into onError.
     */
    protected RequestResult<T> doRequest(NameValuePair... args) {
        if (!noLock) {
            if (useWriteLock) {
                lock.writeLock().lock();
            } else {
                lock.readLock().lock();
            }
        }
        try {
            URL url = null;
            try {
                url = new URL(request.getUrl());
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            if (url != null) {
                addHeaders(url);
                return request.perform(parser, response, httpClient, uploadListener, downloadListener);
            } else {
                return null;
            }
        } finally {
            // Releases the same lock that was taken above, even when addHeaders or perform throws.
            if (!noLock) {
                if (useWriteLock) {
                    lock.writeLock().unlock();
                } else {
                    lock.readLock().unlock();
                }
            }
        }
    }

    @SuppressLint("NewApi")
    public void startRequest(NameValuePair... args) {
        // Below API 11, execute already ran tasks on a pool; from API 11 on it runs them one at a
        // time. The pool executor is named explicitly to keep requests parallel.
        if (Build.VERSION.SDK_INT < 11) {
            execute(args);
        } else {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, args);
        }
    }

    public abstract void addHeaders(URL url);

    /**
     * Starts the task immediately, so every field is set before doInBackground reads it. Because
     * an AsyncTask runs only once, setup can be called only once per task.
     */
    public void setup(RequestBuilder<T> request, ResponseParser<T> parser, RequestResult<T> response, AbstractHttpClient httpClient, RequestBuilder.ProgressListener uploadListener, RequestBuilder.ProgressListener downloadListener) {

        this.request = request;
        this.parser = parser;
        this.response = response;
        this.httpClient = httpClient;
        this.uploadListener = uploadListener;
        this.downloadListener = downloadListener;

        startRequest();
    }

}
