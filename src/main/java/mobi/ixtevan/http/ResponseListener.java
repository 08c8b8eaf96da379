/*
 * Callbacks from a caching request. A cached body may arrive through onSuccess before onStart. The
 * fresh outcome comes through onResult, onError or onCancel.
 */
package mobi.ixtevan.http;

import java.io.Serializable;

public interface ResponseListener<T extends Serializable> {
    void onStart(CachingRequestTask<T> task);

    void onSuccess(CachingRequestTask<T> task, RequestResult<T> cachedResponse);

    void onResult(CachingRequestTask<T> task, RequestResult<T> result, boolean changed);

    void onError(CachingRequestTask<T> task);

    void onCancel(CachingRequestTask<String> task);

    ResponseListener<T> setFromCache(boolean fromCache);
}
