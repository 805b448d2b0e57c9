/*
 * Uploads a local file to the /attachment endpoint with the session cookie, then binds the
 * returned attachment id to the current class and course. Progress is posted to EventBus under a
 * fixed tag. The UploadBean row is updated in ChildApplication.DB as the upload moves on. Each
 * send's HttpHandler is stored in the application's upload map under the bean's uuid and removed
 * once binding succeeds. uploadVideo and uploadFile share the same flow, except that uploadVideo
 * first marks the bean as state 2 with the current day, and uploadFile shows a toast when the
 * upload fails. On each path, the bean's state is set to 0 when the transfer finishes or binding
 * succeeds, and to 1 on either kind of failure.
 */
package cn.com.minovio.child.net;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.model.classes.classmate.upload.UploadBean;
import cn.com.minovio.child.model.file.Attachment;
import cn.com.minovio.child.model.response.JsonArrayResponse;
import cn.com.minovio.child.module.classes.course.resource.upload.UploadThreadHandler;
import cn.com.minovio.child.module.school.source.utils.ResSearchWords;
import cn.com.minovio.child.util.HttpUtils;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.simple.eventbus.EventBus;

@SuppressLint("SimpleDateFormat")
public class NetUploadUtil {
	/**
	 * Formats to day precision only; the time of day is not kept in the bean.
	 */
	private SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Shared by both upload methods; the progress callbacks read this field when they run, so they
	 * report the handler from the most recent send on this instance.
	 */
	private HttpHandler<String> httpHandler;

	/***
	 * 上传视频
	 */
	public void uploadVideo( final UploadBean uploadBean, final Context context) {

		// The state and date are persisted before the request starts, so the stored row reflects
		// an upload in progress even before any progress arrives.
		uploadBean.setState(2);
		Date date = new Date(System.currentTimeMillis());
		String time = sdformat.format(date);
		uploadBean.setTime(time);
		ChildApplication.DB.update(uploadBean);
		RequestParams params = new RequestParams();
		// The String overload of getMimeType is used here, so the content type comes from media
		// metadata, not from the file extension.
		params.addBodyParameter("pic", new File(uploadBean.getLocalUrl()), getMimeType(uploadBean.getLocalUrl()));
		params.addHeader("Cookie", HttpUtils.getCookie(Session.getInstance().getId()));
		com.lidroid.xutils.HttpUtils http = new com.lidroid.xutils.HttpUtils();
		httpHandler = http.send(HttpRequest.HttpMethod.POST, ChildApplication.education.getRestUrl() + "/attachment",
				params, new RequestCallBack<String>() {
					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
						if (isUploading) {
							UploadThreadHandler uthandler = new UploadThreadHandler();
							uthandler.setHandler(httpHandler);
							uthandler.setUuid(uploadBean.getUuid());
							// Percent is truncated, not rounded; for example, current 512 of total
							// 2048 gives 0.25 * 100 = 25.
							uthandler.setPercent((int) ((current / (total * 1.0)) * 100));
							// Once every byte has been sent, the stored bean is set to state 0
							// before the server has answered; onFailure can still set it to 1
							// afterwards.
							if (total == current) {
								List<UploadBean> list = ChildApplication.DB.findAllByWhere(UploadBean.class,
										"uuid ='" + uploadBean.getUuid() + "'");
								if (list.size() > 0) {
									list.get(0).setState(0);
									ChildApplication.DB.update(list.get(0));
								}
							}
							EventBus.getDefault().post(uthandler, "cn.com.minovio.child.module.classes.course.resource_percent");
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Type type = new TypeToken<JsonArrayResponse<Attachment>>() {
						}.getType();
						JsonArrayResponse<Attachment> jsonArrayResponse = JsonArrayResponse.fromJson(responseInfo.result,
								type);
						// 得到附件ID
						String url = jsonArrayResponse.getData().get(0).getAttachmentId();
						notificationUploaded(url, context,uploadBean);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						List<UploadBean> list = ChildApplication.DB.findAllByWhere(UploadBean.class,
								"uuid ='" + uploadBean.getUuid() + "'");
						if (list.size() > 0) {
							list.get(0).setState(1);
							ChildApplication.DB.update(list.get(0));
						}
					}
				});
		// Stored after send returns, keyed by uuid, so other code can find the running handler for
		// this upload.
		ChildApplication.getUploadMapInstance().put(uploadBean.getUuid(), httpHandler);
	}

