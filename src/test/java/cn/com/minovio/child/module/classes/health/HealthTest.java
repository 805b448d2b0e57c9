/*
 * Checks that the health button on a parent's user tab, with the tab's fragment hosted in an
 * activity, starts the health screen, and that the screen's header shows its title.
 */
package cn.com.minovio.child.module.classes.health;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import cn.com.minovio.child.R;
import cn.com.minovio.child.fragment.NewUserFragment;
import cn.com.minovio.child.module.classes.ClassesOtherTest;

import org.junit.Test;

/** Job 20: the health entry of a parent's user tab. */
public class HealthTest extends ClassesOtherTest {

	@Test
	public void parentOpensHealthFromTheUserTab() {
		login(PARENT);
		FragmentActivity tab = host(new NewUserFragment());
		tab.findViewById(R.id.health_btn).performClick();
		HealthActivity health = started(tab);
		assertEquals("健康", ((TextView) health.findViewById(R.id.head_title)).getText().toString());
	}
}
