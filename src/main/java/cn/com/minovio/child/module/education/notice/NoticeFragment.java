/*
 * Lists education notices in a refreshable list fragment backed by NoticeAdapter, scoped by the
 * account's region code rather than by its education code.
 */
package cn.com.minovio.child.module.education.notice;

import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableListFragment;
import cn.com.minovio.child.util.URLUtils;

public class NoticeFragment extends RefreshableListFragment {
    private NoticeAdapter adapter;

    public NoticeFragment() {
    }

    @Override
    public int getTitleId() {
        return R.string.education_notice;
    }

    @Override
    public NoticeAdapter getAdapter() {
        // The adapter is created lazily once and then reused, so later calls return the same list
        // data.
        if (adapter == null) {
            adapter = new NoticeAdapter(getActivity());
        }
        return adapter;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.notice_fragment;
    }

    @Override
    protected int getListId() {
        return R.id.edu_list;
    }

    @Override
    protected String url() {
        // For region code 3301 the request is "<rest url>/notice" with region=3301, built by
        // URLUtils.url.
        return URLUtils.url(ChildApplication.education.getEducationRestUrl() +
                        "/notice",
                "region", ChildApplication.education.getRegionCode()
        );
    }
}
