/*
 * Empty-address screen. Its single button opens EditAddressActivity in add mode and forwards an
 * optional origin marker taken from the fragment arguments.
 */
package com.vellarex.dnw.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.vellarex.dnw.R;
import com.vellarex.dnw.activity.EditAddressActivity;

/**
 * 用户还没有收货地址时显示的页面
 */
public class AddressNullFragment extends Fragment implements View.OnClickListener {

	/**
	 * Request code. The result comes back to the hosting activity's onActivityResult, because the
	 * activity, not the fragment, starts the request.
	 */
	private final int ADD_ADDRESS = 40;
	private final String ACTION = "add";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_address_null, container, false);
		Button addBtn = (Button) rootView.findViewById(R.id.address_null_add_btn);
		addBtn.setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.address_null_add_btn:
			Intent intent = new Intent(getActivity(), EditAddressActivity.class);
			// 重启的标识符（只有从确认订单进入时才有参数）
			String from = null;
			if (getArguments() != null) {
				from = getArguments().getString("action");
			}
			// A null or empty action argument adds no from extra, so the editor sees from only
			// when one was given.
			if (from != null && !from.equals("")) {
				intent.putExtra("from", from);
			}
			intent.putExtra("action", ACTION);
			getActivity().startActivityForResult(intent, ADD_ADDRESS);
			break;

		default:
			break;
		}
	}
}
