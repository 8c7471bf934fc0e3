/*
 * Empty-cart screen with a single button that closes the hosting activity.
 */
package com.vellarex.dnw.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.vellarex.dnw.R;

/**
 * 购物车为空时显示的页面
 */
public class CartNullFragment extends Fragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_cart_null, container, false);
		Button goBtn = (Button) rootView.findViewById(R.id.cart_null_go_btn);
		goBtn.setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cart_null_go_btn:
			// 回到主界面的首页
			getActivity().setResult(Activity.RESULT_OK);
			getActivity().finish();
			break;

		default:
			break;
		}
	}
}
