/*
 * Runs one HTTP request off the UI thread. Callers set the URL (setPath prefixes the REST root)
 * and the parameters, then call one of get, post, put or delete, which stores the callback, may
 * show a progress dialog and starts the task. doInBackground sends the request through HttpUtils
 * with the session id and inflates a gzip body. onPostExecute, back on the UI thread, closes the
 * dialog and routes the status and body to the callback. As an AsyncTask, each instance can run
 * only once.
 */
package cn.com.minovio.child;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import cn.com.minovio.child.util.HttpUtils;
import cn.com.minovio.child.widget.loadingdialog.CustomProgressDialog;

import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;

public class HttpAsyncTask extends AsyncTask<Void, Void, HttpAsyncTask.Response>
{
	private static final int GET = 1;

	private static final int POST = 2;

	private static final int PUT = 3;

	private static final int DELETE = 4;

	private Context context;

	private String url;

	private List<HttpFormParam> formList;

	private List<HttpFileParam> fileList;

	private Callback callback;

	/**
	 * Holds one of the four codes above; a verb method sets it just before execute and
	 * doInBackground reads it.
	 */
	private int method;
	/**
	 * Dialog text; when it is null, as the one-argument constructor leaves it, no dialog is shown.
	 */
	private String message;
	private Dialog dialog;

	public HttpAsyncTask(Context context)
	{
		this.context = context;
	}
	
	public HttpAsyncTask(Context context, String url,String message)
	{
		this.context = context;
		this.url = url;
		this.message = message;
	}

	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public void setPath(String url) {
		this.url = ChildApplication.education.getRestUrl() + url;
	}
	public String getMessage() {
		return message;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	public void addParameter(String name, Object value)
	{
		if (formList == null)
		{
			formList = new ArrayList<HttpFormParam>();
		}
		formList.add(new HttpFormParam(name, value));
	}

	/**
	 * Each file becomes its own entry under the same name.
	 */
	public void addParameter(String name, List<File> files)
	{
		if (fileList == null)
		{
			fileList = new ArrayList<HttpFileParam>();
		}

		for (File file : files)
		{
			fileList.add(new HttpFileParam(name, file));
		}
	}

	public void addParameter(String name, File file)
	{
		if (fileList == null)
		{
			fileList = new ArrayList<HttpFileParam>();
		}
		fileList.add(new HttpFileParam(name, file));
	}

	/**
	 * Returns an empty string for a null, "null" or empty URL; null-valued parameters are skipped,
	 * the first kept one gets "?" and later ones "&", and only values are URL-encoded, e.g. a=1,
	 * b=null and c="x y" give url?a=1&c=x+y.
	 */
	private static String buildQueryUrl(String url, List<HttpFormParam> formList)
	{
		if (url == null || "null".equals(url) || url.length() <= 0)
			return "";

		StringBuilder queryUrl = new StringBuilder(url);

		if (formList != null)
		{
			int step = 0;
			for (HttpFormParam param : formList)
			{
				if (param.getValue() != null)
				{
					queryUrl.append(step == 0 ? "?" : "&");

					try
					{
						queryUrl.append(param.getName()
								+ "="
								+ URLEncoder.encode(param.getValue().toString(),
						"utf-8"));
					}
					catch (UnsupportedEncodingException e)
					{
					}

					step++;
				}
			}
		}

		return queryUrl.toString();
	}

	public void get(Callback callback)
	{
		this.callback = callback;
		showProgressDialog();
		method = GET;
		execute();
	}
	public void post(Callback callback)
	{
		this.callback = callback;
		showProgressDialog();
		method = POST;
		execute();
	}
	public void put(Callback callback)
	{
		this.callback = callback;
		showProgressDialog();
		method = PUT;
		execute();
	}
	public void delete(Callback callback)
	{
		this.callback = callback;
		showProgressDialog();
		method = DELETE;
		execute();
	}

	private void showProgressDialog() {
		if(message != null && context != null)
        {
            try
            {
                dialog= new CustomProgressDialog(context, R.style.new_circle_progress,message);
                dialog.setContentView(R.layout.layout_progressbar);

                dialog.show();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
	}
	private void hideProgressDialog() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
	@Override
	protected void onPostExecute(Response response)
	{
		hideProgressDialog();
		// With no callback, the result is dropped once the dialog has closed.
		if (callback == null || response == null)
			return;
		
		Log.e("statusCode", response.statusCode+"");
		switch (response.statusCode)
		{
		// Only 200 and 204 count as success; every other code, including the 408 made up for a
		// missing response, goes to failure.
		case HttpStatus.SC_OK:
		case HttpStatus.SC_NO_CONTENT:
			callback.success(response.statusCode, response.body);
			break;
		default:
			callback.failure(response.statusCode, response.body);
			break;
		}
	}

	@Override
	protected Response doInBackground(Void... params)
	{
		HttpResponse response = null;

		switch (method)
		{
		// GET and DELETE carry the form parameters in the query string; POST and PUT pass both
		// lists to HttpUtils.
		case GET:
			Log.v("geturl", buildQueryUrl(this.url, this.formList));
			response = HttpUtils.get(buildQueryUrl(this.url, this.formList), Session.getInstance().getId());
			break;
		case POST:
			response = HttpUtils.post(this.url, Session.getInstance().getId(), formList, fileList);
			break;
		case PUT:
			response = HttpUtils.put(this.url, Session.getInstance().getId(), formList, fileList);
			break;
		case DELETE:
			response = HttpUtils.delete(buildQueryUrl(this.url, this.formList), Session.getInstance().getId());
			break;
		}
		// When HttpUtils returns no response, it is reported as a request timeout with no body.
		if (response == null)
			return new Response(HttpStatus.SC_REQUEST_TIMEOUT, null);

		int statusCode = response.getStatusLine().getStatusCode();
		byte[] body = null;

		// A gzip-encoded body is inflated by hand; if that, or reading a plain entity, fails, body
		// stays null but the real status code is still returned.
		if (response.getFirstHeader("Content-Encoding") != null && "gzip".equals(response.getFirstHeader("Content-Encoding").getValue()))
		{
			try
			{
				ByteArrayOutputStream os = new ByteArrayOutputStream();

				GZIPInputStream is = new GZIPInputStream(response.getEntity().getContent());

				IoUtils.copyStream(is, os, null);

				os.flush();
				os.close();
				is.close();
				body = os.toByteArray();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			if (response.getEntity() != null)
			{
				try
				{
					body = EntityUtils.toByteArray(response.getEntity());
				}
				catch (IOException e)
				{
				}
			}
		}

		return new Response(statusCode, body);
	}
	/**
	 * The private constructor means only this class creates results, and it reads their fields
	 * directly.
	 */
	public static class Response
	{
		private int statusCode;

		private byte[] body;

		private Response(int statusCode, byte[] body)
		{
			this.statusCode = statusCode;
			this.body = body;
		}
	}
	/**
	 * success receives 200 or 204 and failure any other code; body can be null in both.
	 */
	public interface Callback
	{
		void success(int statusCode, byte[] body);

		void failure(int statusCode, byte[] body);
	}

}
