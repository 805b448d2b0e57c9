/*
 * Builds the knowledge-list rows from the JSON entries held by the base adapter, showing each
 * entry's name and description. Tapping a row opens the detail screen with the entry's "id" in a
 * bundle. For session type 0, a long press asks for confirmation and then sends a DELETE request
 * for that entry, reporting the outcome in a toast. Rows are recycled, and a ViewHolder stored in
 * each view's tag means the text views are looked up once per inflated view.
 */
package cn.com.minovio.child.module.classes.course.knowledge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.IntentClickListener;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.Session;

public class CourseKnowledgeAdapter extends AbstractAdapter {


    public CourseKnowledgeAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View v, ViewGroup arg2) {
        ViewHolder holder;
        // A null view means no row is available for reuse, so one is inflated and its holder is
        // stored in the tag; otherwise the holder saved at the earlier inflation is read back.
        if (v == null) {
            v = super.getLayoutInflater().inflate(
                    R.layout.course_knowledge_item, null);
            holder = new ViewHolder();
            holder.titleView = (TextView) v.findViewById(R.id.knowledge_title);
            holder.descriptView = (TextView) v.findViewById(R.id.knowledge_description);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        // The text and listeners are set on every call, not only on inflation, because a reused
        // view may now show a different entry and must act on that entry's id.
        final JSONullableObject object = (JSONullableObject) getList().get(position);
        holder.titleView.setText(object.getString("name"));
        holder.descriptView.setText(object.getString("description"));
        Bundle bundle = new Bundle();
        bundle.putLong("id", object.getLong("id"));
        v.setOnClickListener(new IntentClickListener(CourseKnowledgeDetailActivity.class, bundle));

        // The delete option is offered only when the session type is 0.
        if (Session.getInstance().getType() == 0) {
            v.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    new AlertDialog.Builder(CourseKnowledgeAdapter.this.getContext())
                            .setTitle("你确定删除内容吗？")
                            .setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            HttpAsyncTask task = new HttpAsyncTask(CourseKnowledgeAdapter.this.getContext());
                                            // The path is the collection path plus the entry id;
                                            // for example, id 42 gives "/courseKnowledge/42".
                                            task.setPath("/courseKnowledge/" + object.getLong("id"));
                                            task.delete(new HttpAsyncTask.Callback() {

                                                @Override
                                                public void success(int statusCode, byte[] httpResponseContent) {
                                                    // Both outcomes only show a toast, and both ignore
                                                    // the status code and the response body.
                                                    Toast.makeText(CourseKnowledgeAdapter.this.getContext(), "删除成功", Toast.LENGTH_LONG).show();
                                                }

                                                @Override
                                                public void failure(int statusCode, byte[] httpResponseContent) {
                                                    Toast.makeText(CourseKnowledgeAdapter.this.getContext(), "删除失败", Toast.LENGTH_LONG).show();
                                                }

                                            });
                                        }
                                    }).setNegativeButton("取消", null).show();
                    // Consumed, so the row's click does not also open the detail screen.
                    return true;
                }
            });
        }

        return v;
    }

    /**
     * Holds a row's two text views so getView does not need findViewById again when that view is
     * reused.
     */
    class ViewHolder {
        TextView titleView;
        TextView descriptView;
    }

}
