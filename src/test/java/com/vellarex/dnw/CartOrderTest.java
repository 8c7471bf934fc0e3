/*
 * Drives the shopping screens under Robolectric against the shop server that AppTestBase starts
 * for each test. The tests check what the cart, order confirmation, address picking, payment and
 * order list show, and what the server then holds. Each test signs a user in, builds one screen at
 * a time from the intent the previous screen started, and passes results back by hand: asked reads
 * a for-result start, build creates that screen, and answer hands its result to the asker. Server
 * state is read through ask, which posts straight to the server's port. PayService is set back to
 * unpaid after every test.
 */
package com.vellarex.dnw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.vellarex.dnw.activity.ConfirmOrderActivity;
import com.vellarex.dnw.activity.EditAddressActivity;
import com.vellarex.dnw.activity.MainActivity;
import com.vellarex.dnw.activity.ManageAddActivity;
import com.vellarex.dnw.activity.MyOrderActivity;
import com.vellarex.dnw.activity.OrderDetailActivity;
import com.vellarex.dnw.activity.PayOrderActivity;
import com.vellarex.dnw.activity.ShoppingCartActivity;
import com.vellarex.dnw.adapter.ConfirmOrderAdapter;
import com.vellarex.dnw.adapter.OrderDetailAdapter;
import com.vellarex.dnw.utils.Constants;
import com.vellarex.dnw.utils.MySharedPreference;
import com.vellarex.dnw.widget.CartTopView;
import com.vellarex.dnw.widget.CommonTopView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import payment.PayService;

/** The cart, the order confirmation, payment and the orders list, and the rules they rest on. */
public class CartOrderTest extends AppTestBase {

	/**
	 * ListView ids that the helpers wait on until rows appear: the cart lines, the address list in
	 * ManageAddActivity and the order rows.
	 */
	private static final int CART = R.id.shoppingcart_listview;
	private static final int ADDS = R.id.address_listview;
	private static final int ORDERS = R.id.myorder_listview;

	@After
	public void unpaid() {
		// Tests that call setPaid(true) would otherwise leave later payment tests paying
		// successfully.
		PayService.setPaid(false);
	}

	@Test
	public void cartListsSelectsDeletesAndChecksOut() {
		// User 1's cart starts with two lines: goods 101 at 499.0, and a second line that makes up
		// the rest of the 857.0 total.
		ShoppingCartActivity cart = openCart(main("1"));
		View first = row(cart, CART, 0);
		assertEquals("维拉运动手表 S1", text(first, R.id.cart_item_name));
		assertEquals("冰川银 42mm", text(first, R.id.cart_item_property));
		assertEquals("￥499.0 × 1", text(first, R.id.cart_item_price_num));
		assertEquals("维拉手环 2", text(row(cart, CART, 1), R.id.cart_item_name));
		// Ticking only the first line makes the total that line's 499.0 × 1.
		first.findViewById(R.id.cart_item_checkbox).performClick();
		waitFor(() -> total(cart).equals("总额 :￥499.0"));

		// Deleting shrinks the adapter at once, while the server's cart changes asynchronously, so
		// the server is polled until only goods 101 is left.
		row(cart, CART, 1).findViewById(R.id.cart_item_delete_img).performClick();
		assertEquals(1, list(cart, CART).getAdapter().getCount());
		waitFor(() -> cartLines().size() == 1);
		assertEquals("101", cartLines().get(0).get("goodsid"));

		// The cart starts ConfirmOrderActivity as a plain start, with parallel string lists: index
		// i of goodsid, variationid and num together describe one line.
		cart.findViewById(R.id.shopping_cart_tobuy_btn).performClick();
		Intent order = started(ConfirmOrderActivity.class);
		assertEquals(Arrays.asList("101"), order.getStringArrayListExtra("goodsid"));
		assertEquals(Arrays.asList("10103"), order.getStringArrayListExtra("variationid"));
		assertEquals(Arrays.asList("1"), order.getStringArrayListExtra("num"));

		// a cart left before its lines came asks for them again when it shows again
		ActivityController<ShoppingCartActivity> left = leftBeforeAnswer(
				Robolectric.buildActivity(ShoppingCartActivity.class));
		// list waits until rows show again, so this times out unless showing the cart again
		// fetches its lines again.
		list(left.restart().resume().get(), CART);
	}

