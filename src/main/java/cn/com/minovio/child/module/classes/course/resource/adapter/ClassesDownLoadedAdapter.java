/*
 * Shows downloadable resources as rows built from JSON items in the inherited list. Each row looks
 * for its attachment under external storage at child/<schoolId>/download/<name>, and getPath
 * builds that path for binding, opening and deleting alike. A row shows a done mark when the file
 * exists, a pin badge while inside its pin period, and the name, source, download count, upload
 * time and size. Tapping a row opens the local file in another app, and the copy link button
 * copies the full web address. A long press offers deletion, which removes the file and its id
 * from the stored download list, hides the row and broadcasts a refresh.
 */
package cn.com.minovio.child.module.classes.course.resource.adapter;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.Helper;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.module.school.source.utils.DownLoadList;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 资源库的
 */
public class ClassesDownLoadedAdapter extends AbstractAdapter {
    /**
     * Static, so it holds whichever row was bound last across every instance of this adapter; each
     * listener receives its own holder reference at bind time.
     */
    private static ViewHolder holder;
    private View view;
    /**
     * Overwritten on each bind; the listeners capture final locals, so they do not depend on this
     * field.
     */
    private JSONullableObject object;
    /**
     * Recomputed from the file's existence on every bind, so a recycled row never keeps another
     * item's state.
     */
    private boolean isDownLoad = false;

