/*
 * A fixed id and name pair: both fields are set only by the constructor and read through getters,
 * with no setters, so an entry never changes once built.
 */
package cn.com.minovio.child.module.classes.course.newwrong.listmodel;

/**
 * One source of a wrong question: an exam of the course (its id and name), or the leading "全部"
 * entry with id 0, which stands for no exam.
 */
public class CourseExamModel {
	private int id;
	private String name;

	public CourseExamModel(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