	@Test
	public void emptyCartGoesBackToTheHomeTab() {
		// User 2's cart is empty on the server.
		MainActivity main = main("2");
		View home = main.findViewById(R.id.main_listview);
		// Switching to the mall tab hides the home list; the cart image is then tapped from that
		// tab.
		main.findViewById(R.id.indicator_tab_mall).performClick();
		waitFor(() -> !home.isShown());
		main.findViewById(R.id.detail_title_shopping_cart).performClick();
		// The cart is started for a result with code 90, and the result is delivered by hand
		// below.
		IntentForResult req = asked(main, ShoppingCartActivity.class, 90);
		ShoppingCartActivity cart = build(ShoppingCartActivity.class, req.intent);
		// An empty cart shows a go-shopping button in place of the cart list, so the list id must
		// not be found.
		waitFor(() -> cart.findViewById(R.id.cart_null_go_btn) != null);
		assertNull(cart.findViewById(CART));
		cart.findViewById(R.id.cart_null_go_btn).performClick();
		// answer requires the cart to be finishing, then hands main the cart's result code and
		// intent; main then shows the home tab and the app title again.
		answer(main, req, cart);
		waitFor(home::isShown);
		assertEquals("戴你玩", text(main.findViewById(R.id.main_activity_topview), R.id.detail_app_title));
		// 我的's 我的购物车 asks with the same code, so its 去逛逛 also goes home
		main.findViewById(R.id.indicator_tab_my).performClick();
		waitFor(() -> !home.isShown());
		main.findViewById(R.id.to_my_cart).performClick();
		// Only the started class and the request code are checked here; the empty cart is not
		// opened again.
		asked(main, ShoppingCartActivity.class, 90);
	}

	/** CartFragment: the total is over the selected lines; select-all on and off. */
	@Test
	public void cartTotalFollowsSelectionAndSelectAll() {
		// Both lines ticked: 499 + 358 = 857.
		ShoppingCartActivity cart = openCart(main("1"));
		View all = cart.findViewById(R.id.cart_checkbox_select_all);
		all.performClick();
		waitFor(() -> total(cart).equals("总额 :￥857.0"));
		assertTrue(checked(cart, 0) && checked(cart, 1));
		all.performClick();
		// After select-all is turned off, the total may read either with nothing after the sign or
		// as 0.0.
		waitFor(() -> total(cart).matches("总额 :￥(0\\.0)?"));
		assertFalse(checked(cart, 0) || checked(cart, 1));
		all.performClick();
		waitFor(() -> total(cart).equals("总额 :￥857.0"));
		row(cart, CART, 0).findViewById(R.id.cart_item_checkbox).performClick();
		waitFor(() -> total(cart).equals("总额 :￥358.0"));
		assertFalse(checked(cart, 0));
		// a row view that scrolls from line 0 onto line 1 leaves line 0's tick as it was
		ListView lv = list(cart, CART);
		lv.getAdapter().getView(1, row(cart, CART, 0), lv);
		assertFalse(checked(cart, 0));
		// deleting the only ticked line leaves the line below it unticked and nothing in the total
		row(cart, CART, 0).findViewById(R.id.cart_item_checkbox).performClick();
		row(cart, CART, 1).findViewById(R.id.cart_item_checkbox).performClick();
		row(cart, CART, 0).findViewById(R.id.cart_item_delete_img).performClick();
		waitFor(() -> total(cart).equals("总额 :￥0.0"));
		assertFalse(checked(cart, 0));
	}

