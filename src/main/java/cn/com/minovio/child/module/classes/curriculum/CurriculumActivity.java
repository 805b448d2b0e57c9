/*
 * Shows a two-tab timetable screen: tab 0 holds a ScheduleFragment, and tab 1 holds an elective
 * fragment whose class depends on the session type. Fragments are created lazily on first
 * selection, kept in fragmentMap under their tab index, and added to the FragmentManager with that
 * index as tag, which lets onCreate take them back after recreation. Tab views live in the shared
 * TopViewItem singleton and are refilled by initViews on each creation. Teachers see an Add button
 * that opens the capture screen; the captured photo is posted to /curriculum, and then refresh
 * reloads the tab 0 fragment.
 */
package cn.com.minovio.child.module.classes.curriculum;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.RefreshableFragment;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.callback.PostCallback;
import cn.com.minovio.child.component.CaptureImageActivity;
import cn.com.minovio.child.module.classes.elective.ElectiveChooseActivity;
import cn.com.minovio.child.module.classes.elective.ElectiveFragment;
import cn.com.minovio.child.module.classes.elective.ElectiveTeacherFragment;
import cn.com.minovio.child.module.classes.schedule.ScheduleFragment;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class CurriculumActivity extends RefreshableActivity implements
        OnClickListener{
    /**
     * Sent as the "module" extra, so the capture screen knows which module asked for the photo.
     */
    static final String NAME="curriculum";
    /**
     * Sent as the "w" and "h" extras of the capture request, together with this height.
     */
    private static final int IMAGE_W = 800;
    private static final int IMAGE_H = 800;
    private static final int CAPTURE_IMAGE = 1;
    private static final int REFRESH = 0;
    private TextView Add;
    private RelativeLayout headLayout; // 头部布局
    /**
     * Keys are tab indexes, 0 for the schedule and 1 for electives; a key exists only once that
     * tab's fragment has been created or restored.
     */
    private Map<Integer, RefreshableFragment> fragmentMap;

    /**
     * One shared instance; its view arrays are overwritten with this activity's views in
     * initViews.
     */
    private TopViewItem item;


    private ImageView curriculumImage;
    private ImageView electiveImage;

    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onEvent(this, "class_8");

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.curriculum);
        super.onCreate(savedInstanceState);
        headLayout = (RelativeLayout) findViewById(R.id.course_head);
        Add = (TextView) findViewById(R.id.add);
        if (Session.getInstance().isTeacher()) {
            Add.setVisibility(View.VISIBLE);
        }

        Add.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The result comes back to onActivityResult under the CAPTURE_IMAGE request code.
                Intent intent = new Intent(v.getContext(), CaptureImageActivity.class);
                intent.putExtra("w", IMAGE_W);
                intent.putExtra("h", IMAGE_H);
                intent.putExtra("custom", true);
                intent.putExtra("module", NAME);
                intent.putExtra("num", 1);
                startActivityForResult(intent, CAPTURE_IMAGE);
            }
        });
        headLayout.setVisibility(View.GONE);
        TextView titleView= (TextView) findViewById(R.id.head_title);
        // getTitleId returns a real string resource here; a 0 would give an empty title rather
        // than a failed lookup.
        titleView.setText(getTitleId()==0?"":getResources().getString(getTitleId()));

        // Must be set before initViews, which reads item.itemNum and fills item's arrays.
        item = TopViewItem.getInstance();
        fragmentMap = new HashMap<Integer, RefreshableFragment>();
        // Runs before the restore block so that curriculumImage exists when a restored schedule
        // fragment's listener is attached to it.
        initViews();
        // A recreated screen takes back the tab fragments that the FragmentManager restored (each
        // added under its tab index as tag), instead of adding new ones over them.
        for (int i = 0; i < item.itemNum; i++) {
            RefreshableFragment restored = (RefreshableFragment) getSupportFragmentManager().findFragmentByTag(Integer.toString(i));
            if (restored != null) {
                fragmentMap.put(i, restored);
            }
        }
        if (fragmentMap.get(0) != null) {
            // A restored ScheduleFragment is new to this activity's views, so its
            // changeImageListener is wired to the freshly found curriculumImage.
            curriculumImage.setOnClickListener(((ScheduleFragment) fragmentMap.get(0)).changeImageListener);
        }
        // The tab switcher is shown when electives are available, and always to a teacher.
        if(ChildApplication.education.isElectiveAvailable() || Session.getInstance().isTeacher()) {
            LinearLayout head_change = (LinearLayout) findViewById(R.id.head_change);
            head_change.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
        }
        // Tab 0 is always selected first (or restored), so fragmentMap gets key 0 before any other
        // key. hideFragments and refresh rely on this.
        setTabSelection(0);

    }

    /**
     * Looks up the two header images and the tab views; the elective image opens
     * ElectiveChooseActivity, and each tab layout reports clicks to this activity's onClick.
     */
    private void initViews() {

        curriculumImage = (ImageView) findViewById(R.id.curriculum_selector);
        electiveImage = (ImageView) findViewById(R.id.course_selector);
        electiveImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 点击选修
                Intent i = new Intent();
                i.setClass(v.getContext(), ElectiveChooseActivity.class);
                startActivity(i);
            }
        });

        // Replaces any views a previous instance left in the singleton with views from the current
        // layout.
        for (int i = 0; i < item.itemNum; i++) {
            item.linears[i] = (LinearLayout) findViewById(item.linears_id[i]);
            item.linears[i].setOnClickListener(this);
            item.texts[i] = (TextView) findViewById(item.texts_id[i]);
        }
    }

    /**
     * Switches to the tab whose layout was clicked.
     */
    @Override
    public void onClick(View v) {
        // For example, a click on elective_layout matches index 1 and selects the elective tab.
        for (int i = 0; i < item.linears_id.length; i++) {
            if (v.getId() == item.linears_id[i]) {
                setTabSelection(i);
            }
        }
    }

    /**
     * Builds one transaction: hide every known fragment, colour the chosen tab's text, then either
     * add a newly created fragment under its index tag or show the existing one, and commit.
     */
    private void setTabSelection(int index) {
        clearSelection();
        FragmentManager sfm = this.getSupportFragmentManager();
        FragmentTransaction transaction = sfm.beginTransaction();
        hideFragments(transaction);
        item.texts[index]
                .setTextColor(getResources().getColor(R.color.top_text_selected));
        // The two creation branches differ only at index 1: session type 0 gets
        // ElectiveTeacherFragment, and any other type gets ElectiveFragment.
        if(fragmentMap.get(index)==null && Session.getInstance().getType()!= 0){
            if (index == 0) {
                ScheduleFragment newFragment  = new ScheduleFragment();
                fragmentMap.put(index,newFragment);
                // A new schedule fragment also takes over the curriculumImage click listener.
                curriculumImage.setOnClickListener(newFragment.changeImageListener);
            }
            if (index == 1) {
                ElectiveFragment newFragment = new ElectiveFragment();
                fragmentMap.put(index,newFragment);
            }
            transaction.add(R.id.main_fragment, fragmentMap.get(index), Integer.toString(index));
        }else if(fragmentMap.get(index)==null && Session.getInstance().getType()== 0){
            if (index == 0) {
                ScheduleFragment newFragment  = new ScheduleFragment();
                fragmentMap.put(index,newFragment);
                curriculumImage.setOnClickListener(newFragment.changeImageListener);
            }
            if (index == 1) {
                ElectiveTeacherFragment newFragment = new ElectiveTeacherFragment();
                fragmentMap.put(index,newFragment);
            }
            transaction.add(R.id.main_fragment, fragmentMap.get(index), Integer.toString(index));
        }else{
            transaction.show(fragmentMap.get(index));
        }
        transaction.commit();
    }

    /**
     * Resets both tabs to the unselected colour and their left and right backgrounds;
     * setTabSelection then recolours only the chosen tab's text.
     */
    private void clearSelection() {
        item.texts[0].setTextColor(getResources().getColor(
                R.color.top_text_unselected));
        item.texts[0].setBackgroundDrawable(getResources().getDrawable(
                R.drawable.head_text_unselected_left));
        item.texts[1].setTextColor(getResources().getColor(
                R.color.top_text_unselected));
        item.texts[1].setBackgroundDrawable(getResources().getDrawable(
                R.drawable.head_text_unselected_right));
    }

    private void hideFragments(FragmentTransaction transaction) {
        // Walks keys 0 to size-1: with keys {0} it checks 0, and with {0, 1} it checks both.
        for (int i = 0; i < fragmentMap.size(); i++) {
            if (fragmentMap.get(i) != null) {
                transaction.hide(fragmentMap.get(i));
            }
        }
    }

    /**
     * Holds the tab count, the view and resource id arrays of both tabs, and the views bound to
     * them, in one lazily created static instance.
     */
    static class TopViewItem {
        public static TopViewItem instance;

        /**
         * Field initializers run in order, so the arrays below are sized with itemNum, which is 2.
         */
        public int itemNum = 2;

        public TextView[] texts = new TextView[itemNum];

        public LinearLayout[] linears = new LinearLayout[itemNum];

        public int[] linears_id = {R.id.mycourse_layout, R.id.elective_layout};

        public int[] texts_id = {R.id.text_mycourse, R.id.text_elective};

        public int[] layouts_id = {R.layout.curriculum, R.layout.elective_fragment};


        /**
         * Creates the instance on first call and returns that same object after that.
         */
        public static TopViewItem getInstance() {
            if (instance == null) {
                instance = new TopViewItem();
            }
            return instance;
        }
    }

    @Override
    protected int getTitleId() {
        return R.string.classes_curriculum;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.curriculum;
    }

    @Override
    protected String getUrl() {
        return null;
    }

    @Override
    public void refresh() {
        // Forwards the refresh to the schedule fragment under key 0; this also runs after a
        // successful upload.
        RefreshableFragment fragment = fragmentMap.get(0);
        fragment.refresh();
    }

    @Override
    protected void ok(byte[] data, boolean more) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The capture screen's CAPTURED result means a photo was taken, and its File is in the
        // "file" extra.
        if (requestCode == CAPTURE_IMAGE && resultCode == CaptureImageActivity.CAPTURED) {
            // Posts the photo as a type "0" curriculum with an empty description, defaultc "1" and
            // the session's class id.
            File file = (File) data.getSerializableExtra("file");
            HttpAsyncTask putCurriculumTask = new HttpAsyncTask(this);
            putCurriculumTask.setPath("/curriculum");
            putCurriculumTask.addParameter("type","0");
            putCurriculumTask.addParameter("description","");
            putCurriculumTask.addParameter("picture",file);
            putCurriculumTask.addParameter("defaultc", "1");
            putCurriculumTask.addParameter("classesId", Session.getInstance().getClassesId());
            // The callback's more() reloads the schedule through refresh.
            putCurriculumTask.post(new PostCallback(this) {
                @Override
                protected void more() {
                    CurriculumActivity.this.refresh();
                }
            });
        }
    }

}
