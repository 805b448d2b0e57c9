/*
 * Each public call builds an Apache HttpClient request and runs it through execute; POST and PUT
 * first get a body from withBody. execute creates and closes a fresh client per call, attaches the
 * session cookie, buffers the entity and closes the response, so callers read content from memory
 * only.
 */
package cn.com.minovio.child.util;

import cn.com.minovio.child.HttpFileParam;
import cn.com.minovio.child.HttpFormParam;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;

/**
 * Blocking HTTP calls (run them off the main thread). The session travels as the cookie
 * JSESSIONID; a null session id sends no cookie. Each call returns the response with its body
 * already read, or null when the request could not be made.
 */
public class HttpUtils {

	public static String getCookie(String sessionId) {
		// A session id of abc gives JSESSIONID=abc. A null id would give JSESSIONID=null, which is
		// why execute checks for null before calling this.
		return "JSESSIONID=" + sessionId;
	}

	public static HttpResponse get(String url, String sessionId) {
		try {
			// This catch covers failures before execute runs, such as a URL the request
			// constructor cannot parse; execute catches its own errors.
			return execute(new HttpGet(url), sessionId);
		} catch (Exception e) {
			return null;
		}
	}

	public static HttpResponse delete(String url, String sessionId) {
		try {
			return execute(new HttpDelete(url), sessionId);
		} catch (Exception e) {
			return null;
		}
	}

	public static HttpResponse post(String url, String sessionId, List<HttpFormParam> formList, List<HttpFileParam> fileList) {
		try {
			// withBody also runs inside the try, so an error while building the body also yields
			// null.
			return execute(withBody(new HttpPost(url), formList, fileList), sessionId);
		} catch (Exception e) {
			return null;
		}
	}

	public static HttpResponse put(String url, String sessionId, List<HttpFormParam> formList, List<HttpFileParam> fileList) {
		try {
			return execute(withBody(new HttpPut(url), formList, fileList), sessionId);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Null values and null files are left out. With a file the body is multipart (text parts in
	 * UTF-8), otherwise a UTF-8 url-encoded form.
	 */
	private static HttpUriRequest withBody(HttpEntityEnclosingRequestBase request, List<HttpFormParam> formList,
			List<HttpFileParam> fileList) {
		// Only files that are present decide the encoding. A file list in which every file is null
		// still gives a url-encoded form.
		List<HttpFileParam> files = new ArrayList<HttpFileParam>();
		if (fileList != null) {
			for (HttpFileParam param : fileList) {
				if (param.getFile() != null) {
					files.add(param);
				}
			}
		}
		HttpEntity entity;
		if (files.isEmpty()) {
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			if (formList != null) {
				for (HttpFormParam param : formList) {
					if (param.getValue() != null) {
						// Values go through toString, so a number 5 is sent as "5". An empty or
						// null form list still sets an empty form body.
						pairs.add(new BasicNameValuePair(param.getName(), param.getValue().toString()));
					}
				}
			}
			entity = new UrlEncodedFormEntity(pairs, Consts.UTF_8);
		} else {
			MultipartEntityBuilder builder = MultipartEntityBuilder.create().setCharset(Consts.UTF_8);
			ContentType text = ContentType.create("text/plain", Consts.UTF_8);
			if (formList != null) {
				for (HttpFormParam param : formList) {
					if (param.getValue() != null) {
						builder.addTextBody(param.getName(), param.getValue().toString(), text);
					}
				}
			}
			for (HttpFileParam param : files) {
				// Each file is sent as an application/octet-stream part under its on-disk file
				// name.
				builder.addBinaryBody(param.getName(), param.getFile(), ContentType.DEFAULT_BINARY, param.getFile().getName());
			}
			entity = builder.build();
		}
		request.setEntity(entity);
		return request;
	}

	private static HttpResponse execute(HttpUriRequest request, String sessionId) {
		if (sessionId != null) {
			request.addHeader("Cookie", getCookie(sessionId));
		}
		CloseableHttpClient client = HttpClients.createDefault();
		try {
			CloseableHttpResponse response = client.execute(request);
			try {
				if (response.getEntity() != null) {
					// Read the body now, so the connection can be released before returning.
					response.setEntity(new BufferedHttpEntity(response.getEntity()));
				}
			} finally {
				response.close();
			}
			// The returned response is already closed, so only its status, headers and buffered
			// entity remain usable.
			return response;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				// A fresh client per call means connections are never reused; errors while closing
				// it are ignored.
				client.close();
			} catch (Exception e) {
			}
		}
	}
}
