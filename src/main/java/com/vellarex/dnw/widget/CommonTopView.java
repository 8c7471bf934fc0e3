/*
 * Generic header bar that inflates common_top_view into itself. It exposes setters and getters for
 * a left image, a title, a count text, a right image, a right button and a cart icon. initView
 * looks up each child once, and the other methods assume the layout contains those ids. Clicks on
 * the bar itself are consumed. The right image can forward clicks to the hosting context when that
 * context implements OnClickListener. getShoppingCart shows the cart icon and wires it to open
 * ShoppingCartActivity.
 */
package com.vellarex.dnw.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellarex.dnw.R;
import com.vellarex.dnw.activity.ShoppingCartActivity;

/**
 * 通用的Top bar
 */
public class CommonTopView extends RelativeLayout {
	private View layout;
	private LayoutInflater inflater;

	private RelativeLayout topView;
	private ImageView goBack;
	private ImageView rightImg;
	private ImageView shoppingCart;
	private Button rightButton;
	private TextView appTitle;
	private Context context;
	private TextView countTitle;

	private LinearLayout mainTitleBgLayout;
	private RelativeLayout.LayoutParams params;

	/**
	 * The title's LayoutParams are kept so setFitTitle can zero their margins and apply them
	 * again.
	 */
	private LinearLayout.LayoutParams bigTitleLp;

	public CommonTopView(Context context) {
		super(context);
		this.context = context;
		initView(context);
	}

	public CommonTopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView(context);
	}

	public CommonTopView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView(context);
	}

	/**
	 * 初始化控件
	 */
	@SuppressLint("NewApi")
	private void initView(Context context) {
		inflater = LayoutInflater.from(context);
		layout = inflater.inflate(R.layout.common_top_view, this, true);
		topView = (RelativeLayout) layout.findViewById(R.id.top_view);
		
		// -------防止穿透
		topView.setOnClickListener(new OnClickListener() {
			
			// Setting a listener, even an empty one, makes the bar clickable, and a clickable view
			// consumes the touches it receives.
			@Override
			public void onClick(View v) {
				
			}
		});

		goBack = (ImageView) layout.findViewById(R.id.goback);
		rightImg = (ImageView) layout.findViewById(R.id.rightImg);
		shoppingCart = (ImageView) layout.findViewById(R.id.title_shopping_cart);
		rightButton = (Button) layout.findViewById(R.id.rightButton);
		appTitle = (TextView) layout.findViewById(R.id.app_title);
		countTitle = (TextView) layout.findViewById(R.id.count_title);

		// Called on this view rather than on layout; both find the same children, since inflating
		// with attachToRoot made layout this view.
		mainTitleBgLayout = (LinearLayout) findViewById(R.id.main_title_bg_layout);
		params = (RelativeLayout.LayoutParams) mainTitleBgLayout.getLayoutParams();

		bigTitleLp = (LinearLayout.LayoutParams) appTitle.getLayoutParams();
	}

	/** 获取标题titleView */
	public TextView getAppTitle() {
		return appTitle;
	}

	public void setLeftImage(int rsId) {
		goBack.setImageResource(rsId);
	}

	/**
	 * 设置标题
	 */
	public void setAppTitle(int resId) {
		// Each setAppTitle overload also forces the title visible, so calling any of them undoes
		// an earlier hiding.
		appTitle.setText(context.getString(resId));
		appTitle.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置由两段文字拼接的标题
	 */
	public void setAppTitle(int titleResId, int subtitleResId) {
		// Example: a title resource "Orders" and a subtitle " (3)" give "Orders (3)"; no separator
		// is added between the two.
		String title = context.getString(titleResId) + context.getString(subtitleResId);
		appTitle.setText(title);
		appTitle.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置标题
	 */
	public void setAppTitle(String str) {
		appTitle.setText(str);
		appTitle.setVisibility(View.VISIBLE);
	}

	/** 获取数量信息 */
	public TextView getCountTitle() {
		return countTitle;
	}

	/** 设置数量信息 */
	public void setCountTitle(String str) {
		countTitle.setText(str);
		countTitle.setVisibility(View.VISIBLE);
	}

	/** 获取返回键图片 */
	public ImageView getGoBack() {
		return goBack;
	}

	/** 获取右侧图片 */
	public ImageView getrightImg() {
		return rightImg;
	}

	/** 设置数量信息是否显示 */
	public void setCountTitleViewVisible(boolean isVisible) {
		if (isVisible) {
			countTitle.setVisibility(View.VISIBLE);
		} else {
			countTitle.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示返回键
	 */
	public void setGoBackViewDrawable(Drawable drawable) {
		goBack.setImageDrawable(drawable);
		goBack.setVisibility(View.VISIBLE);
	}

	public void setGoBackImageResource(int resId) {
		goBack.setImageResource(resId);
		goBack.setVisibility(View.VISIBLE);
	}

	public void setrightImgClick(boolean isClick) {
		if (isClick) {
			// When isClick is true, the hosting context becomes the right image's listener only if
			// it implements OnClickListener; otherwise any listener is removed. When false,
			// nothing changes.
			if (context instanceof OnClickListener) {
				rightImg.setOnClickListener((OnClickListener) context);
			} else {
				rightImg.setOnClickListener(null);
			}
		}
	}

	public void setrightImgVisible(boolean isVisible) {
		if (isVisible) {
			rightImg.setVisibility(View.VISIBLE);
		} else {
			rightImg.setVisibility(View.GONE);
		}
	}

	/** 设置rightButton content */
	public void setRightButton(String content) {
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText(content);
	}

	/** 获取rightButton */
	public Button getRightButton() {
		return rightButton;
	}

	public void setRightImageSource(int resImageId) {
		rightImg.setImageResource(resImageId);
		rightImg.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示标题右侧图片
	 */
	public void setRightTitle(String str) {
		rightImg.setVisibility(View.VISIBLE);
	}

	/** 设置该布局为焦点 */
	public void setTopViewFocus() {
		topView.setFocusable(true);
		topView.setFocusableInTouchMode(true);
	}

	/** 设置大标题自适应 */
	public void setFitTitle() {
		// The params must be set back on the title for the zeroed margins to take effect in
		// layout.
		bigTitleLp.setMargins(0, 0, 0, 0);
		appTitle.setLayoutParams(bigTitleLp);
	}
	/** 显示购物车 */
	public void getShoppingCart() {
		shoppingCart.setVisibility(View.VISIBLE);
		// Each call sets a new listener, replacing the previous one; the listener starts the cart
		// screen through the stored context.
		shoppingCart.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ShoppingCartActivity.class);
				context.startActivity(intent);
			}
		});
	}
}
