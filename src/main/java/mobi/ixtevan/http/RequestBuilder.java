/*
 * Describes an HTTP request under construction. Setters return the builder for chaining, and
 * getUrl and getParams expose what was set. perform sends the request with the given client,
 * parses the reply, and reports upload and download progress.
 */
package mobi.ixtevan.http;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;

import mobi.ixtevan.http.entity.ProgressCallback;
import org.apache.http.impl.client.AbstractHttpClient;

public interface RequestBuilder<T extends Serializable> extends Serializable {
    interface ProgressListener extends ProgressCallback {

        abstract void onProgress(long progress);
    }

    public RequestBuilder<T> setUrl(String url);

    public RequestBuilder<T> setTimeout(int timeout);

    public RequestBuilder<T> addParam(String key, Object val);

    public RequestBuilder<T> addHeader(String key, String val);

    public RequestBuilder<T> addFile(String key, File f);

    public RequestResult<T> perform(ResponseParser<T> parser, RequestResult<T> result, AbstractHttpClient httpClient, final ProgressListener uploadListener, final ProgressListener downloadListener);

    String getUrl();

    HashMap<String, Object> getParams();
}
