/*
 * Describes one region's app setup: its menus, tabs, identity strings and feature switches. The
 * constructor builds every menu once: four home-page groups whose children are tag/title JSON
 * objects, the school tab fragments and the class module lists for teachers and for parents. Later
 * getters return those same list objects directly, so a caller that changes a returned list
 * changes what later callers see. Region name, region code, code and name start out null and fall
 * back to hard-coded values until their setters are called. The home-page list stays null until
 * setHomePageItems supplies one.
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
import cn.com.minovio.child.module.classes.download.DownloadActivity;
import cn.com.minovio.child.module.classes.grow.GrowActivity;
import cn.com.minovio.child.module.classes.security.SecurityActivity;
import cn.com.minovio.child.module.classes.star.StarActivity;
import cn.com.minovio.child.module.classes.weibo.WeiboClassesActivity;
import cn.com.minovio.child.module.education.homepage.menu.NewHomeItemActivity;
import cn.com.minovio.child.module.education.notice.NoticeActivity;
import cn.com.minovio.child.module.school.news.NewsListLFragment;
import cn.com.minovio.child.module.school.news.NewsListSFragment;
import cn.com.minovio.child.module.school.notice.NoticeSchoolFragment;
import cn.com.minovio.child.module.school.source.SchoolSourceFragment;
import cn.com.minovio.child.module.user.contact.ContactFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Education510100 extends OfficialEducation {
	/**
	 * Home-page entries filled in by the constructor; getDefaultPageItems returns this list, while
	 * getHomePageItems returns whatever list was last set.
	 */
	private List<EducationModule> DefaultModuleList = new ArrayList<EducationModule>();
	private List<Module> classesTeacherModuleList = new ArrayList<Module>();
	private List<Module> classesParentModuleList = new ArrayList<Module>();
	private List<Module> userModuleList = new ArrayList<Module>();
	private List<FragmentModule> schoolTeacherFragmentModuleList = new ArrayList<FragmentModule>();
	private List<FragmentModule> schoolParentFragmentModuleList = new ArrayList<FragmentModule>();
	/**
	 * Static lookup from tag string to display title, shared by all instances; each of its 14 keys
	 * appears in exactly one of the four tag arrays below, so every lookup in the constructor
	 * finds a title.
	 */
	private static HashMap<String,String> map = new HashMap<String,String>();
	static{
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
	 * The array order sets the child order in each group: the news group yields tags "6", "2", "8"
	 * in that sequence, so its first child is tag "6" with the title 招考动态.
	 */
	private static String[] tagNews = {"6","2","8"};
	private static String[] tagFiles = {"18","3","19"};
	private static String[] tagOpen = {"5","9","1","10"};
	private static String[] tagServ = {"13","4","7","20"};
	public Education510100() {
		// Each child is built as a JSONObject holding "tag" and "title", turned into a string and
		// wrapped in a JSONullableObject; for tag "18" the string holds tag 18 and title 政策文件.
		List<JSONullableObject> ListNewsChildren = new ArrayList<JSONullableObject>();
		JSONObject obj;
		for (int i = 0; i < tagNews.length; i++) {
			obj = new JSONObject();
			try {
				obj.put("tag", tagNews[i]);
				obj.put("title", map.get(tagNews[i]));
				JSONullableObject childObject = new JSONullableObject(obj.toString());
				ListNewsChildren.add(childObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		List<JSONullableObject> ListFileChildren = new ArrayList<JSONullableObject>();
		for (int i = 0; i < tagFiles.length; i++) {
			obj = new JSONObject();
			try {
				obj.put("tag", tagFiles[i]);
				obj.put("title", map.get(tagFiles[i]));
				JSONullableObject childObject = new JSONullableObject(obj.toString());
				ListFileChildren.add(childObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		List<JSONullableObject> ListOpenChildren = new ArrayList<JSONullableObject>();
		for (int i = 0; i < tagOpen.length; i++) {
			obj = new JSONObject();
			try {
				obj.put("tag", tagOpen[i]);
				obj.put("title", map.get(tagOpen[i]));
				JSONullableObject childObject = new JSONullableObject(obj.toString());
				ListOpenChildren.add(childObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		List<JSONullableObject> ListServChildren = new ArrayList<JSONullableObject>();
		for (int i = 0; i < tagServ.length; i++) {
			obj = new JSONObject();
			try {
				obj.put("tag", tagServ[i]);
				obj.put("title", map.get(tagServ[i]));
				JSONullableObject childObject = new JSONullableObject(obj.toString());
				ListServChildren.add(childObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		//首页地区汇总图标
		DefaultModuleList.add(new EducationModule(R.drawable.ic_tag_0, "公告", NoticeActivity.class));
		// Entries go in the order they are added: the notice entry above has no children, and each
		// of the four grouped entries opens the same NewHomeItemActivity with a different child
		// list, e.g. 3 children for news and 4 for service.
		DefaultModuleList.add(new EducationModule(R.drawable.ic_tag_2, "新闻", NewHomeItemActivity.class,ListNewsChildren));
		DefaultModuleList.add(new EducationModule(R.drawable.ic_tag_15, "文件", NewHomeItemActivity.class,ListFileChildren));
		DefaultModuleList.add(new EducationModule(R.drawable.ic_tag_16, "公开", NewHomeItemActivity.class,ListOpenChildren));
		DefaultModuleList.add(new EducationModule(R.drawable.ic_tag_17, "服务", NewHomeItemActivity.class ,ListServChildren));
		// 校园底部图标
		schoolTeacherFragmentModuleList.add(new FragmentModule(R.drawable.school_summary_selector, R.string.school_summary, new NewsListLFragment("news_child", 0, R.string.school_summary)));
		// The teacher school list has five tabs and ends with the contact fragment; each tab pairs
		// a selector drawable, a title resource and a fragment instance.
		schoolTeacherFragmentModuleList.add(new FragmentModule(R.drawable.school_notice_selector, R.string.school_notice, new NoticeSchoolFragment()));
		schoolTeacherFragmentModuleList.add(new FragmentModule(R.drawable.school_news_selector, R.string.school_news, new NewsListSFragment("news_child", 1, R.string.school_news)));
		schoolTeacherFragmentModuleList.add(new FragmentModule(R.drawable.school_source_selector, R.string.school_source, new SchoolSourceFragment()));
		schoolTeacherFragmentModuleList.add(new FragmentModule(R.drawable.school_contact_selector, R.string.contact, new ContactFragment()));
		// The parent list repeats the same five tabs in the same order, but every fragment is
		// constructed anew, so the teacher and parent lists share no fragment object; the two news
		// fragments differ only by 0 or 1 and their title resource.
		schoolParentFragmentModuleList.add(new FragmentModule(R.drawable.school_summary_selector, R.string.school_summary, new NewsListLFragment("news_child", 0, R.string.school_summary)));
		schoolParentFragmentModuleList.add(new FragmentModule(R.drawable.school_notice_selector, R.string.school_notice, new NoticeSchoolFragment()));
		schoolParentFragmentModuleList.add(new FragmentModule(R.drawable.school_news_selector, R.string.school_news, new NewsListSFragment("news_child", 1, R.string.school_news)));
		schoolParentFragmentModuleList.add(new FragmentModule(R.drawable.school_source_selector, R.string.school_source, new SchoolSourceFragment()));
		schoolParentFragmentModuleList.add(new FragmentModule(R.drawable.school_contact_selector, R.string.contact, new ContactFragment()));
		// 班级底部图标
		classesTeacherModuleList.add(new Module(R.drawable.classes_movements_selector, R.string.classes_weibo, WeiboClassesActivity.class));
		classesTeacherModuleList.add(new Module(R.drawable.classes_class_selector, R.string.classes_classes, CourseActivity.class));
		classesTeacherModuleList.add(new Module(R.drawable.classes_homework_selector, R.string.classes_homework, ExerciseBookListActivity.class));
		classesTeacherModuleList.add(new Module(R.drawable.classes_star_selector, R.string.classes_star, StarActivity.class));
		classesTeacherModuleList.add(new Module(R.drawable.classes_grow_selector, R.string.classes_grow, GrowActivity.class));
		classesTeacherModuleList.add(new Module(R.drawable.classes_security_selector, R.string.classes_security, SecurityActivity.class));
		classesTeacherModuleList.add(new Module(R.drawable.classes_download_selector, R.string.classes_download, DownloadActivity.class));
		// The parent class modules mirror the seven teacher entries one for one, down to drawable,
		// title and activity class.
		classesParentModuleList.add(new Module(R.drawable.classes_movements_selector, R.string.classes_weibo, WeiboClassesActivity.class));
		classesParentModuleList.add(new Module(R.drawable.classes_class_selector, R.string.classes_classes, CourseActivity.class));
		classesParentModuleList.add(new Module(R.drawable.classes_homework_selector, R.string.classes_homework, ExerciseBookListActivity.class));
		classesParentModuleList.add(new Module(R.drawable.classes_star_selector, R.string.classes_star, StarActivity.class));
		classesParentModuleList.add(new Module(R.drawable.classes_grow_selector, R.string.classes_grow, GrowActivity.class));
		classesParentModuleList.add(new Module(R.drawable.classes_security_selector, R.string.classes_security, SecurityActivity.class));
		classesParentModuleList.add(new Module(R.drawable.classes_download_selector, R.string.classes_download, DownloadActivity.class));
	}

	@Override
	public boolean isHeadEnable() {
		return true;
	}

	@Override
	public String getMediaUrl() {
		return "http://media.example/city-education";
	}

	@Override
	public int getRegionLevel() {
		// Fixed region level for this configuration; no setter changes it.
		return 2;
	}
	
	/**
	 * Stays null until setRegionCode is called; getRegionCode substitutes its fallback while it is
	 * null.
	 */
	private String RegionCode;
	private String regionName;
	@Override
	public String getRegionName() {
		// A null name falls back to the fixed default, so setRegionName(null) brings back 成都
		// rather than null.
		return regionName != null ? regionName : "成都";
	}
	@Override
	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}
	@Override
	public void setRegionCode(String regionCode) {
		RegionCode = regionCode;
	}
	@Override
	public String getRegionCode() {
		// Before any setRegionCode call this returns "510100"; after setRegionCode("x") it returns
		// "x", and setting null restores "510100".
		return RegionCode != null ? RegionCode : "510100";
	}
	/**
	 * Holds the caller's list as is, with no copy; null until setHomePageItems is first called.
	 */
	private List<EducationModule> list;
	@Override
	public void setHomePageItems(List<EducationModule> menuList) {
		list = menuList;
	}
	@Override
	public List<EducationModule> getHomePageItems() {
		// Returns null if setHomePageItems has not run yet, so setHomePageItems must come first
		// for callers that iterate the result.
		return list;
	}
	private String Code;
	@Override
	public void setCode(String code) {
		Code = code;
	}
	@Override
	public String getCode() {
		// Returns the stored code, or the fixed fallback "1176" while none has been set.
		return Code != null ? Code : "1176";
	}
	@Override
	public List<EducationModule> getDefaultPageItems() {
		// Returns the constructor-built list itself, not a copy.
		return DefaultModuleList;
	}
	private String Name;
	@Override
	public void setName(String name) {
		Name = name;
	}
	@Override
	public String getName() {
		// Falls back to 成都教育 whenever no name has been set or null was set.
		return Name != null ? Name : "成都教育";
	}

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

	@Override
	public List<Module> getUserModuleList() {
		// Nothing ever adds to this list, so callers always get an empty list.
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

	@Override
	public int getAnonymousFragmentId() {
		// Points at a string resource id, not a layout or fragment object.
		return R.string.fragment_education;
	}

	@Override
	public boolean isUsernameChangeable() {
		return true;
	}

	@Override
	public int getIndexLogoId() {
		// Returns 0 for the index logo; isIndexLogoVisible returns false.
		return 0;
	}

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
		// No website URL is set; callers receive null.
		return null;
	}

}
