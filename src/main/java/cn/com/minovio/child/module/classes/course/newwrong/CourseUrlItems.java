/*
 * Process-wide singleton, created eagerly. Its values stay until overwritten, so any screen sees
 * whatever the last wrong-question screen stored.
 */
package cn.com.minovio.child.module.classes.course.newwrong;

import cn.com.minovio.child.module.classes.course.newwrong.listmodel.CourseExamModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The course the wrong-question book is open on and that course's exam list (entry 0 is "全部"),
 * set by NewCourseWrongActivity and read by the add form.
 */
public class CourseUrlItems {
	private static CourseUrlItems instance = new CourseUrlItems();

	private String courseId;
	/**
	 * Starts empty; NewCourseWrongActivity resets it when created and fills it when /exam answers.
	 */
	private List<CourseExamModel> examList = new ArrayList<CourseExamModel>();

	public static CourseUrlItems getInstance() {
		return instance;
	}

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public List<CourseExamModel> getExamList() {
		return examList;
	}

	public void setExamList(List<CourseExamModel> examList) {
		this.examList = examList;
	}
}
