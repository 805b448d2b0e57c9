/*
 * Starts MainActivity fresh in each test and watches its startup work through Robolectric shadows.
 * After an earlier login has stored credentials, start logs in again with a new session and
 * selects the classes tab. The system notice, halt record 101, appears once per user across
 * restarts. An apk placed in the server's files is offered by a non-cancelable update dialog; its
 * OK starts UpdateAppService, which downloads the file and opens the installer.
 */
package cn.com.minovio.child;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.minovio.child.service.UpdateAppService;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Jobs at start: auto-login with stored credentials, the system notice, the update check. */
public class MainActivityTest extends CoreTest {

	private static MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The shown dialogs titled "系统提示" (notices), or holding the update title (updates). */
	private static List<Dialog> shown(boolean notices) {
		List<Dialog> shown = new ArrayList<Dialog>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// getShownDialogs accumulates every dialog shown during the test, so the counts taken
			// from this list are totals, not what is visible now.
			if (notices ? dialog instanceof AlertDialog && "系统提示".equals(((ShadowAlertDialog) shadowOf(dialog)).getTitle())
					: dialog.findViewById(R.id.tv_title) != null) {
				shown.add(dialog);
			}
		}
		return shown;
	}

	@Test
	public void storedCredentialsLogInAtStart() {
		login(TEACHER);
		String before = Session.getInstance().getId();
		// Only the in-memory session is destroyed; the credentials saved by login remain for the
		// start to use.
		Session.getInstance().destroy();

		final MainActivity activity = start();
		waitFor(() -> Session.getInstance().isLogined());

		assertNotEquals(before, Session.getInstance().getId());
		assertEquals(R.id.fragment_classes, ((RadioGroup) activity.findViewById(R.id.tab)).getCheckedRadioButtonId());
	}

	@Test
	public void systemNoticeShowsOncePerUser() {
		login(TEACHER);
		// Requests run one after another: once the auto-login at start is done, the notice was handled.
		for (int run = 0; run < 2; run++) {
			final String session = Session.getInstance().getId();
			start();
			waitFor(() -> !session.equals(Session.getInstance().getId()));
			// The count is cumulative, so 1 after the second start means the notice was not shown
			// again to the same user.
			assertEquals(1, shown(true).size());
		}
		assertEquals(server.store.get("halt", 101).get("description").getAsString(),
				shadowOf((AlertDialog) shown(true).get(0)).getMessage());

		// A different user has not seen the notice yet, so one more appears, making 2.
		login(PARENT);
		start();
		waitFor(() -> shown(true).size() == 2);
	}

	@Test
	public void newVersionIsOfferedAndDownloaded() throws Exception {
		byte[] apk = "PK apk of version 2.1.0".getBytes("UTF-8");
		// The version in the file name, 2.1.0, is the one the dialog title must show.
		server.files.put(StubServer.EDU_FILE + "/1176/version/child_2.1.0.apk", apk);
		start();
		waitFor(() -> shown(false).size() == 1);
		Dialog dialog = shown(false).get(0);
		assertEquals("发现新版本：2.1.0", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
		assertFalse(shadowOf(dialog).isCancelable());

		dialog.findViewById(R.id.button_ok).performClick();
		Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// The shadow only records the service intent, so the test builds UpdateAppService from it
		// and runs startCommand itself.
		Robolectric.buildService(UpdateAppService.class, download).create().startCommand(0, 1);
		final Intent[] install = new Intent[1];
		// The intent is stored inside the condition, because getNextStartedActivity removes it
		// from the shadow's queue.
		waitFor(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);

		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The file the installer intent points to must hold exactly the bytes the server served.
		assertArrayEquals(apk, Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));
	}
}
