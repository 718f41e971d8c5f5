/*
 * Side menu of the news screen: its five labels share this fragment as their click listener, and
 * onClick starts NewActivity with extras picked by the tapped view's id. The four news categories
 * pass an action_url, and the favourites label passes collection = "true" with no action_url.
 */
package com.example.education.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.education.NewActivity;
import com.example.education.R;

/**
 * 新闻页面左侧侧滑加载的界面
 */
public class NewsLeftFragment extends Fragment implements View.OnClickListener{

	private TextView education; //教改新闻
	private TextView student; //学生心声
	private TextView careers; //招聘信息
	private TextView consulting; //资讯服务
	private TextView collect;  //我的收藏
	
	
	private LayoutInflater mInflater;  //表示将一个布局的xml实例化为一个view
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.news_left_fragment, container,false);

		initView(view);

		return view;
	}



	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		mInflater = LayoutInflater.from(getActivity());
	}

	/**
	 * 初始化界面
	 * @param view
	 */
	private void initView(View view){
		education = (TextView) view.findViewById(R.id.education);
		student = (TextView) view.findViewById(R.id.student);
		careers = (TextView) view.findViewById(R.id.careers);
		consulting = (TextView) view.findViewById(R.id.consulting);
		collect = (TextView) view.findViewById(R.id.collect);
		
		// All five labels go through the single onClick, which routes by view id; each id must
		// exist in news_left_fragment, or findViewById returns null and this call throws.
		education.setOnClickListener(this);
		student.setOnClickListener(this);
		careers.setOnClickListener(this);
		consulting.setOnClickListener(this);
		collect.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		// An id not listed here falls through the switch and nothing starts.
		switch (v.getId()) {
		case R.id.education:
			Intent intent_education = new Intent();
			// The four news entries all open NewActivity with an action_url that differs only in
			// its infotypecode; NewActivity puts the server in front of it.
			intent_education.putExtra("action_url", "pubMobileGetInfoList.do?method=pubMobileGetInfoList&infotypecode=001");
			intent_education.setClass(getActivity(), NewActivity.class);
			// Started from the host activity with default intent flags, so each tap puts a new
			// NewActivity on the back stack.
			getActivity().startActivity(intent_education);
			break;
		case R.id.student:
			Intent intent_student = new Intent();
			intent_student.putExtra("action_url", "pubMobileGetInfoList.do?method=pubMobileGetInfoList&infotypecode=002");
			intent_student.setClass(getActivity(), NewActivity.class);
			getActivity().startActivity(intent_student);
			break;
		case R.id.careers:
			Intent intent_careers = new Intent();
			intent_careers.putExtra("action_url", "pubMobileGetInfoList.do?method=pubMobileGetInfoList&infotypecode=003");
			intent_careers.setClass(getActivity(), NewActivity.class);
			getActivity().startActivity(intent_careers);
			break;
		case R.id.consulting:
			Intent intent_consulting = new Intent();
			intent_consulting.putExtra("action_url", "pubMobileGetInfoList.do?method=pubMobileGetInfoList&infotypecode=004");
			intent_consulting.setClass(getActivity(), NewActivity.class);
			getActivity().startActivity(intent_consulting);
			break;
		case R.id.collect:
			Intent intent_collect = new Intent();
			// Sent as the string "true", not a boolean, so the receiver has to read it with
			// getStringExtra.
			intent_collect.putExtra("collection", "true");
			intent_collect.setClass(getActivity(), NewActivity.class);
			getActivity().startActivity(intent_collect);
			break;
		}
	}
	
}
