/*
 * Supplies one region's fixed configuration by extending OfficialEducation. The constructor fills
 * the module lists once, and the overridden getters hand back those same lists along with
 * hardcoded codes, names and feature switches. Each descriptor pairs a drawable selector and a
 * label with a target to open. For EducationModule the label is literal text; for Module and
 * FragmentModule it is a string resource id. The target is an Activity class or a Fragment built
 * up front, and some entries carry extra key/value strings. The setters have empty bodies, so
 * calling them never changes what the getters report.
 */
package cn.com.minovio.child.education.impl;

import cn.com.minovio.child.R;
import cn.com.minovio.child.education.EducationModule;
import cn.com.minovio.child.education.FragmentModule;
import cn.com.minovio.child.education.Module;
import cn.com.minovio.child.education.OfficialEducation;
import cn.com.minovio.child.module.classes.classmate.ClassesMessageActivity;
import cn.com.minovio.child.module.classes.course.CourseActivity;
import cn.com.minovio.child.module.classes.curriculum.CurriculumActivity;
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
import cn.com.minovio.child.module.education.school.RegionActivity;
import cn.com.minovio.child.module.school.cook.CookFragment;
import cn.com.minovio.child.module.school.news.NewsGridFragment;
import cn.com.minovio.child.module.school.news.NewsListLFragment;
import cn.com.minovio.child.module.school.news.NewsListSFragment;
import cn.com.minovio.child.module.school.notice.NoticeSchoolFragment;

import java.util.ArrayList;
import java.util.List;

public class Education511826 extends OfficialEducation {

	/**
	 * Default-page entries. Any strings after the Activity class alternate key and value; the two
	 * news entries use them to pass module, type and titleId.
	 */
	private List<EducationModule> DefaultModuleList = new ArrayList<EducationModule>();
	/**
	 * Teacher-side class modules; the constructor adds eight entries, in the order the getter
	 * returns them.
	 */
	private List<Module> classesTeacherModuleList = new ArrayList<Module>();
	/**
	 * Parent-side class modules; the constructor adds a single curriculum entry.
	 */
	private List<Module> classesParentsModuleList = new ArrayList<Module>();
	/**
	 * Never filled anywhere in this class, so getUserModuleList always returns an empty list
	 * rather than null.
	 */
	private List<Module> userModuleList = new ArrayList<Module>();
	/**
	 * One list serves both the teacher and the parent school getters.
	 */
	private List<FragmentModule> schoolFragmentModuleList = new ArrayList<FragmentModule>();

	/**
	 * The order of the add calls is the order in which each getter returns its entries, since
	 * every list is filled only here.
	 */
	public Education511826() {
		this.DefaultModuleList.add(new EducationModule(R.drawable.education_notice_selector, "通知公告", NoticeActivity.class));
		this.DefaultModuleList.add(new EducationModule(R.drawable.education_introduce_selector, "学校简介", RegionActivity.class));
		// The extras are all strings, so the title resource id is turned into its decimal text
		// with Integer.toString. type 1 marks this entry apart from the type 0 summary entry
		// below.
		this.DefaultModuleList.add(new EducationModule(R.drawable.education_media_selector, "教育动态", NewsListSActivity.class, "module", "news_education",
				"type", "1", "titleId", Integer.toString(R.string.education_news)));
		this.DefaultModuleList.add(new EducationModule(R.drawable.education_news_selector, "教育微博", MediaActivity.class));
		this.DefaultModuleList.add(new EducationModule(R.drawable.education_guidenc_selector, "公开电话", NewsGuidenceActivity.class));
		// Uses the same module key as the education news entry but with type 0, so the two entries
		// are told apart only by that value and their Activity.
		this.DefaultModuleList.add(new EducationModule(R.drawable.education_summary_selector, "教育概况", NewsListLActivity.class, "module",
				"news_education", "type", "0", "titleId", Integer.toString(R.string.education_chengdu)));
		// Each Fragment is built once here, so every caller reading this list gets the same
		// instances. All four news fragments use the news_child key and are told apart by the
		// numbers 0 to 3.
		this.schoolFragmentModuleList.add(new FragmentModule(R.drawable.school_summary_selector, R.string.school_summary, new NewsListLFragment(
				"news_child", 0, R.string.school_summary)));
		this.schoolFragmentModuleList.add(new FragmentModule(R.drawable.school_notice_selector, R.string.school_notice, new NoticeSchoolFragment()));
		this.schoolFragmentModuleList.add(new FragmentModule(R.drawable.school_news_selector, R.string.school_news, new NewsListSFragment("news_child",
				1, R.string.school_news)));
		this.schoolFragmentModuleList.add(new FragmentModule(R.drawable.school_cook_selector, R.string.school_cook, new CookFragment()));
		this.schoolFragmentModuleList.add(new FragmentModule(R.drawable.school_parents_selector, R.string.school_parents, new NewsListSFragment(
				"news_child", 2, R.string.school_parents)));
		this.schoolFragmentModuleList.add(new FragmentModule(R.drawable.school_teacher_selector, R.string.school_teacher, new NewsGridFragment(
				"news_child", 3, R.string.school_teacher)));
		this.classesTeacherModuleList.add(new Module(R.drawable.classes_weibo_selector, R.string.classes_weibo,
				WeiboClassesActivity.class));
		this.classesTeacherModuleList.add(new Module(R.drawable.classes_course_selector, R.string.classes_course,
				CourseActivity.class));
		this.classesTeacherModuleList.add(new Module(R.drawable.classes_extracurriculum_selector,
				R.string.extra_curricular_title, ExtraCurricularActivity.class));
		this.classesTeacherModuleList.add(new Module(R.drawable.classes_classmate_selector, R.string.classes_classmate,
				ClassesMessageActivity.class));
		// Unlike most teacher entries, this one passes null as a fourth constructor argument.
		this.classesTeacherModuleList.add(new Module(R.drawable.classes_grow_selector, R.string.classes_grow,
				GrowActivity.class, null));
		this.classesTeacherModuleList.add(new Module(R.drawable.classes_star_selector, R.string.classes_star,
				StarActivity.class));
		this.classesTeacherModuleList.add(new Module(R.drawable.classes_curriculum_selector, R.string.classes_curriculum,
				CurriculumActivity.class, null));
		this.classesTeacherModuleList.add(new Module(R.drawable.classes_homework_selector, R.string.classes_homework, HomeworkActivity.class));
		// Same icon, label, Activity and null argument as the teacher curriculum entry.
		this.classesParentsModuleList.add(new Module(R.drawable.classes_curriculum_selector, R.string.classes_curriculum,
				CurriculumActivity.class, null));
	}

