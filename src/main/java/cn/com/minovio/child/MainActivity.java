/*
 * Hosts the app's four-tab main screen: a ViewPager of fragments switched by a bottom RadioGroup
 * whose listener gates each tab on login state and class membership. onCreate wires this up in a
 * fixed order, starts background HTTP requests for the version check, the home menu and a one-time
 * system notice, and routes push-notification extras to detail screens. It ends by logging in with
 * saved credentials. A successful login is broadcast as ACTION_LOGINED, which the inner receiver
 * turns into a refresh of currentFragment, while ACTION_QUIT ends the session and finishes.
 * currentFragment is the state shared by the tab listener, the receivers, the EventBus subscriber
 * and activity results.
 */
package cn.com.minovio.child;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.minovio.child.adapter.MyPagerAdapter;
import cn.com.minovio.child.callback.DeleteCallback;
import cn.com.minovio.child.callback.LoginCallback;
import cn.com.minovio.child.fragment.ClassesFragment;
import cn.com.minovio.child.fragment.EducationFragment;
import cn.com.minovio.child.fragment.NewUserFragment;
import cn.com.minovio.child.fragment.SchoolFragment;
import cn.com.minovio.child.module.classes.broadcast.BroadcastDetailActivity;
import cn.com.minovio.child.module.classes.homework.HomeworkActivity;
import cn.com.minovio.child.module.classes.security.SecurityRecordActivity;
import cn.com.minovio.child.module.education.homepage.MaskActivity;
import cn.com.minovio.child.module.education.news.NewsDetailActivity;
import cn.com.minovio.child.module.education.news.NewsListLActivity;
import cn.com.minovio.child.module.education.notice.EducationNoticeDetailActivity;
import cn.com.minovio.child.module.education.question.QuestionDetailActivity;
import cn.com.minovio.child.module.school.news.NewsSummaryDetailActivity;
import cn.com.minovio.child.module.school.notice.SchoolNoticeDetailActivity;
import cn.com.minovio.child.module.school.weibo.WeiboDetailActivity;
import cn.com.minovio.child.module.user.classes.ClassesAuditActivity;
import cn.com.minovio.child.service.UpdateAppService;
import cn.com.minovio.child.util.JSONUtils;
import cn.com.minovio.child.util.MyContext;
import cn.com.minovio.child.widget.MyViewPaper;
import cn.jpush.android.api.JPushInterface;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class MainActivity extends FragmentActivity {

	/**
	 * Both actions are registered in onCreate and unregistered in onDestroy; ACTION_QUIT is also
	 * sent by the double-back exit in onKeyUp.
	 */
	public final static String ACTION_LOGINED = "cn.com.weixunyun.child.action.LOGINED";
	public final static String ACTION_QUIT = "cn.com.weixunyun.child.action.QUIT";

	public final static int REFRESH = 0;
	public final static int LOGIN = 1;
	public final static int REQUEST_CODE_LOGIN = LOGIN;
	private AlertDialog alertDialog;

	private RadioGroup radioGroup;// 底部Menu
	private MyViewPaper contentViewpager;
	private FragmentManager fragmentManager;
	SharedPreferences sp;

	public static String[] FEEDBACKS = new String[] { "泄露隐私", "营销中奖", "虚假淫秽",
			"敏感骚扰" };

	// Fragment
	RefreshableFragment currentFragment = null;
	/**
	 * Created after the tabs are set up and then given to every fragment, so fragments can post
	 * MainActivityHandler messages back to this activity.
	 */
	Handler handler = null;

	/**
	 * Clears the session and the stored home-page item order before finishing, so the next launch
	 * starts logged out with the default ordering.
	 */
	private BroadcastReceiver quitBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Session.getInstance().destroy();
			// 退出时清除app排序列表
			ChildApplication.education.setHomePageItems(null);
			finish();
		}
	};

	private BroadcastReceiver loginedBroadcastReceiver = new LoginedBroadcastReceiver();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Needed for the tagged refresh subscriber below; it is paired with the unregister call in
		// onDestroy.
		EventBus.getDefault().register(this);
		// 启用调试
		MobclickAgent.setDebugMode(true);
		// 关闭默认的Activity页面统计
		MobclickAgent.openActivityDurationTrack(false);
		// 初始化在线参数
		MobclickAgent.updateOnlineConfig(this);
		fragmentManager = getSupportFragmentManager();

		// 检测是否有新版本
		UpdateApk();

		// This editor is only committed further down, after the launch counter has been
		// incremented.
		SharedPreferences.Editor spEditor = Helper
				.getSharedPreferences(this).edit();

		view = LayoutInflater.from(this).inflate(R.layout.activity_main, null);
		setContentView(view);

		contentViewpager = (MyViewPaper) findViewById(R.id.content_viewpager);

		setHompageMenuList();

		// The keys are the bottom RadioButton ids, so the checked id in the tab listener looks up
		// its fragment directly.
		fragmentArray.put(R.id.fragment_education, new EducationFragment());
		fragmentArray.put(R.id.fragment_school, new SchoolFragment());
		fragmentArray.put(R.id.fragment_classes, new ClassesFragment());
		fragmentArray.put(R.id.fragment_user, new NewUserFragment());

		// 设置缓存页面数
		contentViewpager.setOffscreenPageLimit(4);
		// With the offscreen limit of 4 set just above, none of the four pages is destroyed when
		// the user switches away from it.
		contentViewpager.setAdapter(new MyPagerAdapter(fragmentArray,
				fragmentManager));

		radioGroup = (RadioGroup) findViewById(R.id.tab);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Order of checks: any tab but education needs a login; the classes tab also needs
				// a class id; the school tab needs a class id or a teacher role. For example, a
				// logged-in parent with no class id who taps school gets the no-permission toast
				// and no page change.
				if (checkedId != R.id.fragment_education
						&& !Session.getInstance().isLogined()) {
					// Calling check re-enters this listener with the education id, which passes
					// every guard, so the pager moves to page 0 before the login screen opens.
					radioGroup.check(R.id.fragment_education);
					Toast.makeText(group.getContext(), "请先登录",
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(MainActivity.this,
							LoginActivity.class);
					startActivity(intent);
				} else if (checkedId == R.id.fragment_classes
						&& Session.getInstance().getClassesId() == null) {
					// The RadioGroup selection is not reverted in this branch, so the pager keeps
					// showing the previous page.
					Toast.makeText(group.getContext(), "暂无权限访问，请联系所在学校确认是否开通此功能。",
							Toast.LENGTH_SHORT).show();
				} else if (checkedId == R.id.fragment_school
						&& Session.getInstance().getClassesId() == null
						&& !Session.getInstance().isTeacher()) {
					Toast.makeText(group.getContext(), "暂无权限访问，请联系所在学校确认是否开通此功能。",
							Toast.LENGTH_SHORT).show();
				}

				else {
					fragmentManager.beginTransaction();
					currentFragment = fragmentArray.get(checkedId);

					if (currentFragment != null) {
						// The fragment's type decides both the pager index and the Umeng event
						// name, from tab_0 for education through tab_3 for the user page.
						if (currentFragment instanceof EducationFragment) {
							contentViewpager.setCurrentItem(0);
							MobclickAgent.onEvent(MainActivity.this, "tab_0");
						} else if (currentFragment instanceof SchoolFragment) {
							contentViewpager.setCurrentItem(1);
							MobclickAgent.onEvent(MainActivity.this, "tab_1");
						} else if (currentFragment instanceof ClassesFragment) {
							contentViewpager.setCurrentItem(2);
							MobclickAgent.onEvent(MainActivity.this, "tab_2");
						} else if (currentFragment instanceof NewUserFragment) {
							contentViewpager.setCurrentItem(3);
							MobclickAgent.onEvent(MainActivity.this, "tab_3");
						}

						// During the first check in onCreate the fragments are not attached yet,
						// so refresh runs only once the fragment has been added.
						if (currentFragment.isAdded()) {
							currentFragment.refresh();
						}
					}
				}
			}
		});

		// This first check runs the listener before the handler exists, so the fragments get their
		// handler only in the loop below.
		radioGroup.check(R.id.fragment_education);

		handler = new MainActivityHandler(this);

		// A SparseArray is walked by position with valueAt, not by key.
		for (int i = 0; i < fragmentArray.size(); i++) {
			if (fragmentArray.valueAt(i) != null)
				fragmentArray.valueAt(i).setHandler(handler);
		}

		registerReceiver(loginedBroadcastReceiver, new IntentFilter(
				ACTION_LOGINED));
		registerReceiver(quitBroadcastReceiver, new IntentFilter(ACTION_QUIT));

		// Makes sure the child directory exists under external storage; mkdirs also creates
		// missing parents.
		File rootFile = new File(Environment.getExternalStorageDirectory()
				+ "/child/");
		if (!rootFile.exists()) {
			rootFile.mkdirs();
		}

		/**
		 * 统计应用启动次数
		 */
		sp = Helper.getSharedPreferences(this);
		// Counts launches: with no stored value getInt returns 0, so the first launch stores 1.
		spEditor.putInt("count", sp.getInt("count", 0) + 1);
		spEditor.commit();

		// 跳转推送入口
		if (getIntent() != null && getIntent().getExtras() != null) {
			String module = getIntent().getStringExtra("module");
			String idText = getIntent().getStringExtra("id");
			if (module != null) {
				if ("news".equals(module)) {
					// 学校新闻
					Intent i = new Intent(this,
							NewsSummaryDetailActivity.class);
					// For modules that carry an id, the extra must be a decimal long string,
					// because Long.parseLong throws on null or non-numeric text.
					i.putExtra("id", Long.parseLong(idText));
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
				} else if ("news_education".equals(module)) {
					// 教育局新闻
					Intent i = new Intent(this, NewsDetailActivity.class);
					i.putExtra("id", Long.parseLong(idText));
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
				} else if ("broadcast".equals(module)) {
					// 班级新闻
					Intent i = new Intent(this, BroadcastDetailActivity.class);
					i.putExtra("id", Long.parseLong(idText));
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
				} else if ("weibo".equals(module)) {
					// 微博
					Intent i = new Intent(this, WeiboDetailActivity.class);
					i.putExtra("id", Long.parseLong(idText));
					startActivity(i);
				} else if ("notice".equals(module)) {
					// 学校通知
					Intent i = new Intent(this, SchoolNoticeDetailActivity.class);
					i.putExtra("id", Long.parseLong(idText));
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
				} else if ("notice_education".equals(module)) {
					// 教育局通知
					Intent i = new Intent(this,
							EducationNoticeDetailActivity.class);
					i.putExtra("id", Long.parseLong(idText));
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
				} else if ("record".equals(module)) {
					// 班级接送
					Intent i = new Intent(this, SecurityRecordActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
				} else if ("homework".equals(module)) {
					// 教育作业
					Intent i = new Intent(this, HomeworkActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
				} else if ("student_parents".equals(module)) {
					// 家长申请加入班级
					Intent i = new Intent(this, ClassesAuditActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
				} else if ("question".equals(module)) {
					Intent i = new Intent(this, QuestionDetailActivity.class);
					i.putExtra("id", Long.parseLong(idText));
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
				}
			}
		}

		// Fetches an optional system notice and shows it only if it has a description.
		HttpAsyncTask task = new HttpAsyncTask(this);
		task.setPath("/halt/get");
		task.get(new HttpAsyncTask.Callback() {

			@Override
			public void success(int statusCode, byte[] body) {
				JSONullableObject obj = new JSONullableObject(body);
				if (obj.getString("description") != null) {
					final String str = obj.getString("description");
					final int id = obj.getInt("id");
					SharedPreferences spf = Helper
							.getSharedPreferences(MainActivity.this);
					SharedPreferences.Editor editor = spf.edit();
					// 每条系统提示对每个用户只显示一次
					if (!spf.contains(id + "_"
							+ Session.getInstance().getAuthedId())) {
						editor.putInt(id + "_"
								+ Session.getInstance().getAuthedId(), id);
						editor.commit();
						alertDialog = new AlertDialog.Builder(MainActivity.this)
								.setTitle("系统提示").setMessage(str)
								.setPositiveButton("确定", null).show();
					}
				}
			}

			@Override
			public void failure(int statusCode, byte[] body) {

			}
		});

		// login must come after sp is assigned above, because it reads the saved username and
		// password from it.
		setJPush();

		login();
	}

	/**
	 * 获取首页菜单列表
	 */
	private void setHompageMenuList() {
		// Loads the module menu for the current region, then keeps only the entry whose id equals
		// the current education code.
		HttpAsyncTask task = new HttpAsyncTask(this);
		task.setUrl(ChildApplication.education.getEducationRestUrl()
				+ "/education/available");
		task.addParameter("region", ChildApplication.education.getRegionCode());
		task.get(new HttpAsyncTask.Callback() {

			@Override
			public void success(int statusCode, byte[] body) {
				List<JSONullableObject> listmenu = JSONUtils.nullableList(body);

				// 找到当前教育局对应的项，取出其menuList
				Iterator<JSONullableObject> iterator = listmenu.iterator();
				while (iterator.hasNext()) {
					JSONullableObject o = iterator.next();
					if (o.getString("id").equals(
							ChildApplication.education.getCode())) {
						MaskActivity mask = new MaskActivity();// 供刷新用
						// The raw JSON text is checked for a menuList key, and its value must be
						// non-null, before the list is read.
						if (o.toString().contains("menuList")
								&& o.getString("menuList") != null) {
							mask.setModuleList(o.getList("menuList"));
						}
					}
				}
			}

			@Override
			public void failure(int statusCode, byte[] body) {

			}
		});
	}

	private SparseArray<RefreshableFragment> fragmentArray = new SparseArray<RefreshableFragment>();

	/**
	 * Auto-login runs only when both username and password are stored; if either is missing
	 * nothing happens and the user stays logged out.
	 */
	private void login() {
		String username = sp.getString("username", null);
		String password = sp.getString("password", null);

		if (username != null && password != null) {
			LoginHelper.login(this, username, password, new LoginCallback() {
				@Override
				public void logined() {
					// 刷新logined
					LoginHelper.login(MainActivity.this, new LoginCallback() {
						@Override
						public void unlogin() {
						}

						@Override
						public void logined() {
							if (Session.getInstance().getClassesId() != null) {
								selectFragment(R.id.fragment_classes);
							}
							// Caught by loginedBroadcastReceiver, which refreshes the visible
							// fragment once the session is ready.
							Intent intent = new Intent();
							intent.setAction(MainActivity.ACTION_LOGINED);
							sendBroadcast(intent);
						}
					});
				}

				@Override
				public void unlogin() {
				}

			});
		}
	}

	/**
	 * 切换页面
	 * 
	 */
	public void selectFragment(int id) {
		// Goes through the same guarded listener as a user tap, so login and permission rules
		// still apply.
		radioGroup.check(id);
	}

	public void infoBtnPressed() {
		Intent intent = new Intent(this, NewsListLActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// JPush and Umeng are told about each pause and resume so their session tracking follows
		// this activity.
		JPushInterface.onPause(this);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		// Dismisses the system-notice dialog, if one was shown, before the activity goes away.
		if (alertDialog != null) {
			alertDialog.dismiss();
		}
		unregisterReceiver(loginedBroadcastReceiver);
		unregisterReceiver(quitBroadcastReceiver);
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * 销毁服务端短链接
	 */
	private void destroyHttpConnection() {
		// Sends an HTTP DELETE to /auth and lets DeleteCallback handle the reply.
		HttpAsyncTask task = new HttpAsyncTask(this);
		task.setPath("/auth");
		task.delete(new DeleteCallback(this));
	}

	public void selectItem(final RefreshableFragment mFragment) {

		// A transaction runs only when a different fragment is chosen; choosing the current one
		// again does nothing.
		if (mFragment != currentFragment) {
			currentFragment = mFragment;
			// 用commitAllowingStateLoss，避免在onSaveInstanceState之后提交时出现
			// IllegalStateException: Can not perform this action after onSaveInstanceState
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content_frame, currentFragment)
					.commitAllowingStateLoss();
		}
	}

	/**
	 * Time of the last back press that showed the exit toast; starting at 0 means the first press
	 * always shows the toast.
	 */
	long backTime = 0;

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = true;
		if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {

			long nowTime = System.currentTimeMillis();
			// Two presses within one second exit: presses at 5000 ms and 5600 ms are 600 ms apart,
			// which quits, while a third press at 7000 ms would only show the toast again.
			if ((nowTime - backTime) > 1000) {
				Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
				backTime = nowTime;
			} else {
				// The quit broadcast reaches quitBroadcastReceiver, which destroys the session,
				// before the upload map is cleared, push is stopped and the process is killed.
				Intent i = new Intent();
				i.setAction(MainActivity.ACTION_QUIT);
				sendBroadcast(i);

				finish();
				ChildApplication.getUploadMapInstance().clear();
				JPushInterface.stopPush(this);
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
			}
		} else {
			// All other keys, and back-key events that are not ACTION_UP, get the default
			// handling.
			result = super.onKeyUp(keyCode, event);
		}

		return result;
	}

	/**
	 * 获取新版本
	 */
	private void UpdateApk() {
		// The version endpoint URL is built from the education REST base, the education code and
		// the platform segment.
		HttpAsyncTask httpAsyncTask = new HttpAsyncTask(this);
		httpAsyncTask.setUrl(ChildApplication.education.getEducationRestUrl()
				+ "/version/" + ChildApplication.education.getCode()
				+ "/platform");
		httpAsyncTask.get(new HttpAsyncTask.Callback() {

			@Override
			public void success(int statusCode, byte[] body) {
				JSONullableObject object = new JSONullableObject(body);
				if (object.getString("version") != null) {
					String version = object.getString("version");
					// Dots are stripped and the rest is read as one integer, e.g. "2.1.3" becomes
					// 213, which is compared with the installed versionCode.
					int versionNumber = Integer
							.parseInt(version.replace(".", ""));
					MyContext.getAPKPath = object.getString("url");
					boolean isforce = true;
					// The update is forced unless the server marks it optional.
					if (object.getBoolean("optional")) {
						isforce = false;
					}
					String description = object.getString("description");
					// Any exception from getVersionCode is swallowed, and in that case no update
					// dialog appears.
					try {
						if (getVersionCode() < versionNumber) {
							showUpdateDialogs(isforce, description, version);
						}
					} catch (Exception e) {
					}
				}
			}

			@Override
			public void failure(int statusCode, byte[] body) {

			}
		});
	}

	public void showUpdateDialogs(boolean isforce, String description,
			String version) {
		LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
		View textEntryView = inflater.inflate(R.layout.diaog_main_sign, null);
		final Dialog dialogs = new Dialog(MainActivity.this, R.style.MyDialog);
		TextView content = (TextView) textEntryView
				.findViewById(R.id.conten_tv);
		TextView title = (TextView) textEntryView.findViewById(R.id.tv_title);
		// A forced update dialog cannot be dismissed with back or an outside tap; the optional one
		// can.
		if (isforce == true) {
			dialogs.setCanceledOnTouchOutside(false);
			dialogs.setCancelable(false);
			content.setText(description);
			title.setText("发现新版本：" + version);
		} else {
			dialogs.setCanceledOnTouchOutside(true);
			dialogs.setCancelable(true);
			content.setText(description);
			title.setText("发现新版本：" + version);
		}

		dialogs.setContentView(textEntryView);
		TextView okButton = (TextView) textEntryView.findViewById(R.id.button_ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogs.cancel();
				Intent updateIntent = new Intent();
				updateIntent.setClass(MainActivity.this,
						UpdateAppService.class);
				// The download URL is the one UpdateApk stored in MyContext.getAPKPath before
				// showing this dialog.
				updateIntent.putExtra("url", MyContext.getAPKPath);
				startService(updateIntent);
			}
		});
		TextView noButton = (TextView) textEntryView.findViewById(R.id.bt_s_no);
		noButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogs.cancel();
			}
		});
		dialogs.show();
	}

	private int getVersionCode() throws Exception {
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// getPackageName()是当前应用的包名
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
				PackageManager.GET_ACTIVITIES);
		// The value is also cached in the static version_code field.
		version_code = packInfo.versionCode;
		return version_code;
	}

	public static int version_code;

	private View view;

	public void ScaleWindow(String name) {
		Intent i = new Intent();
		// view is the root layout inflated in onCreate; the result comes back through
		// onActivityResult with request code 0.
		i.setClass(view.getContext(), MaskActivity.class);
		i.putExtra("name", name);
		startActivityForResult(i, 0);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 0 is Activity.RESULT_CANCELED, which is also the result when MaskActivity
		// finishes without setting one, so the visible fragment is refreshed after it closes.
		switch (resultCode) {
		case 0:

			currentFragment.refresh();
			view.clearAnimation();

			break;
		}
	}

	// 刷新首页
	@Subscriber(tag = "cn.com.minovio.child.module.education.homepage_mask_update")
	public void refresh(boolean isUpdate) {
		// 排序后对数据进行更新操作
		if (currentFragment != null) {
			// Runs on an EventBus post with the homepage_mask_update tag; the boolean argument is
			// not used.
			currentFragment.refresh();
		}
	}

	class LoginedBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The refresh is skipped when no tab has been chosen yet or the fragment is not
			// attached.
			if (currentFragment != null && currentFragment.isAdded()) {
				currentFragment.refresh();
			}
		}
	}

	/**
	 * Push setup depends on two stored flags: if push was configured and is on, it stays on; if
	 * configured and off, it is stopped; if never configured, it is turned on and registered.
	 */
	public void setJPush() {
		SharedPreferences sp = Helper.getSharedPreferences(this);
		SharedPreferences.Editor spEditor = Helper
				.getSharedPreferences(this).edit();
		boolean isSetPush = sp.getBoolean("is_set_push", false);
		boolean status = sp.getBoolean("push_status", false);

		if (isSetPush && status) {
			spEditor.putBoolean("push_status", status);
			spEditor.commit();
		} else if (isSetPush && !status) {
			JPushInterface.stopPush(getApplicationContext());
			spEditor.putBoolean("push_status", status);
			spEditor.commit();
		} else {
			// 在Jpush后台注册push
			spEditor.putBoolean("push_status", true);
			spEditor.commit();
			PushHelper.initPush(this);
		}

	}
}
