/*
 * Shows a fixed placeholder layout with no data or listeners. It is inflated without being
 * attached to the container, which adds it.
 */
package com.vellarex.dnw.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vellarex.dnw.R;

/**
 * 没有订单或评价时显示的页面
 */
public class OrderNullFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_order_null, container, false);
	}
}
