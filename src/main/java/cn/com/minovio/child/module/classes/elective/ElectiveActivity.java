/*
 * Gives RefreshableActivity its title and layout ids, and both point to the classmate resources.
 */
package cn.com.minovio.child.module.classes.elective;

import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;

public class ElectiveActivity extends RefreshableActivity {
	public int getTitleId(){
 		return R.string.classes_classmate;
     }
	   	protected int getLayoutId(){
			return R.layout.classmate;
		   }
}
