/*
 * The "mine" tab. onCreateView wires its buttons to their activities once, and each refresh then
 * shows or hides entries by the session's role and stores the report URLs for the statistics
 * button. onCreateView also computes time, the date of last week's Sunday, which refreshView
 * builds into every report URL, so the view must exist before refresh runs. Logout is static:
 * Unlogin sends DELETE /auth, and quit() clears the session and posts QUIT to the handler saved by
 * setHandler. This lets other screens log out through this class.
 */
package cn.com.minovio.child.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.Helper;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.IntentClickListener;
import cn.com.minovio.child.MainActivityHandler;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableFragment;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.module.AgreementActivity;
import cn.com.minovio.child.module.classes.health.HealthActivity;
import cn.com.minovio.child.module.user.InstallActivity;
import cn.com.minovio.child.module.user.SetActivity;
import cn.com.minovio.child.module.user.classes.ClassesActivity;
import cn.com.minovio.child.module.user.favorite.FavoriteActivity;
import cn.com.minovio.child.module.user.information.UserInfoActivity;
import cn.com.minovio.child.module.user.mykids.MyKidsActivity;
import cn.com.minovio.child.util.CalendarUtil;

import java.util.Calendar;

/**
 * 我的
 */
public class NewUserFragment extends RefreshableFragment {
	/**
	 * The classes and agreement buttons get their listeners only in refreshView, and only when
	 * their row is shown.
	 */
	private LinearLayout classes, agreement, grow, statistics, health;
	private Button classesButton, informationButton, favoriteButton, agreementButton, growButton, statisticsButton, mykidsButton;
	private TextView circle;
	/**
	 * time is the yyyyMMdd date used in every report path; Url holds the last single report URL
	 * that was built.
	 */
	private String time, Url;
	/**
	 * Set only by refreshView; on click it picks the reportUrls key, or the school/class choice
	 * for 1.
	 */
	private int type = 0;
	/**
	 * Report URLs keyed by type: 2 is the school report, 3 the class report, and 4 the parent
	 * report.
	 */
	private SparseArray<String> reportUrls = new SparseArray<String>();

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		TextView versionText = (TextView) view.findViewById(R.id.version);
		// If the version lookup fails, the error is only logged and the version text keeps its
		// layout value.
		try {
			PackageManager packageManager = view.getContext().getPackageManager();
			PackageInfo packInfo;
			// Flag 0 asks for the basic package info, which already includes versionName.
			packInfo = packageManager.getPackageInfo(view.getContext().getPackageName(), 0);
			versionText.setText("当前版本 V" + packInfo.versionName);
		} catch (Exception e) {
			e.printStackTrace();
		}

		ImageView back = (ImageView) view.findViewById(R.id.back);
		// The back arrow is hidden because this is a top-level tab.
		back.setVisibility(View.GONE);

		informationButton = (Button) view.findViewById(R.id.information_btn);
		informationButton.setOnClickListener(new IntentClickListener(UserInfoActivity.class));

		classes = (LinearLayout) view.findViewById(R.id.classes);
		classesButton = (Button) view.findViewById(R.id.classes_btn);

		favoriteButton = (Button) view.findViewById(R.id.favorite_btn);
		favoriteButton.setOnClickListener(new IntentClickListener(FavoriteActivity.class));

		grow = (LinearLayout) view.findViewById(R.id.grow);
		growButton = (Button) view.findViewById(R.id.grow_btn);
		circle = (TextView) view.findViewById(R.id.circle);

		agreement = (LinearLayout) view.findViewById(R.id.agreement);
		agreementButton = (Button) view.findViewById(R.id.agreement_btn);

		statistics = (LinearLayout) view.findViewById(R.id.statictics_layout);
		statisticsButton = (Button) view.findViewById(R.id.statistics_btn);

