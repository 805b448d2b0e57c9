/*
 * Lets the user pick one course for the current class and returns it to the caller. onCreate
 * starts the fetch, then builds the adapter and the list; the success callback fills the adapter
 * and attaches it, and an item tap returns the course name and id with result code 110.
 */
package cn.com.minovio.child.module.classes.course.exercisebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.util.JSONUtils;

import java.util.List;

public class SelectSubjectActivity extends Activity {

	private ListView listView; 
	private List<JSONullableObject> list;
	private PopuwindowAdapter popAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popuwindowlist);

		// Called before popAdapter and listView are assigned; the success callback uses both, so
		// it must arrive after onCreate has finished.
		getData();

		popAdapter = new PopuwindowAdapter(this);

		// Tapping the root layout finishes without setResult, so the caller gets no selection.
		LinearLayout ll = (LinearLayout) this.findViewById(R.id.ll_root);
		ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		listView = (ListView) this.findViewById(R.id.lv_popuwindow);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent data = new Intent();

				data.putExtra("subject",
						list.get(position).getString("courseName").toString());
				// Both extras are sent as strings, the course id included.
				data.putExtra("courseId", list.get(position).getString("courseId").toString());
				setResult(110, data);

				finish();
			}
		});
	}

	private void getData() {
		HttpAsyncTask task = new HttpAsyncTask(this);

		task.setPath("/classesTeacher/teacher");
		task.addParameter("classesId", Session.getInstance().getClassesId());
		// Only the first page, of up to 100 rows, is requested.
		task.addParameter("page", "0");
		task.addParameter("rows", "100");
		task.get(new HttpAsyncTask.Callback() {
			
			@Override
			public void success(int statusCode, byte[] bs) {
				list = JSONUtils.nullableList(bs);
				popAdapter.setList(list);
				
				listView.setAdapter(popAdapter);
			}
			
			@Override
			public void failure(int statusCode, byte[] bs) {
				Toast.makeText(SelectSubjectActivity.this, "获取数据失败", Toast.LENGTH_LONG).show();
			}
		});
	}
}
