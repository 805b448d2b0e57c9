/*
 * Drives RegisterActivity and PasswordResetActivity through the SMS-code flow. askCode types a
 * mobile number, taps the verify button, waits for the confirmation dialog and reads the code the
 * StubServer recorded. Registration is tried first with a code that is surely wrong, then with the
 * right one, after which the new parent can log in. A 10-digit mobile number is refused before any
 * code is sent or account created, and a reset stores the new password.
 */
package cn.com.minovio.child;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import cn.com.minovio.child.module.user.PasswordResetActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs: a parent registers with an SMS code; a user resets the password by SMS code. */
public class RegisterTest extends CoreTest {
	private static final String MOBILE = "13900000199";

	/** Asks for a code for the mobile typed in and returns the code the stand-in sent. */
	private String askCode(Activity activity, String mobile) {
		type(activity, R.id.mobile, mobile);
		click(activity, R.id.verifyButton);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("验证码已发出", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// server.codes maps each mobile number to the code it was sent.
		return server.codes.get(mobile);
	}

	@Test
	public void parentRegistersAndLogsIn() {
		final RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		String code = askCode(activity, MOBILE);
		// Picks a six-digit code that differs from the real one whatever that is: "111111" if the
		// real code is "000000", else "000000".
		type(activity, R.id.name, "李妈妈", R.id.password, PASSWORD, R.id.verify, "000000".equals(code) ? "111111" : "000000");
		click(activity, R.id.register);
		waitFor(() -> "注册失败，验证码错误".equals(toast()));

		type(activity, R.id.verify, code);
		click(activity, R.id.register);
		waitFor(() -> activity.isFinishing());
		assertEquals("注册成功", toast());

		login(MOBILE);
		assertTrue(Session.getInstance().isParents());
		assertEquals("李妈妈", Session.getInstance().getUserName());
	}

	@Test
	public void wrongLengthMobileGetsNoCode() {
		RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// Ten digits, one short of MOBILE, so the length check refuses it.
		type(activity, R.id.mobile, "1390000019");
		click(activity, R.id.verifyButton);
		type(activity, R.id.name, "李妈妈", R.id.password, PASSWORD, R.id.verify, "123456");
		click(activity, R.id.register);

		assertEquals(activity.getString(R.string.error_invalid_username), error(activity, R.id.mobile));
		// The verify button is still enabled, so no code request was made that would have disabled
		// it.
		assertTrue(activity.findViewById(R.id.verifyButton).isEnabled());
		assertTrue(server.codes.isEmpty());
		assertTrue(server.store.find("account", "username", "1390000019").isEmpty());
	}

	@Test
	public void passwordResetBySmsCode() {
		final PasswordResetActivity activity = Robolectric.buildActivity(PasswordResetActivity.class).setup().get();
		String code = askCode(activity, PARENT);
		type(activity, R.id.verify, code, R.id.password, "abc789");
		click(activity, R.id.button);
		waitFor(() -> activity.isFinishing());

		assertEquals("密码修改成功", toast());
		// The reset is checked in the server's stored account, not only through the toast.
		assertEquals("abc789", server.store.first("account", "username", PARENT).get("password").getAsString());
	}
}
