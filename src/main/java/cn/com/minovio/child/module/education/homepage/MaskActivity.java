/*
 * Shows a region picker over a tappable mask. It fetches the available education list into a
 * GridView through RegionAdapter, and loads a logo or falls back to the current name. Tapping an
 * item rebuilds the home-page module list from that item's menuList right away and records its id,
 * name and region. About 400 ms later the REFRESH message copies these into
 * ChildApplication.education, stores an "isChangeRegion" flag and finishes. Tapping the mask
 * finishes with no change.
 */
package cn.com.minovio.child.module.education.homepage;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.Helper;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.education.EducationModule;
import cn.com.minovio.child.module.education.advice.AdviceActivity;
import cn.com.minovio.child.module.education.homepage.menu.NewHomeItemActivity;
import cn.com.minovio.child.module.education.media.MediaActivity;
import cn.com.minovio.child.module.education.news.NewsListLActivity;
import cn.com.minovio.child.module.education.news.NewsListSActivity;
import cn.com.minovio.child.module.education.news.NewsSchoolActivity;
import cn.com.minovio.child.module.education.news.guidence.NewsGuidenceActivity;
import cn.com.minovio.child.module.education.news.recruit.NewsRecruitActivity;
import cn.com.minovio.child.module.education.notice.NoticeActivity;
import cn.com.minovio.child.module.education.question.QuestionActivity;
import cn.com.minovio.child.module.education.school.RegionActivity;
import cn.com.minovio.child.util.JSONUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MaskActivity extends FragmentActivity {

	private LinearLayout listLayout;
	private View view;
	private TextView mask;
	private TextView title;
	private ImageView mIv_head;
	private GridView list;
	/**
	 * Code, Name, regionCode and regionName stay null until an item is tapped; the back key checks
	 * Code to see whether a choice was made.
	 */
	private String Code;
	private String Name;
	private String regionCode;
	private String regionName;
	private RegionAdapter regionAdapter;
	private List<EducationModule> moduleList;
	private static final int REFRESH = 0;
	/**
	 * The shared education object is updated here rather than in the click handler, so the new
	 * code and names take effect only when the delayed message runs.
	 */
	private Handler popupHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH: {
				ChildApplication.education.setCode(Code);
				ChildApplication.education.setName(Name);
				ChildApplication.education.setRegionCode(regionCode);
				ChildApplication.education.setRegionName(regionName);
				// The result is set before finish so the calling screen receives code 0.
				setResult(0);
				listLayout.setVisibility(View.GONE);
				SharedPreferences.Editor spEditor = Helper.getSharedPreferences(MaskActivity.this).edit();
				spEditor.putBoolean("isChangeRegion", true);
				// commit writes the flag synchronously, before the activity finishes.
				spEditor.commit();
				finish();
			}
			}
		};
	};

	/**
	 * The three maps are keyed by a menu entry's "tag" string and give its icon, its target
	 * activity class, and optional intent extras as a flat key/value array; a tag missing from a
	 * map gives null from get.
	 */
	private static final HashMap<String, Integer> IconMap = new HashMap<String, Integer>();
	private static final HashMap<String, String[]> ExtraMap = new HashMap<String, String[]>();
	private static final HashMap<String, Class<? extends RefreshableActivity>> ActivityMap = new HashMap<String, Class<? extends RefreshableActivity>>();
	static {
		IconMap.put("0", R.drawable.ic_tag_0);
		ActivityMap.put("0", NoticeActivity.class);

		IconMap.put("1", R.drawable.ic_tag_1);
		ActivityMap.put("1", RegionActivity.class);

		// Icon names do not follow tag numbers everywhere: tag "2" uses ic_tag_14 and tag "14"
		// uses ic_tag_2.
		IconMap.put("2", R.drawable.ic_tag_14);
		// Extras alternate key and value, so this array means module=news_education and type=1;
		// tags 3, 8 and 10 use types 2, 5 and 0.
		ExtraMap.put("2", new String[] { "module", "news_education", "type", "1" });

		ActivityMap.put("2", NewsListSActivity.class);

		IconMap.put("3", R.drawable.ic_tag_3);
		ExtraMap.put("3", new String[] { "module", "news_education", "type", "2" });

		ActivityMap.put("3", NewsListSActivity.class);

		IconMap.put("4", R.drawable.ic_tag_4);
		ActivityMap.put("4", QuestionActivity.class);

		IconMap.put("5", R.drawable.ic_tag_5);
		ActivityMap.put("5", MediaActivity.class);

		IconMap.put("6", R.drawable.ic_tag_6);
		ActivityMap.put("6", NewsRecruitActivity.class);

		IconMap.put("7", R.drawable.ic_tag_7);
		ActivityMap.put("7", NewsSchoolActivity.class);

		IconMap.put("8", R.drawable.ic_tag_8);
		ExtraMap.put("8", new String[] { "module", "news_education", "type", "5" });

		ActivityMap.put("8", NewsListSActivity.class);

		IconMap.put("9", R.drawable.ic_tag_9);
		ActivityMap.put("9", NewsGuidenceActivity.class);

		IconMap.put("10", R.drawable.ic_tag_10);
		ExtraMap.put("10", new String[] { "module", "news_education", "type", "0" });

		ActivityMap.put("10", NewsListLActivity.class);

		IconMap.put("11", R.drawable.ic_tag_11);
		// Tags "11" and "12" are stored with a null class, so looking them up gives null just as
		// an unknown tag does.
		ActivityMap.put("11", null);

		IconMap.put("12", R.drawable.ic_tag_12);
		ActivityMap.put("12", null);

		IconMap.put("13", R.drawable.ic_tag_13);
		ActivityMap.put("13", AdviceActivity.class);

		IconMap.put("14", R.drawable.ic_tag_2);
		ActivityMap.put("14", NewHomeItemActivity.class);

		IconMap.put("15", R.drawable.ic_tag_15);
		ActivityMap.put("15", NewHomeItemActivity.class);

		IconMap.put("16", R.drawable.ic_tag_16);
		ActivityMap.put("16", NewHomeItemActivity.class);

		IconMap.put("17", R.drawable.ic_tag_17);
		ActivityMap.put("17", NewHomeItemActivity.class);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = LayoutInflater.from(this).inflate(R.layout.mask, null);
		setContentView(view);
		mask = (TextView) findViewById(R.id.mask);
		mIv_head = (ImageView) findViewById(R.id.iv_head);
		title = (TextView) findViewById(R.id.tv_title);
		HttpAsyncTask httpAsyncTask = new HttpAsyncTask(MaskActivity.this);

		httpAsyncTask.setUrl(ChildApplication.education.getEducationRestUrl() + "/education/available");
		httpAsyncTask.get(new HttpAsyncTask.Callback() {
			@Override
			public void success(int statusCode, byte[] responseBody) {
				// The response body is parsed as a list of JSON objects that replaces the grid's
				// contents; on failure the grid stays as it was.
				List<JSONullableObject> list = JSONUtils.nullableList(responseBody);

				regionAdapter.setList(list);
				regionAdapter.notifyDataSetChanged();
			}

			@Override
			public void failure(int statusCode, byte[] responseBody) {

			}
		});
		// The logo path is built from the education code in effect before any choice; if loading
		// fails or is cancelled, the title text shows the current name instead of the image.
		ImageLoader.getInstance().loadImage(ChildApplication.education.getEducationFileUrl() + "/"
				+ ChildApplication.education.getCode() + "/logo-v2.png", new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						title.setText(ChildApplication.education.getName());
						title.setVisibility(View.VISIBLE);

					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						mIv_head.setImageBitmap(loadedImage);
						mIv_head.setVisibility(View.VISIBLE);

					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						title.setText(ChildApplication.education.getName());
						title.setVisibility(View.VISIBLE);

					}
				});

		regionAdapter = new RegionAdapter(this);
		list = (GridView) findViewById(R.id.list);
		list.setAdapter(regionAdapter);
		listLayout = (LinearLayout) findViewById(R.id.listlayout);
		// The mask and the grid both start visible; REFRESH later hides the grid just before
		// finishing.
		mask.setVisibility(View.VISIBLE);
		listLayout.setVisibility(View.VISIBLE);

		// Leaving through the mask skips REFRESH, so the shared education object keeps its earlier
		// code and names.
		mask.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final JSONullableObject object = (JSONullableObject) regionAdapter.getList().get(position);

				// The home-page items are replaced at once, before the 400 ms delay, while the
				// code and names wait for REFRESH.
				setModuleList(object.getList("menuList"));
				regionCode = object.getString("region");
				Name = object.getString("name");
				Code = object.getString("id");
				String name = object.getString("name");
				// The region name drops the last two characters of the item's name, so a
				// six-character name keeps its first four; a name shorter than two characters
				// would throw StringIndexOutOfBoundsException.
				regionName = name.substring(0, name.length() - 2);
				// The 400 ms delay comes before the handler applies the choice and finishes.
				popupHandler.sendEmptyMessageDelayed(REFRESH, 400);
			}
		});

	}

	/**
	 * Turns each menu entry into an EducationModule in list order, looking up its icon, class and
	 * extras by tag. It uses the constructor that takes a child list only when "children" is
	 * present. The result is always stored in ChildApplication.education.
	 */
	public void setModuleList(List<JSONullableObject> objectList) {
		this.moduleList = new ArrayList<EducationModule>();
		if (objectList != null) {
			for (int i = 0; i < objectList.size(); i++) {
				JSONullableObject menuObject = objectList.get(i);
				String tag = menuObject.getString("tag");

				EducationModule module;

				List<JSONullableObject> listchildren = new ArrayList<JSONullableObject>();

				if (menuObject.getList("children") != null) {
					listchildren = menuObject.getList("children");
					module = new EducationModule(IconMap.get(tag), menuObject.getString("title"), ActivityMap.get(tag),
							listchildren, ExtraMap.get(tag));
				} else {
					module = new EducationModule(IconMap.get(tag), menuObject.getString("title"), ActivityMap.get(tag),
							ExtraMap.get(tag));
				}

				moduleList.add(module);

			}

		} else {
			// A null menu list is stored as null rather than as an empty list, so readers can tell
			// "no menu" apart from "empty menu".
			moduleList = null;
		}

		ChildApplication.education.setHomePageItems(moduleList);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK: {
			// Back goes through REFRESH after 400 ms only when an item click has set a choice;
			// otherwise nothing is changed. Returning false leaves the key unconsumed, so default
			// back handling still runs.
			if (Code != null)
				popupHandler.sendEmptyMessageDelayed(REFRESH, 400);
			break;
		}
		default:
			break;
		}
		;
		return false;
	}

}
