/*
 * Shows one shop item's details and lets the user favourite it, comment on it, share it, add it to
 * the cart or buy it now. onCreate builds the views and posts a getGoodsDetail request; its
 * success handler fills the screen, wires the favourite, comment and share rows, and then chains a
 * getGoodsProperty request. That second handler stores the property and price maps and, only when
 * a price is known, wires the cart and buy buttons to open CartPopupWindow. The popup records the
 * chosen option per property in shared fields such as status, goodsNum, chooseComplete,
 * choseString and priceString, which its confirm button reads to post addGoodsToCart or to start
 * ConfirmOrderActivity.
 */
package com.vellarex.dnw.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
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
import com.vellarex.dnw.utils.MySharedPreference;
import com.vellarex.dnw.volley.VolleyErrorHelper;
import com.vellarex.dnw.widget.CartSunTopView;
import com.vellarex.dnw.widget.DnwDialog;
import com.vellarex.dnw.widget.DnwToast;
import com.vellarex.dnw.widget.FlowRadioGroup;
import com.vellarex.dnw.widget.ShareWindow;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

public class MallDetailActivity extends Activity implements OnClickListener{

	private String goodsid;
	private RelativeLayout colLayout;
	private RelativeLayout addComment;
	private RelativeLayout shareLayout;
	private Goods goods;
	private ImageView detailImg;
	/**
	 * Parsed "property" object from the getGoodsProperty reply: "key" holds the list of property
	 * names and "value" maps each name to its list of option strings; null or empty means the item
	 * has no options to pick.
	 */
	private Map<String,Object> property =null;
	/**
	 * Parsed "price" object from the getGoodsProperty reply; each key names one option combination
	 * with its values joined by "-", and each value is text split at ':' into a price and a
	 * variation id.
	 */
	private Map<String, Object> price =null;
	private TextView nameTxt;
	private TextView colCountTxt;
	private TextView priceTxt;
	private ImageView colImg;
	/**
	 * Starts as the item's base price from the detail reply and is overwritten by the price of the
	 * combination picked in the popup; it gates the buy buttons and is passed on to the order
	 * screen.
	 */
	private String priceString;
	private TextView commentTxt;
	/**
	 * 0 when the popup was opened from the add-to-cart button, 1 when opened from buy-now; the
	 * popup's confirm branch reads it to decide what to do.
	 */
	private int status=1;
	/**
	 * Quantity chosen in the popup, kept as text; each new popup resets it to "1" and the minus
	 * button never lets it drop below 1.
	 */
	private String goodsNum;
	private Dialog dnwSubmitDialog;
	private Button toCart;
	private Button buyGoods;
	private CartSunTopView topView;
	/**
	 * Picked option values joined by spaces, passed to the order screen as the chosen style.
	 */
	private String choseString;
	private LinearLayout layout;
	/**
	 * True once every property has a picked option, or at once when the item has no properties;
	 * the confirm button refuses to act while it is false.
	 */
	private Boolean chooseComplete=false;
	private Animation mAnimation;//加入购物车后的动画
	private ImageView mAnimImageView;//执行动画的图标
	private String shareUrl;
	/**
	 * Holds the row most recently inflated in initPopView; each property overwrites it.
	 */
	private View propertyLayout;
	
