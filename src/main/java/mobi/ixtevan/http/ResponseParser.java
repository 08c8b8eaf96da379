/*
 * Turns a raw HttpResponse into ResponseData and is given a progress listener; ApiRequest uses
 * StringResponseParser.
 */
package mobi.ixtevan.http;

import java.io.IOException;
import java.io.Serializable;

import org.apache.http.HttpResponse;

public interface ResponseParser<T extends Serializable> {

    public ResponseData<T> parse(HttpResponse response, RequestBuilder.ProgressListener listener) throws IOException;
}
