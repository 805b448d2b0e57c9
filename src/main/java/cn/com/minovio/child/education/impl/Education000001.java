/*
 * Supplies one region's fixed configuration to the app through the OfficialEducation overrides:
 * menu modules, school and class tab lists, feature flags and identity strings. The constructor
 * builds every list once. Each of the four grouped home entries gets child entries assembled from
 * a tag array and the shared tag-to-title map. Getters hand those lists back by reference. Name,
 * code, region code and region name are nullable overrides that fall back to built-in defaults
 * when unset, and the home-page items stay null until a caller supplies them through
 * setHomePageItems.
 */
package cn.com.minovio.child.education.impl;

import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.education.EducationModule;
import cn.com.minovio.child.education.FragmentModule;
import cn.com.minovio.child.education.Module;
import cn.com.minovio.child.education.OfficialEducation;
import cn.com.minovio.child.module.classes.course.CourseActivity;
import cn.com.minovio.child.module.classes.course.exercisebook.ExerciseBookListActivity;
import cn.com.minovio.child.module.classes.grow.GrowActivity;
import cn.com.minovio.child.module.classes.star.StarActivity;
import cn.com.minovio.child.module.classes.weibo.WeiboClassesActivity;
import cn.com.minovio.child.module.education.homepage.menu.NewHomeItemActivity;
import cn.com.minovio.child.module.education.notice.NoticeActivity;
import cn.com.minovio.child.module.school.news.NewsListLFragment;
import cn.com.minovio.child.module.school.news.NewsListSFragment;
import cn.com.minovio.child.module.school.notice.NoticeSchoolFragment;
import cn.com.minovio.child.module.school.source.SchoolSourceFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Education000001 extends OfficialEducation {

	/**
	 * Shared, static tag-to-title lookup filled once at class load. A tag missing from it yields a
	 * null title, and org.json's put with a null value leaves "title" out of the child JSON.
	 */
	private static HashMap<String, String> map;
	static{
		map = new HashMap<String, String>();
		map.put("2", "教育动态");
		map.put("6", "招考动态");
		map.put("8", "媒体报道");
		map.put("18", "政策文件");
		map.put("3", "政策解读");
		map.put("19", "教育图解");

		map.put("5", "微教育");
		map.put("9", "公开电话");
		map.put("1", "学校简介");
		map.put("10", "教育概况");

		map.put("13", "征求意见");
		map.put("4", "教育咨询");
		map.put("7", "数字学校");
		map.put("20", "微师培");
	}

	/**
	 * Array order sets the order of the child entries, not the map's insertion order; for example,
	 * news shows "6" before "2".
	 */
	private static String [] tagNews = new String[]{"6", "2", "8"};
	/**
	 * Each group array may only hold tags that are keys in map. Each tag is used once across all
	 * four arrays.
	 */
	private static String [] tagFiles = new String[]{"18", "3", "19"};
	private static String [] tagOpen = new String[]{"5", "9", "1", "10"};
	private static String [] tagServ = new String[]{"13", "4", "7", "20"};
	/**
	 * These four fields stay null until their setters run. A null value makes the matching getter
	 * return its default.
	 */
	private String RegionCode;
	private String Code;
	private String Name;
	private String regionName;

	/**
	 * Holds the five built-in home entries returned by getDefaultPageItems, separate from the
	 * caller-supplied menuList.
	 */
	private List<EducationModule> DefaultModuleList = new ArrayList<EducationModule>();
	private List<Module> classesTeacherModuleList = new ArrayList<Module>();
	private List<Module> classesParentModuleList = new ArrayList<Module>();
	private List<Module> userModuleList = new ArrayList<Module>();
	private List<FragmentModule> schoolTeacherFragmentModuleList = new ArrayList<FragmentModule>();
	private List<FragmentModule> schoolParentFragmentModuleList = new ArrayList<FragmentModule>();

	/**
	 * Every module list is filled here. A subclass or caller that reads a list before construction
	 * finishes would see it empty.
	 */
	public Education000001() {
		//添加分区的二级页面
		//新闻
		List<JSONullableObject> ListNewsChildren = new ArrayList<JSONullableObject>();
		// Each child becomes a JSON object with "tag" and "title", serialised to a string and
		// rewrapped as JSONullableObject. For example, "6" yields a tag of "6" plus its mapped
		// title.
		for(int i=0; i<tagNews.length; i++){
			JSONObject obj = new JSONObject();
			try {
				obj.put("tag", tagNews[i]);
				obj.put("title", map.get(tagNews[i]));
				JSONullableObject object = new JSONullableObject(obj.toString());
				ListNewsChildren.add(object);
			} catch (JSONException e) {
				// A failing entry is printed and skipped, so the child list can end up shorter
				// than the tag array instead of aborting construction.
				e.printStackTrace();
			}

		}
		//文件
		List<JSONullableObject> ListFileChildren = new ArrayList<JSONullableObject>();
		// Same build as the news loop, driven by the file group's tags; array order is kept.
		for(int i=0; i<tagFiles.length; i++){
			JSONObject obj = new JSONObject();
			try {
				obj.put("tag", tagFiles[i]);
				obj.put("title", map.get(tagFiles[i]));
				JSONullableObject object = new JSONullableObject(obj.toString());
				ListFileChildren.add(object);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		//公开
		List<JSONullableObject> ListOpenChildren = new ArrayList<JSONullableObject>();
		// Four children here, following tagOpen order.
		for(int i=0; i<tagOpen.length; i++){
			JSONObject obj = new JSONObject();
			try {
				obj.put("tag", tagOpen[i]);
				obj.put("title", map.get(tagOpen[i]));
				JSONullableObject object = new JSONullableObject(obj.toString());
				ListOpenChildren.add(object);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		//服务
		List<JSONullableObject> ListServChildren = new ArrayList<JSONullableObject>();
		// Four children here, following tagServ order.
		for(int i=0; i<tagServ.length; i++){
			JSONObject obj = new JSONObject();
			try {
				obj.put("tag", tagServ[i]);
				obj.put("title", map.get(tagServ[i]));
				JSONullableObject object = new JSONullableObject(obj.toString());
				ListServChildren.add(object);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		// Insertion order is the order of getDefaultPageItems. This first entry has no child list
		// and opens its own screen. The other four share NewHomeItemActivity and differ only by
		// the child list they carry.
		DefaultModuleList.add(new EducationModule(R.drawable.ic_tag_0, "公告", NoticeActivity.class));
		DefaultModuleList.add(new EducationModule(R.drawable.ic_tag_2, "新闻", NewHomeItemActivity.class, ListNewsChildren));
		DefaultModuleList.add(new EducationModule(R.drawable.ic_tag_15, "文件", NewHomeItemActivity.class, ListFileChildren));
		DefaultModuleList.add(new EducationModule(R.drawable.ic_tag_16, "公开", NewHomeItemActivity.class, ListOpenChildren));
		DefaultModuleList.add(new EducationModule(R.drawable.ic_tag_17, "服务", NewHomeItemActivity.class, ListServChildren));


		// Summary and news reuse the same list key "news_child" and are told apart by the index
		// argument, 0 versus 1.
		schoolTeacherFragmentModuleList.add(new FragmentModule(R.drawable.school_summary_selector, R.string.school_summary, new NewsListLFragment("news_child", 0, R.string.school_summary)));
		schoolTeacherFragmentModuleList.add(new FragmentModule(R.drawable.school_notice_selector, R.string.school_notice, new NoticeSchoolFragment()));
		schoolTeacherFragmentModuleList.add(new FragmentModule(R.drawable.school_news_selector, R.string.school_news, new NewsListSFragment("news_child", 1, R.string.school_news)));
		schoolTeacherFragmentModuleList.add(new FragmentModule(R.drawable.school_source_selector, R.string.school_source, new SchoolSourceFragment()));

		// Built with fresh fragment instances rather than sharing the teacher list's objects, so
		// the two role lists never hold the same fragment object.
		schoolParentFragmentModuleList.add(new FragmentModule(R.drawable.school_summary_selector, R.string.school_summary, new NewsListLFragment("news_child", 0, R.string.school_summary)));
		schoolParentFragmentModuleList.add(new FragmentModule(R.drawable.school_notice_selector, R.string.school_notice, new NoticeSchoolFragment()));
		schoolParentFragmentModuleList.add(new FragmentModule(R.drawable.school_news_selector, R.string.school_news, new NewsListSFragment("news_child", 1, R.string.school_news)));
		schoolParentFragmentModuleList.add(new FragmentModule(R.drawable.school_source_selector, R.string.school_source, new SchoolSourceFragment()));

		// Teacher and parent class lists are filled identically but are separate list objects. A
		// change made through one getter does not show in the other.
		classesTeacherModuleList.add(new Module(R.drawable.classes_movements_selector,R.string.classes_weibo,WeiboClassesActivity.class));
		classesTeacherModuleList.add(new Module(R.drawable.classes_class_selector,R.string.classes_classes,CourseActivity.class));
		classesTeacherModuleList.add(new Module(R.drawable.classes_homework_selector,R.string.classes_homework,ExerciseBookListActivity.class));
		classesTeacherModuleList.add(new Module(R.drawable.classes_star_selector,R.string.classes_star,StarActivity.class));
		classesTeacherModuleList.add(new Module(R.drawable.classes_grow_selector,R.string.classes_grow,GrowActivity.class));

		classesParentModuleList.add(new Module(R.drawable.classes_movements_selector,R.string.classes_weibo,WeiboClassesActivity.class));
		classesParentModuleList.add(new Module(R.drawable.classes_class_selector,R.string.classes_classes,CourseActivity.class));
		classesParentModuleList.add(new Module(R.drawable.classes_homework_selector,R.string.classes_homework,ExerciseBookListActivity.class));
		classesParentModuleList.add(new Module(R.drawable.classes_star_selector,R.string.classes_star,StarActivity.class));
		classesParentModuleList.add(new Module(R.drawable.classes_grow_selector,R.string.classes_grow,GrowActivity.class));
	}

	@Override
	public boolean isHeadEnable() {
		return true;
	}

	/**
	 * Stays null until setHomePageItems runs, so getHomePageItems can return null before then.
	 */
	private List<EducationModule> menuList;

	@Override
	public String getMediaUrl() {
		return "http://www.weibo.com/chengdujiaoyu";
	}

	@Override
	public int getRegionLevel() {
		return 2;
	}

	@Override
	public String getRegionName() {
		// Falls back only when the field is null. Calling the setter with null restores the
		// default, while an empty string is returned as is.
		return regionName != null ? regionName :  "成都";
	}

	@Override
	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}

	@Override
	public void setRegionCode(String code) {
		this.RegionCode = code;
	}

	@Override
	public String getRegionCode() {
		// Same null fallback as the other identity getters. The setter stores the value without
		// checks.
		return RegionCode != null ? RegionCode : "510100";
	}

	@Override
	public void setCode(String code) {
		this.Code = code;
	}

	@Override
	public String getCode() {
		// Falls back only when no code was set, or null was set.
		return Code != null ? Code : "1176";
	}

	@Override
	public String getName() {
		// An explicit setName replaces this default until it is set back to null.
		return Name != null ? Name : "成都教育";
	}

	@Override
	public void setName(String name) {
		this.Name = name;
	}

	/**
	 * Returns the live list, not a copy. Changes made by a caller persist in this configuration
	 * object.
	 */
	@Override
	public List<FragmentModule> getSchoolTeacherFragmentModuleList() {
		return schoolTeacherFragmentModuleList;
	}

	@Override
	public List<FragmentModule> getSchoolParentFragmentModuleList() {
		return schoolParentFragmentModuleList;
	}

	@Override
	public List<Module> getClassesTeacherModuleList() {
		return classesTeacherModuleList;
	}

	@Override
	public List<Module> getClassesParentsModuleList() {
		return classesParentModuleList;
	}

	/**
	 * Nothing is added to this list in the constructor.
	 */
	@Override
	public List<Module> getUserModuleList() {
		return userModuleList;
	}

	@Override
	public boolean isElectiveAvailable() {
		return true;
	}

	@Override
	public boolean isMessageAvailable() {
		return true;
	}

	@Override
	public boolean isMobileVisible() {
		return true;
	}

	/**
	 * Returns a string resource id, which callers use to choose the fragment for users who are not
	 * logged in.
	 */
	@Override
	public int getAnonymousFragmentId() {
		return R.string.fragment_education;
	}

	@Override
	public boolean isUsernameChangeable() {
		return true;
	}

	/**
	 * Paired with isIndexLogoVisible returning false.
	 */
	@Override
	public int getIndexLogoId() {
		return 0;
	}

	/**
	 * Paired with isLoginLogoVisible returning false.
	 */
	@Override
	public int getLoginLogoId() {
		return 0;
	}

	@Override
	public boolean isPushAvailable() {
		return true;
	}

	@Override
	public boolean isLoginLogoVisible() {
		return false;
	}

	@Override
	public boolean isIndexLogoVisible() {
		return false;
	}

	@Override
	public boolean isMessageTeacherAvailable() {
		return true;
	}

	@Override
	public boolean isMessageParentsAvailable() {
		return true;
	}

	@Override
	public boolean isAgreementVisible() {
		return false;
	}

	@Override
	public boolean isCopyrightVisible() {
		return true;
	}

	@Override
	public boolean isMobileTeacherVisible() {
		return true;
	}

	@Override
	public boolean isMobileParentsVisible() {
		return true;
	}

	@Override
	public String getWebsiteUrl() {
		// Returns null rather than a default, so callers must handle a missing website address.
		return null;
	}

	@Override
	public void setHomePageItems(List<EducationModule> menuList) {
		this.menuList = menuList;
	}

	@Override
	public List<EducationModule> getHomePageItems() {
		// Returns exactly what setHomePageItems stored, including null.
		return menuList;
	}

	@Override
	public List<EducationModule> getDefaultPageItems() {
		return DefaultModuleList;
	}
}
