/*
 * Home screen fragment that shows the signed-in teacher's or student's profile, background, class
 * weibo list and parents list inside one pull-to-refresh scroll view. onCreateView binds every
 * view and click handler; refresh, which uses those views, must therefore run after it. refresh
 * first loads the weibo page through the base class, then, once logged in, fetches the profile,
 * the unread message count and, for parents, the parents list. Image and background taps open
 * CaptureImageActivity with a request code. onActivityResult maps that code to an upload path,
 * PUTs the captured file and updates the matching view on success.
 */
package cn.com.minovio.child.module;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.Helper;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.MainActivity;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableListFragment;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.callback.AuthorizedCallback;
import cn.com.minovio.child.component.CaptureImageActivity;
import cn.com.minovio.child.module.classes.broadcast.BroadcastActivity;
import cn.com.minovio.child.module.classes.message.MessageSessionActivity;
import cn.com.minovio.child.module.classes.weibo.ClassesWeiboAddActivity;
import cn.com.minovio.child.module.school.weibo.WeiboAdapter;
import cn.com.minovio.child.util.JSONUtils;
import cn.com.minovio.child.util.UIUtils;
import cn.com.minovio.child.util.URLUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;

public class HomeFragment extends RefreshableListFragment {
	private static final String NAME = "home";
	/**
	 * Request codes for startActivityForResult; onActivityResult uses them to pick both the upload
	 * path and how the view is updated afterwards.
	 */
	private static final int CAPTURE_IMAGE = 1;
	private static final int CAPTURE_BACKGROUND = 2;
	private static final int CAPTURE_PARENTS = 3;
	public static final int CONSULT_DOC_PICTURE = 1000;
	public static final int CONSULT_DOC_CAMERA = 1001;
	/**
	 * Passed as the "w" and "h" extras to CaptureImageActivity for every capture this fragment
	 * starts.
	 */
	private static final int PERSON_IMAGE_W = 800;
	private static final int PERSON_IMAGE_H = 800;

	private AbstractAdapter adapter;
	/**
	 * Set in refresh to the teacher's authed id or the parsed student id, then read by the profile
	 * request and the parents query nested inside it.
	 */
	private long userId;
	private ImageView image = null;
	private TextView backgroundChangeText = null;
	private View backgroundImage = null;
	private LinearLayout controlLayout;
	private LinearLayout parentsLayout;
	private ListView parentsList;
	/**
	 * Created in onCreateView; refresh and the upload callback both call into it, so they depend
	 * on onCreateView having run.
	 */
	private ParentsAdapter parentsAdapter = null;
	private ListView weiboList;
	private TextView nameText;
	private Handler handler;

	private ImageView messageImage;
	private ImageView homeRemindImage;
	private ImageView callImage;

	public MainActivity getMainActivity() {
		return (MainActivity) super.getActivity();
	}

	@Override
	public Handler getHandler() {
		return handler;
	}

	@Override
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	private DisplayImageOptions backgroundImageOptions;

