/*
 * Lists course resources under three filters whose current values live in the ResSearchWords
 * singleton: a grade list, server-loaded tags and a fixed row of content types. onCreate finds the
 * views and starts the tag request. When that request succeeds, initTagsListView builds the tag
 * chips and then setContentType builds the type buttons. Each header opens its panel and sets
 * isShow; while a panel is open, a tap on either header or on the grade panel closes everything
 * through setDefaultView. A tap on the mask also refreshes the list. onDestroy resets the
 * singleton and removes download markers from shared preferences.
 */
package cn.com.minovio.child.module.school.source;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.Helper;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableListActivity;
import cn.com.minovio.child.component.BaseTools;
import cn.com.minovio.child.module.school.source.adapter.ResGradSelectAdapter;
import cn.com.minovio.child.module.school.source.adapter.SchoolResDetailAdapter;
import cn.com.minovio.child.module.school.source.utils.DownLoadList;
import cn.com.minovio.child.module.school.source.utils.GradeModule;
import cn.com.minovio.child.module.school.source.utils.ResSearchWords;
import cn.com.minovio.child.module.school.source.utils.ResTagModule;
import cn.com.minovio.child.module.school.source.utils.ResUrlUtils;
import cn.com.minovio.child.util.JSONUtils;
import cn.com.minovio.child.widget.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CourceResDetailActivity extends RefreshableListActivity {
    private TextView right;
    private LinearLayout mLin_Grade;
    private TextView mTv_grade;
    private LinearLayout mLin_Type;
    private TextView mTv_type;
    private LinearLayout searchFields;
    private ListView listSearch;
    private ResGradSelectAdapter gradeAdapter;
    private AbstractAdapter adapter;
    private List<GradeModule> listGrades;
    private List<ResTagModule> listTags;
    private LinearLayout mTypeSearch;
    private FlowLayout mTagsLayout;
    /**
     * True while either drop-down panel is open. Both headers share it, so a tap on either header
     * closes whichever panel is open before another can open.
     */
    private boolean isShow = false;
    private View mask;
    /**
     * Maps each content-type label to the value written to ResSearchWords. "全部" maps to null,
     * meaning no type filter, and the document entry packs three extensions into one
     * comma-separated string.
     */
    private static HashMap<String, String> contentTypeMap = new HashMap<String, String>();//课程资源分类标识
    /**
     * Gives the display order of the type buttons. A button index picks a label here and the label
     * then looks up contentTypeMap, so this order need not match the map's.
     */
    private static String[] menuStr;
    private List<View> listTagesView;
    /**
     * num is the index of the highlighted tag chip and CurrentPos the index of the checked type
     * button. Both start at 0, which is the "全部" entry in each list.
     */
    private int num = 0, CurrentPos = 0;
    private HorizontalScrollView mHsv;
    private LinearLayout mLinMenu;
    /**
     * One sixth of the window width, measured in onCreate; it sets the width of each type button.
     */
    private int mItemWidth;

    static {
        contentTypeMap.put("全部", null);
        contentTypeMap.put("图片", "image");
        contentTypeMap.put("文档", "pdf,xls,doc");
        contentTypeMap.put("视频", "video");
        contentTypeMap.put("音频", "audio");
        contentTypeMap.put("压缩包", "zip");
        contentTypeMap.put("其他", "other");

        menuStr = new String[] { "全部", "文档", "图片", "视频", "音频", "压缩包", "其他" };
    }

    @Override
    public void refresh() {
        // Reloads the grade list into gradeAdapter after the base refresh, so gradeAdapter must be
        // non-null whenever refresh runs.
        super.refresh();
        listGrades = new ArrayList<>();
        listGrades = Helper.getGradeList();
        gradeAdapter.setList(listGrades);
    }

    /**
     * Header texts are rewritten from ResSearchWords on every call; panels and arrow icons are
     * reset only when a panel was open.
     */
    public void setDefaultView() {
        mTv_grade.setText(ResSearchWords.getInstance().getGradeName());
        mTv_type.setText(ResSearchWords.getInstance().getTagsName());
        if (isShow) {
            searchFields.setVisibility(View.GONE);
            mTypeSearch.setVisibility(View.GONE);
            isShow = false;
            Resources res = getResources();
            Drawable img = res.getDrawable(R.drawable.ic_arrow_down);
            // setCompoundDrawables needs explicit bounds, so each arrow is sized to its minimum
            // width and height before it is placed at the header's right.
            img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
            mTv_type.setCompoundDrawables(null, null, img, null);
            Drawable gradeImg = res.getDrawable(R.drawable.ic_arrow_down);
            gradeImg.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
            mTv_grade.setCompoundDrawables(null, null, gradeImg, null);
        }
    }

    @Override
    protected String getTitleText() {
        return getIntent().getStringExtra("title");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the views are looked up so that listSearch can take it and refresh can
        // fill it.
        gradeAdapter = new ResGradSelectAdapter(getContext(), this);
        selectedSet = new HashSet<Integer>();
        right = (TextView) findViewById(R.id.add);
        right.setText("已下载");
        right.setVisibility(View.VISIBLE);
        // The 已下载 button opens DownLoadedActivity for course downloads, passing the course id
        // currently held in ResSearchWords.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.putExtra("type", "course");
                i.putExtra("courseId", ResSearchWords.getInstance().getCourseId());
                i.setClass(v.getContext(), DownLoadedActivity.class);
                startActivity(i);
            }
        });
        mLin_Grade = (LinearLayout) findViewById(R.id.lin_grade);
        mTv_grade = (TextView) findViewById(R.id.tv_grade);
        mLin_Type = (LinearLayout) findViewById(R.id.lin_type);
        mTv_type = (TextView) findViewById(R.id.tv_type);
        searchFields = (LinearLayout) findViewById(R.id.lin_search);
        listSearch = (ListView) findViewById(R.id.lv_search);
        listSearch.setAdapter(gradeAdapter);
        mTypeSearch = (LinearLayout) findViewById(R.id.lin_typesearch);
        mTagsLayout = (FlowLayout) findViewById(R.id.tags_layout);
        mask = findViewById(R.id.mask);
        mItemWidth = BaseTools.getWindowWidth(this) / 6;
        mHsv = (HorizontalScrollView) findViewById(R.id.hsv);
        mLinMenu = (LinearLayout) findViewById(R.id.lin_title);
        // Runs after every view lookup because the tag callback and the listeners touch the tag
        // layout, the menu row and both panels.
        getTagsList();
        setListeners();
    }

    private void getTagsList() {
        listTags = new ArrayList<>();
        HttpAsyncTask task = new HttpAsyncTask(this);
        // Fetches tag values with schoolId 0. On failure nothing is built, so neither the tag
        // chips nor the type buttons appear.
        task.setPath("/value/list?schoolId=0&keyword=resource_attachment,tag");
        task.get(new HttpAsyncTask.Callback() {

            @Override
            public void success(int statusCode, byte[] result) {
                final List<JSONullableObject> values = JSONUtils.nullableList(result);
                // Builds size + 1 entries: index 0 is a synthetic "全部" tag with code "-1", and
                // server item i - 1 fills index i. Three server tags give indexes 0 to 3.
                for (int i = 0; i < values.size() + 1; i++) {
                    ResTagModule module = new ResTagModule();
                    if (i == 0) {
                        module.setTagCode("-1");
                        module.setTagName("全部");
                    } else {
                        final JSONullableObject object = values.get(i - 1);
                        module.setTagCode(object.getString("code"));
                        module.setTagName(object.getString("name"));
                    }
                    listTags.add(module);
                }
                initTagsListView(listTags);
            }

            @Override
            public void failure(int statusCode, byte[] result) {

            }
        });
    }

    private void setListeners() {
        mLin_Grade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If a panel is open, the tap only closes it. Otherwise it opens the grade list,
                // turns its arrow up and sets isShow.
                if (isShow) {
                    setDefaultView();
                } else {
                    Resources res = getResources();
                    Drawable img = res.getDrawable(R.drawable.ic_arrow_up);
                    img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                    mTv_grade.setCompoundDrawables(null, null, img, null);
                    searchFields.setVisibility(View.VISIBLE);
                    isShow = !isShow;
                }
            }
        });
        mLin_Type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShow) {
                    setDefaultView();
                } else {
                    Resources res = getResources();
                    Drawable img = res.getDrawable(R.drawable.ic_arrow_up);
                    img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                    mTv_type.setCompoundDrawables(null, null, img, null);
                    mTypeSearch.setVisibility(View.VISIBLE);
                    isShow = !isShow;
                }
            }
        });
        // A tap on the grade panel's container closes the panels without reloading; only the mask
        // tap below also refreshes.
        searchFields.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setDefaultView();
            }
        });
        mask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDefaultView();
                refresh();
            }
        });
    }

    private void initTagsListView(List<ResTagModule> listTags) {
        listTagesView = new ArrayList<>();
        // One margin set of 10 on each side is shared by every chip.
        final ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = 10;
        lp.rightMargin = 10;
        lp.topMargin = 10;
        lp.bottomMargin = 10;
        View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int i = (Integer) v.getTag();

                // A tap on the chip already highlighted does nothing. Otherwise the tapped chip
                // turns blue, the previous one at num turns dark, and the filter is updated.
                if (i != num) {
                    final TextView view = (TextView) listTagesView.get((int) v.getTag());
                    view.setTextColor(getResources().getColor(R.color.blue_text_title));
                    final TextView viewChecked = (TextView) listTagesView.get(num);
                    viewChecked.setTextColor(getResources().getColor(R.color.text_dark));
                    // Index 0 clears the tag filter to null rather than sending its "-1" code;
                    // other indexes write the chip's code and name.
                    if (i == 0) {
                        ResSearchWords.getInstance().setTags(null);
                        ResSearchWords.getInstance().setTagsName("全部");
                    } else {
                        ResTagModule module = listTags.get(i);
                        ResSearchWords.getInstance().setTags(module.getTagCode());
                        ResSearchWords.getInstance().setTagsName(module.getTagName());
                    }
                    num = i;
                }
            }
        };
        for (int i = 0; i < listTags.size(); i++) {
            ResTagModule module = listTags.get(i);
            final TextView tagView = new TextView(this);
            tagView.setText(module.getTagName());
            tagView.setTextSize(14.0f);
            tagView.setGravity(Gravity.CENTER);
            tagView.setTag(i);
            // Colouring by num means the chip at the current selection, index 0 on first load,
            // starts highlighted.
            if (i == num) {//默认选中全部
                tagView.setTextColor(getResources().getColor(R.color.blue_text_title));
            } else {
                tagView.setTextColor(getResources().getColor(R.color.text_dark));
            }
            tagView.setBackgroundResource(R.drawable.ic_white_checked);
            tagView.setOnClickListener(l);
            mTagsLayout.addView(tagView, lp);
            listTagesView.add(tagView);
        }
        // Type buttons are built only from here, so they exist only after the tag request has
        // succeeded.
        setContentType();
    }

    /**
     * 设置文档类型
     */
    private void setContentType() {
        final List<RadioButton> listTypeView = new ArrayList<>();
        View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The previously checked button is unchecked and darkened before the tapped one is
                // checked and whitened. Tapping the current button goes through both steps and
                // ends checked.
                int i = (Integer) v.getTag();
                final RadioButton btnChecked = listTypeView.get(CurrentPos);
                btnChecked.setTextColor(getResources().getColor(R.color.black));
                btnChecked.setChecked(false);
                RadioButton btn = listTypeView.get((int) v.getTag());
                btn.setTextColor(getResources().getColor(R.color.white));
                btn.setChecked(true);
                CurrentPos = i;
                // Writes the type filter by label: index 2 is 图片, which gives "image", while index
                // 0 gives null.
                ResSearchWords.getInstance().setContentType(contentTypeMap.get(menuStr[i]));
            }
        };
        for (int i = 0; i < menuStr.length; i++) {
            RelativeLayout rl = new RelativeLayout(this);
            // Each button is 20 narrower than its cell. With a 1080-wide window a cell is 180 and
            // a button 160, and the seven cells together (1260) are wider than the window.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mItemWidth - 20, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            RadioButton btn = new RadioButton(this);
            btn.setText(menuStr[i]);
            btn.setTextColor(getResources().getColor(R.color.text_dark));
            btn.setTextSize(12.0f);
            btn.setBackgroundResource(R.drawable.education_new_item_selector);
            btn.setButtonDrawable(android.R.color.transparent);
            btn.setGravity(Gravity.CENTER);
            listTypeView.add(btn);
            rl.addView(btn, params);
            mLinMenu.addView(rl, BaseTools.getWindowWidth(this) / 6, ViewGroup.LayoutParams.WRAP_CONTENT);
            btn.setOnClickListener(l);
            btn.setTag(i);
        }
        // Applies the checked look to CurrentPos, index 0 on first build, since no click has set
        // it yet.
        listTypeView.get(CurrentPos).setChecked(true);
        listTypeView.get(CurrentPos).setTextColor(getResources().getColor(R.color.white));
    }

    @Override
    protected AbstractAdapter getAdapter() {
        // The list adapter is created on the first call and the same instance is returned on every
        // later call.
        if (adapter == null) {
            adapter = new SchoolResDetailAdapter(this, this);
            adapter.notifyDataSetChanged();
        }
        return adapter;
    }

    @Override
    protected int getListId() {
        return R.id.list;
    }

    private Set<Integer> selectedSet;

    @Override
    protected String url() {
        return ResUrlUtils.getUrls("course");

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_res_course_detail;
    }

    @Override
    protected long row() {
        return 100;
    }

    /**
     * 取消下载状态
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ResSearchWords.getInstance().destroy();
        SharedPreferences.Editor spEditor = Helper.getSharedPreferences(this).edit();
        SharedPreferences sp = Helper.getSharedPreferences(this);
        // Download ids arrive as one string holding a single id or comma-separated ids. For
        // "12,15", the keys "12" and "15" are each removed from shared preferences if present. A
        // single id is removed without a check, and each removal is committed at once.
        String resId = DownLoadList.getInstance().getDownloadRes();
        if (resId != null) {
            if (resId.contains(",")) {
                String[] str = resId.split(",");
                for (int i = 0; i < str.length; i++) {
                    if (null != sp.getString(str[i], null)) {
                        spEditor.remove(str[i]);
                        spEditor.commit();
                    }
                }
            } else {
                spEditor.remove(resId);
                spEditor.commit();
            }
        }
        DownLoadList.getInstance().destroy();
    }

    @Override
    public boolean ifRefreshMore() {
        return false;
    }
}
