/*
 * Collects the parts of one HTTP request in fields. perform reads them through the getters and
 * passes them to the static performRequest. That method builds an Apache HttpClient GET or POST,
 * runs it on the given client and lets the parser turn the response into ResponseData. The
 * interface methods setUrl, addFile, addParam and addHeader forward to the final setters, which
 * return the concrete type for chaining. perform keeps the last response and any exception in
 * fields. performRequest reads no builder state, so it depends only on its arguments.
 */
package mobi.ixtevan.http;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mobi.ixtevan.http.entity.ProgressFileEntity;
import mobi.ixtevan.http.entity.ProgressMultipartEntity;
import mobi.ixtevan.http.entity.ProgressStringEntity;
import mobi.ixtevan.logging.Logger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;

/**
 * Fluent builder that collects URL, method code, timeout, params, files and headers and sends them
 * through performRequest. Maps stay null until their first entry is added, and method stays 0 until
 * set.
 */
public class HttpRequestBuilder<T extends Serializable> implements RequestBuilder<T>
{
	/**
	 * Set by each perform call; stays null when the request failed before a response was parsed.
	 */
	private ResponseData<T> response;
	private int method;
	private int timeout;
	private String url;
	/**
	 * Holds the exception from the last failed perform; a later successful call does not clear it.
	 */
	private Exception exception;
	private HashMap<String, String> headers;
	private HashMap<String, Object> params;
	private String contentType;
	private HashMap<String, FileParam> files;
	private File file;
	private boolean streamed;
	private String body;

	/**
	 * Milliseconds, for connecting and for each read; 0 keeps the client's own timeouts.
	 */
	@Override
	public RequestBuilder setTimeout(int timeout)
	{
		this.timeout = timeout;
		return this;
	}

	@Override
	public RequestBuilder setUrl(String url)
	{
		return setUrl2(url);
	}

	@Override
	public RequestBuilder addFile(String formField, File file)
	{
		return setFile(formField, file);
	}

	@Override
	public RequestBuilder addParam(String field, Object value)
	{
		return setParam(field, value);
	}

	@Override
	public RequestBuilder addHeader(String field, String value)
	{
		return setHeader(field, value);
	}

	public final HttpRequestBuilder<T> setUrl2(String url)
	{
		this.url = url;
		return this;
	}

	public final HttpRequestBuilder<T> setMethod(int method)
	{
		this.method = method;
		return this;
	}

	/**
	 * A HashMap value is stored as a JSONObject, so its toString gives JSON text in the query or
	 * form part. Other values are stored as given. Repeating a field replaces the earlier value.
	 */
	public final HttpRequestBuilder<T> setParam(String field, Object value)
	{
		// Created on first use. A null map reaches performRequest as "no params" and adds nothing
		// to the query or the form.
		if (params == null)
		{
			params = new HashMap<String, Object>();
		}
		if (value instanceof HashMap)
		{
			JSONObject o = new JSONObject((HashMap)value);
			params.put(field, o);
		}
		else
		{
			params.put(field, value);
		}
		return this;
	}

	public final HttpRequestBuilder<T> setFile(String keyName, File file)
	{
		return addFileEntry(keyName, file, null, null, null);
	}

	/**
	 * Entries are keyed by keyName, so repeating a key replaces the earlier file. A null
	 * contentType is stored as application/octet-stream.
	 */
	public final HttpRequestBuilder<T> addFileEntry(String keyName, File file, String contentType, String formField, String fileName)
	{
		if (files == null)
		{
			files = new HashMap<String, FileParam>();
		}
		if (contentType == null)
		{
			contentType = "application/octet-stream";
		}
		// The map key, not formField, becomes the part name in the multipart body built by
		// performRequest.
		files.put(keyName, new FileParam(file, fileName, contentType, formField));
		return this;
	}

	public final HttpRequestBuilder<T> setHeader(String key, String value)
	{
		if (headers == null)
		{
			headers = new HashMap<String, String>();
		}
		headers.put(key, value);
		return this;
	}

	@Override
	public final String getUrl()
	{
		if (url == null)
		{
			// An unchecked exception. Inside perform it is caught and turns into a null result.
			throw new RuntimeException("Trying to run a RequestTask without setting a Url. Call setUrl");
		}
		return url;
	}