	@Test
	public void confirmOrderTakesDefaultOrChosenAddressAndTimeThenOpensPay() {
		// The controller is kept so that the cart can be paused and stopped while the order screen
		// covers it, and then shown again at the end.
		ActivityController<ShoppingCartActivity> shown = cartScreen(main("1"));
		ShoppingCartActivity cart = shown.get();
		cart.findViewById(R.id.cart_checkbox_select_all).performClick();
		cart.findViewById(R.id.shopping_cart_tobuy_btn).performClick();
		shown.pause().stop();
		// ready waits for the coupon answer before anything is read or tapped.
		ConfirmOrderActivity c = ready(build(ConfirmOrderActivity.class, started(ConfirmOrderActivity.class)));
		waitFor(() -> text(c, R.id.confirm_order_add_name_phone).equals("张三    13800000001"));
		assertEquals("共2件商品", text(c, R.id.confirm_order_goodsnum_tv));
		assertEquals("全场满800元减50块", text(c, R.id.confirm_order_coupon_tv));
		// The goods come to 857, which is at least 800, so the 50 coupon applies: 857 − 50 =
		// 807.0.
		assertEquals("￥807.0", text(c, R.id.confirm_order_text_total_price));
		// the goods' total stays the same however often the rows are drawn
		row(c, R.id.confirm_order_listview, 0);
		// The adapter's total is the goods sum without the coupon, and drawing a row again must
		// not add to it.
		assertEquals("857.0", ((ConfirmOrderAdapter) list(c, R.id.confirm_order_listview).getAdapter()).getTotalPrice());

		c.findViewById(R.id.confirm_order_modify_time).performClick();
		assertTrue(c.findViewById(R.id.confirm_order_modify_time_group).isShown());
		// The second radio button in the time group sets the delivery-time text that the order
		// later sends as its message.
		c.findViewById(R.id.confirm_order_modify_time_rb2).performClick();
		assertEquals("只工作日送货", text(c, R.id.confirm_order_time));

		c.findViewById(R.id.confirm_order_add_linear).performClick();
		// With an address already shown, the picker is asked with code 21 and the action extra
		// from_order.
		IntentForResult pick = asked(c, ManageAddActivity.class, 21);
		assertEquals("from_order", pick.intent.getStringExtra("action"));
		ManageAddActivity m = build(ManageAddActivity.class, pick.intent);
		// Tapping the second address picks it and finishes the picker with that address as its
		// result.
		tap(list(m, ADDS), 1);
		answer(c, pick, m);
		assertEquals("李四    13900000002", text(c, R.id.confirm_order_add_name_phone));

		Intent pay = submit(c);
		// The test takes the first id the server lists for user 1 as the order just made.
		String id = server.orderIds("1").get(0);
		assertEquals(id, pay.getStringExtra("orderid"));
		assertEquals("807.0", pay.getStringExtra("totalprice"));
		assertEquals("待付款", server.orderState(id));
		// The server's copy of the order carries the picked address, the chosen time and the total
		// after the coupon.
		Map<String, Object> o = order(id);
		assertEquals("李四", o.get("addsname"));
		assertEquals("只工作日送货", o.get("order_messages"));
		assertEquals("807.0", o.get("ordertotalprice"));

		// back on the cart, after the address list took Constants.data, its lines tick as before
		shown.restart().resume();
		row(cart, CART, 0).findViewById(R.id.cart_item_checkbox).performClick();
		waitFor(() -> total(cart).equals("总额 :￥358.0"));
	}