    public ClassesDownLoadedAdapter(Context context) {
        super(context);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            view = super.getLayoutInflater().inflate(R.layout.item_school_res, null);
            convertView = view;

            holder = new ViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.image);
            holder.isComplete = (ImageView) convertView.findViewById(R.id.iv_iscomplete);
            holder.copyLink = (TextView) convertView.findViewById(R.id.copy_link);
            holder.top = (TextView) convertView.findViewById(R.id.top);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.from = (TextView) convertView.findViewById(R.id.from);
            holder.nums = (TextView) convertView.findViewById(R.id.nums);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressbar);
            holder.left = (TextView) convertView.findViewById(R.id.left);
            holder.right = (TextView) convertView.findViewById(R.id.right);

            holder.btns = (FrameLayout) convertView.findViewById(R.id.btns);
            holder.pause = (ImageView) convertView.findViewById(R.id.pause);
            holder.stop = (ImageView) convertView.findViewById(R.id.stop);
            holder.preview = (TextView) convertView.findViewById(R.id.preview);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // An item whose text form is "null" counts as empty, and its row is hidden instead of
        // bound.
        String itemText = getList().get(position).toString() + "";
        if (!itemText.equals("null")) {
            // A recycled row may have been hidden for an empty item or a deleted file.
            convertView.setVisibility(View.VISIBLE);
            object = (JSONullableObject) getList().get(position);
            // Name, address, suffix, type, size and upload time come from this nested attachment
            // object; ids, course, source and pin dates come from the outer item.
            JSONullableObject attchement = object.getObject("attachment");

            // Read once per bind and used only for the pin period check below.
            final long currentTime = System.currentTimeMillis();
            final long schoolId = object.getLong("schoolId");
            final String CourseName = object.getString("courseName");
            final long resourceId = object.getLong("resourceId");
            final String name = attchement.getString("attachmentName");
            final String Url = attchement.getString("attachmentWebAddr");//下载链接
            final String contentType = attchement.getString("attachmentSuffix");
            String attachmentContentType = attchement.getString("attachmentContentType");
            final File file = new File(getPath(schoolId, name));
            if(file.exists()){
                isDownLoad = true;
            }else{
                isDownLoad = false;
            }

            // The icon is chosen from the attachment's content type.
            Helper.setResImages(holder.imageView, attchement.getString("attachmentContentType"), convertView);

            holder.isComplete.setVisibility(isDownLoad ? View.VISIBLE : View.GONE);
            // 置顶时间处理
            String topstart = object.getString("topStart")+"";
            String topend = object.getString("topEnd")+"";
            // The pin badge needs both dates. The + "" turns a null string into "null". Dates
            // parse to local midnight, so a row is pinned from just after midnight on the start
            // day until midnight at the start of the end day. The end day itself is not pinned. If
            // either date is missing the badge is hidden; if one is unparsable, the badge keeps the
            // visibility the row view already had.
            if (!topstart.equals("null") && !topend.equals("null")) {
                DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    Date startTime = sdf.parse(topstart);
                    Date endTime = sdf.parse(topend);

                    boolean isTop = currentTime < endTime.getTime() && startTime.getTime() < currentTime;
                    holder.top.setVisibility(isTop ? View.VISIBLE : View.GONE);

                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                holder.top.setVisibility(View.GONE);
            }

            holder.name.setText(attchement.getString("attachmentName"));
            holder.from.setText(object.getString("from"));
            holder.nums.setText(object.getString("downloadCount"));

            // The upload time is formatted by Helper.getTime, and the byte count is turned into
            // display text by bytes2kb.
            String time = Helper.getTime(attchement.getLong("attachmentUploadTime"));
            holder.left.setText(time);

            final String size = Helper.bytes2kb(attchement.getLong("attachmentSize"));
            holder.right.setText(size);

            // The copied address joins the file server base from ChildApplication.education with
            // the attachment's relative web address.
            holder.copyLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(ChildApplication.education.getFileUrl() + Url);
                    Toast.makeText(context, "已复制到粘贴板", Toast.LENGTH_SHORT).show();
                }
            });

            // Both listeners are rebuilt on every bind with this item's own values, so a recycled
            // row never acts on the item it showed before.
            convertView.setOnClickListener(new DownloadListener(holder, schoolId, resourceId, name, CourseName, contentType, Url));
            // The attachment id is read from the outer item, not the attachment object, and it is
            // the key used later to update the stored download list.
            convertView.setOnLongClickListener(new DelListener(resourceId, file, object.getString("attachmentId")));
        } else {
            // A hidden row still takes up its position in the adapter's count.
            convertView.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Opens the local copy with another app. When the file is not on disk the click does nothing.
     */
    private class DownloadListener implements View.OnClickListener {

        private ViewHolder holder;

        private Long schoolId, id;
        private String name,
                contentType;
        private String Url;
        private String CourseName;


        private DownloadListener(ViewHolder holder, Long schoolId, Long id, String name, String CourseName, String contentType, String Url) {
            this.holder = holder;
            this.schoolId = schoolId;
            this.id = id;
            this.name = name;
            this.Url = Url;
            this.contentType = contentType;
            this.CourseName = CourseName;
        }


        @Override
        public void onClick(View view) {
            // The path is checked again at click time, so a file deleted after binding is not
            // handed to another app.
            File file = new File(getPath(schoolId, name));
            if (file.exists()) {
                Uri uri = Uri.fromFile(new File(getPath(schoolId, name)));
                Intent intent = new Intent();
                // Needed because getContext() may not be an Activity, and starting an activity
                // from a context that is not an Activity requires a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);
                // contentType holds the attachment suffix; when it is null the wildcard type lets
                // any viewer be offered.
                intent.setDataAndType(uri, (contentType == null) ? "*/*" : contentType);
                try {
                    getContext().startActivity(intent);
                } catch (Exception e) {
                    intent.setDataAndType(uri, "*/*");
                    try {
                        getContext().startActivity(intent);
                    } catch (Exception ex) {
                        Toast.makeText(getContext(), "没有可打开此文件的应用", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }

        private String encodeUrl(String url) throws Exception {
            // URLEncoder encodes spaces as "+", which suits form data; replacing them with "%20"
            // gives the encoding used in URL paths.
            return URLEncoder.encode(url, "utf-8").replace("+", "%20");
        }

    }

    /**
     * Handles a long press on a row whose file is already on disk by asking whether to delete the
     * local copy.
     */
    private class DelListener implements View.OnLongClickListener {
        private File file;
        private Long id;
        private String attachesId;

        private DelListener(Long id, File file, String attachesId) {
            this.file = file;
            this.id = id;
            this.attachesId = attachesId;
        }

        @Override
        public boolean onLongClick(final View v) {
            if (file.exists()) {
                // With id -1 no dialog appears, and the press is still consumed.
                if (id != -1) {
                    new AlertDialog.Builder(getContext()).setTitle("删除本地文件")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The file goes first, then its id leaves the stored list. The
                                    // row is hidden at once, the adapter is invalidated, and other
                                    // receivers are told through a broadcast with the action
                                    // "refresh".
                                    file.delete();
                                    deleteList(attachesId, v);
                                    Toast.makeText(getContext(), "删除成功", Toast.LENGTH_SHORT).show();
                                    v.setVisibility(View.GONE);
                                    notifyDataSetInvalidated();
                                    Intent intent = new Intent("refresh");
                                    v.getContext().sendBroadcast(intent);
                                }
                            })
                            .setNegativeButton("取消", null)
                            .show();
                }
            } else {
                Toast.makeText(getContext(), "文件不存在", Toast.LENGTH_LONG).show();
            }
            // The long press is consumed, so the row's click listener does not also open the file
            // when the finger lifts.
            return true;
        }
    }

    /**
     * Caches the row's views, looked up once when the row is inflated and reused through the
     * view's tag.
     */
    class ViewHolder {
        ImageView imageView;
        ImageView isComplete;
        TextView name;
        TextView nums;
        TextView from;
        TextView left, right;
        TextView size;
        TextView time;
        TextView top;
        ProgressBar progressBar;
        LinearLayout timensize;
        FrameLayout btns;
        ImageView pause, stop;
        TextView preview;
        TextView copyLink;
    }

    /**
     * Returns dir plus the name when the name's canonical path stays inside dir, for example
     * "report.pdf" gives ".../download/report.pdf". If the name would escape dir, as with
     * "a/../../x.pdf", or the canonical path fails, only its last component is kept, here "x.pdf".
     * A bare "." or ".." becomes "_" or "__".
     */
    private static String getPath(Long schoolId, String name) {
        String dir = Environment.getExternalStorageDirectory() + "/child/" + schoolId + "/download/";
        String path = dir + name;
        try {
            // The separator is appended so a sibling folder whose name merely starts with
            // "download" does not pass the prefix test.
            if (new File(path).getCanonicalPath().startsWith(new File(dir).getCanonicalPath() + File.separator)) {
                return path;
            }
        } catch (IOException e) {
        }
        // String.valueOf turns a null name into the text "null" rather than throwing.
        String fileName = new File(String.valueOf(name)).getName();
        if (fileName.equals(".") || fileName.equals("..")) {
            fileName = fileName.replace('.', '_');
        }
        return dir + fileName;
    }

    // removes the attachment id from the stored comma-separated download list
    private void deleteList(String attachesId, View v) {
        // The editor is taken up front, but prefs change only when the id is actually in the list.
        SharedPreferences.Editor spEditor = Helper.getSharedPreferences(v.getContext()).edit();
        String string = "";

        boolean listnotnull = DownLoadList.getInstance().getDownloadRes() != null;
        if (listnotnull) string = DownLoadList.getInstance().getDownloadRes();
        // Only the whole id is removed, with the list wrapped in commas so that the first and the
        // last id match too; the wrapping commas are then trimmed. For example, "12,123,34"
        // without "12" leaves ",123,34,", which is trimmed to "123,34".
        if (listnotnull && ("," + string + ",").contains("," + attachesId + ",")) {

            string = ("," + string + ",").replace("," + attachesId + ",", ",");
            if (string.length() > 0) {
                if (string.substring(0, 1).equals(","))
                    string = string.substring(1);
                if (string.length() > 0 && string.substring(string.length() - 1, string.length()).equals(","))
                    string = string.substring(0, string.length() - 1);
            }
            // The preference entry keyed by the attachment id itself is also removed, and commit
            // writes it synchronously before the singleton is updated.
            spEditor.remove(attachesId);
            spEditor.commit();
            DownLoadList.getInstance().setDownloadRes(string);
        }

    }
}