	/**
	 * Starts a capture under CAPTURE_PARENTS. Unlike the other two captures it sends no "num"
	 * extra, and the upload it leads to always targets the session's authed id.
	 */
	public void captureParents(Context context, Long parentsId) {
		Intent intent = new Intent(context, CaptureImageActivity.class);
		intent.putExtra("w", PERSON_IMAGE_W);
		intent.putExtra("h", PERSON_IMAGE_H);
		intent.putExtra("custom", true);
		intent.putExtra("module", NAME);
		this.startActivityForResult(intent, CAPTURE_PARENTS);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view from the base class must hold every home_* id looked up below, since each
		// result is dereferenced straight away.
		View view = super.onCreateView(inflater, container, savedInstanceState);
		backgroundImage = view.findViewById(R.id.home_background);

		backgroundChangeText = (TextView) view.findViewById(R.id.home_background_change);
		// Background change reuses the image capture extras but returns under CAPTURE_BACKGROUND,
		// so the upload goes to ".../background".
		backgroundChangeText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(), CaptureImageActivity.class);
				intent.putExtra("w", PERSON_IMAGE_W);
				intent.putExtra("h", PERSON_IMAGE_H);
				intent.putExtra("custom", true);
				intent.putExtra("module", NAME);
				intent.putExtra("num", 1);
				HomeFragment.this.startActivityForResult(intent, CAPTURE_BACKGROUND);
			}
		});

		controlLayout = (LinearLayout) view.findViewById(R.id.home_control);
		callImage = (ImageView) view.findViewById(R.id.home_call);
		// The call icon is hidden here and gets no click listener anywhere in this class.
		callImage.setVisibility(View.GONE);
		// Visibility and click listener for this icon are set in refresh, not here.
		messageImage = (ImageView) view.findViewById(R.id.home_message);
		ImageView broadcastImage = (ImageView) view.findViewById(R.id.home_broadcast);
		broadcastImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(v.getContext(), BroadcastActivity.class));
			}
		});
		ImageView weiboImage = (ImageView) view.findViewById(R.id.home_weibo);
		weiboImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the class weibo composer with the "flag" extra set to 0.
				startActivity(new Intent(v.getContext(), ClassesWeiboAddActivity.class).putExtra("flag", 0));
			}
		});

		image = (ImageView) view.findViewById(R.id.home_image);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(), CaptureImageActivity.class);
				intent.putExtra("w", PERSON_IMAGE_W);
				intent.putExtra("h", PERSON_IMAGE_H);
				intent.putExtra("custom", true);
				intent.putExtra("module", NAME);
				intent.putExtra("num", 1);
				HomeFragment.this.startActivityForResult(intent, CAPTURE_IMAGE);
			}
		});

		parentsLayout = (LinearLayout) view.findViewById(R.id.home_parents_layout);
		parentsList = (ListView) view.findViewById(R.id.home_parents);
		parentsList.setAdapter(parentsAdapter = new ParentsAdapter(this, view.getContext()));

		nameText = (TextView) view.findViewById(R.id.home_name);

		// TODO:模块提醒。
		homeRemindImage = (ImageView) view.findViewById(R.id.home_remind);
		homeRemindImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(v.getContext(), "暂未开放此功能", Toast.LENGTH_SHORT).show();
			}
		});

		weiboList = (ListView) view.findViewById(R.id.home_weibo_list);
		// getAdapter creates the WeiboAdapter lazily, so it is the same instance that the base
		// class's refresh and ok use.
		weiboList.setAdapter(getAdapter());

		// listView is the inherited pull-to-refresh field. BOTH mode lets a pull down reload from
		// the start and a pull up load the next page through refreshMore.
		listView = (PullToRefreshScrollView) view.findViewById(R.id.home_listview);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				refresh();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				refreshMore();
			}
		});
		return view;
	}

	/**
	 * 照相后处理回调
	 */
	@Override
	public void onActivityResult(final int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the capture activity's CAPTURED result triggers an upload. Any other result,
		// including a cancel, is ignored. With CAPTURED the intent must carry a "file" extra.
		if (resultCode == CaptureImageActivity.CAPTURED) {
			// With a CAPTURED result the "file" extra is required; a missing extra leaves file
			// null and the upload gets no image.
			final File file = (File) data.getSerializableExtra("file");
			// These defaults remain only when requestCode matches none of the three capture codes.
			String url = null;
			long id = 0;
			// Example: a parent whose session student id is "42" choosing CAPTURE_IMAGE gets
			// "student/42/image"; a teacher with authed id 7 choosing CAPTURE_BACKGROUND gets
			// "teacher/7/background".
			switch (requestCode) {
			case CAPTURE_IMAGE:
				String uri;
				if (Session.getInstance().isParents()) {
					// The student id is kept as a String, so Long.parseLong throws
					// NumberFormatException if it is not numeric.
					id = Long.parseLong(Session.getInstance().getStudentId());
				} else {
					id = Session.getInstance().getAuthedId();
				}
				if (Session.getInstance().isParents()) {
					uri = "student";
				} else {
					uri = "teacher";
				}
				url = uri + "/" + id + "/image";
				break;
			case CAPTURE_BACKGROUND:
				if (Session.getInstance().isParents()) {
					id = Long.parseLong(Session.getInstance().getStudentId());
				} else {
					id = Session.getInstance().getAuthedId();
				}
				if (Session.getInstance().isParents()) {
					uri = "student";
				} else {
					uri = "teacher";
				}
				url = uri + "/" + id + "/background";
				break;
			case CAPTURE_PARENTS:
				// Parent photos always upload under the signed-in user's own id, whatever parent
				// row the capture started from.
				id = Session.getInstance().getAuthedId();
				url = "parents/" + id + "/image";
				break;
			default:
				break;
			}
			// The upload is a PUT to "/" plus the path, carrying the id and the image file as
			// parameters. requestCode is final so the callback below can branch on it.
			HttpAsyncTask task = new HttpAsyncTask(this.getActivity());
			task.setPath("/" + url);
			task.addParameter("id", Long.toString(id));
			task.addParameter("image", file);
			task.put(new HttpAsyncTask.Callback() {
				@Override
				public void success(int statusCode, byte[] responseBody) {
					if (requestCode == CAPTURE_IMAGE) {
						// On success the local file is shown at once rather than reloaded from the
						// server.
						ImageLoader.getInstance().displayImage(Uri.fromFile(file).toString(), image);
					} else if (requestCode == CAPTURE_BACKGROUND) {
						// The bitmap is loaded without a target view and then set as the
						// background of backgroundImage; a load failure leaves the old background.
						ImageLoader.getInstance().loadImage(Uri.fromFile(file).toString(), backgroundImageOptions, new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								super.onLoadingComplete(imageUri, view, loadedImage);
								// Below API 16 the bitmap is applied with setBackgroundDrawable,
								// from API 16 on with setBackground.
								if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
									backgroundImage.setBackgroundDrawable(new BitmapDrawable(Resources.getSystem(), loadedImage));
								} else {
									backgroundImage.setBackground(new BitmapDrawable(Resources.getSystem(), loadedImage));
								}
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								super.onLoadingFailed(imageUri, view, failReason);
							}
						});
					} else if (requestCode == CAPTURE_PARENTS) {
						// Only redraws the parents rows; no list data is fetched again here.
						parentsAdapter.notifyDataSetChanged();
					}
				}

				@Override
				public void failure(int statusCode, byte[] responseBody) {
					// One message is shown for a failure of any of the three upload kinds.
					Toast.makeText(image.getContext(), "保存头像失败", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if (Session.getInstance().isAnonymous()) {
		}
	}

	@Override
	public void refresh() {
		// For an anonymous session refresh does nothing at all, neither loading data nor changing
		// visibility.
		if (!Session.getInstance().isAnonymous()) {
			// Teachers see the control row and no parents list; any other signed-in role sees the
			// reverse.
			if (Session.getInstance().isTeacher()) {
				userId = Session.getInstance().getAuthedId();
				this.controlLayout.setVisibility(View.VISIBLE);
				this.parentsLayout.setVisibility(View.GONE);
			} else {
				userId = Long.parseLong(Session.getInstance().getStudentId());
				this.controlLayout.setVisibility(View.GONE);
				this.parentsLayout.setVisibility(View.VISIBLE);
			}
			// 允许更改头像。
			image.setClickable(true);

			// The message icon appears only for a teacher whose education config reports messaging
			// available.
			if (Session.getInstance().isTeacher()) {
				if (ChildApplication.education.isMessageAvailable()) {
					messageImage.setVisibility(View.VISIBLE);
				} else {
					messageImage.setVisibility(View.GONE);
				}
			} else {
				messageImage.setVisibility(View.GONE);
			}

			// A new listener is set on every refresh, replacing the earlier one.
			messageImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(v.getContext(), MessageSessionActivity.class);
					v.getContext().startActivity(intent);
				}
			});

			// The base refresh requests url() and calls logined with the first weibo page; the
			// three requests below start only after that succeeds.
			super.refresh(new AuthorizedCallback(this, listView) {
				@Override
				public void logined(byte[] responseBody) {
					// hasMore is passed as false; ok then resizes weiboList to match the new rows.
					HomeFragment.this.ok(responseBody, false);
					HttpAsyncTask task = new HttpAsyncTask(HomeFragment.this.getActivity());
					// Example: a teacher with userId 7 requests "/teacher/7"; a student with
					// userId 42 requests "/student/42".
					task.setPath("/" + (Session.getInstance().isTeacher() ? "teacher/" + userId : "student/" + userId));
					task.get(new AuthorizedCallback(HomeFragment.this, listView) {
						@Override
						public void logined(byte[] responseBody) {
							JSONullableObject object = new JSONullableObject(responseBody);
							nameText.setText(object.getString("name"));
							// updateTime is passed to the avatar and background image URLs, so a
							// changed profile gives new URLs.
							long updateTime = object.getLong("updateTime");
							Helper.displayImage(image, Session.getInstance().isTeacher() ? "teacher" : "student", object.getLong("id"), updateTime);
							// Example: teacher id 7 gives
							// <fileUrl>/<schoolId>/teacher/7_background.jpg?time=<updateTime>. No
							// failure listener is given, so a missing background leaves the view
							// unchanged.
							ImageLoader.getInstance().loadImage(ChildApplication.education.getFileUrl() + "/" + Session.getInstance().getSchoolId() + "/" + (Session.getInstance().isTeacher() ? "teacher" : "student") + "/" + object.getLong("id") + "_background.jpg?time=" + updateTime,
									backgroundImageOptions, new SimpleImageLoadingListener() {
										@Override
										public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
											super.onLoadingComplete(imageUri, view, loadedImage);
											if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
												backgroundImage.setBackgroundDrawable(new BitmapDrawable(Resources.getSystem(), loadedImage));
											} else {
												backgroundImage.setBackground(new BitmapDrawable(Resources.getSystem(), loadedImage));
											}
										}
									});
						}
					});
					HttpAsyncTask messageTask = new HttpAsyncTask(HomeFragment.this.getActivity());
					messageTask.setPath("/message/unreaded");
					messageTask.get(new AuthorizedCallback(HomeFragment.this, listView) {
						@Override
						public void logined(byte[] responseBody) {
							// The body must be a bare integer in text; anything else makes
							// Integer.parseInt throw NumberFormatException.
							int unreaded = Integer.parseInt(new String(responseBody));
							parentsAdapter.setUnreaded(unreaded);
							parentsAdapter.notifyDataSetChanged();
						}
					});

					// Parents fetch only page 0 with 10 rows of the student's parents; every other
					// role clears the parents list instead.
					if (Session.getInstance().isParents()) {
						HttpAsyncTask parentsTask = new HttpAsyncTask(HomeFragment.this.getActivity());
						parentsTask.setPath("/parents");
						parentsTask.addParameter("studentId", Long.toString(userId));
						parentsTask.addParameter("page", "0");
						parentsTask.addParameter("rows", "10");
						parentsTask.get(new HttpAsyncTask.Callback() {
							@Override
							public void success(int statusCode, byte[] bytes) {
								try {
									parentsAdapter.setList(JSONUtils.nullableList(bytes));
									parentsAdapter.notifyDataSetChanged();
									// Called after every change to the parents rows, here and in
									// the else branch, as ok does for weiboList.
									UIUtils.setListViewHeightBasedOnChildren(parentsList);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void failure(int statusCode, byte[] bytes) {
							}
						});
					} else {
						parentsAdapter.setList(null);
						parentsAdapter.notifyDataSetChanged();
						UIUtils.setListViewHeightBasedOnChildren(parentsList);
					}
				}
			});
		}
	}

	@Override
	protected void ok(byte[] response, boolean hasMore) {
		super.ok(response, hasMore);
		UIUtils.setListViewHeightBasedOnChildren(weiboList);
	}

	@Override
	protected int getTitleId() {
		return R.string.home;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_home;
	}

	@Override
	public AbstractAdapter getAdapter() {
		// Created once and kept in the field, so a later onCreateView reuses the same adapter and
		// its data.
		if (adapter == null) {
			adapter = new WeiboAdapter(this.getActivity(), this);
		}
		return adapter;
	}

	@Override
	protected int getListId() {
		return 0;
	}

	@Override
	protected String url() {
		// Weibo list endpoint filtered by the session's class id; the base class requests it in
		// refresh and refreshMore.
		return URLUtils.url("/weibo", "classesId", Session.getInstance().getClassesId());
	}
}