	@Test
	public void confirmOrderWithoutAddressTellsThenTakesAnAddedOne() {
		signIn("2");
		// User 2 has no saved address. An empty variation id and a price of 59.0 stay under every
		// coupon threshold.
		ConfirmOrderActivity c = buyNow("113", "", "59.0", "1");
		assertEquals("无可用现金劵", text(c, R.id.confirm_order_coupon_tv));
		// Submitting with no address only shows a toast; the server still holds user 2's one
		// earlier order.
		c.findViewById(R.id.confirm_order_topay_btn).performClick();
		assertEquals("请选择收货地址", toast());
		assertEquals(1, server.orderIds("2").size());

		c.findViewById(R.id.confirm_order_addnull_relative).performClick();
		// With no address shown, the picker is asked with code 20 rather than 21.
		IntentForResult pick = asked(c, ManageAddActivity.class, 20);
		ManageAddActivity m = build(ManageAddActivity.class, pick.intent);
		waitFor(() -> m.findViewById(R.id.address_null_add_btn) != null);
		m.findViewById(R.id.address_null_add_btn).performClick();
		// The empty list's add button opens the address editor with code 40.
		IntentForResult add = asked(m, EditAddressActivity.class, 40);
		EditAddressActivity e = build(EditAddressActivity.class, add.intent);
		// The area field takes three space-separated parts; the fields are filled in the same
		// order as ids.
		String[] form = { "王五", "13800000002", "上海市 上海市 浦东新区", "世纪大道100号" };
		int[] ids = { R.id.edit_address_name_et, R.id.edit_address_phone_et, R.id.edit_address_area_et,
				R.id.edit_address_detail_et };
		for (int i = 0; i < ids.length; i++) {
			((EditText) e.findViewById(ids[i])).setText(form[i]);
		}
		e.findViewById(R.id.edit_address_save_btn).performClick();
		// The editor finishes only after the server answers the save, so the test waits for that.
		waitFor(e::isFinishing);
		answer(m, add, e);
		// Once the editor's result is in, the new address is row 0 of the picker.
		tap(list(m, ADDS), 0);
		answer(c, pick, m);
		assertEquals("王五    13800000002", text(c, R.id.confirm_order_add_name_phone));

		// Now that an address is set, the same button creates the order and opens payment.
		Intent pay = submit(c);
		assertEquals(server.orderIds("2").get(0), pay.getStringExtra("orderid"));
		assertEquals("王五", order(pay.getStringExtra("orderid")).get("addsname"));
	}

	/**
	 * getMaxCoupon: from 1200 the 100 coupon, from 800 the 50, from 200 the 10 (on the whole part
	 * of the total), none below or when the user lacks that one; coupon_layout drops and restores it,
	 * in the shown total and in what buyGoods sends.
	 */
	@Test
	public void couponFollowsTheTotalAndItsToggle() {
		signIn("1");
		// Each case gives a price, the coupon text expected and the total expected. For example,
		// 799 gets the 10 coupon and shows 789.0, and 1199 gets the 50 coupon and shows 1149.0.
		String[][] cases = { { "199.9", "无可用现金劵", "￥199.9" }, { "200", "全场满200元减10块", "￥190.0" },
				{ "799", "全场满200元减10块", "￥789.0" }, { "800", "全场满800元减50块", "￥750.0" },
				{ "1199", "全场满800元减50块", "￥1149.0" }, { "1200", "全场满1200元减100块", "￥1100.0" } };
		for (String[] k : cases) {
			ConfirmOrderActivity c = buyNow("113", "", k[0], "1");
			// The price is passed as the assertion message, so a failure names its case.
			assertEquals(k[0], k[1], text(c, R.id.confirm_order_coupon_tv));
			assertEquals(k[0], k[2], text(c, R.id.confirm_order_text_total_price));
		}
		signIn("2");
		// User 2 lacks the 50 coupon, so 800 shows in full as 800.0.
		ConfirmOrderActivity two = buyNow("113", "", "800", "1");
		assertEquals("无可用现金劵", text(two, R.id.confirm_order_coupon_tv));
		assertEquals("￥800.0", text(two, R.id.confirm_order_text_total_price));

		signIn("1");
		// 599.0 × 3 = 1797, which is at least 1200, so the 100 coupon applies and the total is
		// 1697.0.
		ConfirmOrderActivity c = buyNow("101", "10104", "599.0", "3");
		// The address answer comes in apart from the coupon answer, so the test waits for it
		// before submitting.
		waitFor(() -> c.findViewById(R.id.confirm_order_add_linear).isShown());
		assertEquals("￥1697.0", text(c, R.id.confirm_order_text_total_price));
		// Toggling coupon_layout off restores the full 1797.0, both on screen and in the order the
		// server stores.
		c.findViewById(R.id.coupon_layout).performClick();
		waitFor(() -> text(c, R.id.confirm_order_coupon_tv).equals("不使用现金劵"));
		assertEquals("￥1797.0", text(c, R.id.confirm_order_text_total_price));
		assertEquals("1797.0", order(submit(c).getStringExtra("orderid")).get("ordertotalprice"));

		// Toggling it back reapplies the same coupon, and the next order is stored at 1697.0.
		c.findViewById(R.id.coupon_layout).performClick();
		waitFor(() -> text(c, R.id.confirm_order_coupon_tv).equals("全场满1200元减100块"));
		assertEquals("￥1697.0", text(c, R.id.confirm_order_text_total_price));
		assertEquals("1697.0", order(submit(c).getStringExtra("orderid")).get("ordertotalprice"));
	}