	/**
	 * 0 means unset and is rejected here. performRequest accepts 1 (GET), 2 (POST) and 3 (JSON
	 * POST).
	 */
	protected int getMethod()
	{
		if (method == 0)
		{
			throw new RuntimeException("Trying to run a RequestTask without setting a method. Call setMethod");
		}
		return method;
	}

	public final String getBody()
	{

		return body;
	}

	protected final File getFile()
	{

		return file;
	}

	protected final String getContentType()
	{

		return contentType;
	}

	protected final boolean isStreamed()
	{

		return streamed;
	}

	@Override
	public final HashMap<String, Object> getParams()
	{
		return params;
	}

	protected final HashMap<String, FileParam> getFiles()
	{
		return files;
	}

	protected final HashMap<String, String> getHeaders()
	{
		return headers;
	}

	/**
	 * Any exception from sending, parsing or the listener is logged and kept in exception, and
	 * null is returned. A non-null result therefore means the listener ran without throwing.
	 */
	@Override
	public final RequestResult<T> perform(ResponseParser<T> parser, RequestResult<T> listener, AbstractHttpClient client, ProgressListener upListener, ProgressListener downListener)
	{
		try
		{
			// The getters run inside the try, so a missing URL or method also ends in the null
			// return.
			this.response = performRequest(getUrl(), parser, getParams(), getFiles(), getBody(), getFile(), getContentType(), isStreamed(), getHeaders(), getMethod(), timeout, client, upListener, downListener);
			// The parser may return null, so both cases are logged before the listener runs.
			if (this.response != null)
			{
				Logger.infoValue(this.response.body);
			}
			else
			{
				Logger.info("NULL");
			}
			// The listener receives this builder and the response, and the same listener object is
			// what perform returns.
			listener.onResponse(this, this.response);
		}
		catch (Exception e)
		{
			Logger.logThrowable(e);
			exception = e;
			// Clearing the local makes the return value null, which tells the caller the request
			// failed.
			listener = null;
		}
		return listener;
	}

	@SuppressWarnings("rawtypes")
	private static String appendQuery(String url, HashMap<String, Object> params)
	{
		// Every value is written with toString. The pairs follow HashMap iteration order, so the
		// order of the query parameters is not fixed.
		List<NameValuePair> queryParams = new ArrayList<NameValuePair>();

		if (params != null)
		{
			for (String key : params.keySet())
			{
				Object p = params.get(key);
				queryParams.add(new BasicNameValuePair(key, p.toString()));
			}
		}

		// Null or empty params leave the URL exactly as given.
		if ((queryParams != null) && (queryParams.size() > 0))
		{
			StringBuilder sb = new StringBuilder(url);
			if (!url.contains("?"))
			{
				sb.append('?');
			}
			else
			{
				sb.append("&");
			}
			sb.append(URLEncodedUtils.format(queryParams, "UTF-8"));
			url = sb.toString();
		}
		return url;
	}

	/**
	 * One upload part. contentType is never null when built through addFileEntry.
	 */
	private static class FileParam implements Serializable
	{
		public File file;
		public String fileName;
		public String contentType;
		public String formField;

		public FileParam(File file, String fileName, String contentType, String formField)
		{
			this.file = file;
			this.fileName = fileName;
			this.contentType = contentType;
			this.formField = formField;
		}

		public ContentBody toPart()
		{
			// The part's file, name and content type come from this entry.
			return new FileBody(file, fileName, contentType, formField);
		}
	}

