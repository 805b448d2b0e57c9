/*
 * Declares an activity that adds no members of its own to BaseActivity.
 */
package cn.com.minovio.child.module.classes.message;

import cn.com.minovio.child.BaseActivity;

public class ChatActivity extends BaseActivity {

}
