/*
 * Lists news of a single type, taken from the "type" intent extra, in a refreshable list activity
 * backed by NewsRecuitTypeAdapter.
 */
package cn.com.minovio.child.module.education.news.recruit;

import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableListActivity;
import cn.com.minovio.child.util.URLUtils;

public class NewsRecruitTypeActivity extends RefreshableListActivity {
    private NewsRecuitTypeAdapter adapter;
    @Override
    protected int getLayoutId() {
        return R.layout.news_recruit_type_activity;
    }

    @Override
    public NewsRecuitTypeAdapter getAdapter() {
        // The adapter is created once and reused on every later call.
        if (adapter == null) {
            adapter = new NewsRecuitTypeAdapter(this);
        }
        return adapter;
    }

    @Override
    protected int getTitleId() {
        return R.string.news_recruit;
    }

    @Override
    protected int getListId() {
        return R.id.recruit_type_list;
    }

    @Override
    protected String url() {
        // The educationId and type pairs are passed to URLUtils.url to build the query on "<rest
        // url>/news".
        return URLUtils.url(ChildApplication.education.getEducationRestUrl() +
                        "/news",
                "educationId", ChildApplication.education.getCode(),
                "type", getIntent().getStringExtra("type"));
    }
}
