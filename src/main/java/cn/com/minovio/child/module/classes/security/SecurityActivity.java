/*
 * Hosts the security screen and picks its body by user type: a session type of 0 gets the teacher
 * fragment with the summary image hidden, and any other type gets the student fragment.
 */
package cn.com.minovio.child.module.classes.security;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.Session;

public class SecurityActivity extends RefreshableActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		ImageView securitySummary = (ImageView)findViewById(R.id.security_summary);
		// Tapping the summary opens the record list in SecurityRecordActivity.
		securitySummary.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(view.getContext(), SecurityRecordActivity.class);
				startActivity(intent);
				
			}
		});
		if(Session.getInstance().getType() == 0){
			// With type 0 the summary is hidden, so only other types can reach the record list
			// from here.
			securitySummary.setVisibility(View.GONE);
			SecurityTeacherFragment securityTeacherFragment = new SecurityTeacherFragment();
			fragmentTransaction.add(R.id.security_fragment, securityTeacherFragment);
		}else{
			SecurityStudentFragment securityStudentFragment = new SecurityStudentFragment();
			fragmentTransaction.add(R.id.security_fragment, securityStudentFragment);
		}
		// A single commit after exactly one fragment has been added to the security_fragment
		// container.
		fragmentTransaction.commit();
	}
	@Override
	public int getTitleId() {
		return R.string.classes_security;
	}
	@Override
	protected int getLayoutId() {
		return R.layout.security;
	}
}
