/*
 * Binds shopping-cart rows from a list of string-keyed maps and keeps each row's checked state in
 * a static map from position to boolean. Each row shows an image, a name, an optional property,
 * the price with quantity, a checkbox and a delete icon. Every selection change or deletion calls
 * back into the hosting ShoppingCartActivity so it can recompute the price, so the context passed
 * in must be that activity. Deleting removes the row locally, shifts the selection map down,
 * publishes the list to Constants.data and posts a delete request.
 */
package com.vellarex.dnw.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.vellarex.dnw.R;
import com.vellarex.dnw.activity.MallDetailActivity;
import com.vellarex.dnw.activity.ShoppingCartActivity;
import com.vellarex.dnw.utils.Constants;
import com.vellarex.dnw.utils.MyApplication;
import com.vellarex.dnw.volley.VolleyErrorHelper;
import com.vellarex.dnw.widget.DnwToast;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CartAdapter extends BaseAdapter {
	private List<Map<String, Object>> data = new ArrayList<Map<String,Object>>();
	private Activity mActivity;
	/**
	 * Static, so every CartAdapter instance and every caller of getIsSelected or setIsSelected
	 * share one map, and each constructor call replaces it. Keys are row positions, so they have
	 * to be shifted whenever a row is removed.
	 */
	private static HashMap<Integer, Boolean> isSelected;
	
	
	public CartAdapter(Context context, List<Map<String, Object>> list) {
		mActivity = (Activity) context;
		// The caller's list is kept by reference, so the delete handler's removals also change the
		// caller's list.
		this.data = list;
		
		isSelected = new HashMap<Integer, Boolean>();
		
		// Each row starts unchecked. A key is needed for every position because getView unboxes
		// get(position) straight into setChecked.
		initData();
	}
	
	private void initData(){
		for(int i=0; i< data.size(); i++){
			getIsSelected().put(i, false);
		}
	}
	
	
	@Override
	public int getCount() {
		return this.data.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		final int p = position;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_shoppingcart_listview, null);
			viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.cart_item_checkbox);
			viewHolder.mainImg = (ImageView) convertView.findViewById(R.id.cart_item_img);
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.cart_item_name);
			viewHolder.property = (TextView) convertView.findViewById(R.id.cart_item_property);
			viewHolder.price_numTv = (TextView) convertView.findViewById(R.id.cart_item_price_num);
			viewHolder.deleteImg = (ImageView) convertView.findViewById(R.id.cart_item_delete_img);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		viewHolder.deleteImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The delete request is sent but not awaited, and the row is removed locally right
				// away whatever the server replies.
				deleteCart(data.get(p).get("cart_id").toString());
				data.remove(p);
				// Selection flags shift down one slot to follow the removed row. Example: with
				// three rows and p=1, data shrinks to 2, key 1 takes key 2's value, then key 2 is
				// removed, leaving keys 0 and 1.
				for(int i=p; i<data.size(); i++){
					getIsSelected().put(i, getIsSelected().get(i+1));
				}
				getIsSelected().remove(data.size());
				// The shortened list is published through Constants.data, and the activity then
				// recomputes the price from the updated selection.
				Constants.data = data;
				((ShoppingCartActivity)mActivity).addFragmentPrice();
				// An empty cart switches the activity back to tab 0 instead of redrawing the list.
				if(data.size() == 0){
					((ShoppingCartActivity)mActivity).setTabSelection(0);
				}else{
					notifyDataSetChanged();					
				}
				
			}
		});
		
		viewHolder.mainImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mActivity,MallDetailActivity.class); 
				intent.putExtra("goodsid", (String)data.get(p).get("goodsid"));
				mActivity.startActivity(intent);
				
			}
		});
		
		ImageLoader.getInstance().displayImage((String)data.get(position).get("imgurl"), viewHolder.mainImg,Constants.options);
		viewHolder.nameText.setText((String)data.get(position).get("goodsname"));
		
		// Visibility is set in both branches because a recycled row keeps whatever visibility it
		// had last.
		if(data.get(position).get("property").toString().equals("") ){
			viewHolder.property.setVisibility(View.GONE);
		}else{
			viewHolder.property.setVisibility(View.VISIBLE);
			viewHolder.property.setText((String)data.get(position).get("property"));
		}
		
		viewHolder.price_numTv.setText(String.format(mActivity.getResources().getString(R.string.confirm_order_item_price_num), (String)data.get(position).get("price"),(String)data.get(position).get("num")));
		
		// Clearing the listener first matters on recycled views: otherwise setChecked would fire
		// the previous row's listener and store this row's state under the old position.
		viewHolder.checkBox.setOnCheckedChangeListener(null);
		viewHolder.checkBox.setChecked(getIsSelected().get(position));
		viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The state is stored by position, and the activity recomputes the price whether
				// the box was checked or unchecked.
				getIsSelected().put(p, isChecked);
				
				if(isChecked){
					((ShoppingCartActivity) mActivity).addFragmentPrice();
				}else{
					((ShoppingCartActivity) mActivity).addFragmentPrice();
				}
			}
		});
		
		return convertView;
	}

	public static HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		CartAdapter.isSelected = isSelected;
	}

	private void deleteCart(final String cartid) {
		String url = "http://shop.example/appservers/";
		// POSTs a form with action, cartid and userid. The reply is parsed as a JSON object, and
		// any result other than true shows a failure toast, while network errors go to
		// StrErrListener.
		StringRequest stringRequest = new StringRequest(Method.POST, url, new Response.Listener<String>() {
			
			@SuppressWarnings({ "unchecked" })
			@Override
			public void onResponse(String response) {
				System.out.println("请求结果:" + response);
				Gson gson = new Gson();
				Type type = new TypeToken<Map<String, Object>>(){}.getType();  
				Map<String, Object> map = gson.fromJson(response, type);
				if(map.get("result").toString().equals("true")){
				}else{
					new DnwToast(mActivity).createToasts("亲，请求失败，请重试", mActivity.getLayoutInflater());
				}				
			}
		}, new StrErrListener()){

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> map = new HashMap<String, String>();
				Log.i("cartid", cartid);
				Log.i("userid", Constants.USERID);
				map.put("action", "deleteCart");
				map.put("cartid", cartid);
				map.put("userid", Constants.USERID);
				return map;
			}
			
		};
		MyApplication.getInstance().addToRequestQueue(stringRequest, "deleteCart");
		
	}

	
	private static class ViewHolder{
		private CheckBox checkBox;
		private ImageView mainImg;
		private TextView nameText;
		private TextView property,price_numTv;
		private ImageView deleteImg;
	}
	
	private class StrErrListener implements Response.ErrorListener {

		@Override
		public void onErrorResponse(VolleyError error) {
			Toast.makeText(mActivity, VolleyErrorHelper.getMessage(error, mActivity), Toast.LENGTH_LONG).show();
		}
		
	}
}
