/*
 * Adapts a list of address maps into rows showing name, phone, region and detail, each with a
 * default-address checkbox, an edit button and a delete button. checkList runs in parallel with
 * data and holds one flag per row; the constructor seeds it from each map's "default". Checking a
 * box rebuilds checkList so only that row is true, then the click handler posts "setDefaultAdd".
 * Delete removes the row locally first, republishes the list through Constants.data and then posts
 * "delAddress". If the list becomes empty, it hands over to the host ManageAddActivity. Edit
 * starts EditAddressActivity for a result with the row's fields as extras.
 */
package com.vellarex.dnw.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vellarex.dnw.R;
import com.vellarex.dnw.activity.EditAddressActivity;
import com.vellarex.dnw.activity.ManageAddActivity;
import com.vellarex.dnw.utils.Constants;
import com.vellarex.dnw.utils.MyApplication;
import com.vellarex.dnw.volley.VolleyErrorHelper;
import com.vellarex.dnw.widget.DnwToast;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 地址列表ListView的Adapter
 */
public class AddressAdapter extends BaseAdapter {
	/**
	 * Request code passed to startActivityForResult; the host activity gets it back in its result
	 * callback.
	 */
	private final int EDIT_REQUEST = 30;
	private final String ACTION = "edit";
	private Activity mActivity;
	private Dialog dialog;
	/**
	 * Index i describes data.get(i); delete removes from both lists at the same index to keep them
	 * aligned.
	 */
	private List<Boolean> checkList = new ArrayList<Boolean>();
	/**
	 * The constructor replaces this with the caller's list itself, so removals here also change
	 * the caller's list.
	 */
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	/**
	 * Returned by isEnabled and areAllItemsEnabled for every row, so the whole list is either
	 * tappable or not.
	 */
	private Boolean isClickable = false;
	/**
	 * Forwarded unchanged as the "from" extra when editing.
	 */
	private String actionString;

	public AddressAdapter(Context context, List<Map<String, Object>> list,
			Boolean isClickable, String from_order) {
		mActivity = (Activity) context;
		data = list;
		// Every map needs a non-null "default" entry; only a value whose string form is "true"
		// starts checked.
		for (int i = 0; i < data.size(); i++) {
			if ((data.get(i).get("default")).toString().equals("true")) {
				checkList.add(true);
			} else {
				checkList.add(false);
			}
		}
		// 设置Item是否可以被点击
		this.isClickable = isClickable;
		actionString = from_order;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the address map.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return isClickable;
	}

	@Override
	public boolean isEnabled(int position) {
		return isClickable;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		// Rows are inflated once and reused; the holder caches the child views so a reused row
		// skips findViewById.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mActivity).inflate(
					R.layout.item_address_listview, null);
			viewHolder.checkBox = (CheckBox) convertView
					.findViewById(R.id.item_list_add_checkbox);
			viewHolder.nameText = (TextView) convertView
					.findViewById(R.id.item_list_add_name);
			viewHolder.phoneText = (TextView) convertView
					.findViewById(R.id.item_list_add_phone);
			viewHolder.provinceText = (TextView) convertView
					.findViewById(R.id.item_list_add_province);
			viewHolder.addDetail = (TextView) convertView
					.findViewById(R.id.item_list_add_detail);

