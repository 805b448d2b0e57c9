/*
 * Shows an education home screen: a pull-to-refresh list whose header holds a title/logo bar, an
 * auto-scrolling banner with dot indicators and a horizontal module menu. onCreateView inflates
 * and sizes the header and stores the views that refresh() later fills from
 * ChildApplication.education, so refresh() must run after onCreateView. refresh() reloads the logo
 * and menu and calls requestMarquee, whose callback builds the dots in initFlowView and then the
 * pages in initFragment. MyOnPageChangeListener keeps the dot at the selected page's index
 * highlighted, and taps on banner pages go through mImageClickListener to a detail activity.
 */
package cn.com.minovio.child.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.ActiveDetialActivity;
import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.Helper;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.IntentClickListener;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.LoginActivity;
import cn.com.minovio.child.MainActivity;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.RefreshableListFragment;
import cn.com.minovio.child.callback.AuthorizedCallback;
import cn.com.minovio.child.component.BaseTools;
import cn.com.minovio.child.education.EducationModule;
import cn.com.minovio.child.model.MarqueeObject;
import cn.com.minovio.child.module.education.advice.AdviceDetailActivity;
import cn.com.minovio.child.module.education.homepage.NewEducaionListAdapter;
import cn.com.minovio.child.module.education.news.NewsDetailActivity;
import cn.com.minovio.child.module.education.notice.EducationNoticeDetailActivity;
import cn.com.minovio.child.module.education.notice.NoticeFragment;
import cn.com.minovio.child.module.education.school.AdvAdapter;
import cn.com.minovio.child.util.UIUtils;
import cn.com.minovio.child.util.URLUtils;
import cn.com.minovio.child.widget.autoscrollviewpager.AutoScrollViewPager;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class EducationFragment extends RefreshableListFragment {

	protected static final String TAG = "EducationFragment";

	private static final int REFRESH = 0;

	private boolean isan = true;

	private int time = 0;
	private int systemtime = 0;
	/**
	 * One listener instance, attached to the banner pager in onCreateView.
	 */
	private MyOnPageChangeListener myOnPageChangeListener = new MyOnPageChangeListener();

	/**
	 * 当前页
	 */
	private int CurrentNum = 0;
	// 目前已加载全部活动的缓存文件加载工作是否完成
	private boolean LoadingComplete = false;
	/**
	 * 标记，目前是否在加载更多活动
	 */
	private boolean listloading = false;
	/**
	 * Banner pager; its auto scroll is restarted in initFragment and stopped in onDestroy.
	 */
	private AutoScrollViewPager mVp;
	/**
	 * One dot per banner item, indexed like the pager pages; rebuilt on every banner load.
	 */
	private List<ImageView> dianList;

	/**
	 * Header layout added to the list as a header view; distinct from views, the fragment root.
	 */
	private View view;

	private RelativeLayout my_pager;

	private TextView headTitle;
	private Button loginButton;
	private Button mBt_location;
	private ImageView mIv_headImage;

	/**
	 * Root returned by the superclass; holds the title bar, the list and the login button.
	 */
	private View views;

	private NewEducaionListAdapter newListAdapter;

	private PullToRefreshListView noticeList;

	/**
	 * Menu items; a cell's Integer tag is its index in this list, so the list and cells must be
	 * rebuilt together.
	 */
	private List<EducationModule> moduleList;

	private HorizontalScrollView mHsv;

	private LinearLayout mLin_scrollMenu;

	private List<JSONullableObject> marqueeObjectList;

	/**
	 * Window width from BaseTools, divided among the visible menu cells.
	 */
	private int mScreenWidth;

	private LinearLayout mLin_dian;

	private int itemWidth;

	@Override
	public void refresh() {
		// The logo request below shows the image on success and leaves the title INVISIBLE, so it
		// keeps its space; on failure or cancel the title is shown again.
		super.refresh();
		headTitle.setText(ChildApplication.education.getName());
		// Logo URL is the education's file URL, then its code, then "/logo-v2.png".
		ImageLoader.getInstance().loadImage(ChildApplication.education.getEducationFileUrl() + "/" + ChildApplication.education.getCode() + "/logo-v2.png",
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String arg0, View arg1) {
						mIv_headImage.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
						mIv_headImage.setVisibility(View.GONE);
						headTitle.setVisibility(View.VISIBLE);

					}

					@Override
					public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
						mIv_headImage.setImageBitmap(arg2);
						mIv_headImage.setVisibility(View.VISIBLE);
						headTitle.setVisibility(View.INVISIBLE);

					}

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
						mIv_headImage.setVisibility(View.GONE);
						headTitle.setVisibility(View.VISIBLE);

					}
				});
		// 广告
		marqueeObjectList = null;
		// Asynchronous; the banner is rebuilt only later, in the request callback.
		requestMarquee();
		// The parsed value is discarded; the call's only effect is a NumberFormatException when
		// the code is not a decimal integer.
		Integer.parseInt(ChildApplication.education.getCode());
		// Custom home page items win; the default items are used only when none are set.
		if (ChildApplication.education.getHomePageItems() == null) {
			moduleList = ChildApplication.education.getDefaultPageItems();
		} else {
			moduleList = ChildApplication.education.getHomePageItems();
		}

		// One listener shared by every menu cell; the tapped cell's tag picks the module.
		View.OnClickListener l = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EducationModule module = moduleList.get((Integer) v.getTag());
				Class<? extends RefreshableActivity> activityClass = module.getActivityClass();
				if (activityClass != null) {
					Intent intent = new Intent(v.getContext(), activityClass);
					String[] extras = module.getExtras();
					List<JSONullableObject> list = module.getChildenList();
					if (extras != null) {
						// Extras are read as key/value pairs: {"a","1","b","2"} puts a=1 and b=2;
						// an odd-length array throws ArrayIndexOutOfBoundsException on its last
						// key.
						for (int i = 0; i < extras.length; i += 2) {
							intent.putExtra(extras[i], extras[i + 1]);
						}
					}
					// The child list is passed as its string form, not as parcelable objects.
					if (list != null)
						intent.putExtra("childenList", list.toString());

					intent.putExtra("title", module.getText());
					v.getContext().startActivity(intent);
				}

			}
		};
		// Cleared first so that repeated refreshes do not append duplicate cells.
		mLin_scrollMenu.removeAllViews();
		if (moduleList != null && moduleList.size() > 0) {
			// Up to five cells share the width: 1080 px with 3 modules gives 360 each; with 8
			// modules each gets 216 and the rest scroll in mHsv. An empty list is skipped, which
			// also avoids dividing by zero.
			if (moduleList.size() < 5) {
				itemWidth = mScreenWidth / moduleList.size();
			} else {
				itemWidth = mScreenWidth / 5;
			}
			for (int i = 0; i < moduleList.size(); i++) {
				EducationModule module = moduleList.get(i);
				// Wrapper that centres the inflated icon and label within the fixed-width cell.
				RelativeLayout rl = new RelativeLayout(getActivity());
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				LayoutInflater inflater = LayoutInflater.from(getContext());
				View view = inflater.inflate(R.layout.education_horizonal_item, null);
				view.setLayoutParams(lp);
				ImageView image = (ImageView) view.findViewById(R.id.iv_icon);
				TextView txt = (TextView) view.findViewById(R.id.tv_txt);

				image.setBackgroundResource(module.getIcon());
				txt.setText(module.getText());

				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.CENTER_IN_PARENT);

				rl.addView(view, params);
				// Cell width is itemWidth and its height fills the menu row.
				mLin_scrollMenu.addView(rl, itemWidth, ViewGroup.LayoutParams.FILL_PARENT);
				rl.setOnClickListener(l);
				rl.setTag(i);
			}
		}
		// 登录
		loginButton.setVisibility(View.GONE);
	}

	/**
	 * Created lazily once; later calls return the same instance.
	 */
	@Override
	protected AbstractAdapter getAdapter() {
		if (newListAdapter == null) {
			newListAdapter = new NewEducaionListAdapter(getActivity());
		}
		return newListAdapter;
	}

	@Override
	protected int getListId() {
		return R.id.list;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both ImageLoader caches are global to the singleton, so other screens lose their cached
		// images too.
		mVp.stopAutoScroll();
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiskCache();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		views = super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.layout_education_head, null);
		my_pager = (RelativeLayout) view.findViewById(R.id.my_pager);
		int screenWidth = UIUtils.getScreenWidth(getContext());
		// Integer division happens before the double conversion: a 1080 px screen gives 360 and a
		// banner height of 720; 1000 px gives 333 and 666.
		double hei = screenWidth / 3;
		int height = (int) hei * 2;
		// The cast requires my_pager's parent to be a LinearLayout, otherwise ClassCastException.
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) my_pager.getLayoutParams();
		linearParams.height = height;
		linearParams.width = screenWidth;

		my_pager.setLayoutParams(linearParams);
		// 头部
		headTitle = (TextView) views.findViewById(R.id.head_title);
		mBt_location = (Button) views.findViewById(R.id.bt_location);
		mIv_headImage = (ImageView) views.findViewById(R.id.iv_head);
		// When the head is enabled, taps on the logo, location button and title open
		// MainActivity's window; otherwise the location button is hidden.
		if (ChildApplication.education.isHeadEnable()) {
			ImageView view = (ImageView) this.view.findViewById(R.id.arrow);
			headTitleList();
		} else {
			mBt_location.setVisibility(View.GONE);
		}

		mHsv = (HorizontalScrollView) view.findViewById(R.id.hsv);
		mLin_scrollMenu = (LinearLayout) view.findViewById(R.id.lin_scroll_menu);
		mScreenWidth = BaseTools.getWindowWidth(view.getContext());

		// 广告和点点
		mVp = (AutoScrollViewPager) view.findViewById(R.id.adv_pager);
		// Keeps scrolling during touches and flips every 4000 ms.
		mVp.setStopScrollWhenTouch(false);
		mVp.setBorderAnimation(true);
		mVp.setInterval(4000);
		mVp.setOnPageChangeListener(myOnPageChangeListener);
		mLin_dian = (LinearLayout) view.findViewById(R.id.viewGroup);
		noticeList = (PullToRefreshListView) views.findViewById(R.id.list);
		// The banner and menu header scroll with the list as its first row.
		noticeList.getRefreshableView().addHeaderView(view);

		// 未登录
		loginButton = (Button) views.findViewById(R.id.login);
		loginButton.setOnClickListener(new IntentClickListener(LoginActivity.class));

		return views;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Only pulling at the list's end triggers a load, so paging happens at the bottom.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
	}

	/**
	 * Click target for a banner page. The id form is used for type 1 marquee items; the object
	 * form is used for activities and parses the string id with Long.parseLong, which throws on a
	 * non-numeric id.
	 */
	class mImageClickListener implements View.OnClickListener {
		private String module;
		private long id;
		private int type;
		private MarqueeObject marqueeObject;

		public mImageClickListener(String module, long id, int type) {
			this.module = module;
			this.id = id;
			this.type = type;
		}

		public mImageClickListener(String module, MarqueeObject marqueeObject, int type) {
			this.module = module;
			this.marqueeObject = marqueeObject;
			this.id = Long.parseLong(marqueeObject.getId());
			this.type = type;
		}

		@Override
		public void onClick(View v) {
			// Module substrings are tested independently: a name containing two of them starts two
			// activities, and a name containing none does nothing.
			if (type == 1) {
				if (module.contains("advice")) {
					Intent i = new Intent();
					i.setClass(v.getContext(), AdviceDetailActivity.class);
					i.putExtra("id", id);
					v.getContext().startActivity(i);
				}
				if (module.contains("notice")) {
					Intent i = new Intent();
					i.setClass(v.getContext(), EducationNoticeDetailActivity.class);
					i.putExtra("id", id);
					i.putExtra("module", "notice_education");
					v.getContext().startActivity(i);
				}
				if (module.contains("news")) {
					Intent i = new Intent();
					i.setClass(v.getContext(), NewsDetailActivity.class);
					i.putExtra("id", id);
					i.putExtra("module", "news_education");
					v.getContext().startActivity(i);
				}
			} else {
				// For activities the whole item goes along as "bean"; with the id-only constructor
				// it would be null.
				Intent i = new Intent();
				i.setClass(v.getContext(), ActiveDetialActivity.class);
				i.putExtra("id", id);
				i.putExtra("bean", marqueeObject);
				v.getContext().startActivity(i);
			}
		}
	}

	/**
	 * Builds one 10x10 px dot, with 4 px side margins, in an 18x18 cell per item. Dots past index
	 * 4 are hidden, so at most five show even when there are more pages.
	 */
	private void initFlowView(List<MarqueeObject> marqueeAllList) {
		if (mLin_dian != null) {
			mLin_dian.removeAllViews();
		}

		dianList = new ArrayList<ImageView>();
		for (int i = 0; i < marqueeAllList.size(); i++) {
			MarqueeObject object = marqueeAllList.get(i);
			RelativeLayout rl = new RelativeLayout(getContext());
			ImageView view = new ImageView(getContext());
			view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			// getResources() throws once the fragment is detached, and the callback can arrive
			// after that.
			if (isAdded()) {
				view.setBackgroundDrawable(getResources().getDrawable(R.drawable.banner_dian_blur));
			}
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(10, 10);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);

			params.leftMargin = 4;
			params.rightMargin = 4;
			rl.addView(view, params);
			mLin_dian.addView(rl, 18, 18);
			rl.setTag(i);
			if (i > 4) {
				rl.setVisibility(View.GONE);
			}
			dianList.add(view);
		}
		// Must come after dianList is rebuilt, because initFragment highlights dianList.get(0).
		initFragment(marqueeAllList);
	}

	/**
	 * Type 1 items load their image from the "/marquee2/" path and link by module id. Other types
	 * use their type number as the path and carry the whole item.
	 */
	private void initFragment(List<MarqueeObject> marqueeAllList) {
		List<MarqueeObject> mMarqueeObjectList = new ArrayList<MarqueeObject>();
		List<View> mViews = new ArrayList<View>();
		for (int i = 0; i < marqueeAllList.size(); i++) {
			MarqueeObject object = marqueeAllList.get(i);
			View v = View.inflate(getContext(), R.layout.fragment_education_image, null);
			ImageView image = (ImageView) v.findViewById(R.id.iv_image);
			TextView text = (TextView) v.findViewById(R.id.tv_text);
			if (object.getType() == 1) {
				Helper.displayMarqueeImage(image, object.getId(), "/marquee2/", object.getType(), 1);
				text.setText(object.getTitle());
				v.setOnClickListener(new mImageClickListener(object.getModuleName(), object.getModuleId(), object.getType()));
			} else {
				Helper.displayMarqueeImage(image, object.getId(), object.getType() + "", object.getType(), 1);
				text.setText(object.getTitle());
				v.setOnClickListener(new mImageClickListener(object.getModuleName(), object, object.getType()));
			}
			mViews.add(v);
		}
		// Stopping before starting restarts the timer for the new pages.
		mVp.stopAutoScroll();// 开始广告条轮播
		mVp.startAutoScroll();
		// The limit equals the page count, so every page view stays alive.
		mVp.setOffscreenPageLimit(mViews.size());
		mVp.setAdapter(new AdvAdapter(mViews));
		mVp.setCycle(true);
		CurrentNum = 0;
		// Safe index, because requestMarquee only calls in with a non-empty list.
		dianList.get(CurrentNum).setBackgroundResource(R.drawable.banner_dian_focus);
	}

	private void headTitleList() {
		mIv_headImage.setOnClickListener(new MaskClickListener());
		mBt_location.setOnClickListener(new MaskClickListener());
		headTitle.setOnClickListener(new MaskClickListener());
	}

	class MaskClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The cast assumes MainActivity hosts this fragment.
			MainActivity parentActivity = ((MainActivity) getActivity());
			parentActivity.ScaleWindow(headTitle.getText().toString());
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The "notice" fragment is removed explicitly when this view goes away while the host lives,
		// also after it saved its state. A destroyed host's manager takes no transaction.
		NoticeFragment noticeFragment = (NoticeFragment) getFragmentManager().findFragmentByTag("notice");
		if (noticeFragment != null && !getFragmentManager().isDestroyed()) {
			getFragmentManager().beginTransaction().remove(noticeFragment).commitAllowingStateLoss();
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		boolean isAutoPlay = false;

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int pos) {
			// With 3 items and pos 1, dot 1 gets the focus drawable and dots 0 and 2 the blur
			// drawable; pos is assumed to lie within the dot indices.
			for (int i = 0; i < dianList.size(); i++) {
				if (i == pos) {
					dianList.get(pos).setBackgroundResource(R.drawable.banner_dian_focus);
				} else {
					dianList.get(i).setBackgroundResource(R.drawable.banner_dian_blur);
				}
			}
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.education;
	}

	/**
	 * Slides the view in from one own width to the left over 600 ms; fillAfter keeps the end
	 * position.
	 */
	private TranslateAnimation getAnimationan() {
		TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, -1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0);

		animation.setDuration(600);
		animation.setFillAfter(true);

		return animation;
	}

	/**
	 * Reverse of getAnimationan: slides from place to one own width left over 600 ms and stays
	 * there.
	 */
	private TranslateAnimation getAnimationUp() {
		TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, -1f,
				TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0);

		animation.setDuration(600);
		animation.setFillAfter(true);

		return animation;
	}

	@Override
	protected String url() {
		// List data comes from the education REST URL plus "/index", filtered by educationId.
		return URLUtils.url(ChildApplication.education.getEducationRestUrl() + "/index", "educationId", ChildApplication.education.getCode());
	}

	@Override
	protected long row() {
		// Page size used by the superclass for list requests.
		return 20;
	}

	/**
	 * Fetches page 0, 10 rows, of module 1 from "/activity/select"; the response is handled in
	 * logined.
	 */
	private void requestMarquee() {
		HttpAsyncTask task = new HttpAsyncTask(super.getActivity());
		task.setUrl(ChildApplication.education.getEducationRestUrl() + "/activity/select");
		task.addParameter("educationId", ChildApplication.education.getCode());// 幼儿园id
		task.addParameter("module", "1");// 模块id
		task.addParameter("page", "0");
		task.addParameter("rows", "10");
		task.get(new AuthorizedCallback(this, (ProgressDialog) null) {

			@Override
			public void logined(byte[] bs) {
				// Marquee entries are added before activities, so the banner shows them first;
				// type 1 and 2 select the click behaviour.
				List<MarqueeObject> marqueeAllList = new ArrayList<MarqueeObject>();
				JSONullableObject obj = new JSONullableObject(bs);
				List<JSONullableObject> activityList = obj.getList("activity");
				List<JSONullableObject> marqueeList = obj.getList("marquee");
				for (int i = 0; i < marqueeList.size(); i++) {
					MarqueeObject object = new MarqueeObject();
					JSONullableObject objectMarquee = marqueeList.get(i);
					object.setType(1);
					object.setId(objectMarquee.getString("id"));
					object.setModuleName(objectMarquee.getString("moduleName"));
					object.setModuleId(objectMarquee.getLong("moduleId"));
					object.setEducationId(objectMarquee.getString("educationId"));
					object.setTitle(objectMarquee.getString("title"));
					object.setCreateTime(objectMarquee.getLong("createTime"));
					marqueeAllList.add(object);
				}
				for (int i = 0; i < activityList.size(); i++) {
					MarqueeObject object = new MarqueeObject();
					JSONullableObject objectActivity = activityList.get(i);
					object.setType(2);
					object.setId(objectActivity.getString("id"));
					object.setTitle(objectActivity.getString("title"));
					object.setContent(objectActivity.getString("content"));
					object.setSummary(objectActivity.getString("summary"));
					object.setLink(objectActivity.getString("link"));
					marqueeAllList.add(object);
				}
				// The list is never null here; an empty response leaves the previous banner
				// untouched.
				if (marqueeAllList != null && marqueeAllList.size() > 0) {
					initFlowView(marqueeAllList);
				}
			}
		});
	}
}