	/**
	 * A failed coupon list still arms 去付款; a line without a variation id orders as 0; a failed
	 * order closes its dialog, and an answer without an order number is told.
	 */
	@Test
	public void orderScreenOutlivesFailedAnswers() {
		signIn("1");
		// breakAction makes the server answer that action with the given status and body.
		server.breakAction("getMaxCoupon", 500, "");
		// The null variation id still reaches the order screen as a one-element list holding null.
		ConfirmOrderActivity c = buyNow("113", null, "59.0", "1");
		waitFor(() -> c.findViewById(R.id.confirm_order_add_linear).isShown());
		assertEquals("无可用现金劵", text(c, R.id.confirm_order_coupon_tv));
		// Even with the coupon list failed, submitting still reaches the payment screen.
		submit(c);

		server.breakAction("buyGoods", 500, "");
		c.findViewById(R.id.confirm_order_topay_btn).performClick();
		// A 500 from buyGoods closes the progress dialog and starts no payment screen.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// A 200 answer whose JSON has no order id is told by toast.
		server.breakAction("buyGoods", 200, "{}");
		c.findViewById(R.id.confirm_order_topay_btn).performClick();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("订单创建失败，请重新尝试", toast());
	}

	@Test
	public void payTellsNoMethodAndUnpaidThenMarksThePaidOrder() {
		// User 1 has six orders, and row 5 is the unpaid order 1001.
		MyOrderActivity orders = openOrders(main("1"));
		row(orders, ORDERS, 5).findViewById(R.id.item_myorder_tbn).performClick();
		PayOrderActivity pay = build(PayOrderActivity.class, started(PayOrderActivity.class));
		assertEquals("订单号：1001", text(pay, R.id.pay_order_id_tv));
		View payBtn = pay.findViewById(R.id.pay_order_btn);
		payBtn.performClick();
		// Paying with no method ticked only shows a toast.
		assertEquals("请选择支付方式", toast());
		row(pay, R.id.pay_order_listview, 0).findViewById(R.id.item_payorder_checkbox).performClick();
		payBtn.performClick();
		// While PayService reports unpaid, the screen stays open and the server keeps the order
		// unpaid.
		assertEquals("支付未完成，订单仍为待付款", toast());
		assertEquals("待付款", server.orderState("1001"));

		PayService.setPaid(true);
		payBtn.performClick();
		// A completed payment finishes the screen and marks order 1001 as paid on the server.
		waitFor(pay::isFinishing);
		assertEquals("支付成功", toast());
		assertEquals("已付款", server.orderState("1001"));
	}