			viewHolder.editBtn = (Button) convertView
					.findViewById(R.id.item_list_add_edit);
			viewHolder.deleteBtn = (Button) convertView
					.findViewById(R.id.item_list_add_delete);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final int p = position;
		// Listeners are set again on every bind because a reused row would otherwise still act on
		// its old position.
		viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicking toggles the box first, which runs the check-change listener, so
				// checkList already shows the new state here; the request goes out only when the
				// click checked the box.
				if (checkList.get(p)) {
					// Gson reads JSON numbers in a Map<String,Object> as Double, so an addid of 12
					// arrives as 12.0, becomes 12 and is sent as "12".
					Double id = Double.valueOf(data.get(p).get("addid").toString());
					final int addid = id.intValue();
					// 把addid为id的设置成默认地址
					setDefaultAdd(addid + "");
					notifyDataSetChanged();
				}
			}
		});
		viewHolder.checkBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Rebuilds checkList from scratch: with 3 rows and p = 1, it becomes
						// [false, true, false]. Unchecking only changes the text colour.
						if (isChecked) {
							for (int i = 0; i < data.size(); i++) {
								// 先清空选择状态，再只把当前Item设为选中
								if (i == 0) {
									checkList.clear();
								}
								if (i == p) {
									checkList.add(true);
								} else {
									checkList.add(false);
								}
							}
							buttonView.setTextColor(mActivity.getResources().getColor(R.color.red_dnw));
						} else {
							buttonView.setTextColor(mActivity.getResources().getColor(R.color.text_gray));
						}
					}
				});
		viewHolder.nameText.setText((String) data.get(position).get("addsname"));
		viewHolder.phoneText.setText((String) data.get(position).get("phone"));
		viewHolder.provinceText.setText((String) data.get(position).get(
				"procityarea"));
		viewHolder.addDetail.setText((String) data.get(position)
				.get("adddetail"));
		// 进行该Item的checkBox选择的处理
		if (checkList.get(position)) {
			viewHolder.checkBox.setChecked(true);
			viewHolder.checkBox.setTextColor(mActivity.getResources().getColor(R.color.red_dnw));
		} else {
			viewHolder.checkBox.setChecked(false);
		}
		viewHolder.deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 删除地址，并向服务器中发送删除请求
				Double id = Double.valueOf(data.get(p).get("addid").toString());
				final int addid = id.intValue();
				System.out.println("前" + data.toString());
				// 更改适配器的内容并提交
				data.remove(p);
				if (p < checkList.size()) {
					checkList.remove(p);
				}
				// Republishes the shortened list through the shared static slot that other screens
				// read.
				Constants.data = data;
				// 更改完适配器内容之后，服务器上删除
				deleteAddress(addid + "");
				// The cast requires the adapter to have been built with a ManageAddActivity
				// whenever a delete can empty the list.
				if (data.size() == 0) {
					((ManageAddActivity) mActivity).setTabSelection(0);
				} else {
					notifyDataSetChanged();
				}
				System.out.println("后" + data.toString());
			}
		});

		viewHolder.editBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 进入EditAddressActivity进行信息编辑
				Intent intent = new Intent(mActivity,
						EditAddressActivity.class);
				intent.putExtra("action", ACTION);
				intent.putExtra("from", actionString);
				// 将信息传过去
				Double id = Double.valueOf(data.get(p).get("addid").toString());
				final int addid = id.intValue();
				intent.putExtra("addid", addid + "");
				intent.putExtra("addsname", data.get(p).get("addsname")
						.toString());
				intent.putExtra("procityarea", data.get(p).get("procityarea")
						.toString());
				intent.putExtra("adddetail", data.get(p).get("adddetail")
						.toString());
				intent.putExtra("phone", data.get(p).get("phone").toString());
				intent.putExtra("cnstatus", data.get(p).get("cnstatus")
						.toString());
				// Started from the host activity, so the result goes to that activity and not to
				// this adapter.
				mActivity.startActivityForResult(intent, EDIT_REQUEST);
			}
		});
		return convertView;
	}

	private class ViewHolder {
		private CheckBox checkBox;
		private TextView nameText;
		private TextView phoneText;
		private TextView provinceText;
		private TextView addDetail;
		private Button editBtn;
		private Button deleteBtn;
	}

	private class StrErrListener implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
			// Shared by both requests; it only shows Volley's error message and changes no list
			// state.
			Toast.makeText(mActivity,
					VolleyErrorHelper.getMessage(error, mActivity),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 删除地址请求
	 * */ 
	private void deleteAddress(final String addid) {
		String url = "http://shop.example/appservers/";
		StringRequest stringRequest = new StringRequest(Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						System.out.println("请求结果:" + response);
						Gson gson = new Gson();
						Type type = new TypeToken<Map<String, Object>>() {
						}.getType();
						Map<String, Object> rootMap = gson.fromJson(response,
								type);
						// The row is already gone locally, so a failure only shows a toast and the
						// row is not put back.
						if (!rootMap.get("result").toString().equals("true")) {
							new DnwToast(mActivity).createToasts("亲，请求失败，请重试", mActivity.getLayoutInflater());
						}
					}
				}, new StrErrListener()) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> hashMap = new HashMap<String, String>();
				System.out.println("删除的addid为" + addid);
				hashMap.put("action", "delAddress");
				hashMap.put("addid", addid);
				hashMap.put("userid", Constants.USERID);
				return hashMap;
			}
		};
		// 设置请求的Tag标签
		MyApplication.getInstance()
				.addToRequestQueue(stringRequest, "delAddress");
	}

	private void setDefaultAdd(final String addid) {
		String url = "http://shop.example/appservers/";
		StringRequest stringRequest = new StringRequest(Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						System.out.println("请求结果:" + response);
						Gson gson = new Gson();
						Type type = new TypeToken<Map<String, Object>>() {
						}.getType();
						Map<String, Object> rootMap = gson.fromJson(response,
								type);
						// Any "result" other than "true" shows nothing; checkList stays as the
						// click left it.
						if (rootMap.get("result").toString().equals("true")) {
							DnwToast dialog = new DnwToast(mActivity);
							dialog.createToasts("已设置", mActivity.getLayoutInflater());
						}
					}
				}, new StrErrListener()) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> hashMap = new HashMap<String, String>();
				System.out.println("默认的addid为" + addid);
				// The tag "setDefaultAdd" given below lets callers cancel this request by name.
				hashMap.put("action", "setDefaultAdd");
				hashMap.put("addid", addid);
				hashMap.put("userid", Constants.USERID);
				return hashMap;
			}
		};
		MyApplication.getInstance().addToRequestQueue(stringRequest,
				"setDefaultAdd");
	}
}
