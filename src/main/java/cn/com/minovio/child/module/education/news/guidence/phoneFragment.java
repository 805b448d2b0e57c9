/*
 * Lists phone entries for the current education account in a refreshable list backed by
 * phoneAdapter; the list fragment base is given the layout, the list view id, the adapter and the
 * request URL below.
 */
package cn.com.minovio.child.module.education.news.guidence;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableListFragment;

public class phoneFragment extends RefreshableListFragment  {

    private AbstractAdapter adapter;

    public phoneFragment() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.education_news_phone_fragment;
    }

    @Override
    protected int getListId() {
        return R.id.list;
    }

    @Override
    protected AbstractAdapter getAdapter() {
        // The adapter is created lazily and then reused, so each later call returns the same
        // instance.
        if (adapter == null) {
            adapter = new phoneAdapter(getActivity());
        }
        return adapter;
    }

    @Override
    protected int getTitleId() {
        return 0;
    }

    @Override
    protected String url() {
        // The query is scoped by the account's code, e.g. code 15 gives "<rest
        // url>/phone?educationId=15".
        return ChildApplication.education.getEducationRestUrl() +
                "/phone?educationId=" + ChildApplication.education.getCode();
    }
}