	@Test
	public void ordersListDetailConfirmReceiptAndPay() {
		MyOrderActivity orders = openOrders(main("1"));
		List<String> states = new ArrayList<String>();
		for (int i = 0; i < 6; i++) {
			states.add(text(row(orders, ORDERS, i), R.id.item_myorder_status));
		}
		// The server lists user 1's orders in this fixed state order, one for each state.
		assertEquals(Arrays.asList("已评价", "已收货", "已发货", "已付款", "已取消", "待付款"), states);

		// Row 2 is the shipped order 1004; tapping a row opens its detail as a plain start.
		tap(list(orders, ORDERS), 2);
		Intent d = started(OrderDetailActivity.class);
		assertEquals("1004", d.getStringExtra("orderid"));
		OrderDetailActivity detail = build(OrderDetailActivity.class, d);
		waitFor(() -> text(detail, R.id.order_detail_add_name_phone).equals("张三    13800000001"));
		assertEquals("只双休日、假日送货", text(detail, R.id.order_detail_time));
		assertEquals("确认收货", text(detail, R.id.order_detail_topay_btn));
		// the order's total stays its own however often the rows are drawn and the total asked
		String total = text(detail, R.id.order_detail_text_total_price);
		row(detail, R.id.order_detail_listview, 0);
		// The detail's shown total must equal the adapter's total, even after a row has been drawn
		// again.
		assertEquals(total, "￥" + ((OrderDetailAdapter) list(detail, R.id.order_detail_listview).getAdapter()).getTotalPrice());

		View shipped = row(orders, ORDERS, 2).findViewById(R.id.item_myorder_tbn);
		assertEquals("确认收货", ((TextView) shipped).getText().toString());
		shipped.performClick();
		// The confirmation dialog's positive button sends the receipt to the server. The list row
		// is then redrawn from the new state.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "已收货".equals(server.orderState("1004")));
		waitFor(() -> text(row(orders, ORDERS, 2), R.id.item_myorder_status).equals("已收货"));

		row(orders, ORDERS, 5).findViewById(R.id.item_myorder_tbn).performClick();
		Intent pay = started(PayOrderActivity.class);
		// The pay button of the unpaid row passes its order id and its 499.0 total.
		assertEquals("1001", pay.getStringExtra("orderid"));
		assertEquals("499.0", pay.getStringExtra("totalprice"));
	}

	/** A row view reused for an order without goods shows none of the order it showed before. */
	@Test
	public void orderRowReusedForAnOrderWithoutGoodsShowsNoGoods() {
		// getMyOrder is replaced by two orders, and the second one has no goodslist key at all.
		server.breakAction("getMyOrder", 200, "{\"myorder\":[{\"orderid\":\"1\",\"orderstate\":\"待付款\","
				+ "\"ordertotalprice\":\"59.0\",\"goodslist\":[{\"goodsid\":\"113\",\"imgurl\":\"\",\"goodsname\":\"商品\","
				+ "\"property\":\"\",\"price\":\"59.0\",\"num\":\"1\"}]},"
				+ "{\"orderid\":\"2\",\"orderstate\":\"已取消\",\"ordertotalprice\":\"0.0\"}]}");
		MyOrderActivity orders = openOrders(main("1"));
		ListView lv = list(orders, ORDERS);
		View r = row(orders, ORDERS, 0);
		// Rebinding row 0's view to order 2 must clear the inner goods list's adapter.
		lv.getAdapter().getView(1, r, lv);
		assertNull(((ListView) r.findViewById(R.id.item_myorder_goodslist)).getAdapter());
	}

	/** Each top bar styles and counts on its own views, with two of them on screens at once. */
	@Test
	public void topBarsSetTheirOwnBackgroundAndCount() {
		// Two separate MainActivity instances: colouring the first one's top bar must leave the
		// second one's background alone.
		CartTopView first = (CartTopView) main("1").findViewById(R.id.main_activity_topview);
		View second = main("1").findViewById(R.id.main_activity_topview);
		first.setTopViewBackgroundColor(Color.RED);
		assertEquals(Color.RED, ((ColorDrawable) first.getBackground()).getColor());
		assertFalse(second.getBackground() instanceof ColorDrawable);
		ShoppingCartActivity cart = openCart(main("1"));
		((CommonTopView) cart.findViewById(R.id.topview_shoppingcart)).setCountTitle("(2)");
		assertEquals("(2)", text(cart, R.id.count_title));
		assertTrue(cart.findViewById(R.id.count_title).isShown());
	}

