/*
 * Fetches exam news and groups consecutive items of the same type into NewsRecruitType buckets for
 * NewsRecruitAdapter. onCreate() attaches the adapter to the list, getUrl() requests the first
 * page, and each ok() builds a new, possibly sparse array of groups and hands it to the adapter.
 * Each resume also logs an analytics event.
 */
package cn.com.minovio.child.module.education.news.recruit;

import android.os.Bundle;
import android.widget.ListView;

import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.util.JSONUtils;
import cn.com.minovio.child.util.URLUtils;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class NewsRecruitActivity extends RefreshableActivity {
    private NewsRecruitAdapter adapter;
    /**
     * Length of the group array; a group is stored at the list index of its first item, so that
     * index must stay below this value.
     */
    private static final int TYPE_BEGIN = 20;

    @Override
    protected int getLayoutId() {
        return R.layout.news_recruit;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new NewsRecruitAdapter(this);
        ListView listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(adapter);
    }

    @Override
    protected String getUrl() {

        // Asks for page 0 with 3 rows, scoped by the account's code.
        return URLUtils.url(ChildApplication.education.getEducationRestUrl() +
                        "/news/exam",
                "educationId", ChildApplication.education.getCode(),
                "page", "0",
                "rows", "3");
    }

    @Override
    protected void ok(byte[] data, boolean more) {
        List<JSONullableObject> list = JSONUtils.nullableList(data);

        // A new array is made on each load, so any grouping from an earlier reply is dropped.
        NewsRecruitType[] types = new NewsRecruitType[TYPE_BEGIN];

        if (list != null) {
            NewsRecruitType newNewsRecruitType = null;
            int realTypeIndex = 0;
            // Items are compared only with the first item of the current run, never with earlier
            // runs. For types A,A,B,A: types[0] holds both A items, types[2] holds B, and types[3]
            // starts a second A group, while types[1] stays null.
            for (int i = 0; i < list.size(); i++) {
                JSONullableObject object = list.get(i);
                String type = object.getString("type");
                String typeName = object.getString("typeName");
                if (i == 0) {
                    realTypeIndex = i;
                    newNewsRecruitType = types[0];
                    if (newNewsRecruitType == null) {
                        newNewsRecruitType = new NewsRecruitType(type, typeName);
                        types[0] = newNewsRecruitType;
                    }
                } else {
                    String oldType = list.get(realTypeIndex).getString("type");
                    if (type.equals(oldType)) {
                        newNewsRecruitType = types[realTypeIndex];
                    } else {
                        realTypeIndex = i;
                        newNewsRecruitType = types[i];
                        if (newNewsRecruitType == null) {
                            newNewsRecruitType = new NewsRecruitType(type, typeName);
                            types[i] = newNewsRecruitType;
                        }
                    }
                }

                newNewsRecruitType.getList().add(object);
            }
        }
        // The whole array is passed, nulls included, and the list is redrawn.
        adapter.setTypes(types);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onEvent(this, "edc_6");
    }

    @Override
    public int getTitleId() {
        return R.string.education_teacher;
    }
}
