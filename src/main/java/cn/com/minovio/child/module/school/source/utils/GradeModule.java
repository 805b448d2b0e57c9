/*
 * Plain bean with no logic; grade is 0 and gradeName is null until they are set.
 */
package cn.com.minovio.child.module.school.source.utils;

/**
 * One row of the grade filter: the grade number sent to the server and its label.
 */
public class GradeModule {
	private int grade;
	private String gradeName;

	public int getGrade() {
		return grade;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}

	public String getGradeName() {
		return gradeName;
	}

	public void setGradeName(String gradeName) {
		this.gradeName = gradeName;
	}
}