	/**
	 * Posts the attachment id with the session's class id, the course id held by ResSearchWords,
	 * and open set to 1. Success sets state 0 and drops the handler from the upload map. Failure
	 * sets state 1 and leaves the map entry in place.
	 */
	public void notificationUploaded(String url, final Context context, final UploadBean uploadBean) {

		HttpAsyncTask httpAsyncTask = new HttpAsyncTask(context);
		// 绑定网络路径
		httpAsyncTask.setPath("/resourceAttachment/classes");
		httpAsyncTask.addParameter("classesId", Session.getInstance().getClassesId());
		httpAsyncTask.addParameter("open", 1);
		httpAsyncTask.addParameter("courseId", ResSearchWords.getInstance().getCourseId());
		httpAsyncTask.addParameter("attachmentId", url);
		
		httpAsyncTask.post(new HttpAsyncTask.Callback() {

			@Override
			public void success(int statusCode, byte[] content) {
				Toast.makeText(context, "上传成功", Toast.LENGTH_SHORT).show();
				List<UploadBean> list = ChildApplication.DB.findAllByWhere(UploadBean.class,
						"uuid ='" + uploadBean.getUuid() + "'");
				if (list.size() > 0) {
					list.get(0).setState(0);
					ChildApplication.DB.update(list.get(0));
				}
				ChildApplication.getUploadMapInstance().remove(uploadBean.getUuid());
			}

			@Override
			public void failure(int statusCode, byte[] content) {
				Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT).show();
				List<UploadBean> list = ChildApplication.DB.findAllByWhere(UploadBean.class,
						"uuid ='" + uploadBean.getUuid() + "'");
				if (list.size() > 0) {
					list.get(0).setState(1);
					ChildApplication.DB.update(list.get(0));
				}
			}
		});

	}

	// 获取后缀
	private static String getSuffix(File file) {
		String suffix = null;
		// Null is returned unless the path is an existing regular file whose name contains a dot
		// that is not its last character. For example, "Clip.MP4" gives "mp4", while "notes." and
		// "README" give null.
		if (file != null && file.exists() && !file.isDirectory()) {
			String fileName = file.getName();
			if (!fileName.equals("") && !fileName.endsWith(".")) {
				int index = fileName.lastIndexOf(".");
				if (index != -1) {
					// Lower-cased with Locale.US so the result does not depend on the device
					// language before the MIME table lookup.
					suffix = fileName.substring(index + 1).toLowerCase(Locale.US);
				}
			}
		}
		return suffix;
	}

	/***
	 * 上传文件
	 */
	public void uploadFile(final UploadBean uploadBean, final Context context) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("pic", new File(uploadBean.getLocalUrl()), getMimeType(uploadBean.getLocalUrl()));
		params.addHeader("Cookie", HttpUtils.getCookie(Session.getInstance().getId()));
		com.lidroid.xutils.HttpUtils http = new com.lidroid.xutils.HttpUtils();
		httpHandler = http.send(HttpRequest.HttpMethod.POST, ChildApplication.education.getRestUrl() + "/attachment",
				params, new RequestCallBack<String>() {
					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
						if (isUploading) {
							UploadThreadHandler uthandler = new UploadThreadHandler();
							uthandler.setHandler(httpHandler);
							uthandler.setUuid(uploadBean.getUuid());
							uthandler.setPercent((int) ((current / (total * 1.0)) * 100));
							if (total == current) {
								List<UploadBean> list = ChildApplication.DB.findAllByWhere(UploadBean.class,
										"uuid ='" + uploadBean.getUuid() + "'");
								if (list.size() > 0) {
									list.get(0).setState(0);
									ChildApplication.DB.update(list.get(0));
								}
							}
							EventBus.getDefault().post(uthandler, "cn.com.minovio.child.module.classes.course.resource_percent");
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Type type = new TypeToken<JsonArrayResponse<Attachment>>() {
						}.getType();
						JsonArrayResponse<Attachment> jsonArrayResponse = JsonArrayResponse.fromJson(responseInfo.result,
								type);
						// 得到附件ID
						String url = jsonArrayResponse.getData().get(0).getAttachmentId();
						notificationUploaded(url, context,uploadBean);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT).show();
						List<UploadBean> list = ChildApplication.DB.findAllByWhere(UploadBean.class,
								"uuid ='" + uploadBean.getUuid() + "'");
						if (list.size() > 0) {
							list.get(0).setState(1);
							ChildApplication.DB.update(list.get(0));
						}
					}
				});
		ChildApplication.getUploadMapInstance().put(uploadBean.getUuid(), httpHandler);
	}

	public static String getMimeType(File f) {
		String type;
		String suffix = getSuffix(f);
		if (suffix == null) {
			type = "file/*";
		} else {
			// 在MIME和文件类型的匹配表中找到对应的文件类型。
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix);

			if (type == null || type.isEmpty()) {
				type = "file/*";
			}
		}
		return type;
	}

	/**
	 * 获取多媒体MIME类型
	 * 
	 * @param file
	 *            文件
	 * @return String
	 */
	@SuppressWarnings("resource")
	public static String getMimeType(String file) {
		// Returns "text/plain" for a null path or when setting the source or reading the metadata
		// throws. Otherwise it returns whatever extractMetadata reports for the mimetype key.
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		String retn = "text/plain";
		try {
			if (file != null)
				mmr.setDataSource(file);
			else
				return retn;
			retn = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
		} catch (IllegalStateException ex) {
		} catch (IllegalArgumentException ex) {
		} catch (RuntimeException ex) {
		}
		return retn;
	}

}