	/** AddressAdapter's default checkbox sets the default that getDefaultAdd then gives. */
	@Test
	public void tickedAddressIsTheNextOrdersDefault() {
		// User 1's first address is the default.
		signIn("1");
		ConfirmOrderActivity c = buyNow("113", "", "59.0", "1");
		waitFor(() -> text(c, R.id.confirm_order_add_name_phone).equals("张三    13800000001"));
		c.findViewById(R.id.confirm_order_add_linear).performClick();
		ManageAddActivity m = build(ManageAddActivity.class, asked(c, ManageAddActivity.class, 21).intent);
		ListView adds = list(m, ADDS);
		assertTrue(box(adds, 0).isChecked() && !box(adds, 1).isChecked());
		// Ticking another address's default box saves it on the server and shows a toast. Unlike
		// tapping the row, it leaves the picker open.
		box(adds, 1).performClick();
		waitFor(() -> "已设置".equals(toast()));
		assertTrue(!box(adds, 0).isChecked() && box(adds, 1).isChecked());
		assertFalse(m.isFinishing());

		// A fresh order screen takes the newly ticked address as its default.
		ConfirmOrderActivity next = buyNow("113", "", "59.0", "1");
		waitFor(() -> text(next, R.id.confirm_order_add_name_phone).equals("李四    13900000002"));
	}

	// ---- helpers ----

	private static void signIn(String id) {
		// The user id goes both into shared preferences and into Constants.USERID.
		new MySharedPreference(RuntimeEnvironment.getApplication()).saveUserMessage(id, "小维", "");
		Constants.USERID = id;
	}

	private static MainActivity main(String id) {
		signIn(id);
		return build(MainActivity.class, null);
	}

