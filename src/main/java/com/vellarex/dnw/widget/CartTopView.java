/*
 * Header bar that inflates detail_top_view into itself and shows two buttons. The left image,
 * switched to a search icon, opens SearchActivity. The cart image opens ShoppingCartActivity for a
 * result with request code 90. Both click handlers cast the stored context to Activity, so the
 * view must be created with an Activity context. Public setters change the title, the cart icon
 * and its visibility, and the bar background after construction.
 */
package com.vellarex.dnw.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellarex.dnw.R;
import com.vellarex.dnw.activity.SearchActivity;
import com.vellarex.dnw.activity.ShoppingCartActivity;
import com.vellarex.dnw.utils.MySharedPreference;

/**
 * 带搜索和购物车按钮的Top bar
 */
public class CartTopView extends RelativeLayout {
	private View layout;
	private LayoutInflater inflater;

	private RelativeLayout topView;
	private ImageView goBack;
	private ImageView shoppingCart;
	private TextView appTitle;
	private Context context;
	
	/**
	 * Request code passed to startActivityForResult; the hosting Activity gets it back in
	 * onActivityResult when the cart screen returns.
	 */
	private final int CART_CODE = 90;

	public CartTopView(Context context) {
		super(context);
		this.context = context;
		initView(context);
	}

	public CartTopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView(context);
	}

	public CartTopView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView(context);
	}

	/**
	 * 初始化控件
	 */
	private void initView(Context context) {
		inflater = LayoutInflater.from(context);
		layout = inflater.inflate(R.layout.detail_top_view, this, true);
		topView = (RelativeLayout) layout.findViewById(R.id.detail_top_view);
		goBack = (ImageView) layout.findViewById(R.id.detail_goback);
		// The view with the go-back id is reused as a search button: its icon is replaced and its
		// click opens the search screen.
		goBack.setImageResource(R.drawable.search);
		goBack.setVisibility(View.VISIBLE);
		
		shoppingCart = (ImageView) layout.findViewById(R.id.detail_title_shopping_cart);
		shoppingCart.setVisibility(View.VISIBLE);
		appTitle = (TextView) layout.findViewById(R.id.detail_app_title);
		
		goBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Activity mActivity = (Activity) CartTopView.this.context;
				Intent intent = new Intent(CartTopView.this.context, SearchActivity.class);
				mActivity.startActivity(intent);
			}
		});
		
		shoppingCart.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Resets the icon to the default cart image on each click, undoing any icon set
				// through setCartImg.
				shoppingCart.setImageResource(R.drawable.shoppingcar);
				Activity mActivity = (Activity) CartTopView.this.context; //强制转换跳转前当前的Activity
				// clearShoppingCart runs on every cart click, before the cart screen is started.
				MySharedPreference mySharedPreference = new MySharedPreference(CartTopView.this.context);
				mySharedPreference.clearShoppingCart();
				Intent intent = new Intent(CartTopView.this.context, ShoppingCartActivity.class);
				mActivity.startActivityForResult(intent, CART_CODE);
			}
		});
	}
	
	/**
	 * 设置标题
	 */
	public void setAppTitle(String str) {
		appTitle.setText(str);
	}
	
	/**
	 * 设置购物车按钮
	 */
	public void setCartImg(int resId) {
		shoppingCart.setImageResource(resId);
	}
	
	public void setCartVisibility () {
		shoppingCart.setVisibility(View.GONE);
	}
	
	public void setTopViewBackground(int resId) {
		// Applied to the inflated root, which is this view itself because inflate attached the
		// layout here.
		layout.setBackgroundResource(resId);
	}

	public void setTopViewBackgroundColor(int color) {
		layout.setBackgroundColor(color);
	}

}
