/*
 * Holds the signed-in user's state as one shared instance: the session id, the school, global,
 * teacher and parent records, the class and student lists, a user type from the constants below,
 * and a selected index. The student and class getters read the entry at that index. When the index
 * is past the end of the list they read, they reset it to 0 and keep that reset. The class getters
 * prefer classesList and fall back to the student entry's classesId or classesName. The message
 * and mobile checks combine the user type with switches held by ChildApplication.education.
 */
package cn.com.minovio.child;

import android.util.Log;

import cn.com.minovio.child.education.Education;

import java.util.List;

/**
 * Process-wide login state reached through getInstance(). A new Session is ANONYMOUS until setType
 * is called.
 */
public class Session {
	public static final int ANONYMOUS = -1;
	public static final int TEACHER = 0;
	public static final int PARENTS = 1;
	
	/**
	 * Created eagerly and replaced by destroy(), so a reference taken from getInstance() before
	 * destroy() still points at the discarded instance and its old data.
	 */
	private static Session session = new Session();
	private String id;
	private JSONullableObject school;
	private JSONullableObject global;
	private JSONullableObject teacher;
	private JSONullableObject parents;
	private List<JSONullableObject> classesList;
	private List<JSONullableObject> studentList;
	/**
	 * These two lists are static, so destroy() does not clear them, because it only swaps the
	 * instance.
	 */
	public static List<JSONullableObject>downloadObjectList;
	public static List<JSONullableObject>marqueeObjectList;
	private int type = ANONYMOUS;
	/**
	 * One index is shared by studentList and classesList, so a reset caused by one list also
	 * changes what the other list's getters return.
	 */
	private int index;
	
	private Session() { }
	
	public static Session getInstance() { return session; }
	
	public void destroy() {
		session = null;
		session = new Session();
	}
	/**
	 * No range check is done here; an index past the end is corrected later by whichever getter
	 * reads it.
	 */
	public void setCurrentIndex(int index)
	{
		this.index=index;
	}
	
	public boolean isAnonymous() { return getType() == ANONYMOUS; }
	
	public boolean isTeacher() { return getType() == TEACHER; }
	
	/**
	 * The null check must come before getInt, which is called on the teacher record; admin status
	 * requires that record's "type" field to equal 6.
	 */
	public boolean isTeacherAdmin() { return getType() == TEACHER && this.teacher != null && this.teacher.getInt("type") == 6; }
	
	public boolean isParents() { return getType() == PARENTS; }
	
	/**
	 * The teacher record wins when both records are set; the result is 0 when neither is set.
	 */
	public long getAuthedId() {
		return teacher != null ? teacher.getLong("id") : (parents != null ? parents.getLong("id") : 0);
	}
	
	public String getUserName() {
		return teacher != null ? teacher.getString("name") : (parents != null ? parents.getString("name") : null);
	}
	
	public String getStudentId() {
		if (studentList != null){
			// For example, index 3 with two students resets index to 0 and returns student 0's id,
			// and index stays 0 for later calls.
			if(studentList.size()<=index)index=0;
			if(studentList.size()>0&&studentList.get(index)!=null)
				return studentList.get(index).getString("id");
		}
		return null;
	}
	
	public String getStudentName() {
		if (studentList != null){
			if(studentList.size()<=index)index=0;
			if(studentList.size()>0&&studentList.get(index)!=null)
				return studentList.get(index).getString("name");
		}
		return null;
	}
	
	public String getClassesId() {
		// A non-empty class list takes priority. If the entry at index is null, the code falls
		// through to the student entry's classesId.
		if (classesList != null&&classesList.size()!=0){
			if(classesList.size()<=index)index=0;
			if(classesList.get(index)!=null)
			return classesList.get(index).getString("id");
		}
		if (studentList != null){
		if(studentList.size()<=index)index=0;
		if(studentList.size()>0&&studentList.get(index)!=null)
			return studentList.get(index).getString("classesId");
		}
		return null;
	}
	public String getClassesName() {
		
		// An empty class list passes this null check, but the size test then fails, so the name
		// comes from the student list as it does in getClassesId.
		if (classesList != null){
			if(classesList.size()<=index)index=0;
			if(classesList.size()>0&&classesList.get(index)!=null)
			return classesList.get(index).getString("name");
		}
		if (studentList != null){
			if(studentList.size()<=index)index=0;
			if(studentList.size()>0&&studentList.get(index)!=null)
			return studentList.get(index).getString("classesName");
		}
		return null;
	}
	
	/**
	 * Login is judged only by id, not by type.
	 */
	public boolean isLogined() { return id != null; }
	
	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	
	public long getSchoolId() { return school == null ? 0 : school.getLong("id"); }
	public JSONullableObject getSchool() { return school; }
	public void setSchool(JSONullableObject school) { this.school = school; }
	
	public JSONullableObject getGlobal() { return global; }
	public void setGlobal(JSONullableObject global) { this.global = global; }
	
	public JSONullableObject getTeacher() { return teacher; }
	public void setTeacher(JSONullableObject teacher) { this.teacher = teacher; }
	
	public JSONullableObject getParents() { return parents; }
	public void setParents(JSONullableObject parents) { this.parents = parents; }
	
	
	
	public List<JSONullableObject> getClassesList() {
		return classesList;
	}

	public void setClassesList(List<JSONullableObject> classesList) {
		this.classesList = classesList;
	}

	public List<JSONullableObject> getStudentList() {
		return studentList;
	}

	public void setStudentList(List<JSONullableObject> studentList) {
		this.studentList = studentList;
	}

	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
	
	/**
	 * 判断类型为{@code type}的用户是否可以接收消息
	 * 
	 * @param type - 0：老师, 1：家长
	 */
	public boolean isMessageAvailable(int type) {
		Education education = ChildApplication.education;
		// The global switch being off, or an anonymous user, gives false before any role is
		// checked.
		if (!education.isMessageAvailable() || isAnonymous()) {
			return false;
		}
		// Only same-role queries use the role-specific switch. For example, a teacher asking about
		// type 1 gets true whenever the global switch is on.
		if (isTeacher() && type == 0) {
			return education.isMessageTeacherAvailable();
		} else if (isParents() && type == 1) {
			return education.isMessageParentsAvailable();
		}
		return true;
	}
	
	/**
	 * 判断类型为{@code type}的用户的mobile可见设置
	 * 
	 * @param type - 0：老师, 1：家长
	 */
	public boolean isMobileVisible(int type) {
		Education education = ChildApplication.education;
		if (!education.isMobileVisible() || isAnonymous()) {
			return false;
		}
		// Same rule as isMessageAvailable: cross-role queries fall through to true.
		if (isTeacher() && type == 0) {
			return education.isMobileTeacherVisible();
		} else if (isParents() && type == 1) {
			return education.isMobileParentsVisible();
		}
		return true;
	}
	
	/**
	 * A teacher reads "report" and a parent reads "reportEducation"; anonymous users get false.
	 * The matching record is dereferenced without a null check, so it must be set before the type
	 * is.
	 */
	public boolean isStatistics() {
		
		boolean isStatic = false;
		if(isTeacher()) {
			isStatic = getTeacher().getBoolean("report");
		}
		if(isParents()) {
			isStatic = getParents().getBoolean("reportEducation");
			Log.v("getParents",getParents().toString());
			Log.v("ISSTATICS",isStatic+"");
		}
		return isStatic;
	}
}
