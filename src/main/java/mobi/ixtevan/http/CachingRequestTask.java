/*
 * Wraps HttpRequestTask with a response cache and listener callbacks. Before the request runs,
 * onPreExecute can replay a cached body through onSuccess and then calls onStart. After the
 * request finishes, deliverResult reports onError for a null result. Otherwise it calls onResult
 * with a flag saying whether the body differs from the cached one. Successful bodies are stored in
 * SessionManager under a key built from the URL and the parameters.
 */
package mobi.ixtevan.http;

import java.io.Serializable;

import mobi.ixtevan.session.SessionManager;
import mobi.ixtevan.session.DeviceIdProvider;

public abstract class CachingRequestTask<T extends Serializable> extends HttpRequestTask {
    private ResponseListener<T> listener;
    public RequestResult<T> requestResult;
    protected boolean useCache = false;
    protected boolean saveCache = true;

    /**
     * AsyncTask hands back the value from doInBackground: a RequestResult, or null when the URL
     * was malformed.
     */
    @Override
    protected void onPostExecute(Object result) {
        deliverResult((RequestResult<T>) result);
    }

    public final CachingRequestTask<T> setListener(ResponseListener<T> listener) {
        this.listener = listener;

        return this;
    }

    protected ResponseListener<T> getListener() {
        return this.listener;
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();

        // Serve a cached response first, keyed by URL and parameters
        if (useCache) {
            String cacheKey = cacheKey();
            String response = SessionManager.getInstance().get(cacheKey, DeviceIdProvider.getDeviceId());
            // A cached body is parsed into requestResult and reported through onSuccess before
            // onStart. Parse or listener failures are only logged, and onStart still follows.
            if (response != null)
                try {
                    requestResult.parse(response);
                    if (saveCache) {
                        this.listener.setFromCache(true);
                    }
                    this.listener.onSuccess(this, requestResult);
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }

        if (this.listener != null) {
            this.listener.onStart(this);
        }
    }

    /**
     * The key a response is cached under: the URL and the hash of the parameters.
     */
    private String cacheKey() {
        // For URL "api/news" with empty params, String.valueOf gives "{}", whose hash is 3938, so
        // the key is "api/news3938".
        return getRequest().getUrl() + String.valueOf(getRequest().getParams()).hashCode();
    }

    protected final void deliverResult(RequestResult<T> result) {
        super.onPostExecute(result);

        if (this.listener == null) {
            return;
        }


        if (result == null) {
            this.listener.onError(this);
            return;
        }
        boolean changed = true;
        // Only successful results touch the cache; failed ones report changed as true and leave
        // the stored body alone.
        if (useCache && result.isOk()) {

            String cacheKey = cacheKey();
            String response = SessionManager.getInstance().get(cacheKey, DeviceIdProvider.getDeviceId());
            // changed becomes false only when a cached body exists and its hash equals the new
            // body's hash. The new body is stored in either case.
            if (!(response == null || response.hashCode() != result.getBody().hashCode()))
                changed = false;
            SessionManager.getInstance().put(cacheKey, result.getBody());

        }

        this.listener.onResult(this, result, changed);


    }


}