		/*获取网页链接中的时间：前一周星期天*/
		final Calendar c = Calendar.getInstance();
		// With Monday as the first day, setting SUNDAY moves to the Sunday that ends the current
		// week. Going back one week then gives the previous Sunday. On a Wednesday, for example,
		// this lands three days back.
		c.setFirstDayOfWeek(Calendar.MONDAY);
		c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
		// Calendar.add carries into larger fields, so stepping back one week also works across a
		// month or year boundary.
		c.add(Calendar.WEEK_OF_MONTH, -1);
		// Calendar.MONTH is zero-based (January is 0), hence the +1.
		int mMonthNow = c.get(Calendar.MONTH) + 1;
		String month = mMonthNow + "";
		// Month and day are zero-padded so time is always eight digits, yyyyMMdd; month 3 becomes
		// "03".
		if (mMonthNow < 10) {
			month = "0" + mMonthNow;
		}
		int mDayNow = c.get(Calendar.DAY_OF_MONTH);
		String day = mDayNow + "";
		if (mDayNow < 10) {
			day = "0" + mDayNow;
		}
		// The year is not padded: year Y, month 3 and day 5 give Y followed by "0305".
		time = c.get(Calendar.YEAR) + month + day;

		statisticsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only logs the CalendarUtil date; the URLs use the time field computed above.
				Log.v("time", CalendarUtil.getPreviousWeekSunday());
				// Type 1 stored both the school (2) and the class (3) report: the user picks one.
				if (type == 1) {
					new AlertDialog.Builder(getContext()).setItems(new String[] { "学校", "班级" }, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// which is 0 for 学校 and 1 for 班级, so which + 2 gives key 2 or 3.
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(reportUrls.get(which + 2))));
						}
					}).show();
				} else {
					// For types 2, 3 and 4 the single stored URL opens in whatever app handles
					// ACTION_VIEW.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(reportUrls.get(type))));
				}
			}
		});

		Button quitButton = (Button) view.findViewById(R.id.quit);
		quitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Logout runs only after confirmation; 取消 just closes the dialog.
				new AlertDialog.Builder(getContext()).setTitle("确定退出？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// The clicked view supplies the Context that the static logout needs.
						Unlogin(v);
					}
				}).setNegativeButton("取消", null).show();
			}
		});

		Button installButton = (Button) view.findViewById(R.id.install_btn);
		installButton.setOnClickListener(new IntentClickListener(InstallActivity.class));

		Button setUp = (Button) view.findViewById(R.id.set_btn);
		setUp.setOnClickListener(new IntentClickListener(SetActivity.class));

		health = (LinearLayout) view.findViewById(R.id.health);
		Button healthButton = (Button) view.findViewById(R.id.health_btn);
		healthButton.setOnClickListener(new IntentClickListener(HealthActivity.class));
		mykidsButton = (Button) view.findViewById(R.id.mykids_btn);
		mykidsButton.setOnClickListener(new IntentClickListener(MyKidsActivity.class));
		return view;
	}

	/**
	 * 主界面的Handler：退出登录也从其他界面（UserInfoActivity）发起，所以静态保存。
	 */
	private static Handler mainHandler;

	@Override
	public void setHandler(Handler handler) {
		super.setHandler(handler);
		// Kept static so Unlogin, called with no instance, can reach the main screen; it stays
		// null until setHandler has run once.
		mainHandler = handler;
	}

	/**
	 * 退出登录：注销服务端会话，然后销毁本地会话并通知主界面（QUIT）。
	 * The local session is destroyed in the callbacks, after the DELETE has been sent with it. Both
	 * callbacks do it, so logout goes ahead even if the request fails.
	 */
	public static void Unlogin(View v) {
		// The task takes its Context from the view because this method has no fragment instance.
		HttpAsyncTask task = new HttpAsyncTask(v.getContext());
		task.setPath("/auth");
		task.delete(new HttpAsyncTask.Callback() {
			@Override
			public void success(int statusCode, byte[] body) {
				quit();
			}

			@Override
			public void failure(int statusCode, byte[] body) {
				quit();
			}
		});
	}

	private static void quit() {
		// The session is cleared before QUIT is posted, so the main screen handles the message
		// with the user already logged out.
		Session.getInstance().destroy();
		// Message.obtain takes a Message from the shared pool instead of allocating one.
		Message message = Message.obtain();
		message.what = MainActivityHandler.QUIT;
		mainHandler.sendMessage(message);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Runs on every refresh: each branch overwrites type and its reportUrls entries from the
	 * current session, and most branches set visibility explicitly.
	 */
	private void refreshView() {
		// The classes entry shows only for teachers that have a class id.
		if (Session.getInstance().isTeacher() && Session.getInstance().getClassesId() != null) {
			classes.setVisibility(View.VISIBLE);
			classesButton.setOnClickListener(new IntentClickListener(ClassesActivity.class));
		} else {
			classes.setVisibility(View.GONE);
		}
		// The agreement row follows the education configuration, not the user's role.
		if (ChildApplication.education.isAgreementVisible()) {
			agreement.setVisibility(View.VISIBLE);
			agreementButton.setOnClickListener(new IntentClickListener(AgreementActivity.class));
		} else {
			agreement.setVisibility(View.GONE);
		}
		// A teacher admin always sees statistics. With a class list, both school (2) and class (3)
		// URLs are stored; without one, only the school URL is stored. A URL looks like rootUrl +
		// "/report/" + time + "/school/" + schoolId + ".html".
		if (Session.getInstance().isTeacher()) {
			if (Session.getInstance().isTeacherAdmin()) {
				statistics.setVisibility(View.VISIBLE);
				if (Session.getInstance().getClassesList() != null) {
					// Example: a teacher admin with classes gets type 1 and keys 2 and 3; tapping
					// 班级 opens rootUrl + "/report/" + time + "/class/" + schoolId + "/" +
					// classesId + ".html".
					type = 1;
					String Url_school = ChildApplication.education.getRootUrl() + "/report/" + time + "/school/" + Session.getInstance().getSchoolId() + ".html";
					reportUrls.put(2, Url_school);
					String Url_classes = ChildApplication.education.getRootUrl() + "/report/" + time + "/class/" + Session.getInstance().getSchoolId() + "/" + Session.getInstance().getClassesId() + ".html";
					reportUrls.put(3, Url_classes);
				} else {
					// Type 2 here is also the key of the school URL stored just below.
					type = 2;
					Url = ChildApplication.education.getRootUrl() + "/report/" + time + "/school/" + Session.getInstance().getSchoolId() + ".html";
					reportUrls.put(type, Url);
				}
			} else {
				// A non-admin teacher without a class list leaves the statistics visibility
				// unchanged.
				if (Session.getInstance().getClassesList() != null) {
					statistics.setVisibility(View.VISIBLE);
					type = 3;
					Url = ChildApplication.education.getRootUrl() + "/report/" + time + "/class/" + Session.getInstance().getSchoolId() + "/" + Session.getInstance().getClassesId() + ".html";
					reportUrls.put(type, Url);
				}
			}
		} else {
			// Parents see statistics only when the session flag allows it, and their URL uses the
			// parent id.
			if (Session.getInstance().isStatistics()) {
				statistics.setVisibility(View.VISIBLE);
				type = 4;
				// The parent's "id" becomes the file name of the parent report.
				Url = ChildApplication.education.getRootUrl() + "/report/" + time + "/parents/" + Session.getInstance().getParents().getString("id") + ".html";
				reportUrls.put(type, Url);
			} else {
				statistics.setVisibility(View.GONE);
			}
		}
		// The health and children entries show only for non-teachers.
		if (Session.getInstance().isTeacher()) {
			health.setVisibility(View.GONE);
			mykidsButton.setVisibility(View.GONE);
		} else {
			health.setVisibility(View.VISIBLE);
			mykidsButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void refresh() {
		// The base refresh runs first, then this fragment's own visibility rules.
		super.refresh();
		refreshView();
	}

	/**
	 * This sends the stored "grow" time, or 0 when unset, and shows the circle when the server
	 * count is above zero. The body must be a plain decimal integer, or parseInt throws
	 * NumberFormatException.
	 */
	private void getGrowCount() {
		final long grow = Helper.getSharedPreferences(getContext()).getLong("grow", 0);
		HttpAsyncTask task = new HttpAsyncTask(getActivity());
		task.setPath("/grow/tip");
		task.addParameter("time", Long.toString(grow));
		task.get(new HttpAsyncTask.Callback() {
			@Override
			public void success(int statusCode, byte[] body) {
				int num = Integer.parseInt(new String(body));
				// Any positive count shows the dot; zero or a negative count hides it.
				if (num > 0) {
					circle.setVisibility(View.VISIBLE);
				} else {
					circle.setVisibility(View.GONE);
				}
			}

			@Override
			public void failure(int statusCode, byte[] body) {

			}
		});
	}

	@Override
	protected int getTitleId() {
		return R.string.fragment_user;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_user;
	}
}