	protected void onResume() {
		super.onResume();
		MySharedPreference mySharedPreference=new MySharedPreference(this);
		// A non-empty stored cart marker, written when the add-to-cart animation ends, switches
		// the top bar to the new-items cart icon.
		if((mySharedPreference.getShoppingCart().get("shoppingcart")!=null)&& (!mySharedPreference.getShoppingCart().get("shoppingcart").equals(""))){
			topView.setCartImg(R.drawable.shoppingcar_new);
		}
		MobclickAgent.onResume(this);
	};
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_guide_detail);
		initView();
	}

	protected void onStop() {
		// Cancelling the detail request here leaves goods null if its reply had not arrived, which
		// onRestart uses to decide whether to ask again.
		super.onStop();
		MyApplication.getInstance().cancelPendingRequests("getGoodsDetail");
	}

	protected void onRestart() {
		super.onRestart();
		if(goods==null){//停止时取消的详情请求未返回，回到本页时重新请求
			getGoodsDetail();
		}
	}

	private void initView() {
		topView=(CartSunTopView) findViewById(R.id.topview_guide_detail);
		topView.setAppTitle("商品详情");
		topView.setBackgroundResource(R.drawable.topview_bg);
		topView.bringToFront();
		
	    mAnimImageView = (ImageView) findViewById(R.id.cart_anim_icon);
		mAnimation = AnimationUtils.loadAnimation(this, R.anim.cart_anim);
		// Runs once an item has been added to the cart: at the end the flying icon is hidden and
		// the "new" marker is saved so onResume keeps showing the new-items cart icon.
		mAnimation.setAnimationListener(new AnimationListener() {

			public void onAnimationStart(Animation animation) {

			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				mAnimImageView.setVisibility(View.GONE);
				topView.setCartImg(R.drawable.shoppingcar_new);
				new MySharedPreference(MallDetailActivity.this).saveShoppingCart("new");
			}
		});

		detailImg=(ImageView) findViewById(R.id.guide_detail_mainImg);
		nameTxt=(TextView) findViewById(R.id.guide_detail_name);
		colCountTxt=(TextView) findViewById(R.id.guide_detail_col_count);
		priceTxt=(TextView) findViewById(R.id.guide_detail_price);
		commentTxt=(TextView) findViewById(R.id.guide_detail_comment_text);
		colImg=(ImageView) findViewById(R.id.guide_detail_col_img);
		toCart=(Button) findViewById(R.id.guide_detail_btn_tocart);
		buyGoods=(Button) findViewById(R.id.guide_detail_btn_buy);
		layout=(LinearLayout) findViewById(R.id.goods_detail_nameprice_layout);
		// Must run after layout is found, since it reads and may resize that name/price block.
		calculateImgMargin();
		toCart.setVisibility(View.VISIBLE);
		
		// The starting Intent must carry a "goodsid" extra; it is sent with the detail, property
		// and cart requests.
		goodsid=this.getIntent().getExtras().getString("goodsid");
		System.out.println("商品id"+goodsid);

		ImageView icon=(ImageView) findViewById(R.id.detail_guide_icon);
		icon.setVisibility(View.GONE);
		colLayout=(RelativeLayout) findViewById(R.id.item_main_list_layout1);
		RelativeLayout toPic=(RelativeLayout) findViewById(R.id.to_guide_pic_detail);
		RelativeLayout toParam=(RelativeLayout) findViewById(R.id.to_guide_param_detail);
		RelativeLayout toComment=(RelativeLayout) findViewById(R.id.to_guide_comment_detail);
		shareLayout=(RelativeLayout) findViewById(R.id.layout_share_goods_detail);
		addComment=(RelativeLayout) findViewById(R.id.item_main_list_layout2);
		// The page-level click listeners are set here, but the favourite, comment, share, cart and
		// buy controls are only wired once the replies arrive, so taps before that do nothing.
		getGoodsDetail();
		
		toPic.setOnClickListener(this);
		toParam.setOnClickListener(this);
		toComment.setOnClickListener(this);
	
	}
	private void calculateImgMargin() {
		/* 计算图片高度，底部按钮高度，ImageView底部距离 与名字，价格的高度 */
		int Imgheight = MyApplication.mWidth * 4 / 3;
		LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(
		MyApplication.mWidth, Imgheight);
		int  layoutHeight=layout.getLayoutParams().height;
		float bottomHeight=50*MyApplication.mDensity;
		// Leftover vertical space after the name/price block, a 50 dp bottom bar, the image and
		// the status bar; e.g. 1920 - 200 - 150 (50 dp at density 3) - 1440 - 75 = 55.
		int ImgMargin=(int) (MyApplication.mHeight-layoutHeight-bottomHeight- Imgheight-MyApplication.statusHeight);
		System.out.println("ImgMargin===="+ImgMargin+"layoutHeight"+layoutHeight);
		// When the content does not fit, the negative value becomes the image's top margin,
		// pulling the image up so the block below stays on screen.
		if(ImgMargin<0){
			imgParams.setMargins(0, ImgMargin, 0, 0);
		}
		else{
			// When there is room, the name/price block grows by the leftover, e.g. 200 + 55 = 255
			// px; this cast requires that block to sit in a RelativeLayout.
			RelativeLayout.LayoutParams  layoutParams=(RelativeLayout.LayoutParams) layout.getLayoutParams();
			layoutParams.height=layoutHeight+ImgMargin;
			layout.setLayoutParams(layoutParams);
		}
		detailImg.setLayoutParams(imgParams);
	}
	protected void onDestroy() {
		// Only the detail and property requests are cancelled here by their tags.
		super.onDestroy();
		MyApplication.getInstance().cancelPendingRequests("getGoodsDetail");
		MyApplication.getInstance().cancelPendingRequests("getGoodsProperty");
	}
	/**
	 * 请求商品详细信息
	 * */
	private void getGoodsDetail() {
		String url;
		// Constants.Debug picks which of the two endpoint strings the detail request posts to.
		if(Constants.Debug){
			url="http://shop.example/appservers/";
		}else{
			url="http://shop.example/appservers/getGoodsDetail/?json";
		}
		StringRequest stringRequest = new StringRequest(
				Request.Method.POST, url,
				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						System.out.println("请求结果:" + response);
						Gson gson = new Gson();
						// The reply is read as a JSON object whose "goodsdetail" member is mapped
						// onto Goods.
						Type good = new TypeToken<Map<String, Goods>>() {}.getType();
						Map<String, Goods> goodmap = null;
						try {
							goodmap = gson.fromJson(response, good);
							// A parse failure is only logged, so goods keeps its old value, null
							// on the first load, and the toast branch below runs.
							goods = goodmap.get("goodsdetail");
						} catch (Exception e) {
							e.printStackTrace();
						}
						if(goods!=null){
						ImageLoader.getInstance().displayImage(goods.getImgurl(),
								detailImg,Constants.options,new ImageLoadingListener(){

									@Override
									public void onLoadingStarted(
											String imageUri, View view) {
										
									}
			
									@Override
									public void onLoadingFailed(String imageUri,
											View view, FailReason failReason) {
										
									}
			
									@Override
									public void onLoadingComplete(String imageUri,
											View view, Bitmap loadedImage) {
										
									}
			
									@Override
									public void onLoadingCancelled(String imageUri,
											View view) {
										
									}
								});
						nameTxt.setText(goods.getName());
						commentTxt.setText(String.format(getResources().getString(R.string.guide_detail_comment), goods.getCommentcount()));
						
						System.out.println("收藏数："+goods.getCollectcount());
						
						colCountTxt.setText(goods.getCollectcount()+"");
						// priceString is set before the property request starts, because that
						// request's handler only wires the buy buttons when it is non-empty.
						priceString=goods.getPrice();
						// The property request is chained here, so it runs only after a detail
						// reply parses.
						getGoodsProperty();
						if(priceString!=null && !priceString.equals("")){
						priceTxt.setText(String.format(getResources().getString(R.string.price_string), priceString));
						}else{
							priceTxt.setText("价格未知");
						}
						shareUrl = goods.getShareurl();
						// A collected item gets the filled favourite icon; otherwise the layout's
						// default icon stays.
						if(goods.getCollectstate()){
							colImg.setImageResource(R.drawable.favor_true);
						}
						View.OnClickListener listener=new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								switch (v.getId()) {
								case R.id.item_main_list_layout1:
									// Not yet collected: logged-out users (USERID null or "0") go
									// to login, others post addFavor; already collected:
									// deleteFavor is posted with no login check.
									if(!goods.getCollectstate()){
										if(Constants.USERID==null || Constants.USERID.equals("0")){
											toLogin();
										}else{
											addFavor();
										}
								}else if(goods.getCollectstate()){
										deleteFavor();
								}
									break;
								case R.id.item_main_list_layout2://添加评论
									if(Constants.USERID==null || Constants.USERID.equals("0")){
										toLogin();
									}else{
										Intent intent=new Intent(MallDetailActivity.this,AddCommentActivity.class);
										intent.putExtra("goodsname", goods.getName());
										intent.putExtra("goodsid", goods.getGoodsid()+"");
										intent.putExtra("from", "mall");
										startActivity(intent);
									}
									break;
								
								case R.id.layout_share_goods_detail:
									// The share window is anchored on the favourite image and
									// given the item's name, share link and image link.
									new ShareWindow(MallDetailActivity.this,colImg,goods.getName(),shareUrl,goods.getImgurl());
									break;
								}
							}};
						// One listener serves the three rows and tells them apart by view id.
						colLayout.setOnClickListener(listener);
						shareLayout.setOnClickListener(listener);
						addComment.setOnClickListener(listener);
					}else{
						DnwToast toast=new DnwToast(MallDetailActivity.this);
						toast.createToasts("数据格式有误", getLayoutInflater());
					}
					}
				}, new StrErrListener()) {
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				// The key here is spelled "goodsId", while the other requests send "goodsid".
				params.put("goodsId", goodsid);
				params.put("userid", Constants.USERID);
				params.put("action", "getGoodsDetail");
				return params;
			};
		};
		MyApplication.getInstance().addToRequestQueue(stringRequest,
				"getGoodsDetail");
	}
	
