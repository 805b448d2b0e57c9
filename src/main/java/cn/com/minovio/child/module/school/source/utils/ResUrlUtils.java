/*
 * Builds the request URL for listing resource attachments: the REST base plus /resourceAttachment,
 * with a query map made from the requested type and the current filters in the ResSearchWords
 * singleton, joined by URLUtils.url.
 */
package cn.com.minovio.child.module.school.source.utils;

import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.util.URLUtils;

import java.util.HashMap;
import java.util.Map;

public class ResUrlUtils {
	/**
	 * type must be non-null because equals is called on it; "classes" adds the session's
	 * classesId, "course" adds the selected courseId, and any other value sends only type.
	 */
	public static String getUrls(String type){
		Map<String, String> paramMap = new HashMap<String, String>();
		String url = ChildApplication.education.getRestUrl()+"/resourceAttachment";
		paramMap.put("type", type);
		if(type.equals("classes")){
			paramMap.put("classesId", Session.getInstance().getClassesId());
		}
		if(type.equals("course")){
			paramMap.put("courseId", ResSearchWords.getInstance().getCourseId());
		}
		// Each filter is sent only when it is set, so a null value leaves its key out instead of
		// sending it empty.
		if(ResSearchWords.getInstance().getGrade()!=null){
			paramMap.put("grade", ResSearchWords.getInstance().getGrade());
		}
		if(ResSearchWords.getInstance().getContentType()!=null){
			paramMap.put("contentType", ResSearchWords.getInstance().getContentType());	
		}
		if(ResSearchWords.getInstance().getTags()!=null){
			paramMap.put("tags", ResSearchWords.getInstance().getTags());
		}
		if(ResSearchWords.getInstance().getState()!=null){
			paramMap.put("state", ResSearchWords.getInstance().getState());
		}
		if(ResSearchWords.getInstance().getFrom()!=null){
			paramMap.put("from", ResSearchWords.getInstance().getFrom());
		}
		return URLUtils.url(url,paramMap);
	}
	
}
