/*
 * Keeps the picks from two child screens in fields. The region result sets regionCode, which
 * unlocks the school picker, and the school result sets schoolId and classesId. The submit
 * listener treats classesId 0 as nothing chosen, then requires a name and posts the three values
 * through HttpAsyncTask. Picks arrive in onActivityResult, told apart by the request codes below.
 * A new region clears the class, so submit stays blocked until a school is picked again.
 */
package cn.com.minovio.child.module.user.addchilds;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.component.RegionSelectActivity;
import cn.com.minovio.child.component.SchoolSelectActivity;
import cn.com.minovio.child.util.UIUtils;

/**
 * Adds a child to the parent's account: pick the region (RegionSelectActivity), then school and
 * class (SchoolSelectActivity), type the child's name, and POST rest /student (schoolId,
 * classesId, name). The class's teacher then audits the request. Result 0 tells MyKidsActivity to
 * reload.
 */
public class StudentActivity extends RefreshableActivity {
	/**
	 * These are request codes for startActivityForResult; onActivityResult matches them to tell
	 * the two pickers apart.
	 */
	private static final int SELECT_REGION = 2;
	private static final int SELECT_SCHOOL = 3;
	/**
	 * This result code is handed back to the caller after a successful add.
	 */
	private static final int REFRESH = 0;

	private TextView regionText;
	private TextView schoolText;
	private EditText nameEdit;
	/**
	 * Null until a region is returned; while it is null the school click listener shows a toast
	 * instead of opening the school picker.
	 */
	private String regionCode;
	private long schoolId;
	/**
	 * Zero means no class is picked, both at start and after a region change; submit is refused
	 * while it is 0.
	 */
	private long classesId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		regionText = (TextView) findViewById(R.id.region);
		schoolText = (TextView) findViewById(R.id.school);
		nameEdit = (EditText) findViewById(R.id.name);
		regionText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(v.getContext(), RegionSelectActivity.class), SELECT_REGION);
			}
		});
		schoolText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (regionCode == null) {
					Toast.makeText(v.getContext(), "请先选择地区", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(v.getContext(), SchoolSelectActivity.class);
					intent.putExtra("regionCode", regionCode);
					startActivityForResult(intent, SELECT_SCHOOL);
				}
			}
		});
		TextView submit = (TextView) findViewById(R.id.submit);
		submit.setVisibility(View.VISIBLE);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIUtils.closeKeyboard(StudentActivity.this);
				String name = nameEdit.getText().toString();
				// The class check comes before the name check, so with neither given the user is
				// first asked to pick a school and class.
				if (classesId == 0) {
					Toast.makeText(v.getContext(), "请选择学校和班级", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(name)) {
					nameEdit.setError(getString(R.string.error_field_required));
				} else {
					HttpAsyncTask task = new HttpAsyncTask(v.getContext());
					task.setMessage("提交中...");
					task.setPath("/student");
					// The ids travel as decimal strings, so schoolId 15 is sent as "15".
					task.addParameter("schoolId", Long.toString(schoolId));
					task.addParameter("classesId", Long.toString(classesId));
					task.addParameter("name", name);
					task.post(new HttpAsyncTask.Callback() {
						@Override
						public void success(int statusCode, byte[] body) {
							Toast.makeText(StudentActivity.this, "添加成功，请等待教师审核", Toast.LENGTH_SHORT).show();
							setResult(REFRESH);
							finish();
						}

						@Override
						public void failure(int statusCode, byte[] body) {
							Toast.makeText(StudentActivity.this, "添加失败", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both pickers are checked against the same result code. A cancelled pick, or a result
		// without data, changes nothing.
		if (resultCode != RegionSelectActivity.SELECTED || data == null) {
			return;
		}
		if (requestCode == SELECT_REGION) {
			regionCode = data.getStringExtra("region");
			regionText.setText(data.getStringExtra("name"));
			// A new region clears the school and class picked in the old one.
			classesId = 0;
			schoolText.setText(R.string.student_school_hint);
		} else if (requestCode == SELECT_SCHOOL) {
			schoolId = data.getLongExtra("schoolId", 0);
			// A result without "id" reads as 0, which leaves submit blocked.
			classesId = data.getLongExtra("id", 0);
			schoolText.setText(data.getStringExtra("name"));
		}
	}

	@Override
	protected int getTitleId() {
		return R.string.add_student;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_add_student;
	}
}