/**
 * 请求商品属性参数
 * */
	private void getGoodsProperty() {
		String url="http://shop.example/appservers/";
		StringRequest stringRequest = new StringRequest(
				Request.Method.POST, url,
				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						System.out.println("请求结果:" + response);
						Gson gson = new Gson();
						Type map = new TypeToken<Map<String,Object>>() {}.getType();
						try {
							Map<String, Object> res= gson.fromJson(response, map);
							// Gson turns nested JSON objects into maps, so these casts hold for
							// object members; any failure is logged and leaves property and price
							// as they were.
							property=(Map<String, Object>) res.get("property");
							price=(Map<String, Object>) res.get("price");
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Both branches build the same listener, so the cart and buy buttons
						// behave alike whether or not the item has properties; the popup itself
						// checks property.
						if(property!=null && property.size()!=0){
						View.OnClickListener listener=new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								switch (v.getId()) {
								case R.id.guide_detail_btn_tocart://加入购物车
									status=0;
									if(Constants.USERID==null || Constants.USERID.equals("0")){
										toLogin();
									}else{
									new CartPopupWindow(MallDetailActivity.this, toCart);
									}
									break;
								case R.id.guide_detail_btn_buy://立即购买
									status=1;
									if(Constants.USERID==null || Constants.USERID.equals("0")){
										toLogin();
									}else{
									new CartPopupWindow(MallDetailActivity.this, toCart);
									}
									break;
								}
							}};
							// With no known price the buy button keeps its default look and
							// neither button gets a listener.
							if(priceString!=null && !priceString.equals("")){
								buyGoods.setBackgroundResource(R.drawable.btn_red_bg);
								buyGoods.setOnClickListener(listener);
								toCart.setOnClickListener(listener);
							}
					}else{
						View.OnClickListener listener=new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								switch (v.getId()) {
								case R.id.guide_detail_btn_tocart://加入购物车
									status=0;
									if(Constants.USERID==null || Constants.USERID.equals("0")){
										toLogin();
									}else{
									new CartPopupWindow(MallDetailActivity.this, toCart);
									}
									break;
								case R.id.guide_detail_btn_buy://立即购买
									status=1;
									if(Constants.USERID==null || Constants.USERID.equals("0")){
										toLogin();
									}else{
									new CartPopupWindow(MallDetailActivity.this, toCart);
									}
									break;
								}
							}};
							if(priceString!=null && !priceString.equals("")){
								buyGoods.setBackgroundResource(R.drawable.btn_red_bg);
								buyGoods.setOnClickListener(listener);
								toCart.setOnClickListener(listener);
							}
					}
					}
				}, new StrErrListener()) {
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				// The property request sends only the item id and action, without a user id.
				params.put("goodsid", goodsid);
				params.put("action", "getGoodsProperty");
				return params;
			};
		};
		MyApplication.getInstance().addToRequestQueue(stringRequest,
				"getGoodsProperty");
	}
	/**
	 * 去登陆
	 * */
	private void toLogin() {
		Intent intent=new Intent(MallDetailActivity.this, LoginActivity.class);
		startActivity(intent);
	}
	/**
	 * 请求添加喜欢商品
	 * */
	private void addFavor() {
		String url="http://shop.example/appservers/";
		StringRequest stringRequest = new StringRequest(
				Request.Method.POST, url,
				new Listener<String>() {

					@SuppressWarnings("null")
					@Override
					public void onResponse(String response) {
						System.out.println("添加喜欢请求结果:" + response);
						Gson gson = new Gson();
						Type map = new TypeToken<Map<String,Object>>() {}.getType();
						Map<String, Object> res = null;
						try {
							res = gson.fromJson(response, map);
						} catch (Exception e) {
							e.printStackTrace();
						}
						DnwToast dialog=new DnwToast(MallDetailActivity.this);
						// Success needs a "result" member whose text is "true", whether JSON sends
						// it as a boolean or a string.
						if(res!=null && String.valueOf(res.get("result")).equals("true")){
							dialog.createToasts(getString(R.string.add_favor_string), getLayoutInflater());
							goods.setCollectstate(true);
							// The shown favourite count is bumped locally by parsing the number
							// written into it by the detail reply, rather than being fetched
							// again.
							colCountTxt.setText((Integer.parseInt(colCountTxt.getText().toString())+1)+"");
							colImg.setImageResource(R.drawable.favor_true);
					}
						else{
							dialog.createToasts("添加失败", getLayoutInflater());
						}
					}
				}, new StrErrListener()) {
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("goodsid", goods.getGoodsid()+"");
				params.put("userid", Constants.USERID);
				params.put("action", "addFavor");
				return params;
			};
		};
		MyApplication.getInstance().addToRequestQueue(stringRequest,
				"addFavor");
	}
	/**
	 * 取消喜欢
	 * */
	private void deleteFavor() {
		String url="http://shop.example/appservers/";
		StringRequest stringRequest = new StringRequest(
				Request.Method.POST, url,
				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						System.out.println("取消喜欢请求结果:" + response);
						Gson gson = new Gson();
						Type map = new TypeToken<Map<String,Object>>() {}.getType();
						Map<String, Object> res = null;
						try {
							res = gson.fromJson(response, map);
						} catch (Exception e) {
							e.printStackTrace();
						}
						DnwToast dialog=new DnwToast(MallDetailActivity.this);
						// Same success rule as addFavor; on success the count goes down by one and
						// the plain icon comes back.
						if(res!=null && String.valueOf(res.get("result")).equals("true")){
							dialog.createToasts("取消喜欢", getLayoutInflater());
							goods.setCollectstate(false);
							colImg.setImageResource(R.drawable.col);
							colCountTxt.setText((Integer.parseInt(colCountTxt.getText().toString())-1)+"");
					}
						else{
							dialog.createToasts("取消喜欢失败", getLayoutInflater());
						}
					}
				}, new StrErrListener()) {
			
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("goodsid", goods.getGoodsid()+"");
				params.put("userid", Constants.USERID);
				// The action and request tag for removal are both "detFavor".
				params.put("action", "detFavor");
				return params;
			};
		};
		MyApplication.getInstance().addToRequestQueue(stringRequest,
				"detFavor");
	}

	@Override
	public void onClick(View v) {
		// The three rows open the same detail screen with "item" 0, 1 or 2 selecting the picture,
		// parameter or comment page.
		switch (v.getId()) {
		case R.id.to_guide_pic_detail:
			Intent picIntent=new Intent(this,GoodsDetailActivity.class);
			picIntent.putExtra("item", 0);
			picIntent.putExtra("goodsid", goodsid);
			picIntent.putExtra("from", "mall");
			startActivity(picIntent);
			break;
		case R.id.to_guide_param_detail:
			Intent paramIntent=new Intent(this,GoodsDetailActivity.class);
			paramIntent.putExtra("item", 1);
			paramIntent.putExtra("goodsid", goodsid);
			paramIntent.putExtra("from", "mall");
			startActivity(paramIntent);
			break;
		case R.id.to_guide_comment_detail:
			Intent commentIntent=new Intent(this,GoodsDetailActivity.class);
			commentIntent.putExtra("item", 2);
			commentIntent.putExtra("goodsid", goodsid);
			commentIntent.putExtra("from", "mall");
			startActivity(commentIntent);
			break;
		}
	}
	/**
	 * 自定义类，选择规格弹出框
	 * */
