/*
 * Shows the session's class name and wires two buttons, through IntentClickListener, to the
 * screens listing the class's parents and its pending join requests.
 */
package cn.com.minovio.child.module.user.classes;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import cn.com.minovio.child.IntentClickListener;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.Session;

/**
 * The teacher's class: its name, the parents already in it (ClassesManageActivity) and the
 * parents asking to join (ClassesAuditActivity).
 */
public class ClassesActivity extends RefreshableActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// After the base setup, the class name is read from Session only once. A later change to
		// the session shows only when this screen is created again.
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.classes_name)).setText(Session.getInstance().getClassesName());
		((Button) findViewById(R.id.manage_btn)).setOnClickListener(new IntentClickListener(ClassesManageActivity.class));
		((Button) findViewById(R.id.audit_btn)).setOnClickListener(new IntentClickListener(ClassesAuditActivity.class));
	}

	@Override
	protected int getTitleId() {
		return R.string.classes_mine;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_classes;
	}
}
