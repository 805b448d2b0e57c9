/*
 * Describes a fixed region configuration in which every identity value is a constant and every
 * setter ignores its argument. The constructor fills one home-page list, four school fragment tabs
 * for teachers and for parents, and seven class modules for each role. Getters return those lists
 * directly, not copies. The home page is served through getHomePageItems, which always returns the
 * constructor-built list, while getDefaultPageItems returns null. The remaining methods are fixed
 * feature switches, with a head flag of false and a region level of 3.
 */
package cn.com.minovio.child.education.impl;

import cn.com.minovio.child.R;
import cn.com.minovio.child.education.EducationModule;
import cn.com.minovio.child.education.FragmentModule;
import cn.com.minovio.child.education.Module;
import cn.com.minovio.child.education.OfficialEducation;
import cn.com.minovio.child.module.classes.course.CourseActivity;
import cn.com.minovio.child.module.classes.curriculum.NewCurriculumActivity;
import cn.com.minovio.child.module.classes.extracurriculum.ExtraCurricularActivity;
import cn.com.minovio.child.module.classes.grow.GrowActivity;
import cn.com.minovio.child.module.classes.homework.HomeworkActivity;
import cn.com.minovio.child.module.classes.star.StarActivity;
import cn.com.minovio.child.module.classes.weibo.WeiboClassesActivity;
import cn.com.minovio.child.module.education.media.MediaActivity;
import cn.com.minovio.child.module.education.news.NewsListLActivity;
import cn.com.minovio.child.module.education.news.NewsListSActivity;
import cn.com.minovio.child.module.education.news.guidence.NewsGuidenceActivity;
import cn.com.minovio.child.module.education.notice.NoticeActivity;
import cn.com.minovio.child.module.education.question.QuestionActivity;
import cn.com.minovio.child.module.education.school.RegionActivity;
import cn.com.minovio.child.module.school.news.NewsListLFragment;
import cn.com.minovio.child.module.school.news.NewsListSFragment;
import cn.com.minovio.child.module.school.notice.NoticeSchoolFragment;
import cn.com.minovio.child.module.school.source.SchoolSourceFragment;

import java.util.ArrayList;
import java.util.List;

public class Education510132 extends OfficialEducation {
	/**
	 * Although named as the default list, it is exposed through getHomePageItems;
	 * getDefaultPageItems does not return it.
	 */
	private List<EducationModule> DefaultModuleList = new ArrayList<EducationModule>();
	private List<Module> classesTeacherModuleList = new ArrayList<Module>();
	private List<Module> classesParentModuleList = new ArrayList<Module>();
	/**
	 * Nothing ever adds to this list, so getUserModuleList always yields an empty list.
	 */
	private List<Module> userModuleList = new ArrayList<Module>();
	private List<FragmentModule> schoolTeacherFragmentModuleList = new ArrayList<FragmentModule>();
	private List<FragmentModule> schoolParentFragmentModuleList = new ArrayList<FragmentModule>();

