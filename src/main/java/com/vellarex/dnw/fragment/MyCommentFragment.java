/*
 * Lists the user's comments through a MyCommAdapter built on the shared Constants.data list. What
 * appears is whatever another screen put into that list before this view was created.
 */
package com.vellarex.dnw.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.vellarex.dnw.R;
import com.vellarex.dnw.adapter.MyCommAdapter;
import com.vellarex.dnw.utils.Constants;

/**
 * 我的评价列表
 */
public class MyCommentFragment extends Fragment {

	private ListView commLv;
	private MyCommAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_mycomment, container, false);
		commLv = (ListView) rootView.findViewById(R.id.mycomment_listview);
		mAdapter = new MyCommAdapter(getActivity(), Constants.data);
		commLv.setAdapter(mAdapter);
		return rootView;
	}
}
