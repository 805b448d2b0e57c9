/*
 * Builds a tabbed screen: a row of radio-button tabs in a horizontal scroll view above a
 * ViewPager, one tab and one page for each entry of the JSON list passed in the "childenList"
 * intent extra. Each entry's "tag" picks a fragment prepared in the constructor, with string
 * arguments taken from ExtraMap; a tag with no prepared fragment gets a NewListFragment showing
 * the entry's title. CurrentPos is the state shared by tab clicks and the page listener: each of
 * them unchecks the old tab, checks the new one and scrolls the tab row. onActivityResult
 * refreshes the current page's fragment when the result code is 0 or 4.
 */
package cn.com.minovio.child.module.education.homepage.menu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.RefreshableFragment;
import cn.com.minovio.child.component.BaseTools;
import cn.com.minovio.child.module.education.homepage.menu.fragments.AdviceFragment;
import cn.com.minovio.child.module.education.homepage.menu.fragments.MediaFragment;
import cn.com.minovio.child.module.education.homepage.menu.fragments.NewsListLFragment;
import cn.com.minovio.child.module.education.homepage.menu.fragments.NewsListSFragment;
import cn.com.minovio.child.module.education.homepage.menu.fragments.NewsRecuitFragment;
import cn.com.minovio.child.module.education.homepage.menu.fragments.NewsSchoolFragment;
import cn.com.minovio.child.module.education.homepage.menu.fragments.QuestionFragment;
import cn.com.minovio.child.module.education.homepage.menu.fragments.RegionCountyFragment;
import cn.com.minovio.child.module.education.homepage.menu.fragments.RegionFragment;
import cn.com.minovio.child.module.education.news.guidence.phoneFragment;
import cn.com.minovio.child.util.JSONUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewHomeItemActivity extends RefreshableActivity {

	private LinearLayout mLin_title;
	private RelativeLayout rl_title;
	private ImageView mIv_TitleBg;
	private ViewPager mVp;
	private HorizontalScrollView mHsv;
	/**
	 * Index of the checked tab and of the page shown; it starts at 0, so the first build opens on
	 * the first page.
	 */
	private int CurrentPos = 0;
	private int mBeginPosition;
	private int mEndPosition;
	/**
	 * A fifth of the window width, e.g. 1080 / 5.0 = 216 px; this is also the step used to scroll
	 * the tab row.
	 */
	private int mItemWidth;
	/**
	 * Set to true when the pager starts settling (state 2) and to false when a drag starts (state
	 * 1); onPageScrolled moves the highlight only while it is false.
	 */
	private boolean mIsEnd;
	/**
	 * Last position reported by onPageScrolled or onPageSelected; the settling branch of
	 * onPageScrollStateChanged uses it.
	 */
	private int mCurrentFragmentIndex;
	private List<RadioButton> listView;

	private ArrayList<Fragment> mFragments;
	private FragmentAdapter fragmentPagerAdapter;
	private List<JSONullableObject> childenList;

	/**
	 * Each known "tag" gets one fragment and, optionally, argument pairs. Codes ending in "00" get
	 * RegionFragment, e.g. "330100"; "330102" or a code shorter than four characters (such as a
	 * blank one) gets RegionCountyFragment.
	 */
	public NewHomeItemActivity() {
		// The region code is read once, when the activity object is created, so the choice of
		// region fragment holds for the activity's whole life.
		String code = ChildApplication.education.getRegionCode();
		if (code.length() >= 4 && code.endsWith("00")) {
			FragmentMap.put("1", new RegionFragment());
		}else {
			FragmentMap.put("1", new RegionCountyFragment());
		}
		FragmentMap.put("2", new NewsListSFragment());
		// Extras are flat key/value pairs that initFragment reads two at a time; the
		// NewsListSFragment tags differ only in their "type" value.
		String[] extra2 = { "module", "news_education", "type", "1" };
		ExtraMap.put("2", extra2);
		FragmentMap.put("3", new NewsListSFragment());
		String[] extra3 = { "module", "news_education", "type", "2" };
		ExtraMap.put("3", extra3);
		FragmentMap.put("4", new QuestionFragment(this));
		FragmentMap.put("5", new MediaFragment());
		FragmentMap.put("6", new NewsRecuitFragment());
		FragmentMap.put("7", new NewsSchoolFragment());
		FragmentMap.put("8", new NewsListSFragment());
		String[] extra8 = { "module", "news_education", "type", "5" };
		ExtraMap.put("8", extra8);
		FragmentMap.put("9", new phoneFragment());
		FragmentMap.put("10", new NewsListLFragment());
		String[]  extra10 = { "module", "news_education", "type", "0" };
		ExtraMap.put("10", extra10);
		FragmentMap.put("13", new AdviceFragment());
		FragmentMap.put("18", new NewsListSFragment());
		String[] extra18 = { "module", "news_education", "type", "51" };
		ExtraMap.put("18", extra18);
		FragmentMap.put("19", new NewsListSFragment());
		String[] extra19 = { "module", "news_education", "type", "52" };
		ExtraMap.put("19", extra19);
		FragmentMap.put("21", new NewsListSFragment());
		String[] extra21 = { "module", "news_education", "type", "53" };
		ExtraMap.put("21", extra21);
		
		
	}

	/**
	 * Field initializers run before the constructor body, so both maps already exist when the
	 * constructor fills them.
	 */
	private final Map<String, RefreshableFragment> FragmentMap = new HashMap<String, RefreshableFragment>();
	/**
	 * Maps a tag to an even-length array of argument keys and values.
	 */
	private final HashMap<String, String[]> ExtraMap = new HashMap<String, String[]>();

	@Override
	protected String getTitleText() {
		// getStringExtra gives null when the "title" extra is absent.
		return getIntent().getStringExtra("title");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLin_title = (LinearLayout) findViewById(R.id.ll_title);
		mVp = (ViewPager) findViewById(R.id.vp);
		mHsv = (HorizontalScrollView) findViewById(R.id.hsv);
		mIv_TitleBg = (ImageView) findViewById(R.id.iv_title_bg);
		rl_title = (RelativeLayout) findViewById(R.id.rl_title);
		mItemWidth = (int) (BaseTools.getWindowWidth(this) / 5.0);
		// Indicator image is 40 px narrower than a tab slot, e.g. 216 - 40 = 176 px.
		mIv_TitleBg.getLayoutParams().width = mItemWidth - 40;
		listView = new ArrayList<RadioButton>();
		childenList = null;
		// The extra holds a JSON array whose objects carry "title" (tab text) and "tag" (page
		// kind).
		if (getIntent().getStringExtra("childenList") != null) {
			String list = getIntent().getStringExtra("childenList");
			childenList = JSONUtils.nullableList(list);
		}
		// initTitle also builds the pages at its end, so the tab buttons exist before initFragment
		// checks the first one.
		initTitle(childenList);
	}

	private void initTitle(List<JSONullableObject> childenList) {
		int length = childenList.size();
		// With five tabs or fewer the row is stretched to the screen width; with more, the row
		// keeps the width its layout gives it, inside the scroll view.
		if (length <= 5) {
			mLin_title.getLayoutParams().width = BaseTools.getWindowWidth(this);
		}
		JSONullableObject object;
		for (int i = 0; i < length; i++) {
			object = childenList.get(i);
			// The listener reads the tab's index from the view tag, so the same body serves every
			// tab: it moves the highlight, then pages the pager to that index.
			final View.OnClickListener clickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listView.get(CurrentPos).setTextColor(getResources().getColor(R.color.black));
					listView.get(CurrentPos).setChecked(false);
					listView.get((Integer) v.getTag()).setTextColor(getResources().getColor(R.color.white));
					listView.get((Integer) v.getTag()).setChecked(true);
					CurrentPos = (Integer) v.getTag();
					mVp.setCurrentItem(CurrentPos);
				}
			};
			RelativeLayout rl = new RelativeLayout(this);
			// Each button is 20 px narrower than its slot and centred in it, e.g. a 216 px slot
			// holds a 196 px button.
			LayoutParams params = new LayoutParams(mItemWidth - 20, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			final RadioButton btn = new RadioButton(this);
			btn.setText(object.getString("title"));
			btn.setTextColor(getResources().getColor(R.color.text_dark));
			btn.setTextSize(12);
			btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.education_new_item_selector));
			btn.setButtonDrawable(android.R.color.transparent);
			btn.setGravity(Gravity.CENTER);
			listView.add(btn);
			rl.addView(btn, params);
			// Every slot is a fifth of the window wide, so five tabs fit on screen at once.
			mLin_title.addView(rl, BaseTools.getWindowWidth(this) / 5, LayoutParams.WRAP_CONTENT);
			btn.setOnClickListener(clickListener);
			// The tag is read only when the button is clicked, so setting it after the listener is
			// enough.
			btn.setTag(i);
		}
		initFragment(this.childenList);
	}

	private void initFragment(List<JSONullableObject> childenList) {
		mFragments = null;
		mFragments = new ArrayList<Fragment>();
		int length = childenList.size();
		Fragment fragment;
		JSONullableObject object;
		Bundle data;
		for (int i = 0; i < length; i++) {
			object = childenList.get(i);
			data = new Bundle();
			// Copies the tag's pairs into the arguments, e.g. tag "2" gives module=news_education
			// and type=1; tags without an entry get an empty bundle.
			if (ExtraMap.get(object.getString("tag"))!= null) {
				String[] extra =  ExtraMap.get(object.getString("tag"));
				// j steps by two, so extra[j] is a key and extra[j+1] is its value.
				for (int j = 0; j < extra.length; j+=2) {
					data.putString(extra[j], extra[j+1]);
				}
			}
			// Known tags reuse the fragment instance made in the constructor.
			if (FragmentMap.get(object.getString("tag"))!= null) {
				fragment = FragmentMap.get(object.getString("tag"));
				
			}else {
				fragment = new NewListFragment(object.getString("title"));
				// the arguments set below replace the fragment's own, so they carry its title too
				data.putString("title", object.getString("title"));
			}
			// This bundle replaces any arguments the fragment already had.
			fragment.setArguments(data);
			if (fragment != null) {
				mFragments.add(fragment);
			}
		}
		// The adapter receives the page list both here and through setFragments.
		fragmentPagerAdapter = new FragmentAdapter(getSupportFragmentManager(), mFragments);
		mVp.setAdapter(fragmentPagerAdapter);
		fragmentPagerAdapter.setFragments(mFragments);
		mVp.setOnPageChangeListener(new MyOnPageChangeListener());
		mVp.setCurrentItem(CurrentPos);
		// This is the fragment onActivityResult falls back on until a page is selected.
		currentFragment = (RefreshableFragment) mFragments.get(CurrentPos);
		listView.get(CurrentPos).setChecked(true);
		listView.get(CurrentPos).setTextColor(getResources().getColor(R.color.white));
	}

	public class MyOnPageChangeListener implements  ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int positon, float positionOffset, int positionOffsetPixels) {
			// While the user drags, positon is the leftmost visible page, so the highlight follows
			// it as the drag goes on, e.g. dragging back from page 2 moves it to page 1 at once.
			if (mIsEnd == false) {
				mCurrentFragmentIndex = positon;
				listView.get(CurrentPos).setChecked(false);
				listView.get(CurrentPos).setTextColor(getResources().getColor(R.color.black));
				listView.get(mCurrentFragmentIndex).setChecked(true);
				listView.get(mCurrentFragmentIndex).setTextColor(getResources().getColor(R.color.white));
				CurrentPos = mCurrentFragmentIndex;
				// Scrolls the tab row to the selected slot's left edge, e.g. index 3 with 216 px
				// slots gives x = 648.
				mHsv.smoothScrollTo(mCurrentFragmentIndex * mItemWidth, 0);
			}
		}

		@Override
		public void onPageSelected(int position) {
			mCurrentFragmentIndex = position;
			listView.get(CurrentPos).setChecked(false);
			listView.get(CurrentPos).setTextColor(getResources().getColor(R.color.black));
			listView.get(mCurrentFragmentIndex).setChecked(true);
			listView.get(mCurrentFragmentIndex).setTextColor(getResources().getColor(R.color.white));
			CurrentPos = mCurrentFragmentIndex;
			// Caches the selected page's fragment for onActivityResult.
			currentFragment = (RefreshableFragment) fragmentPagerAdapter.getItem(CurrentPos);
			mHsv.smoothScrollTo(mCurrentFragmentIndex * mItemWidth, 0);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// In ViewPager, 1 is the dragging state and 2 is the settling state; on settling the
			// highlight snaps to mCurrentFragmentIndex.
			if (state == 1) {
				mIsEnd = false;
			} else if (state == 2) {
				mIsEnd = true;
				listView.get(CurrentPos).setChecked(false);
				listView.get(CurrentPos).setTextColor(getResources().getColor(R.color.black));
				listView.get(mCurrentFragmentIndex).setChecked(true);
				listView.get(mCurrentFragmentIndex).setTextColor(getResources().getColor(R.color.white));
				CurrentPos = mCurrentFragmentIndex;
				mHsv.smoothScrollTo(mCurrentFragmentIndex * mItemWidth, 0);
			}
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	
	@Override
	protected int getLayoutId() {
		// This layout must hold the ll_title, vp, hsv, iv_title_bg and rl_title views that
		// onCreate looks up.
		return R.layout.activity_new_home_item;
	}
	private RefreshableFragment currentFragment;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// currentFragment is set when the pages are built and on each page selection; the page
		// shown may since have been replaced by its restored fragment
		currentFragment = (RefreshableFragment) fragmentPagerAdapter.getItem(CurrentPos);
		if (currentFragment == null) {
			return;
		}
		// Result codes 0 and 4 refresh the current page; any other code leaves it as it is.
		switch (resultCode) {
		case 0:
			currentFragment.refresh();
			break;
		case 4:
			currentFragment.refresh();
		default:
			break;
		}
	}
}
