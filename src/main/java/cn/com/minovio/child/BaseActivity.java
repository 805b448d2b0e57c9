package cn.com.minovio.child;

import android.support.v4.app.FragmentActivity;

/**
 * A plain screen base for activities that show no title bar or remote data (RefreshableActivity
 * is the base for those that do).
 */
public class BaseActivity extends FragmentActivity {
}
