package cn.com.minovio.child;

import static org.junit.Assert.*;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SmokeTest extends AppTest {
	@Test
	public void logsIn() {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) a.findViewById(R.id.login_username)).setText(TEACHER);
		((EditText) a.findViewById(R.id.login_password)).setText(PASSWORD);
		a.findViewById(R.id.login).performClick();
		System.out.println("URL=" + ChildApplication.education.getRestUrl()); try { waitFor(() -> "登录成功".equals(toast())); } finally { System.out.println("TOAST=" + toast()); }
		assertEquals("王老师", Session.getInstance().getUserName());
		assertTrue(a.isFinishing());
	}
}