	public Education510132() {
		//首页地区汇总图标
		DefaultModuleList.add(new EducationModule(R.drawable.education_notice_selector, "通知公告", NoticeActivity.class));
		DefaultModuleList.add(new EducationModule(R.drawable.education_introduce_selector, "学校简介", RegionActivity.class));
		// News entries pass extra strings after the activity class: "module", "type" and
		// "titleId", each followed by its value; the title resource id goes through
		// Integer.toString because every extra here is a String, e.g. type "1" for this entry and
		// "2" for the next.
		DefaultModuleList.add(new EducationModule(R.drawable.education_media_selector, "教育动态", NewsListSActivity.class, "module", "news_education", "type", "1", "titleId", Integer.toString(R.string.education_news)));
		DefaultModuleList.add(new EducationModule(R.drawable.education_policy_selector, "政策解读", NewsListSActivity.class, "module", "news_education", "type", "2", "titleId", Integer.toString(R.string.education_policy)));
		DefaultModuleList.add(new EducationModule(R.drawable.education_question_selector, "教育咨询", QuestionActivity.class));
		DefaultModuleList.add(new EducationModule(R.drawable.education_news_selector, "教育微博", MediaActivity.class));
		DefaultModuleList.add(new EducationModule(R.drawable.education_guidenc_selector, "公开电话", NewsGuidenceActivity.class));
		// This entry opens NewsListLActivity rather than NewsListSActivity and passes type "0",
		// with the same module value as the two news entries above.
		DefaultModuleList.add(new EducationModule(R.drawable.education_summary_selector, "教育概况", NewsListLActivity.class, "module", "news_education", "type", "0", "titleId", Integer.toString(R.string.education_chengdu)));

		// 校园底部图标
		schoolTeacherFragmentModuleList.add(new FragmentModule(R.drawable.school_summary_selector, R.string.school_summary, new NewsListLFragment("news_child", 0, R.string.school_summary)));
		// The teacher tab list holds four fragments and, unlike the parent-facing lists, has no
		// contact tab.
		schoolTeacherFragmentModuleList.add(new FragmentModule(R.drawable.school_notice_selector, R.string.school_notice, new NoticeSchoolFragment()));
		schoolTeacherFragmentModuleList.add(new FragmentModule(R.drawable.school_news_selector, R.string.school_news, new NewsListSFragment("news_child", 1, R.string.school_news)));
		schoolTeacherFragmentModuleList.add(new FragmentModule(R.drawable.school_source_selector, R.string.school_source, new SchoolSourceFragment()));
		// The parent tabs repeat the teacher tabs in order, but each fragment is a new instance,
		// so the two lists share no fragment object.
		schoolParentFragmentModuleList.add(new FragmentModule(R.drawable.school_summary_selector, R.string.school_summary, new NewsListLFragment("news_child", 0, R.string.school_summary)));
		schoolParentFragmentModuleList.add(new FragmentModule(R.drawable.school_notice_selector, R.string.school_notice, new NoticeSchoolFragment()));
		schoolParentFragmentModuleList.add(new FragmentModule(R.drawable.school_news_selector, R.string.school_news, new NewsListSFragment("news_child", 1, R.string.school_news)));
		schoolParentFragmentModuleList.add(new FragmentModule(R.drawable.school_source_selector, R.string.school_source, new SchoolSourceFragment()));

		// 班级底部图标
		classesTeacherModuleList.add(new Module(R.drawable.classes_movements_selector, R.string.classes_movements, WeiboClassesActivity.class));
		// The seven teacher modules go in a fixed order, from movements through curriculum; the
		// parent list below repeats the same seven.
		classesTeacherModuleList.add(new Module(R.drawable.classes_homework_selector, R.string.classes_homework, HomeworkActivity.class));
		classesTeacherModuleList.add(new Module(R.drawable.classes_excercise_selector, R.string.classes_excercise, ExtraCurricularActivity.class));
		classesTeacherModuleList.add(new Module(R.drawable.classes_class_selector, R.string.classes_classes, CourseActivity.class));
		classesTeacherModuleList.add(new Module(R.drawable.classes_star_selector, R.string.classes_star, StarActivity.class));
		classesTeacherModuleList.add(new Module(R.drawable.classes_grow_selector, R.string.classes_grow, GrowActivity.class));
		classesTeacherModuleList.add(new Module(R.drawable.classes_curriculum_selector, R.string.classes_curriculum, NewCurriculumActivity.class));
		// Same drawable, title and activity as the teacher entry at the same position; there are
		// seven entries and the order matches.
		classesParentModuleList.add(new Module(R.drawable.classes_movements_selector, R.string.classes_movements, WeiboClassesActivity.class));
		classesParentModuleList.add(new Module(R.drawable.classes_homework_selector, R.string.classes_homework, HomeworkActivity.class));
		classesParentModuleList.add(new Module(R.drawable.classes_excercise_selector, R.string.classes_excercise, ExtraCurricularActivity.class));
		classesParentModuleList.add(new Module(R.drawable.classes_class_selector, R.string.classes_classes, CourseActivity.class));
		classesParentModuleList.add(new Module(R.drawable.classes_star_selector, R.string.classes_star, StarActivity.class));
		classesParentModuleList.add(new Module(R.drawable.classes_grow_selector, R.string.classes_grow, GrowActivity.class));
		classesParentModuleList.add(new Module(R.drawable.classes_curriculum_selector, R.string.classes_curriculum, NewCurriculumActivity.class));

	}

	@Override
	public boolean isHeadEnable() {
		// Head disabled for this region.
		return false;
	}

	@Override
	public String getMediaUrl() {
		return "http://media.example/u/0000000000?pids=Pl_Core_OwnerFeed__5";
	}

	@Override
	public int getRegionLevel() {
		// Constant region level; unlike the region code and name, it has no setter.
		return 3;
	}
	@Override
	public String getRegionCode() {
		// Always this code; setRegionCode has an empty body, so it cannot be overridden.
		return "510132";
	}

	@Override
	public String getRegionName() {
		return "新津";
	}
	/**
	 * The argument is dropped; getHomePageItems keeps returning the constructor-built list
	 * whatever is passed in here.
	 */
	@Override
	public void setHomePageItems(List<EducationModule> menuList) {
	}
	@Override
	public List<EducationModule> getHomePageItems() {
		// Returns the live internal list, so a caller that adds to or removes from it changes what
		// later calls return.
		return DefaultModuleList;
	}
	
	@Override
	public String getCode() {
		// Constant code; setCode does nothing.
		return "47";
	}
	@Override
	public String getName() {
		return "新津教育";
	}
	/**
	 * The next four setters have empty bodies, so the region code, region name, code and name
	 * always keep their hard-coded values.
	 */
	@Override
	public void setRegionCode(String regionCode) {
	}
	@Override
	public void setRegionName(String regionName) {
	}
	@Override
	public void setCode(String code) {
	}
	@Override
	public void setName(String name) {
	}

	@Override
	public List<EducationModule> getDefaultPageItems() {
		// Returns null; the entries built in the constructor are reached through getHomePageItems
		// instead.
		return null;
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
		// Gives a string resource id, the same one used for the anonymous fragment.
		return R.string.fragment_education;
	}

	@Override
	public boolean isUsernameChangeable() {
		return true;
	}

	@Override
	public int getIndexLogoId() {
		// Returns 0 for both logo ids below, and both logo visibility flags return false.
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
		// No website URL; callers receive null.
		return null;
	}
}
