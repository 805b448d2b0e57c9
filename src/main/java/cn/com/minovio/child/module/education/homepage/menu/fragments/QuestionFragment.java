/*
 * Shows the questions of the current education entry in two lists: those whose userId matches the
 * logged-in user, and all others. refresh reads the user's id from the session, getUrl adds it as
 * a query parameter when logged in, and ok parses the response and sends each object to the self
 * adapter or the open adapter. An add button sends logged-in users to the question form and
 * everyone else to the login screen. The host RefreshableActivity comes from the constructor, or
 * from getActivity() when none was given.
 */
package cn.com.minovio.child.module.education.homepage.menu.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.LoginActivity;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.RefreshableFragment;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.module.education.question.QuestionAdapter;
import cn.com.minovio.child.module.education.question.QuestionAddActivity;
import cn.com.minovio.child.module.education.question.QuestionSelfAdapter;
import cn.com.minovio.child.util.JSONUtils;
import cn.com.minovio.child.util.UIUtils;
import cn.com.minovio.child.util.URLUtils;

import java.util.ArrayList;
import java.util.List;

public class QuestionFragment extends RefreshableFragment {
	private Context context;
	final static String NAME = "qustion";
	private QuestionAdapter Adapter;
	private QuestionSelfAdapter SelfAdapter;
	/**
	 * Id of the logged-in teacher or parent, set in refresh. It stays 0 until a logged-in refresh
	 * and keeps its last value after that.
	 */
	private int userId;
	private ListView openList;
	private ListView selfList;
	private TextView myQuestion;
	private TextView otherQuestion;
	private TextView divider;

	private RelativeLayout head;
	
	private RefreshableActivity activity;

	public QuestionFragment(RefreshableActivity activity) {
		this.activity = activity; 
	}

	/** For the system, which recreates the page; the activity is then the one it is attached to. */
	public QuestionFragment() {
	}
	
	private AbstractAdapter QuestionSelfAdapter() {
		return SelfAdapter;
	}
	
	private AbstractAdapter QuestionAdapter() {
		return Adapter;
	}

	@Override
	public void refresh() {
		// The id is set before super.refresh() so that getUrl and ok see the current user. Session
		// type 0 reads the teacher's id; any other type reads the parents' id.
		if (Session.getInstance().isLogined())
			userId = Session.getInstance().getType() == 0 ? Session
					.getInstance().getTeacher().getInt("id") : Session
					.getInstance().getParents().getInt("id");
		super.refresh();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View v = super.onCreateView(inflater, container, savedInstanceState);
		context = v.getContext();
		// When the no-argument constructor was used, the host activity must be a
		// RefreshableActivity, or this cast throws ClassCastException.
		if (activity == null) {
			activity = (RefreshableActivity) getActivity();
		}
		Adapter = new QuestionAdapter(context);
		SelfAdapter = new QuestionSelfAdapter(context);
		
		head = (RelativeLayout) v.findViewById(R.id.head);
		head.setVisibility(View.GONE);
		
		divider = (TextView) v.findViewById(R.id.divider);
		divider.setVisibility(View.VISIBLE);
		TextView addImage = (TextView) v.findViewById(R.id.tv_add);
		addImage.setVisibility(View.VISIBLE);
		addImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // A logged-in user's request goes through the host activity, so its result
                // (request code 0, extra flag 1) is delivered there. The login request goes
                // through the fragment itself.
                if (Session.getInstance().isLogined()) {
    				Intent intent = new Intent(v.getContext(),QuestionAddActivity.class);
    				intent.putExtra("flag", 1);
    				activity.startActivityForResult(intent, 0);
                }else{
                	Intent i = new Intent();
           		    i.setClass(getContext(),LoginActivity.class);
           		    startActivityForResult(i, 0);
                }
			}
		});
		
		selfList = (ListView) v.findViewById(R.id.self_list);
		openList = (ListView) v.findViewById(R.id.open_list);
		selfList.setAdapter(SelfAdapter);
		openList.setAdapter(Adapter);
		
		myQuestion = (TextView) v.findViewById(R.id.my_question);
		otherQuestion = (TextView) v.findViewById(R.id.other_question);
		// This check runs once per created view. When the user is not logged in at that moment,
		// both section titles and the self list are hidden, leaving the open list.
		if (!Session.getInstance().isLogined()) {
			myQuestion.setVisibility(View.GONE);
			selfList.setVisibility(View.GONE);
			otherQuestion.setVisibility(View.GONE);
		}

		return v;
	}

	@Override
	protected String getUrl() {
		String url;
		if (Session.getInstance().isLogined())
			url = URLUtils.url(ChildApplication.education.getEducationRestUrl()
					+ "/question", "educationId",ChildApplication.education.getCode(), "userId",
					Integer.toString(userId));
		else
			url = URLUtils.url(ChildApplication.education.getEducationRestUrl()
					+ "/question","educationId",ChildApplication.education.getCode());
		
		return url;
	}

	@Override
	protected void ok(byte[] bs, boolean more) {

		List<JSONullableObject> list = JSONUtils.nullableList(bs);
		
		
		List<JSONullableObject> listSelf = new ArrayList<JSONullableObject>();
		List<JSONullableObject> listOpen = new ArrayList<JSONullableObject>();
		
		for (JSONullableObject object : list) {
			// Example: with userId 7, an object whose userId is 7 goes to the self list and one
			// with 9 goes to the open list, so each object lands in exactly one list.
			if (object.getInt("userId")==userId) {
				listSelf.add(object);
			}else{
				listOpen.add(object);
			}
		}
		
		// Both adapters get fresh lists on every response, and each ListView is resized only after
		// its adapter has been notified.
		SelfAdapter.setList(listSelf);
		SelfAdapter.notifyDataSetChanged();
		UIUtils.setListViewHeightBasedOnChildren(selfList);
		
		Adapter.setList(listOpen);
		Adapter.notifyDataSetChanged();
		UIUtils.setListViewHeightBasedOnChildren(openList);
	}

	@Override
	protected int getTitleId() {
		return R.string.education_question;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.question_activity;
	}

}
