/*
 * Base for news list screens: requests "/news" under the education REST root, with educationId and
 * the subclass's numeric getType value as name/value pairs.
 */
package cn.com.minovio.child.module.education.news;

import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.RefreshableListActivity;
import cn.com.minovio.child.util.URLUtils;

public abstract class NewsActivity extends RefreshableListActivity {

	public String url() {
		return URLUtils.url(ChildApplication.education.getEducationRestUrl() + "/news", "educationId", ChildApplication.education.getCode(), "type", Integer.toString(getType()));
	}

	protected abstract int getType();

}
