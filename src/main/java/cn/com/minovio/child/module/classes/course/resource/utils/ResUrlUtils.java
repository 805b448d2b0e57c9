/*
 * Builds the request address for the resource-attachment list under the application's REST base
 * URL. The type argument always becomes a parameter and decides which scope id is added. Every
 * other filter is read from the shared ResSearchWords singleton and included only when non-null,
 * so the search words must be set before this is called.
 */
package cn.com.minovio.child.module.classes.course.resource.utils;

import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.module.school.source.utils.ResSearchWords;
import cn.com.minovio.child.util.URLUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 请求资源列表的url
 *
 */
public class ResUrlUtils {
	/**
	 * 
	 * @param type classes表示班级资源 course表示课程资源
	 */
	public static String getUrls(String type){
		final String url = ChildApplication.education.getRestUrl() + "/resourceAttachment";
		Map<String, String> paramMap = new HashMap<>();
		paramMap.put("type", type);
		// type is dereferenced here, so it must be non-null; a value other than "classes" or
		// "course" adds no scope id.
		if(type.equals("classes")){
			paramMap.put("classesId", Session.getInstance().getClassesId());
		}
		if(type.equals("course")){
			paramMap.put("courseId", ResSearchWords.getInstance().getCourseId());
		}
		if(ResSearchWords.getInstance().getGrade()!=null){
			paramMap.put("grade", ResSearchWords.getInstance().getGrade());
		}
		if(ResSearchWords.getInstance().getContentType()!=null){
			paramMap.put("contentType",  ResSearchWords.getInstance().getContentType());
		}
		if(ResSearchWords.getInstance().getTags()!=null){
			paramMap.put("tags", ResSearchWords.getInstance().getTags());
		}
		if(ResSearchWords.getInstance().getState()!=null){
			paramMap.put("state", ResSearchWords.getInstance().getState());
		}
		if(ResSearchWords.getInstance().getFrom()!=null){
			paramMap.put("from",ResSearchWords.getInstance().getFrom());
		}
		return URLUtils.url(url,paramMap);
		
	}

}
