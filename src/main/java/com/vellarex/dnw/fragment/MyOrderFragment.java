/*
 * Shows the user's orders from the shared Constants.data list and opens OrderDetailActivity for a
 * tapped row. onCreateView builds a MyOrderAdapter over that list, and the click handler reads the
 * row at the tapped position from the same list, so view positions are indexes into
 * Constants.data. Each row's "orderstate" value picks the "action" extra sent to the detail
 * screen.
 */
package com.vellarex.dnw.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.vellarex.dnw.R;
import com.vellarex.dnw.activity.OrderDetailActivity;
import com.vellarex.dnw.adapter.MyOrderAdapter;
import com.vellarex.dnw.utils.Constants;

public class MyOrderFragment extends Fragment implements View.OnClickListener{

	private ListView orderLv;
	private MyOrderAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.fragment_myorderlist,
				container, false);
		orderLv = (ListView) rootView.findViewById(R.id.myorder_listview);
		

		
		System.out.println("data有值吗" + Constants.data.toString());
		// The adapter and the click handler share Constants.data, so a grid position maps straight
		// to an index in it.
		mAdapter = new MyOrderAdapter(getActivity(), Constants.data);
		orderLv.setAdapter(mAdapter);
		
		orderLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {


				Intent it = new Intent(getActivity(), OrderDetailActivity.class);
				// Each row map is expected to hold "orderstate" and "orderid"; the matched state
				// string decides the "action" extra. Only this first branch also passes
				// "ordertotalprice".
				if(Constants.data.get(position).get("orderstate").toString().equals("待付款")){

					it.putExtra("action", "待付款");
					it.putExtra("totalprice", Constants.data.get(position).get("ordertotalprice").toString());
				
				}else if(Constants.data.get(position).get("orderstate").toString().equals("已取消")){
				
					it.putExtra("action", "已取消");
				
				}else if(Constants.data.get(position).get("orderstate").toString().equals("已付款")){
				
					it.putExtra("action", "已付款");
				
				}else if(Constants.data.get(position).get("orderstate").toString().equals("待发货")){
					
					it.putExtra("action", "待发货");
				
				}else if(Constants.data.get(position).get("orderstate").toString().equals("已发货")){
				
					it.putExtra("action", "已发货");
				
				}else if(Constants.data.get(position).get("orderstate").toString().equals("已收货")){
					
					// This state and the next one both send the same "action" value, so the detail
					// screen treats them alike.
					it.putExtra("action", "去评价");
				
				}else if(Constants.data.get(position).get("orderstate").toString().equals("未评价")){
					
					it.putExtra("action", "去评价");
				
				}else if(Constants.data.get(position).get("orderstate").toString().equals("已评价")){
					
					it.putExtra("action", "追加评价");
				
				}
				// Runs after the chain whatever the state, so an unmatched state still opens the
				// detail screen with the order id but no "action" extra.
				it.putExtra("orderid", Constants.data.get(position).get("orderid").toString());
				startActivity(it);
				
			}
		});
		
		return rootView;
	}

	@Override
	public void onClick(View v) {
		// Only the default case exists, so a click passed here has no effect.
		switch (v.getId()) {
		default:
			break;
		}
	}
}
