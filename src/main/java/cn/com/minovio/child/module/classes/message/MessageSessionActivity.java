/*
 * Switches between two pages in one container. Each tab tap runs setTabSelection, which recolours
 * both tabs, hides the other page, and then adds or shows the chosen page, all in one transaction.
 * fragments keeps each page once it is created, so a hidden page keeps its state.
 */
package cn.com.minovio.child.module.classes.message;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.RefreshableFragment;
import cn.com.minovio.child.module.classes.message.contact.MessageContactFragment;

/**
 * The messages screen with two pages: the chat sessions (MessageChatHistoryFragment) and the class
 * contacts (MessageContactFragment). A page is created on its first visit and kept afterwards.
 */
public class MessageSessionActivity extends RefreshableActivity implements View.OnClickListener {
	private TextView[] tabs = new TextView[2];
	private RefreshableFragment[] fragments = new RefreshableFragment[2];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tabs[0] = (TextView) findViewById(R.id.message_session_tab);
		tabs[1] = (TextView) findViewById(R.id.message_contact_tab);
		tabs[0].setOnClickListener(this);
		tabs[1].setOnClickListener(this);
		// The first page is created here at launch; the second waits until its tab is tapped.
		setTabSelection(0);
	}

	@Override
	public void onClick(View v) {
		// Any view other than the second tab selects the first.
		setTabSelection(v == tabs[1] ? 1 : 0);
	}

	private void setTabSelection(int index) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.length; i++) {
			tabs[i].setTextColor(getResources().getColor(i == index ? R.color.top_text_selected : R.color.top_text_unselected));
			// Hiding is skipped for a page that was never created, since there is nothing to hide.
			if (i != index && fragments[i] != null) {
				transaction.hide(fragments[i]);
			}
		}
		if (fragments[index] == null) {
			fragments[index] = index == 0 ? new MessageChatHistoryFragment() : new MessageContactFragment();
			transaction.add(R.id.message_fragment, fragments[index]);
		} else {
			// Tapping the current tab again shows a page that is already shown, which changes
			// nothing.
			transaction.show(fragments[index]);
		}
		transaction.commit();
	}

	@Override
	protected int getTitleId() {
		return R.string.message_session;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.message_session;
	}
}
