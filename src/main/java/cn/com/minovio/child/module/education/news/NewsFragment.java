/*
 * Fragment base for news lists: requests "/news" under the education REST root, with educationId
 * and the subclass's getType value as a decimal string.
 */
package cn.com.minovio.child.module.education.news;

import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.RefreshableListFragment;
import cn.com.minovio.child.util.URLUtils;

public abstract class NewsFragment extends RefreshableListFragment {

	public String url() {
		return URLUtils.url(ChildApplication.education.getEducationRestUrl() + "/news", "educationId", ChildApplication.education.getCode(), "type", Integer.toString(getType()));
	}

	protected abstract int getType();
}
