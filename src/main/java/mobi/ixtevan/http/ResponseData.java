/*
 * Holds a parsed reply: body, status code and headers. Header lookups ignore case, so
 * "content-type" finds "Content-Type".
 */
package mobi.ixtevan.http;

import java.io.Serializable;
import java.util.TreeMap;

public class ResponseData<T extends Serializable> implements Serializable {
    public T body;
    public int statusCode;
    public TreeMap<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
}
