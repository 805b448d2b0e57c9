/*
 * Lists the electives open to the current student, fetched from /elective with the studentId, and
 * lets the user tick them in ElectiveChooseAdapter. Submit reads that adapter's selectedCourseSet
 * and posts the term, the student id and one electiveId for each ticked course to
 * /elective/student. On success the screen closes. On failure a toast asks the user to refresh and
 * check whether the course is full.
 */
package cn.com.minovio.child.module.classes.elective;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableListActivity;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.util.URLUtils;

import java.util.Set;

public class ElectiveChooseActivity extends RefreshableListActivity {
	private ElectiveChooseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView refreshImage = (ImageView) findViewById(R.id.head_refresh);
		refreshImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The toast appears as soon as refresh() returns, whatever happens to the reload.
				refresh();
				Toast.makeText(ElectiveChooseActivity.this, "刷新成功", Toast.LENGTH_SHORT).show();
			}
		});
		Button submitButton = (Button)findViewById(R.id.electiveEnsure);
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Set<Long> selectedCourseSet = ElectiveChooseActivity.this.getAdapter().selectedCourseSet;
				HttpAsyncTask task = new HttpAsyncTask(ElectiveChooseActivity.this);
				task.setPath("/elective/student");
				task.setMessage("数据提交中...");
				// The term comes from the session's global "term.default" setting.
				task.addParameter("term", Session.getInstance().getGlobal().getString("term.default"));
				task.addParameter("studentId", Session.getInstance().getStudentId());
				// electiveId is added once for each selected id, and the ids come in HashSet
				// order. If nothing is selected, no electiveId is sent at all.
				for (Long id : selectedCourseSet) {
					task.addParameter("electiveId", id.toString());
				}
				task.post(new HttpAsyncTask.Callback(){
					@Override
					public void success(int code, byte[] data) {
						Toast.makeText(ElectiveChooseActivity.this, "选课成功", Toast.LENGTH_SHORT).show();
						ElectiveChooseActivity.this.finish();
					}

					@Override
					public void failure(int code, byte[] data) {
						Toast.makeText(ElectiveChooseActivity.this, "选课失败，请刷新检查选课是否已满", Toast.LENGTH_SHORT).show();
					}
					
				});
			}
			
		});
	}

	protected int getTitleId() {
		return R.string.electiveChoose;
	}

	protected int getLayoutId() {
		return R.layout.elective_activity;
	}

	/**
	 * Every call returns the same adapter, so submit reads the selection that the rows are
	 * updating.
	 */
	@Override
	protected ElectiveChooseAdapter getAdapter() {
		if (adapter == null) {
			adapter = new ElectiveChooseAdapter(this);
		}
		return adapter;
	}

	@Override
	protected int getListId() {
		return R.id.elective_list;
	}

	@Override
	protected String url() {
		// Asks for the electives with the current student's id as the studentId query parameter.
		return URLUtils.url("/elective", "studentId", Session.getInstance()
				.getStudentId());
	}
}
