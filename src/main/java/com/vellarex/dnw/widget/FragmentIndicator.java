/*
 * Bottom bar of four tabs; each tab is a container, an icon and a text, found by id in the
 * inflated layout and tagged with its index. A click on any of them highlights that tab by
 * swapping icons and text colour, then tells the listener. The static setIndicator lets other code
 * select a tab without holding the view. Icons, texts and the selected index are static, so they
 * belong to the most recently built bar and its selection carries over to the next.
 */
package com.vellarex.dnw.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellarex.dnw.R;
import com.vellarex.dnw.utils.Constants;

/**
 * 主界面底部的四个标签：主页、玩导购、戴商城、我的
 */
public class FragmentIndicator extends LinearLayout implements View.OnClickListener {

	/**
	 * Text colours for unselected and selected tabs.
	 */
	private static final int COLOR_NORMAL = Color.parseColor("#808080");
	private static final int COLOR_SELECTED = Color.parseColor("#E83A3A");

	private static final int[] TAB_IDS = { R.id.indicator_tab_home,
			R.id.indicator_tab_guide, R.id.indicator_tab_mall, R.id.indicator_tab_my };
	private static final int[] ICON_IDS = { R.id.indicator_icon_home,
			R.id.indicator_icon_guide, R.id.indicator_icon_mall, R.id.indicator_icon_my };
	private static final int[] TEXT_IDS = { R.id.indicator_text_home,
			R.id.indicator_text_guide, R.id.indicator_text_mall, R.id.indicator_text_my };
	private static final int[] ICONS_NORMAL = { R.drawable.indicator_home_normal,
			R.drawable.indicator_guide_normal, R.drawable.indicator_mall_normal,
			R.drawable.indicator_my_normal };
	private static final int[] ICONS_SELECTED = { R.drawable.indicator_home_selected,
			R.drawable.indicator_guide_selected, R.drawable.indicator_mall_selected,
			R.drawable.indicator_my_selected };

	/* 当前实例的标签图标和文字 */
	private static ImageView[] mIcons;
	/**
	 * Replaced by each new instance in init, so setIndicator changes only the newest bar.
	 */
	private static TextView[] mTexts;
	/* 选中的标签 */
	private static int mDefaultIndicator = 0;

	private OnIndicateListener mOnIndicateListener;

	public FragmentIndicator(Context context) {
		super(context);
		init(context);
	}

	public FragmentIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(HORIZONTAL);
		LayoutInflater.from(context).inflate(R.layout.widget_fragment_indicator, this, true);
		// The five tab arrays must keep the same length and order, since index i of each describes
		// tab i.
		mIcons = new ImageView[TAB_IDS.length];
		mTexts = new TextView[TAB_IDS.length];
		for (int i = 0; i < TAB_IDS.length; i++) {
			View tab = findViewById(TAB_IDS[i]);
			mIcons[i] = (ImageView) findViewById(ICON_IDS[i]);
			mTexts[i] = (TextView) findViewById(TEXT_IDS[i]);
			// The container, icon and text all carry the index, so a click on any of them reports
			// the same tab.
			tab.setTag(i);
			mIcons[i].setTag(i);
			mTexts[i].setTag(i);
			tab.setOnClickListener(this);
			mIcons[i].setOnClickListener(this);
			mTexts[i].setOnClickListener(this);
		}
		// Reapplies the last chosen tab; for example, a rebuilt bar still highlights tab 2 if tab
		// 2 was chosen before.
		setIndicator(mDefaultIndicator);
	}

	/**
	 * 选中第 which 个标签，其余标签取消选中
	 */
	public static void setIndicator(int which) {
		mDefaultIndicator = which;
		// When called before any bar exists, only the index is kept; init applies it later.
		if (mIcons == null) {
			return;
		}
		for (int i = 0; i < mIcons.length; i++) {
			if (i == which) {
				mIcons[i].setImageResource(ICONS_SELECTED[i]);
				mTexts[i].setTextColor(COLOR_SELECTED);
			} else {
				mIcons[i].setImageResource(ICONS_NORMAL[i]);
				mTexts[i].setTextColor(COLOR_NORMAL);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The tag is the boxed Integer set in init.
		int which = (Integer) v.getTag();
		// 没有登录时点“我的”先去登录，登录成功后由MainActivity选中
		if (which != 3 || (Constants.USERID != null && !Constants.USERID.equals("0"))) {
			setIndicator(which);
		}
		// The listener hears every click, including tab 3 while signed out, when the highlight has
		// not moved.
		if (mOnIndicateListener != null) {
			mOnIndicateListener.onIndicate(v, which);
		}
	}

	public interface OnIndicateListener {
		public void onIndicate(View v, int which);
	}

	public void setOnIndicateListener(OnIndicateListener listener) {
		mOnIndicateListener = listener;
	}
}
