/*
 * Shows the shopping cart held in Constants.data and lets the user tick items through
 * CartAdapter's static selection map, where key i matches row i of Constants.data. It shows the
 * total of the ticked items. The select-all box and addPrice both recompute priceFloat and then
 * post a message, so mHandler writes the total label later rather than in place. The checkout
 * button copies the ticked items' fields into parallel string lists and opens ConfirmOrderActivity
 * with them.
 */
package com.vellarex.dnw.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.vellarex.dnw.R;
import com.vellarex.dnw.activity.ConfirmOrderActivity;
import com.vellarex.dnw.adapter.CartAdapter;
import com.vellarex.dnw.utils.Constants;
import com.vellarex.dnw.widget.DnwToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CartFragment extends Fragment implements View.OnClickListener {
	private ListView cartLv;
	private CheckBox selectAllCb;
	private TextView totalPriceTv;
	private CartAdapter mAdapter;
	/**
	 * Last computed total, read by mHandler only when the message is handled, so it has to be set
	 * before sending.
	 */
	private Float priceFloat;
	private int position;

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
		View rootView = inflater.inflate(R.layout.fragment_cart, container,
				false);
		Button tobuyBtn = (Button) rootView
				.findViewById(R.id.shopping_cart_tobuy_btn);
		tobuyBtn.setOnClickListener(this);
		totalPriceTv = (TextView) rootView
				.findViewById(R.id.cart_checkbox_totalprice);// 展示总价
		selectAllCb = (CheckBox) rootView
				.findViewById(R.id.cart_checkbox_select_all);// 全选按钮
		cartLv = (ListView) rootView.findViewById(R.id.shoppingcart_listview);
		System.out.println("data有值吗" + Constants.data.toString());
		// The adapter shares Constants.data, so the cart shows whatever that list holds when the
		// view is built.
		mAdapter = new CartAdapter(getActivity(), Constants.data);
		cartLv.setAdapter(mAdapter);
		selectAllCb
				.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean ischeck) {
						if (ischeck) {
							// All rows become selected, so every row is summed from zero; e.g.
							// totalprice values 12.5 and 3.0 give 15.5. A non-numeric value makes
							// parseFloat throw NumberFormatException.
							priceFloat = 0.0f;
							for (int i = 0; i < Constants.data.size(); i++) {
								CartAdapter.getIsSelected().put(i, true);
								priceFloat += Float.parseFloat(Constants.data.get(i)
										.get("totalprice").toString());
							}
							// 发送消息到Handler
							mHandler.sendEmptyMessage(1);
							mAdapter.notifyDataSetChanged();
						} else {
							priceFloat = 0.0f;
							for (int i = 0; i < Constants.data.size(); i++) {
								CartAdapter.getIsSelected().put(i, false);
							}
							// With every selection cleared there is nothing to add, so message 2
							// shows the label with no amount.
							mHandler.sendEmptyMessage(2);
							mAdapter.notifyDataSetChanged();
						}
					}
				});
		return rootView;
	}

	// 计算选中商品的总价
	public void addPrice() {
		// Recomputes from scratch over selected rows only. Each index of Constants.data needs an
		// entry in the selection map, because the Boolean is unboxed.
		priceFloat = 0.0f;
		for (int i = 0; i < Constants.data.size(); i++) {
			if (CartAdapter.getIsSelected().get(i)) {
				priceFloat += Float.parseFloat(Constants.data.get(i)
						.get("totalprice").toString());
			}
		}
		// 发送消息到Handler
		mHandler.sendEmptyMessage(1);
	}

	// 处理消息
	private Handler mHandler = new Handler() {
		// Runs on the Looper of the thread that constructed the fragment, since the Handler is
		// built without a Looper argument.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Code 1 shows the current priceFloat and code 2 shows the label alone; any other code
			// is ignored.
			switch (msg.what) {
			case 1:
				totalPriceTv.setText("总额 :￥" + String.valueOf(priceFloat));
				break;
			case 2:
				totalPriceTv.setText("总额 :￥");
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shopping_cart_tobuy_btn:
			// 跳转到确认界面
			int i;
			List<Map<String, Object>> orderItems = new ArrayList<Map<String, Object>>();
			// Collects ticked rows in list order; e.g. ticks on rows 0 and 2 yield two order
			// items.
			for (i = 0; i < Constants.data.size(); i++) {
				if (CartAdapter.getIsSelected().get(i)) {
					orderItems.add(Constants.data.get(i));
				}
			}
			// With nothing ticked, a toast is shown and no activity starts.
			if (orderItems == null || orderItems.size() == 0) {
				DnwToast dnwToast = new DnwToast(getActivity());
				dnwToast.createToasts("请选择需要结算的商品",
						getActivity().getLayoutInflater());
				break;
			}
			Intent intent = new Intent(getActivity(), ConfirmOrderActivity.class);
			ArrayList<String> goodsidlist = new ArrayList<String>();
			ArrayList<String> imgurlList = new ArrayList<String>();
			ArrayList<String> goodsNamelist = new ArrayList<String>();
			ArrayList<String> priceList = new ArrayList<String>();
			ArrayList<String> numList = new ArrayList<String>();
			ArrayList<String> property = new ArrayList<String>();
			ArrayList<String> variationidList = new ArrayList<String>();
			// The seven lists stay parallel, so entry k of each belongs to the k-th ticked item. A
			// row missing any of these fields throws on toString.
			for (i = 0; i < orderItems.size(); i++) {
				goodsidlist.add(orderItems.get(i).get("goodsid").toString());
				imgurlList.add(orderItems.get(i).get("imgurl").toString());
				goodsNamelist
						.add(orderItems.get(i).get("goodsname").toString());
				priceList.add(orderItems.get(i).get("price").toString());
				numList.add(orderItems.get(i).get("num").toString());
				property.add(orderItems.get(i).get("property").toString());
				variationidList.add(orderItems.get(i).get("variation_id")
						.toString());
			}
			intent.putStringArrayListExtra("goodsid", goodsidlist);
			intent.putStringArrayListExtra("imgurl", imgurlList);
			intent.putStringArrayListExtra("goodsName", goodsNamelist);
			intent.putStringArrayListExtra("price", priceList);
			intent.putStringArrayListExtra("num", numList);
			intent.putStringArrayListExtra("property", property);
			intent.putStringArrayListExtra("variationid", variationidList);
			getActivity().startActivity(intent);

			break;

		default:
			break;
		}

	}
}
