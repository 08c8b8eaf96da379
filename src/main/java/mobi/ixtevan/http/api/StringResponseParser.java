/*
 * Reads an HttpResponse into ResponseData: its status code, a map of headers and the body as text
 * decoded with the configured charset, UTF-8 by default. The progress listener is not used.
 */
package mobi.ixtevan.http.api;

import java.io.IOException;
import java.util.TreeMap;

import mobi.ixtevan.http.RequestBuilder;
import mobi.ixtevan.http.ResponseData;
import mobi.ixtevan.http.ResponseParser;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public class StringResponseParser implements ResponseParser<String>
{
	private String charset;

	public StringResponseParser(String charset){
		this.charset = charset;
	}
	
	public StringResponseParser(){
		this("UTF-8");
	}
	
	@Override
	public ResponseData<String> parse(HttpResponse response, RequestBuilder.ProgressListener downListener) throws IOException
	{
		ResponseData<String> data = new ResponseData<String>();
		data.statusCode = response.getStatusLine().getStatusCode();

		Header[] allHeaders = response.getAllHeaders();
		// Case-insensitive ordering lets callers look up "X-Session" in any casing; when a header
		// name repeats, put keeps only the last value.
		TreeMap<String, String> headerNames = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		int i = 0;
		for (i = 0; i < allHeaders.length; i++)
		{
			headerNames.put(allHeaders[i].getName(), allHeaders[i].getValue());
		}

		data.headers = headerNames;

		// A response without an entity leaves body null; EntityUtils.toString applies charset only
		// when the entity declares none.
		data.body = response.getEntity() == null ? null : EntityUtils.toString(response.getEntity(),charset);
		return data;
	}

}
