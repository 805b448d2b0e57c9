/*
 * Shows the school tab: a header with the current school's name and logo, a horizontal row of
 * module buttons, and a child container (school_frag) that shows a news list by default. refresh()
 * filters the "rule" list stored in shared preferences to entries that have a school name. It
 * shows the header only when the user is logged in and such entries exist. Tapping the title opens
 * a dialog of all stored rules; choosing one saves its index as "ruleIndex", stops push and logs
 * in again, and on success rebuilds the header. refreshHeader() builds a SchoolFragmentHeadAdapter
 * whose buttons call back into replaceFragment() to swap the container's content.
 */
package cn.com.minovio.child.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.Helper;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.LoginHelper;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableFragment;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.callback.LoginCallback;
import cn.com.minovio.child.component.HorizontalListView;
import cn.com.minovio.child.education.FragmentModule;
import cn.com.minovio.child.module.school.news.NewsListLFragment;
import cn.com.minovio.child.util.JSONUtils;
import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Iterator;
import java.util.List;

public class SchoolFragment extends RefreshableFragment {
	private List<FragmentModule> moduleList;
	private SchoolFragmentHeadAdapter buttonsAdapter;
	private ImageView image;
	private HorizontalListView list;
	private View view;
	@Override
	public int getTitleId() {
		return R.string.fragment_school;
	}
	
