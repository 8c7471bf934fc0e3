/*
 * Swaps CouponUseFragment's request type and its three view ids in the constructor. The
 * constructor runs after the superclass initializers and before onCreateView.
 */
package com.vellarex.dnw.fragment;

import com.vellarex.dnw.R;

/**
 * 已过期的现金劵
 */
public class CouponOverdueFt extends CouponUseFragment {

	public CouponOverdueFt() {
		couponType = "overdue";
		layoutIds = new int[] { R.layout.fragment_coupon_overdue, R.id.coupon_overdue_listview,
				R.id.coupon_overdue_null_tv };
	}
}
