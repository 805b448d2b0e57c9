package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * Stand-in for the xUtils HTTP client (xUtils is not served by any registry). send() posts the
 * params' files as a multipart body with Apache httpclient/httpmime on a background thread, and
 * reports upload progress, success and failure on the main thread.
 */
public class HttpUtils {
	private final Handler main = new Handler(Looper.getMainLooper());

	public <T> HttpHandler<T> send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<T> callback) {
		callback.onStart();
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				ResponseInfo<String> response = null;
				Exception error = null;
				try {
					response = execute(method, url, params, callback);
				} catch (Exception e) {
					error = e;
				}
				final int code = response == null ? 0 : response.statusCode;
				final String text = response == null ? null : response.result;
				final Exception failure = error;
				main.post(new Runnable() {
					@SuppressWarnings("unchecked")
					public void run() {
						if (failure == null && code >= 200 && code < 300) {
							callback.onSuccess(new ResponseInfo<T>(code, (T) text));
						} else {
							callback.onFailure(failure != null ? new HttpException(failure) : new HttpException(code, text), text);
						}
					}
				});
			}
		});
		thread.start();
		return new HttpHandler<T>(thread);
	}

	private ResponseInfo<String> execute(HttpRequest.HttpMethod method, String url, RequestParams params, final RequestCallBack<?> callback)
			throws IOException {
		// GET and DELETE are sent as POST here, unlike xUtils, which sends the method it is given.
		HttpEntityEnclosingRequestBase request = method == HttpRequest.HttpMethod.PUT ? new HttpPut(url) : new HttpPost(url);
		for (Map.Entry<String, String> header : params.headers.entrySet()) {
			request.addHeader(header.getKey(), header.getValue());
		}
		MultipartEntityBuilder builder = MultipartEntityBuilder.create().setMode(HttpMultipartMode.RFC6532);
		for (Object[] part : params.files) {
			File file = (File) part[1];
			String mime = (String) part[2];
			builder.addBinaryBody((String) part[0], file, mime == null ? ContentType.DEFAULT_BINARY : ContentType.create(mime), file.getName());
		}
		final HttpEntity entity = builder.build();
		final long total = entity.getContentLength();
		request.setEntity(new HttpEntityWrapper(entity) {
			@Override
			public void writeTo(OutputStream out) throws IOException {
				super.writeTo(new FilterOutputStream(out) {
					long sent;

					@Override
					public void write(byte[] b, int off, int len) throws IOException {
						out.write(b, off, len);
						sent += len;
						final long current = sent;
						main.post(new Runnable() {
							public void run() {
								callback.onLoading(total, current, true);
							}
						});
					}
				});
			}
		});
		// A new client for each request keeps no cookies or connections between requests, unlike
		// xUtils's HttpUtils, which reuses one client.
		CloseableHttpClient client = HttpClients.createDefault();
		try {
			HttpResponse response = client.execute(request);
			String body = response.getEntity() == null ? null : EntityUtils.toString(response.getEntity(), "UTF-8");
			return new ResponseInfo<String>(response.getStatusLine().getStatusCode(), body);
		} finally {
			client.close();
		}
	}
}