	@SuppressWarnings("rawtypes")
	public static final <T extends Serializable> ResponseData<T> performRequest(String url, ResponseParser<T> parser, HashMap<String, Object> params, HashMap<String, FileParam> files, String body,
			File file, String contentType, boolean streamed, HashMap<String, String> headers, int method, int timeout, AbstractHttpClient client, ProgressListener upListener, ProgressListener downListener) throws IOException
	{
		// Files and a raw body cannot be combined, and GET carries neither. Both cases fail before
		// any request is built.
		if ((files != null) && (files.size() > 0) && (body != null))
		{
			throw new ClientProtocolException("Can not set files in request and body at the same time.");
		}
		else if (((body != null) || ((files != null) && (files.size() > 0))) && (method == 1))
		{
			throw new ClientProtocolException("Can not send files or body using GET method.");
		}

		// Stays null only on the last branch, which throws before the request is used.
		HttpRequestBase request = null;
		if (method == 1)
		{ // GET
			url = appendQuery(url, params);
			Logger.info(url);
			request = new HttpGet(url);
		}
		else if (method == 2)
		{ // POST

			HttpEntity entity = null;
			// Raw body path. streamed selects the file with contentType, otherwise body is sent as
			// UTF-8 text. Because the entity is taken, params go into the query string.
			if ((body != null) || (file != null))
			{
				// A non-null upListener picks the Progress entity types, which report upload
				// progress to that listener.
				if (upListener == null)
				{
					if (streamed)
					{
						entity = new FileEntity(file, contentType);
					}
					else
					{
						entity = new StringEntity(body, "UTF-8");
					}
				}
				else
				{
					if (streamed)
					{
						entity = new ProgressFileEntity(file, contentType, upListener);
					}
					else
					{
						entity = new ProgressStringEntity(body, "UTF-8", upListener);
					}
				}
				// The entity is already taken by the body, so params can travel only in the URL.
				url = appendQuery(url, params);
				Logger.info(url);
				request = new HttpPost(url);
			}
			else
			{
				// Multipart path. Each param becomes a UTF-8 text part and each file a part under
				// its key. The cast below requires both branches to produce a MultipartEntity.
				if (upListener == null)
				{
					entity = new MultipartEntity();
				}
				else
				{
					entity = new ProgressMultipartEntity(upListener);
				}

				// ProgressMultipartEntity must extend MultipartEntity, or this cast throws
				// ClassCastException.
				MultipartEntity multiEntity = (MultipartEntity) entity;

				request = new HttpPost(url);
				Logger.info(url);

				// Params become text parts named by their keys. A HashMap value, already stored as
				// a JSONObject, is sent as JSON text.
				if ((params != null) && (params.size() > 0))
				{
					for (String key : params.keySet())
					{
						Object p = params.get(key);
						multiEntity.addPart(key, new StringBody(p.toString(), Charset.forName("UTF-8")));
					}
				}

				if ((files != null) && (files.size() > 0))
				{
					for (String key : files.keySet())
					{
						// Each file's part is named by its key in files, so two files under one
						// key cannot both be sent.
						multiEntity.addPart(key, files.get(key).toPart());
					}
				}
			}
			// Reports the entity length once before sending. HttpEntity gives -1 when the length
			// is unknown.
			if (upListener != null)
			{
				upListener.onProgress(entity.getContentLength());
			}
			((HttpPost) request).setEntity(entity);
		}
		else if (method == 3)
		{ // POST

			// Sends all params as one JSON object body. file, files and body are ignored, and no
			// query string is added.
			JSONObject json = new JSONObject(params);

			// Same choice as the POST branch: a progress-reporting entity only when an upListener
			// is given.
			HttpEntity entity = null;
			if (upListener == null)
			{
				entity = new StringEntity(json.toString(), "UTF-8");
			}
			else
			{
				entity = new ProgressStringEntity(json.toString(), "UTF-8", upListener);
			}

			request = new HttpPost(url);
			Logger.info(url);
			Logger.info(json.toString());

			if (upListener != null)
			{
				// Reports the byte length of the JSON body once, before anything is sent.
				upListener.onProgress(entity.getContentLength());
			}

			((HttpPost) request).setEntity(entity);
			request.addHeader("Content-Type", "application/json");
		}
		else
		{
			// Reached for any method value other than 1, 2 or 3. perform has already rejected 0
			// through getMethod.
			throw new ClientProtocolException("Unknown TYPE! Use TYPE_GET or TYPE_POST");
		}

		// Caller headers are added last with addHeader, so a Content-Type here is sent alongside
		// the one set for method 3 rather than replacing it.
		if ((headers != null) && (headers.size() != 0))
		{
			for (String key : headers.keySet())
			{
				String value = headers.get(key);
				request.addHeader(key, value);
			}
		}
		// A timeout of 0 or below leaves the client's own timeouts in force.
		if (timeout > 0)
		{
			HttpConnectionParams.setConnectionTimeout(request.getParams(), timeout);
			HttpConnectionParams.setSoTimeout(request.getParams(), timeout);
		}
		// parser owns reading the response entity and reporting download progress.
		HttpResponse response = client.execute(request);
		// IOExceptions from execute or parse go to the caller. Through perform they end as a
		// logged null result.
		return parser.parse(response, downListener);
	}
}
