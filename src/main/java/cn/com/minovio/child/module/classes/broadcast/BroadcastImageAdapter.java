/*
 * Shows a scrolling set of image thumbnails and opens a full-screen viewer when one is tapped.
 * Each set... method builds a base path from a file URL held by ChildApplication.education, then
 * an id, a module name and a record id. From that base it fills two parallel lists: urlList drives
 * the item count and the thumbnails, and largeUrlList is what a tap hands to ImageActivity. If
 * largeUrlList is null, a tap hands over urlList instead. The setters only replace the lists and
 * none of them calls notifyDataSetChanged, so the caller must refresh the view after changing
 * data.
 */
package cn.com.minovio.child.module.classes.broadcast;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.R;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.module.ImageActivity;
import cn.com.minovio.child.widget.fitimageview.FitImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BroadcastImageAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Layout resource inflated for each item; it must contain a FitImageView with id image, or the
     * cast and the later calls fail.
     */
    private int res;
    /**
     * Both lists may be null before a setter runs; getCount treats a null urlList as zero items.
     */
    private List<String> urlList;
    private List<String> largeUrlList;

    public BroadcastImageAdapter(Context context, int res) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        this.res = res;
    }

    /**
     * Keeps the caller's list references as given, so later changes by the caller show up here.
     */
    public void set(List<String> urlList, List<String> largeUrlList) {
        this.urlList = urlList;
        this.largeUrlList = largeUrlList;
    }

    public void setEducationImage(String module, long educationId, long id, int num, long time) {
        // Example: educationId 5, module news and id 9 give the education file URL followed by
        // /5/news/9.
        final String path = ChildApplication.education.getEducationFileUrl() + "/" + educationId + "/" + module + "/" + id;
        urlList = new ArrayList<String>();
        largeUrlList = new ArrayList<String>();
        for (int j = 0; j < num; j++) {
            urlList.add(path + "/" + j + ".jpg?" + time);
            largeUrlList.add(path + "/" + j + "@l.jpg?" + time);
        }
    }

    public void setSchoolImage(String module, long id, int num, long time) {
        final String path = ChildApplication.education.getFileUrl() + "/" + Session.getInstance().getSchoolId() + "/" + module + "/" + id;
        urlList = new ArrayList<String>();
        largeUrlList = new ArrayList<String>();
        for (int j = 0; j < num; j++) {
            // Here both lists get the same @l.jpg URL, so the thumbnails load the large file as
            // well.
            urlList.add(path + "/" + j + "@l.jpg?" + time);
            largeUrlList.add(path + "/" + j + "@l.jpg?" + time);
        }
    }

    /**
     * Only urlList is replaced, with one URL made of the path plus .jpg and no time query;
     * largeUrlList keeps whatever value it had before.
     */
    public void setSchoolStarImage(String module, long id) {
        final String path = ChildApplication.education.getFileUrl() + "/" + Session.getInstance().getSchoolId() + "/" + module + "/" + id;
        urlList = new ArrayList<String>();
        urlList.add(path + ".jpg");
    }

    public void setClassesImage(String module, long id, long time) {
        final String path = ChildApplication.education.getFileUrl() + "/" + Session.getInstance().getSchoolId() + "/" + module + "/" + id;
        urlList = new ArrayList<String>();
        largeUrlList = new ArrayList<String>();
        // The id appears twice, once as the directory and once as the file name, for example
        // module/7/7.jpg?time.
        urlList.add(path + "/" + id + ".jpg?" + time);
        largeUrlList.add(path + "/" + id + "@l.jpg?" + time);
    }

    /**
     * Creates the list lazily, so callers always get a non-null, live list they can add to.
     */
    public List<String> getUrlList() {
        if (urlList == null) {
            urlList = new ArrayList<String>();
        }

        return urlList;
    }

    @Override
    public int getCount() {
        return urlList == null ? 0 : urlList.size();
    }

    @Override
    public Object getItem(int position) {
        // Has no bounds check; callers must pass a position below getCount.
        return urlList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(res, null);
            viewHolder = new ViewHolder();
            viewHolder.imageView = (FitImageView) convertView.findViewById(R.id.image);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The listener is set again on every bind so it captures the current position; a recycled
        // view would otherwise open the viewer at a stale index.
        viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ImageActivity.class);
                    // NEW_TASK lets startActivity work when the context is not an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (largeUrlList == null) {
                        intent.putExtra("urlList", (Serializable)urlList);
                    } else {
                        intent.putExtra("urlList", (Serializable)largeUrlList);
                    }
                    intent.putExtra("index", position);
                    context.startActivity(intent);
                }
            }
        );

        // Thumbnails always come from urlList, even when largeUrlList is set.
        ImageLoader.getInstance().displayImage(urlList.get(position), viewHolder.imageView);
        return convertView;
    }

    class ViewHolder {
        public FitImageView imageView;
    }

    public void setGrowImage(String module, long studentId, long growId, int num) {
        // Growth images sit under student/studentId in the school's tree and carry no time query
        // string; a num of zero or less leaves both lists empty.
        final String path = ChildApplication.education.getFileUrl() + "/" + Session.getInstance().getSchoolId() + "/student/" + studentId + "/" + module + "/" + growId;
        urlList = new ArrayList<String>();
        largeUrlList = new ArrayList<String>();
        if (num > 0) {
            for (int j = 0; j < num; j++) {
                urlList.add(path + "/" + j + ".jpg");
                largeUrlList.add(path + "/" + j + "@l.jpg");
            }
        }
    }
}