	private static <T extends Activity> T build(Class<T> cls, Intent intent) {
		// setup runs the activity through create, start and resume.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The cart as MainActivity's cart image opens it, once its lines show. */
	private static ShoppingCartActivity openCart(MainActivity main) {
		return cartScreen(main).get();
	}

	/** The same, as its controller, so that the screens it opens can cover it and it can show again. */
	private static ActivityController<ShoppingCartActivity> cartScreen(MainActivity main) {
		// Tapping the cart image starts the cart for a result. The cart is built from that intent
		// and returned once its lines show.
		main.findViewById(R.id.detail_title_shopping_cart).performClick();
		ActivityController<ShoppingCartActivity> cart = Robolectric.buildActivity(ShoppingCartActivity.class,
				asked(main, ShoppingCartActivity.class, 90).intent).setup();
		list(cart.get(), CART);
		return cart;
	}

	/** My orders as the My tab's 我的订单 opens it, once its rows show. */
	private static MyOrderActivity openOrders(MainActivity main) {
		main.findViewById(R.id.indicator_tab_my).performClick();
		// The My tab's views are added after the tab switch, so the test waits until the orders
		// entry exists.
		waitFor(() -> main.findViewById(R.id.to_my_order) != null);
		main.findViewById(R.id.to_my_order).performClick();
		MyOrderActivity orders = build(MyOrderActivity.class, started(MyOrderActivity.class));
		list(orders, ORDERS);
		return orders;
	}

	/** ConfirmOrderActivity for one goods line, as MallDetailActivity's 立即购买 starts it. */
	private static ConfirmOrderActivity buyNow(String goodsid, String variation, String price, String num) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ConfirmOrderActivity.class);
		// Every extra is a one-element list, which makes the screen see exactly one goods line.
		String[][] extras = { { "goodsid", goodsid }, { "imgurl", "http://shop.example/appservers/img/g.jpg" },
				{ "goodsName", "商品" }, { "price", price }, { "num", num }, { "property", "" },
				{ "variationid", variation } };
		for (String[] e : extras) {
			i.putStringArrayListExtra(e[0], new ArrayList<String>(Arrays.asList(e[1])));
		}
		return ready(build(ConfirmOrderActivity.class, i));
	}

	/** Waits for getMaxCoupon's answer, which arms the submit button. */
	private static ConfirmOrderActivity ready(ConfirmOrderActivity c) {
		// The progress bar goes away once getMaxCoupon has answered, and that is when the submit
		// button starts acting.
		waitFor(() -> c.findViewById(R.id.confirm_order_prograssbar).getVisibility() == View.GONE);
		return c;
	}

	private static Intent submit(ConfirmOrderActivity c) {
		c.findViewById(R.id.confirm_order_topay_btn).performClick();
		return started(PayOrderActivity.class);
	}

	/** The last screen started (not for a result), once it is cls. */
	private static Intent started(Class<?> cls) {
		// Peeking leaves a non-matching start in the queue, and only a match is then taken off it.
		// The wait gives up after ten seconds.
		waitFor(() -> {
			Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
			return i != null && i.getComponent().getClassName().equals(cls.getName());
		});
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The screen that from last started for a result: cls with request code. */
	private static IntentForResult asked(Activity from, Class<?> cls, int code) {
		// There is no wait here: the start for a result must already have happened when this runs.
		IntentForResult r = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(cls.getName(), r.intent.getComponent().getClassName());
		assertEquals(code, r.requestCode);
		return r;
	}

	/** Hands a finished screen's result back to the screen that asked for it. */
	private static void answer(Activity to, IntentForResult r, Activity from) {
		// Only a finishing screen has a result to hand back; its result code and data intent are
		// delivered with the original request.
		assertTrue(from.isFinishing());
		shadowOf(to).receiveResult(r.intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	/** The list once it shows rows. */
	private static ListView list(Activity a, int id) {
		// The list must exist, have an adapter and hold at least one row, so an empty list makes
		// the wait fail.
		waitFor(() -> a.findViewById(id) != null && ((ListView) a.findViewById(id)).getAdapter() != null
				&& ((ListView) a.findViewById(id)).getAdapter().getCount() > 0);
		return (ListView) a.findViewById(id);
	}

	private static View row(Activity a, int id, int i) {
		ListView lv = list(a, id);
		// The view returned is a fresh row from the adapter, not the one on screen; clicks on it
		// act through the listeners the adapter sets.
		return lv.getAdapter().getView(i, null, lv);
	}

	private static void tap(ListView lv, int i) {
		// The position and the row id passed are both i.
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
	}

	private static CheckBox box(ListView lv, int i) {
		return (CheckBox) lv.getAdapter().getView(i, null, lv).findViewById(R.id.item_list_add_checkbox);
	}

	private static boolean checked(Activity cart, int i) {
		return ((CheckBox) row(cart, CART, i).findViewById(R.id.cart_item_checkbox)).isChecked();
	}

	private static String total(Activity cart) {
		return text(cart, R.id.cart_checkbox_totalprice);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The text of the latest DnwToast. */
	private static String toast() {
		Toast t = ShadowToast.getLatestToast();
		// Returns null when no toast has been shown. The text is read from dnw_toast_text in the
		// toast's own view.
		return t == null ? null : text(t.getView(), R.id.dnw_toast_text);
	}

	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> cartLines() {
		// The cart is always read for user 1.
		return (List<Map<String, Object>>) ask("action", "getCart", "userid", "1").get("shoppingcart");
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> order(String id) {
		return (Map<String, Object>) ask("action", "getOrderDetail", "orderid", id).get("orderdetail");
	}

	/** What the shop server stand-in now holds, asked as the app asks it. */
	@SuppressWarnings("unchecked")
	private Map<String, Object> ask(String... form) {
		try {
			StringBuilder body = new StringBuilder();
			for (int i = 0; i < form.length; i += 2) {
				// The arguments alternate name and value, and each value is URL-encoded as UTF-8.
				// For example, action, getCart, userid, 1 gives action=getCart&userid=1.
				body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
			}
			// NO_PROXY keeps this call off the http.proxyHost setting, so it connects to the
			// server's port directly.
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/appservers/")
					.openConnection(Proxy.NO_PROXY);
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
			// Gson reads the answer into a plain Map of strings, lists and maps.
			return new Gson().fromJson(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8), Map.class);
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}
}
