package mobi.ixtevan.http;

import java.io.Serializable;

/**
 * Callbacks for one task: onStart, then optionally onSuccess from cache, then onResult, onError or
 * onCancel.
 */
public interface ResponseListener<T extends Serializable> {
    void onStart(CachingRequestTask<T> r);

    void onSuccess(CachingRequestTask<T> r, RequestResult<T> cachedResponse);

    void onResult(CachingRequestTask<T> r, RequestResult<T> result, boolean changed);

    void onError(CachingRequestTask<T> r);

    void onCancel(CachingRequestTask<String> r);

    ResponseListener<T> setFromCache(boolean fromCache);
}
