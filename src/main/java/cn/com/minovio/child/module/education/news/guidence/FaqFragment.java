/*
 * Lists FAQ entries for the current education account in a refreshable list backed by FaqAdapter;
 * the list fragment base is given the layout, the list view id, the adapter and the request URL
 * below.
 */
package cn.com.minovio.child.module.education.news.guidence;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableListFragment;

public class FaqFragment extends RefreshableListFragment {

    private AbstractAdapter adapter;

    public FaqFragment() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.education_news_faq_fragment;
    }

    @Override
    protected int getListId() {
        return R.id.list;
    }

    @Override
    protected AbstractAdapter getAdapter() {
        // The adapter is created lazily and then reused, so each later call returns the same
        // instance and the same list data.
        if (adapter == null) {
            adapter = new FaqAdapter(getActivity());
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
        // url>/faq?educationId=15".
        return ChildApplication.education.getEducationRestUrl() +
                "/faq?educationId=" + ChildApplication.education.getCode();
    }
}