	@Override
	public void refresh() {
		super.refresh();
		// The stored JSON list may come back null, which the check below handles. Entries without
		// a school name are removed in place through the iterator. For example, three rules, one
		// lacking schoolName, leave two, so the header shows with the dropdown arrow.
		List<JSONullableObject> listRule = JSONUtils.nullableList(Helper.getSharedPreferences(context).getString("rule", null));
		if (listRule != null) {
			Iterator<JSONullableObject> it = listRule.iterator();
			while(it.hasNext()){
				JSONullableObject rule = it.next();
				if(rule.getString("schoolName")==null) {
					it.remove();
				}
			}
		}
		// INVISIBLE rather than GONE keeps the header's space in the layout when the user is
		// logged out or no school rule remains.
		if (Session.getInstance().isLogined() && listRule!=null && listRule.size()>0) {
			view.setVisibility(View.VISIBLE);
			titleText.setText(Session.getInstance().getSchool().getString("name"));
			Resources res = getResources(); //resource对象  
	        Drawable myImage = res.getDrawable(R.drawable.button_transparent_more);  
	        myImage.setBounds(0, 0, myImage.getMinimumWidth(), myImage.getMinimumHeight());  
	        // The "more" drawable is only attached when more than one school rule is left to
	        // switch between.
	        if(listRule.size()!=1){
	        	titleText.setCompoundDrawables(null, null, myImage, null);
	        	titleText.setCompoundDrawablePadding(4);
	        }
			// The logo URL is the file base URL, then the school id, then "/logo.png". The image
			// view is hidden on failure or cancel and shown only once a bitmap arrives.
			ImageLoader.getInstance().displayImage(ChildApplication.education.getFileUrl()+"/" + Session.getInstance().getSchoolId() + "/logo.png", image, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String arg0, View arg1) {
				}

				@Override
				public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
					image.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
					image.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingCancelled(String arg0, View arg1) {
					image.setVisibility(View.GONE);
				}
			});
		}
		else {
			view.setVisibility(View.INVISIBLE);
		}
		// Runs in both branches, so the module buttons and the news container are rebuilt even
		// when the header is hidden.
		refreshHeader();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		// These fields must be set before refreshHeader() below and refresh(), which both use list
		// and view.
		view = v.findViewById(R.id.view);
		image = (ImageView) v.findViewById(R.id.image);
		list = (HorizontalListView) v.findViewById(R.id.list);
		titleText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Context context = v.getContext();
				SharedPreferences sp = Helper.getSharedPreferences(context);
				// This reads the unfiltered list, so rules without a school name also appear.
				// Index i matches the stored list position that "ruleIndex" records.
				List<JSONullableObject> list = JSONUtils.nullableList(sp.getString("rule", null));
				
				if (list == null || list.size()==0) {
					return;
				}
				String names[] = new String[list.size()];
				for (int i = 0; i < list.size(); i++) {
					JSONullableObject object = list.get(i);
					// Entries with a school are labelled school name, then teacher for type 0 or
					// parent otherwise, then the rule's name. Entries without a school show only
					// the name.
					if(object.getString("schoolName")!=null)
						names[i] = object.getString("schoolName") + "的" + (object.getInt("type") == 0 ? "教师" : "家长") + "　" + object.getString("name");
					else 
						names[i] = object.getString("name");
				}
				// A stale index is reset to the first entry, e.g. ruleIndex 3 with two rules
				// selects index 0.
				int checked = sp.getInt("ruleIndex", 0);
				if (checked >= list.size()) {
					checked = 0;
				}

				new AlertDialog.Builder(context).setTitle("请选择").setSingleChoiceItems(names, checked, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, int which) {
						// The chosen index is committed before login starts.
						SharedPreferences.Editor editor = Helper.getSharedPreferences(getContext()).edit();
						editor.putInt("ruleIndex", which);
						editor.commit();
						// Push is stopped before the new login.
						JPushInterface.stopPush(context);
						LoginHelper.login(context, new LoginCallback() {
							@Override
							public void logined() {
								Intent intent = new Intent();
								intent.setAction("cn.com.weixunyun.child.action.LOGINED");
								context.sendBroadcast(intent);
								Toast.makeText(context, "切换学校成功", Toast.LENGTH_SHORT).show();
								// On success both the module row and the header are redrawn for
								// the newly chosen school.
								refreshHeader();
								refresh();
								dialog.dismiss();
							}

							@Override
							public void unlogin() {
								Toast.makeText(context, "切换学校失败", Toast.LENGTH_SHORT).show();
							}
						});
						// The dialog closes right after login is started, whether or not it
						// succeeds.
						dialog.dismiss();
					}
				}).setNegativeButton("取消", null).show();
			}
		});
		refreshHeader();
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
	}
	
	private void refreshHeader() {
		// Teachers and parents get different module lists.
		moduleList = Session.getInstance().isTeacher() ? ChildApplication.education.getSchoolTeacherFragmentModuleList() : ChildApplication.education.getSchoolParentFragmentModuleList();
		buttonsAdapter = new SchoolFragmentHeadAdapter(getContext(), moduleList,
				this);
		buttonsAdapter.notifyDataSetChanged();
		list.setAdapter(buttonsAdapter);
		// The adapter makes each button a quarter of the screen wide, so with four or fewer
		// modules everything fits and the scroll arrows are hidden.
		if(moduleList.size() <= 4){
			((ImageView)view.findViewById(R.id.left)).setVisibility(View.GONE);
			((ImageView)view.findViewById(R.id.right)).setVisibility(View.GONE);
		}
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		// Each call resets the container to the school news list and pushes the change onto the
		// child back stack.
		transaction.replace(R.id.school_frag,new NewsListLFragment("news_child",0,R.string.school_summary));
		transaction.addToBackStack(null);
		transaction.commitAllowingStateLoss();
	}
	
	/**
	 * This uses the child fragment manager, as refreshHeader does for the same container id.
	 * Exceptions during replace are swallowed.
	 */
	public void replaceFragment(Fragment newFragment) {
		FragmentTransaction trasection = getChildFragmentManager().beginTransaction();
		
		// A fragment not yet added is simply swapped in. An already-added one first has the
		// container's current fragment removed in a separate commit.
		if(!newFragment.isAdded()){
			try{
				trasection.replace(R.id.school_frag, newFragment);
				trasection.addToBackStack(null);
				trasection.commitAllowingStateLoss();
			}
			catch(Exception e){}
		}
		else{
			final Fragment dialogFragment = getChildFragmentManager().findFragmentById(R.id.school_frag);
	        if (dialogFragment != null) {
	        	getChildFragmentManager().beginTransaction().remove(dialogFragment).commit();
	        }
			try{
				trasection.replace(R.id.school_frag, newFragment);
				trasection.addToBackStack(null);
				trasection.commitAllowingStateLoss();
			}
			catch(Exception e){}
		}		
		trasection.show(newFragment);
		
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.school_fragment;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
