/*
 * Builds the title view, three buttons and, only when collect bytes are present, the favourite
 * toggle, all from the intent's extras in onCreate. Copy and send both finish the panel straight
 * after they act, so it does not stay open once an action is chosen. shareObject is kept in a
 * field because the click handlers read it after onCreate has returned.
 */
package cn.com.minovio.child;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.com.minovio.child.model.ShareObject;

/**
 * Share panel for the "shareObject" extra: copy its link or send it through the system's share
 * chooser. When the raw item ("collect") comes along, the panel also offers to collect it as a
 * favourite.
 */
public class SharedActivity extends Activity {

	private ShareObject shareObject;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shared);
		shareObject = (ShareObject) getIntent().getSerializableExtra("shareObject");

		TextView titleText = (TextView) findViewById(R.id.share_title);
		// The extra is cast without a check, so the starter must put a ShareObject under
		// "shareObject".
		titleText.setText(shareObject.getTitle());

		findViewById(R.id.share_copy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				// The title becomes the clip's label, and only the link is copied as the clip
				// text.
				clipboard.setPrimaryClip(ClipData.newPlainText(shareObject.getTitle(), shareObject.getLinkUrl()));
				Toast.makeText(SharedActivity.this, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
				finish();
			}
		});
		findViewById(R.id.share_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, shareObject.getTitle());
				// Title and link are joined with a newline, so apps that ignore the subject still
				// receive the title.
				intent.putExtra(Intent.EXTRA_TEXT, shareObject.getTitle() + "\n" + shareObject.getLinkUrl());
				// A chooser is shown each time instead of letting a default app take the intent.
				startActivity(Intent.createChooser(intent, getString(R.string.share)));
				finish();
			}
		});
		findViewById(R.id.share_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// A null array means no raw item came along, and the toggle is left as the layout has it.
		byte[] collect = getIntent().getByteArrayExtra("collect");
		if (collect != null) {
			// The button shows once the current state is known.
			JSONullableObject object = new JSONullableObject(collect);
			ToggleButton favoriteButton = (ToggleButton) findViewById(R.id.favorite);
			// The id, title and createTime come from the raw item, the module comes from the share
			// object, and the login state comes from the session.
			Helper.favorite(this, shareObject.getModule(), object.getLong("id"), object.getString("title"), object.getLong("createTime"), favoriteButton, Session.getInstance().isLogined());
		}
	}
}
