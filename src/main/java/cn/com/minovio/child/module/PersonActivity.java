/*
 * Shows a teacher's or student's profile page, chosen by the "type" and "id" intent extras, with
 * that person's weibo posts in a paged pull-to-refresh list. Pulling down calls refresh, which
 * resets the page counter num to 0 and loads the first page of posts. Only after that page arrives
 * does it request the person's details (name, phone, avatar, background image) and, for a student,
 * the first ten parents. Pulling up calls refreshMore, which advances num and appends the next
 * page. getUrl and url build every post request from the shared type, id and num fields, and ok
 * merges each response into the lazily created WeiboAdapter.
 */
package cn.com.minovio.child.module;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.Helper;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.ItemClickListener;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.callback.AuthorizedCallback;
import cn.com.minovio.child.module.classes.message.MessageActivity;
import cn.com.minovio.child.module.school.weibo.WeiboAdapter;
import cn.com.minovio.child.util.JSONUtils;
import cn.com.minovio.child.util.UIUtils;
import cn.com.minovio.child.util.URLUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

public class PersonActivity extends RefreshableActivity {

    public static final int CONSULT_DOC_CAMERA = 1001;
    public static final int CONSULT_DOC_PICTURE = 1000;
    private ImageView image = null;
    private TextView backgroundChangeText = null;
    private View backgroundImage = null;
    private ListView parentsList = null;
    private ParentsAdapter parentsAdapter = null;
    private TextView nameText=null;
    private ImageView callImage;
    private ImageView messageImage;
    private ImageView homeRemindImage;
    private ImageView weiboImage;
    private ImageView broadcastImage;
    private LinearLayout parentsLayout;
    /**
     * Person kind taken from the "type" extra and re-read on every refresh; the detail path and
     * the parent list compare it with 1, while url() compares it with 0.
     */
    private int type = 0;
    /**
     * Zero-based page index sent as the "page" parameter: refresh sets it to 0 and refreshMore
     * adds 1 before each request.
     */
    protected long num = 0;
    private AbstractAdapter adapter;
    private ListView weiboList;
    private TextView moreText;
    private PullToRefreshBase<ListView> listView;
    private DisplayImageOptions backgroundImageOptions;
    private Handler handler;
    /**
     * Person id from the "id" extra, re-read together with type on every refresh and used in every
     * request path.
     */
    private long id;
    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    protected String getTitleText() {
        // The title comes from the launching intent, so whoever starts this activity supplies the
        // "title" extra alongside "type" and "id".
        return this.getIntent().getStringExtra("title");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        backgroundImage = findViewById(R.id.home_background);
        backgroundChangeText = (TextView) findViewById(R.id.home_background_change);
        backgroundChangeText.setVisibility(View.GONE);
        callImage = (ImageView) findViewById(R.id.home_call);
        messageImage = (ImageView) findViewById(R.id.home_message);
        ImageView broadcastImage= (ImageView) findViewById(R.id.home_broadcast);
        broadcastImage.setVisibility(View.GONE);
        ImageView weiboImage= (ImageView) findViewById(R.id.home_weibo);
        weiboImage.setVisibility(View.GONE);
        image = (ImageView) findViewById(R.id.home_image);
        parentsLayout= (LinearLayout) findViewById(R.id.home_parents_layout);
        parentsList = (ListView) findViewById(R.id.home_parents);
        // The parents adapter starts with a null list and is filled only when a student is loaded
        // in refresh.
        parentsList.setAdapter(parentsAdapter = new ParentsAdapter(null, this));
        nameText = (TextView) findViewById(R.id.home_name);
        homeRemindImage = (ImageView) findViewById(R.id.home_remind);
        homeRemindImage.setVisibility(View.GONE);
        weiboList = (ListView) findViewById(R.id.home_weibo_list);
        // getAdapter creates the WeiboAdapter on first use, so the list view and ok work on the
        // same adapter instance.
        weiboList.setAdapter(getAdapter());
        listView = (PullToRefreshBase<ListView>) findViewById(R.id.home_listview);
        // BOTH enables pull-down and pull-up; the listener below sends the first to refresh and
        // the second to refreshMore.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // The last-updated label shows the time of this pull, formatted with date, time
                // and abbreviated names.
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                        DateUtils.formatDateTime(refreshView.getContext(),
                                System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME
                                        | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL));
                refresh();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                        DateUtils.formatDateTime(refreshView.getContext(),
                                System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME
                                        | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL));
                refreshMore();
            }

        });
    }

    @Override
    public void refresh() {
        // Resetting num first makes the URL built below request page 0, matching ok's replace (not
        // append) when more is false.
        this.num = 0;
        // Extras are read before building the URL because url() depends on type and id.
        this.type = this.getIntent().getIntExtra("type", 0);
        this.id = this.getIntent().getLongExtra("id", 0);
        HttpAsyncTask task = new HttpAsyncTask(this);
        task.setUrl(this.getUrl(this.url()));
        task.get(new AuthorizedCallback(this, this.listView) {

            @Override
            public void logined(byte[] data) {

                // The post list is replaced first; the person and parent requests are started only
                // from inside this callback, after the first page has been delivered.
                PersonActivity.this.ok(data, false);
                HttpAsyncTask task = new HttpAsyncTask(PersonActivity.this);
                // Example: type 1 with id 42 gives the path "/student/42"; any other type with id
                // 42 gives "/teacher/42".
                task.setPath("/"
                        + (PersonActivity.this.type == 1 ? "student/"
                        + PersonActivity.this.id : "teacher/"
                        + PersonActivity.this.id));
                task.get(new AuthorizedCallback(PersonActivity.this,
                        PersonActivity.this.listView) {

                    @Override
                    public void logined(byte[] data) {
                        // The parsed response is final so the click listeners below read name and
                        // mobile from it at click time; each refresh installs new listeners that
                        // replace the previous ones.
                        final JSONullableObject object = new JSONullableObject(
                                data);
                        PersonActivity.this.nameText
                                .setText(object.getString("name"));

                        messageImage.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // A student is messaged through a parent: userType 1 takes a parent id.
                                if (PersonActivity.this.type == 1) {
                                    new ItemClickListener(PersonActivity.this, 1, "message", PersonActivity.this.id).onClick(v);
                                    return;
                                }
                                Intent intent=new Intent(PersonActivity.this,MessageActivity.class);
                                intent.putExtra("userType", PersonActivity.this.type);
                                intent.putExtra("userId", PersonActivity.this.id);
                                intent.putExtra("userName", object.getString("name"));
                                startActivity(intent);
                            }
                        });
                        callImage.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                // ACTION_DIAL only opens the dialer with the number filled in; the
                                // user still has to place the call.
                                Intent intent=new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+object.getString("mobile")));
                                startActivity(intent);
                            }
                        });
                        // updateTime is appended to both image URLs as a "time" value, so a
                        // profile with a new update time yields a new URL and the loader fetches
                        // the image again instead of reusing a cached one.
                        long time = object.getLong("updateTime");
                        Helper.displayImage(
                                PersonActivity.this.image,
                                PersonActivity.this.type == 1 ? "student"
                                        : "teacher", object.getLong("id"),
                                time);

                        // Example: type 1, school 3, person id 42 and time 500 load fileUrl +
                        // "/3/student/42_background.jpg?time=500"; other types use "teacher" in
                        // place of "student".
                        ImageLoader
                                .getInstance()
                                .loadImage(
                                        ChildApplication.education.getFileUrl()
                                                + "/"
                                                + Session.getInstance()
                                                .getSchoolId()
                                                + "/"
                                                + (PersonActivity.this.type == 1 ? "student"
                                                : "teacher")
                                                + "/"
                                                + object.getLong("id")
                                                + "_background.jpg?time="
                                                + time,
                                        PersonActivity.this.backgroundImageOptions,
                                        new SimpleImageLoadingListener() {
                                            @Override
                                            public void onLoadingComplete(
                                                    String imageUri, View view,
                                                    Bitmap loadedImage) {
                                                super.onLoadingComplete(imageUri,
                                                        view, loadedImage);
                                                // setBackground exists only from API 16 (Jelly
                                                // Bean), so older devices use setBackgroundDrawable.
                                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                                    PersonActivity.this.backgroundImage
                                                            .setBackgroundDrawable(new BitmapDrawable(
                                                                    Resources.getSystem(),
                                                                    loadedImage));
                                                } else {
                                                    PersonActivity.this.backgroundImage
                                                            .setBackground(new BitmapDrawable(
                                                                    Resources.getSystem(),
                                                                    loadedImage));
                                                }
                                            }
                                        });
                    }

                });

                // Only students have parents; the request asks for page 0 with 10 rows, and later
                // pages are never fetched here.
                if (PersonActivity.this.type == 1) {
                    task = new HttpAsyncTask(PersonActivity.this);
                    task.setPath("/parents");
                    task.addParameter("studentId",
                            Long.toString(PersonActivity.this.id));
                    task.addParameter("page", "0");
                    task.addParameter("rows", "10");
                    task.get(new HttpAsyncTask.Callback() {

                        @Override
                        public void success(int statusCode, byte[] data) {
                            try {
                                // A parse failure is printed and leaves the adapter's previous
                                // list in place.
                                List<JSONullableObject> items = JSONUtils
                                        .nullableList(data);
                                PersonActivity.this.parentsAdapter
                                        .setList(items);
                                PersonActivity.this.parentsAdapter
                                        .notifyDataSetChanged();
                                UIUtils.setListViewHeightBasedOnChildren(PersonActivity.this.parentsList);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void failure(int statusCode, byte[] data) {

                        }

                    });


                } else {
                    // For a teacher, any parents left over from an earlier student load are
                    // cleared.
                    PersonActivity.this.parentsAdapter.setList(null);
                    PersonActivity.this.parentsAdapter.notifyDataSetChanged();
                    UIUtils.setListViewHeightBasedOnChildren(PersonActivity.this.parentsList);
                }
            }

        });
    }

    /**
     * Page size sent as "rows" with every post request.
     */
    protected long row() {
        return 10;
    }

    public void refreshMore() {
        // num advances before the URL is built, so the first call after refresh requests page 1.
        this.num += 1;
        HttpAsyncTask task = new HttpAsyncTask(this);
        task.setUrl(this.getUrl(this.url()));
        task.get(new AuthorizedCallback(this, this.listView) {

            @Override
            public void logined(byte[] data) {
                PersonActivity.this.ok(data, true);
            }

        });
    }

    @Override
    protected void ok(byte[] data, boolean more) {
        // The refresh indicator is stopped before parsing, so it ends even when the response
        // produces no items.
        if (this.listView != null) {
            this.listView.onRefreshComplete();
        }

        final List<JSONullableObject> temp = JSONUtils.nullableList(data);
        final List<JSONullableObject> list = this.getAdapter().getList();
        // Three cases: with no list yet the response becomes the list; on load-more it is appended
        // in place to the existing list; otherwise it replaces the list.
        if (list == null) {
            this.getAdapter().setList(temp);
        } else {
            if (more) {
                list.addAll(temp);
            } else {
                this.getAdapter().setList(temp);
            }
        }
        this.getAdapter().notifyDataSetChanged();
        UIUtils.setListViewHeightBasedOnChildren(weiboList);

    }

    public AbstractAdapter getAdapter() {
        if (this.adapter == null) {
            this.adapter = new WeiboAdapter(this, this);
        }
        return this.adapter;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_person;
    }

    protected String getUrl(String url) {

        // Example with num 2: "/weibo" becomes restUrl + "/weibo?page=2&rows=10", while a path
        // that already contains '?' gets "&page=2&rows=10" appended instead.
        return url.indexOf('?') == -1 ? ChildApplication.education.getRestUrl() + url
                + "?page=" + this.num + "&rows=" + this.row() : ChildApplication.education.getRestUrl() + url
                + "&page=" + this.num + "&rows=" + this.row();

    }
    protected String url() {
        // Type 0 filters posts by teacherId and any other type by studentId, each with the current
        // id.
        return this.type == 0 ? URLUtils.url("/weibo",
                "teacherId", Long.toString(this.id)) : URLUtils
                .url("/weibo",
                        "studentId",
                        Long.toString(this.id));
    }


}