	/**
	 * No media URL is configured; callers receive null.
	 */
	public String getMediaUrl() {
		return null;
	}

	/**
	 * Fixed value; setRegionCode has an empty body and cannot change it.
	 */
	public String getRegionCode() {
		return "511826";
	}

	public String getRegionName() {
		return "芦山";
	}

	public String getCode() {
		return "38059";
	}

	public String getName() {
		return "芦山教育";
	}

	/**
	 * Returns a string resource id, not a layout or view id.
	 */
	@Override
	public int getAnonymousFragmentId() {
		return R.string.fragment_education;
	}

	/**
	 * 0 is not a valid Android resource id, matching isIndexLogoVisible returning false.
	 */
	@Override
	public int getIndexLogoId() {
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
		return null;
	}

	/**
	 * Returns the field itself, not a copy, so a caller that edits the list changes what later
	 * calls return.
	 */
	@Override
	public List<EducationModule> getDefaultPageItems() {
		return this.DefaultModuleList;
	}

	/**
	 * Returns the same list object as getSchoolParentFragmentModuleList, so teacher and parent
	 * school pages share one set of Fragment instances.
	 */
	@Override
	public List<FragmentModule> getSchoolTeacherFragmentModuleList() {
		return this.schoolFragmentModuleList;
	}

	@Override
	public List<FragmentModule> getSchoolParentFragmentModuleList() {
		return this.schoolFragmentModuleList;
	}

	/**
	 * Returns null rather than an empty list, so callers must check for null before iterating.
	 */
	@Override
	public List<EducationModule> getHomePageItems() {
		return null;
	}

	@Override
	public List<Module> getClassesTeacherModuleList() {
		return this.classesTeacherModuleList;
	}

	@Override
	public List<Module> getClassesParentsModuleList() {
		return this.classesParentsModuleList;
	}

	@Override
	public List<Module> getUserModuleList() {
		return this.userModuleList;
	}

	/**
	 * Empty body; getCode keeps returning its hardcoded value.
	 */
	@Override
	public void setCode(String code) {
	}

	@Override
	public void setName(String name) {
	}

	public int getRegionLevel() {
		return 3;
	}

	public boolean isUsernameChangeable() {
		return true;
	}

	public boolean isHeadEnable() {
		return false;
	}

	public boolean isMobileVisible() {
		return true;
	}

	public boolean isElectiveAvailable() {
		return true;
	}

	public boolean isMessageAvailable() {
		return true;
	}

	/**
	 * Empty body; region code and name stay fixed.
	 */
	public void setRegionCode(String code) {
	}

	public void setRegionName(String regionName) {
	}

	/**
	 * Empty body; getHomePageItems still returns null after this call.
	 */
	public void setHomePageItems(List<EducationModule> menuList) {
	}
}
