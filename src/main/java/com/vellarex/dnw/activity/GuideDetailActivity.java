/*
 * Shows the detail screen for one guide goods item (image, name, price, like count and comment
 * count), fetched by a POST keyed on the goodsid extra. initView sizes the main image to the
 * screen and sends the detail request. Only when the answer parses does the screen fill in and
 * attach one click listener to the like, comment, share and buy views. The like toggle sends an
 * add or a delete request, chosen by colstate, and updates the count and icon on success. The
 * picture, parameter and comment rows open GoodsDetailActivity on the matching tab.
 */
package com.vellarex.dnw.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.vellarex.dnw.R;
import com.vellarex.dnw.activity.photo.AddCommentActivity;
import com.vellarex.dnw.beans.Goods;
import com.vellarex.dnw.utils.Constants;
import com.vellarex.dnw.utils.MyApplication;
import com.vellarex.dnw.utils.photo.Bimp;
import com.vellarex.dnw.utils.photo.FileUtils;
import com.vellarex.dnw.volley.VolleyErrorHelper;
import com.vellarex.dnw.widget.CartSunTopView;
import com.vellarex.dnw.widget.DnwToast;
import com.vellarex.dnw.widget.ShareWindow;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class GuideDetailActivity extends Activity implements OnClickListener {
	private String goodsid;
	private ImageView detailImg;
	private TextView nameTxt, colCountTxt, priceTxt, commentTxt;
	private Button buyGoodsBtn;
	private Goods goods;
	private RelativeLayout addComment, shareLayout;
	/**
	 * Cached from the detail answer for the share window and the comment screen.
	 */
	private String shareUrl, imgUrl, goodsName;
	/**
	 * Whether the current user likes this item; null until the detail answer sets it, which
	 * happens before the listener that reads it is attached.
	 */
	private Boolean colstate;
	private ImageView colImg;
	private LinearLayout layout;
	private RelativeLayout colLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_guide_detail);
		initView();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only requests tagged getGuideDetail are cancelled; like requests under their own tags
		// keep running.
		MyApplication.getInstance().cancelPendingRequests("getGuideDetail");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The detail request cancelled at stop is sent again if its answer had not come.
		if (goods == null) {
			getGuideDetail();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initView() {
		CartSunTopView topView = (CartSunTopView) this
				.findViewById(R.id.topview_guide_detail);
		topView.setCartVisibility();
		topView.setAppTitle("商品详情");
		topView.setBackgroundResource(R.drawable.topview_bg);
		topView.bringToFront();
		detailImg = (ImageView) this.findViewById(R.id.guide_detail_mainImg);
		nameTxt = (TextView) this.findViewById(R.id.guide_detail_name);
		colCountTxt = (TextView) this.findViewById(R.id.guide_detail_col_count);
		priceTxt = (TextView) this.findViewById(R.id.guide_detail_price);
		commentTxt = (TextView) this
				.findViewById(R.id.guide_detail_comment_text);
		colImg = (ImageView) this.findViewById(R.id.guide_detail_col_img);
		buyGoodsBtn = (Button) this.findViewById(R.id.guide_detail_btn_buy);
		// The intent must carry extras with goodsid, which every request sends.
		goodsid = getIntent().getExtras().getString("goodsid");
		layout = (LinearLayout) this
				.findViewById(R.id.goods_detail_nameprice_layout);
		// Runs before the request so the image box is sized before any bitmap arrives.
		calculateImgMargin();
		getGuideDetail();
		ImageView guideIcon = (ImageView) this
				.findViewById(R.id.detail_guide_icon);
		colLayout = (RelativeLayout) this
				.findViewById(R.id.item_main_list_layout1);
		RelativeLayout toPic = (RelativeLayout) this
				.findViewById(R.id.to_guide_pic_detail);
		RelativeLayout toParam = (RelativeLayout) this
				.findViewById(R.id.to_guide_param_detail);
		shareLayout = (RelativeLayout) this
				.findViewById(R.id.layout_share_goods_detail);
		RelativeLayout toComment = (RelativeLayout) this
				.findViewById(R.id.to_guide_comment_detail);
		addComment = (RelativeLayout) this
				.findViewById(R.id.item_main_list_layout2);
		// These three rows work at once; the like, comment, share and buy views get a listener
		// only after the detail answer arrives.
		toPic.setOnClickListener(this);
		toParam.setOnClickListener(this);
		toComment.setOnClickListener(this);
		guideIcon.bringToFront();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Resets the shared Bimp lists and counter when the screen is destroyed.
		Bimp.bmp.clear();
		Bimp.drr.clear();
		Bimp.max = 0;
		// 删除文件夹和文件夹里面的文件
		File dir = new File(FileUtils.SDPATH);
		FileUtils.deleteDirectory(dir);
		System.out.println("Bimp.bmp.size()===============>" + Bimp.bmp.size());
		System.out.println("Bimp.drr.size()===============>" + Bimp.drr.size());
	}

	/**
	 * Gives the image a box as wide as the screen with height 4/3 of the width, then finds the
	 * spare height: screen height minus the name/price layout, a 50dp bottom bar, the image and
	 * the status bar. For example, width 1080 gives 1440; with screen height 1920, layout 300,
	 * density 3 (bar 150) and status 75, the result is -45, so the image is pulled up 45 px. A
	 * positive result instead grows the name/price layout by that amount.
	 */
	private void calculateImgMargin() {

		int Imgheight = MyApplication.mWidth * 4 / 3;
		LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(
				MyApplication.mWidth, Imgheight);
		// Reads the height set in the layout file; the cast below needs the layout's parent to be
		// a RelativeLayout.
		int layoutHeight = layout.getLayoutParams().height;
		float bottomHeight = 50 * MyApplication.mDensity;
		int ImgMargin = (int) (MyApplication.mHeight - layoutHeight
				- bottomHeight - Imgheight - MyApplication.statusHeight);
		System.out.println("ImgMargin====" + ImgMargin + "layoutHeight"
				+ layoutHeight);
		if (ImgMargin < 0) {
			imgParams.setMargins(0, ImgMargin, 0, 0);
		} else {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout
					.getLayoutParams();
			layoutParams.height = layoutHeight + ImgMargin;
			layout.setLayoutParams(layoutParams);
		}
		detailImg.setLayoutParams(imgParams);
	}

	private void getGuideDetail() {
		String url = "http://shop.example/appservers/";
		// Volley calls this listener on the main thread, so the views are set directly.
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						System.out.println("请求结果:" + response);
						Gson gson = new Gson();
						// The answer is a JSON object whose goodsdetail member holds the item; a
						// parse failure is only logged and leaves goods unset, which leads to the
						// error toast.
						Type good = new TypeToken<Map<String, Goods>>() {
						}.getType();
						try {
							Map<String, Goods> goodmap = gson.fromJson(
									response, good);
							goods = goodmap.get("goodsdetail");
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (goods != null) {
							ImageLoader.getInstance().displayImage(
									goods.getImgurl(), detailImg,
									Constants.options, new ImageLoadingListener() {
										@Override
										public void onLoadingStarted(
												String imageUri, View view) {
										}
										@Override
										public void onLoadingFailed(
												String imageUri, View view,
												FailReason failReason) {
										}
										@Override
										public void onLoadingComplete(
												String imageUri, View view,
												Bitmap loadedImage) {
											// Until a bitmap has loaded, the view keeps its
											// earlier scale type.
											detailImg.setScaleType(ScaleType.FIT_CENTER);
										}
										@Override
										public void onLoadingCancelled(
												String imageUri, View view) {
										}
									});
							shareUrl = goods.getShareurl();
							imgUrl = goods.getImgurl();
							goodsName = goods.getName();
							nameTxt.setText(goods.getName());
							commentTxt.setText(String.format(getResources()
									.getString(R.string.guide_detail_comment),
									goods.getCommentcount() + ""));
							colCountTxt.setText(goods.getCollectcount() + "");
							priceTxt.setText(String.format(
									getResources().getString(
											R.string.price_string),
									goods.getPrice()));
							buyGoodsBtn
									.setBackgroundResource(R.drawable.btn_red_bg);
							// colstate copies the server's like state; the icon changes only for
							// true, so false keeps the layout's default icon.
							if (!goods.getCollectstate()) {
								colstate = false;
							} else if (goods.getCollectstate()) {
								colstate = true;
								colImg.setImageResource(R.drawable.favor_true);
							}

							// One listener serves four views and branches on the clicked id; it is
							// built here so it can read goods.
							OnClickListener listener = new OnClickListener() {

								@Override
								public void onClick(View v) {
									switch (v.getId()) {
									case R.id.item_main_list_layout1:
										// Adding a like needs a login: a null or "0" user id opens
										// LoginActivity instead. Removing a like has no such
										// check.
										if (!colstate) {
											if (Constants.USERID == null
													|| Constants.USERID
															.equals("0")) {
												Intent intent = new Intent(
														GuideDetailActivity.this,
														LoginActivity.class);
												startActivity(intent);
											} else
												addFavor();
										} else {
											if (colstate) {
												deleteFavor();
											}
										}
										break;
									// Commenting passes the name, the id and from=guide; without a
									// login it opens LoginActivity.
									case R.id.item_main_list_layout2:
										if (Constants.USERID == null
												|| Constants.USERID
														.equals("0")) {
											Intent intent = new Intent(
													GuideDetailActivity.this,
													LoginActivity.class);
											startActivity(intent);
										} else {
											Intent intent = new Intent(
													GuideDetailActivity.this,
													AddCommentActivity.class);
											intent.putExtra("goodsname",
													goodsName);
											intent.putExtra("goodsid", goodsid);
											intent.putExtra("from", "guide");
											startActivity(intent);
										}
										break;
									case R.id.layout_share_goods_detail:
										// The share window gets colImg and the cached name, share
										// link and image link.
										new ShareWindow(
												GuideDetailActivity.this,
												colImg, goodsName, shareUrl,
												imgUrl);
										break;
									case R.id.guide_detail_btn_buy:
										Intent intent = new Intent(
												GuideDetailActivity.this,
												GuideWebActivity.class);
										// Opens the buy link from the detail answer in
										// GuideWebActivity.
										intent.putExtra("guideurl",
												goods.getGuideUrl());
										startActivity(intent);
										break;
									default:
										break;
									}
								}
							};
							// Listeners are attached only here, so these views do nothing until a
							// valid answer arrives.
							addComment.setOnClickListener(listener);
							shareLayout.setOnClickListener(listener);
							buyGoodsBtn.setOnClickListener(listener);
							colLayout.setOnClickListener(listener);
						} else {
							// Reached when the answer has no goodsdetail member or fails to parse.
							DnwToast toast = new DnwToast(
									GuideDetailActivity.this);
							toast.createToasts("数据格式有误", getLayoutInflater());
						}
					}
				}, new StrErrListener()) {

			// Sent as POST form fields; the detail action uses the key goodsId, while the like
			// actions use goodsid.
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("goodsId", goodsid);
				hashMap.put("userid", Constants.USERID);
				hashMap.put("action", "getGuideDetail");
				return hashMap;
			}
		};
		// The tag lets onStop cancel this request.
		MyApplication.getInstance().addToRequestQueue(stringRequest,
				"getGuideDetail");
	}

	/**
	 * Error handler shared by all three requests: shows a long toast with the message
	 * VolleyErrorHelper builds from the error.
	 */
	private class StrErrListener implements ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
			Toast.makeText(
					GuideDetailActivity.this,
					VolleyErrorHelper.getMessage(error,
							GuideDetailActivity.this), Toast.LENGTH_LONG)
					.show();

		}
	}

	/**
	 * Adds a like; on a true result it sets colstate, raises the shown count by one and shows the
	 * liked icon, otherwise it shows a failure toast.
	 */
	private void addFavor() {
		String url = "http://shop.example/appservers/";
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						System.out.println("请求结果:" + response);
						Gson gson = new Gson();
						Type map = new TypeToken<Map<String, Object>>() {
						}.getType();
						Map<String, Object> res = null;
						try {
							res = gson.fromJson(response, map);
						} catch (Exception e) {
							e.printStackTrace();
						}
						DnwToast dialog = new DnwToast(GuideDetailActivity.this);
						// String.valueOf lets both a JSON boolean true and the string "true" pass;
						// a missing result becomes "null" and fails.
						if (res != null && String.valueOf(res.get("result")).equals("true")) {
							dialog.createToasts(
									getString(R.string.add_favor_string),
									getLayoutInflater());
							colstate = true;
							// Counts up from the shown text rather than fetching again; for
							// example, 12 becomes 13. The text must hold an integer, as set from
							// getCollectcount.
							colCountTxt.setText((Integer.parseInt(colCountTxt.getText().toString()) + 1) + "");
							colImg.setImageResource(R.drawable.favor_true);
						} else {
							dialog.createToasts("添加失败", getLayoutInflater());
						}
					}
				}, new StrErrListener()) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("goodsid", goodsid);
				hashMap.put("userid", Constants.USERID);
				hashMap.put("action", "addFavor");
				return hashMap;
			}
		};
		MyApplication.getInstance().addToRequestQueue(stringRequest, "addFavor");
	}

	/**
	 * Same shape as addFavor with action detFavor: on success the count drops by one, colstate
	 * clears and the plain icon returns.
	 */
	private void deleteFavor() {
		String url = "http://shop.example/appservers/";
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						System.out.println("取消喜欢请求结果:" + response);
						Gson gson = new Gson();
						Type map = new TypeToken<Map<String, Object>>() {
						}.getType();
						Map<String, Object> res = null;
						try {
							res = gson.fromJson(response, map);
						} catch (Exception e) {
							e.printStackTrace();
						}
						DnwToast dialog = new DnwToast(GuideDetailActivity.this);
						if (res != null && String.valueOf(res.get("result"))
								.equals("true")) {
							colCountTxt.setText((Integer.parseInt(colCountTxt.getText().toString()) - 1) + "");
							dialog.createToasts("取消喜欢", getLayoutInflater());
							colstate = false;
							colImg.setImageResource(R.drawable.col);
						} else {
							dialog.createToasts("取消喜欢失败", getLayoutInflater());
						}
					}
				}, new StrErrListener()) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("goodsid", goodsid);
				hashMap.put("userid", Constants.USERID);
				hashMap.put("action", "detFavor");
				return hashMap;
			}
		};
		MyApplication.getInstance().addToRequestQueue(stringRequest, "detFavor");
	}

	/**
	 * Opens GoodsDetailActivity on tab 0, 1 or 2 (pictures, parameters, comments) for this goods
	 * id; from=guide passes into each tab fragment's arguments.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.to_guide_pic_detail:
			Intent intent = new Intent(this, GoodsDetailActivity.class);
			intent.putExtra("item", 0);
			intent.putExtra("goodsid", goodsid);
			intent.putExtra("from", "guide");
			startActivity(intent);
			break;
		case R.id.to_guide_param_detail:
			Intent paramIntent = new Intent(this, GoodsDetailActivity.class);
			paramIntent.putExtra("item", 1);
			paramIntent.putExtra("goodsid", goodsid);
			paramIntent.putExtra("from", "guide");
			startActivity(paramIntent);
			break;
		case R.id.to_guide_comment_detail:
			Intent commentIntent = new Intent(this, GoodsDetailActivity.class);
			commentIntent.putExtra("item", 2);
			commentIntent.putExtra("goodsid", goodsid);
			commentIntent.putExtra("from", "guide");
			startActivity(commentIntent);
			break;
		default:
			break;
		}
	}
}