public class CartPopupWindow extends PopupWindow implements OnClickListener{
	  private TextView numTxt;
	  private Button confirmBtn;
	  /**
	   * Variation id built for the picked combination: the price entry's id part followed by "-"
	   * and each picked value; it stays empty when the item has no properties.
	   */
	  private StringBuilder variationid=new StringBuilder();//商品的属性id
	  private String variationidString="";
	  /**
	   * Holds the group most recently created in initPopView; each property row replaces it.
	   */
	  private FlowRadioGroup group;

		@SuppressWarnings("deprecation")
		public CartPopupWindow(Context mContext,View parent) {
			View view = View.inflate(mContext, R.layout.item_cart_popwindow, null);
			LinearLayout scrollView=(LinearLayout) view.findViewById(R.id.cart_popwindow_scrollView);
			 TextView goodsName=(TextView) view.findViewById(R.id.item_cartpop_name);
			 goodsName.setText(goods.getName());
			 TextView priceTxt=(TextView) view.findViewById(R.id.item_cartpop_price);
			 priceTxt.setText("￥"+goods.getPrice());
			 // With options the selector area is built and the user must pick; without options the
			 // popup is ready to confirm at once.
			 if(property!=null && property.size()!=0){
				 scrollView.setVisibility(View.VISIBLE);
				 chooseComplete=false;
			 initPopView(scrollView,priceTxt);
			 }else{
				 scrollView.setVisibility(View.GONE);
				 chooseComplete=true;
			 }
			 
			 ImageView mainImg=(ImageView) view.findViewById(R.id.item_cartpop_img);
			 // Quantity starts at 1 for each popup.
			 goodsNum="1";
			 ImageView addImg=(ImageView) view.findViewById(R.id.item_cart_num_addimg);
			 ImageView delImg=(ImageView) view.findViewById(R.id.item_cart_num_deleteimg);
			  numTxt=(TextView) view.findViewById(R.id.item_cart_num_text);
			 addImg.setOnClickListener(this);
			 delImg.setOnClickListener(this);
			 ImageLoader.getInstance().displayImage(goods.getImgurl(), mainImg,Constants.options);
			 
			// 动画效果
			view.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.fade_ins));
			// 获取布局控件
			LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.cart_popup);
			FrameLayout layout = (FrameLayout) view.findViewById(R.id.background_cart_layout);
			layout.setOnClickListener(this);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_2));

			setWidth(LayoutParams.MATCH_PARENT);
			setHeight(LayoutParams.MATCH_PARENT);
			// PopupWindow needs a background drawable for touches outside it to dismiss it; the
			// full-screen background layout also dismisses it on tap.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			// Shown full screen, anchored to the bottom of the activity window through the cart
			// button.
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();
			// The confirm button is wired after showing; it is the only way to act on the choices.
			confirmBtn=(Button) view.findViewById(R.id.item_cart_popupwindows_confirm);
			confirmBtn.setOnClickListener(this);
			
		}
		/**
		 * Builds one labelled radio group per property name and attaches a listener to each option
		 * that recomputes the combination, price and variation id.
		 */
		private void initPopView(LinearLayout scrollView, TextView textView) {
			 // Nothing is built when the "key" list is missing or empty, yet the caller has
			 // already set chooseComplete to false.
			 List<String> propertyKey=(List<String>) property.get("key");//属性名的集合
			 if(propertyKey!=null && propertyKey.size()!=0){
			 Map<String,Object> value=(Map<String, Object>) property.get("value");
			// One slot per property holding the picked value; a null slot means that property is
			// still unpicked.
			String[] propertyStrings=new String[propertyKey.size()];
			for(int i=0;i<propertyKey.size();i++){
				propertyLayout=View.inflate(MallDetailActivity.this, R.layout.radiogroup_popwindow, null);
				group=(FlowRadioGroup) propertyLayout.findViewById(R.id.radio_group_cart);
				// Group ids start at 10, which keeps them distinct from the option buttons' ids,
				// 0, 1, 2 and so on.
				group.setId(i+10);
				TextView keyTxt=(TextView) propertyLayout.findViewById(R.id.radiogroup_text);
				keyTxt.setText(propertyKey.get(i));
				// Options for this property are looked up in the "value" map by the property name.
				final List<String> valueArray=(List<String>) value.get(propertyKey.get(i));
				group.removeAllViews(); 
				for(int j=0;j<valueArray.size();j++){
					RadioButton  rb  = (RadioButton) View.inflate(MallDetailActivity.this, R.layout.radiobutton_popwindow, null);
					 // Button ids restart at 0 in each group, so ids are only unique within one
					 // group.
					 rb.setId(j);
					 final int p=j;
					 final int k=i;
					 rb.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								System.out.println("按钮点击"+valueArray.get(p));
								choseString=((Button)v).getText().toString();
								// Each tap rebuilds the variation id from scratch, so an earlier
								// combination's id never carries over.
								variationid=new StringBuilder();
								variationidString="";
								// Stores this tap's value in slot k and reports whether every slot
								// is now filled.
								chooseComplete=getFinalKey(propertyStrings,valueArray,k,p);
								if(chooseComplete){
									choseString=TextUtils.join(" ", propertyStrings);
									StringBuilder sb=new StringBuilder();
									// For each picked value, every price key that contains it as a
									// whole "-" segment is collected; padding both sides with "-"
									// keeps "S" from matching "XS".
									List<String> list=new ArrayList<String>();
									/*
									 * 通过选取的属性name计算出key*/
									for(int k2=0;k2<propertyStrings.length;k2++){
									sb.append("-");
									String cs=propertyStrings[k2];
										for(Entry<String, Object> entry: price.entrySet()){
											String keyValue=entry.getKey();
											if(("-"+keyValue+"-").contains("-"+cs+"-")){
												list.add(keyValue);
											}
										}
										sb.append(propertyStrings[k2]);
									}
									/*
									 * 统计
									 * */
									Map<String, Integer> map = new TreeMap<String, Integer>();  
							        // Counts how often each price key was collected; a key holding
							        // all picked values is collected once per property.
							        for (int q = 0; q < list.size(); q++) {  
							            Integer value = map.get(list.get(q));  
							            int count = 0;  
							            if (value != null) {  
							                count = value;  
							            }  
							            count++;  
							            map.put(list.get(q), count);  
							        }
									String finalkey = null;
							        // E.g. keys red-S, red-XL and blue-S with picks red and S give
							        // counts 2, 1 and 1, so red-S is the only key reaching the 2
							        // properties; the TreeMap order means the last such key in
							        // sort order would win.
							        for (Entry<String, Integer> me : map.entrySet()) {  
										String key=me.getKey();
										if(me.getValue()==propertyStrings.length){
											finalkey=key;
										};
									}  
									System.out.println("满足条件的key为："+finalkey);
									System.out.println("拼接后的字符串"+sb.toString());
									// No key holds every picked value, so confirm is disabled and
									// labelled as out of stock.
									if(finalkey==null){
										confirmBtn.setClickable(false);
										confirmBtn.setBackgroundResource(R.drawable.btn_resend_bg);
										confirmBtn.setText("无货");
									}else{
										confirmBtn.setClickable(true);
										confirmBtn.setBackgroundResource(R.drawable.btn_red_bg);
										confirmBtn.setText("确定");	
									try{
									// E.g. a value "99:123" gives price "99" and variation id
									// "123-red-S" once the "-red-S" built above is appended; a
									// malformed value is only logged.
									String[] priceArray=price.get(finalkey).toString().split(":");
									priceString=priceArray[0];
									variationid.append(priceArray[1]);
									variationid.append(sb.toString());
									System.out.println("价钱"+priceString);
									System.out.println("variationid======>"+variationid.toString());
									String finalprice;
									// A price part of "null" falls back to the item's base price,
									// which is also kept for the order screen.
									if(priceString==null || priceString.equals("null")){
										finalprice=goods.getPrice();
										priceString=finalprice;
									}else{
										finalprice=priceString;
									}
									textView.setText("￥"+finalprice);
									}catch(Exception e){
										e.printStackTrace();
										}
									}
								}
							}
						});
					 rb.setText(valueArray.get(j));
					 rb.setSingleLine(true);
					 RadioGroup.LayoutParams lp=new RadioGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					 lp.setMargins(5, 5, 10, 5);
					 rb.setLayoutParams(lp);
					 group.addView(rb);
					}	
				scrollView.addView(propertyLayout);
			}
		}
	}
		/**
		 * 判断选取完成否
		 * */
		private Boolean getFinalKey(String[] propertyStrings,
				List<String> valueArray, int k, int p) {
			// Writes the tapped value into slot k, then returns false if any slot is still null,
			// so completion needs one pick in every property row.
			Boolean check=true;
			for(int k2=0;k2<propertyStrings.length;k2++){
				if(k==k2){
					propertyStrings[k2]=valueArray.get(p);
					System.out.println("数组值：===="+propertyStrings[k2]+"k2"+k2);
					}
				 }
				for(int k3=0;k3<propertyStrings.length;k3++){
					if(propertyStrings[k3]==null){
						check=false;
						break;
					}
				}
			return check;
		}
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.background_cart_layout:
				dismiss();
				chooseComplete=false;
				break;
			case R.id.item_cart_num_deleteimg:
				int num1=Integer.parseInt(goodsNum);
				// Minus never drops the quantity below 1; plus has no upper limit.
				if(--num1<1){
					num1=1;
				}
				goodsNum=num1+"";
				numTxt.setText(goodsNum);
				break;
			case R.id.item_cart_num_addimg:
				int num=Integer.parseInt(goodsNum);
				goodsNum=(++num)+"";
				numTxt.setText(goodsNum);
				break;
			case R.id.item_cart_popupwindows_confirm:
				// Confirm acts only after all options are picked; otherwise a toast asks the user
				// to finish choosing.
				if(chooseComplete){
				if(status==0){//加入购物车
				variationidString=variationid.toString();
				// The progress dialog is shown before posting, and both the cart reply handler and
				// StrErrListener close it.
				dnwSubmitDialog=DnwDialog.ProgressDialog(MallDetailActivity.this);
				if(dnwSubmitDialog != null) {
					dnwSubmitDialog.show();
				}
				addGoodsToCart(this,variationidString);
				}else{//立即购买
					// Buy-now passes single-item lists for id, image, name, price, quantity,
					// chosen style and variation id, each holding the matching value at index 0.
					Intent intent=new Intent(MallDetailActivity.this, ConfirmOrderActivity.class);
					ArrayList<String> goodsidlist=new ArrayList<String>();
					goodsidlist.add(goodsid);
					intent.putStringArrayListExtra("goodsid", goodsidlist);
					ArrayList<String> imgurlList=new ArrayList<String>();
					imgurlList.add(goods.getImgurl());
					intent.putStringArrayListExtra("imgurl", imgurlList);
					ArrayList<String> goodsNamelist=new ArrayList<String>();
					goodsNamelist.add(goods.getName());
					intent.putStringArrayListExtra("goodsName", goodsNamelist);
					ArrayList<String> priceList=new ArrayList<String>();
					priceList.add(priceString);
					intent.putStringArrayListExtra("price", priceList);
					ArrayList<String> numList=new ArrayList<String>();
					numList.add(goodsNum);
					intent.putStringArrayListExtra("num", numList);
					ArrayList<String> property=new ArrayList<String>();//已选择款式属性
					property.add(choseString);
					intent.putStringArrayListExtra("property", property);
					variationidString=variationid.toString();
					System.out.println("variationidString======>"+variationidString);
					ArrayList<String> variationidList=new ArrayList<String>();
					variationidList.add(variationidString);
					intent.putStringArrayListExtra("variationid", variationidList);
					startActivity(intent);
				}
				}else{
					DnwToast toast=new DnwToast(MallDetailActivity.this);
					toast.createToasts("您还未完成选择", getLayoutInflater());
				}
				break;
			}
		}
	}
	/**
	 * Posts the cart addition for the current popup, which is dismissed only when the reply counts
	 * as a success.
	 */
	private void addGoodsToCart(final CartPopupWindow cartPopupWindow,
			final String variationidString) {
		String url="http://shop.example/appservers/";
		StringRequest stringRequest = new StringRequest(
				Request.Method.POST, url,
				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						System.out.println("请求结果:" + response);
						Gson gson = new Gson();
						// The progress dialog closes on any reply, before the reply is parsed.
						if(dnwSubmitDialog!=null && dnwSubmitDialog.isShowing()){
							dnwSubmitDialog.dismiss();
						}
						Type map = new TypeToken<Map<String,Object>>() {}.getType();
						Map<String, Object> res = null;
						try {
							res = gson.fromJson(response, map);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Any parsed reply whose "result" text is not "false" counts as success,
						// including one with no "result" member at all.
						if(res!=null && !String.valueOf(res.get("result")).equals("false")){
							cartPopupWindow.dismiss();
							chooseComplete=false;
							mAnimImageView.setVisibility(View.VISIBLE);
							mAnimImageView.bringToFront();
							mAnimImageView.startAnimation(mAnimation);
						}else{
							DnwToast toast=new DnwToast(MallDetailActivity.this);
							toast.createToasts("添加失败", getLayoutInflater());
						}
					}
				}, new StrErrListener()) {
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("userid", Constants.USERID);
				params.put("goodsid", goodsid);
				System.out.println(variationidString);
				Log.i("variationid",variationidString);
				// The variationid field is left out when the item had no properties and the id
				// stayed empty.
				if(variationidString!=null && !variationidString.equals("")){
				params.put("variationid", variationidString);
				}
				// goodsNum is read when Volley builds the request body, so it is the popup's
				// quantity at send time.
				params.put("num", goodsNum);
				params.put("action", "addGoodsToCart");
				return params;
				};
		};
		MyApplication.getInstance().addToRequestQueue(stringRequest,
				"addGoodsToCart");
	}
	/**
	 * Shared error handler for every request in this activity: it closes the progress dialog if it
	 * is showing and shows Volley's error text in a long toast.
	 */
	private class StrErrListener implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
			if(dnwSubmitDialog!=null && dnwSubmitDialog.isShowing()){
				dnwSubmitDialog.dismiss();
			}
			Toast.makeText(MallDetailActivity.this,
					VolleyErrorHelper.getMessage(error, MallDetailActivity.this),
					Toast.LENGTH_LONG).show();

		}
	}


}
