/*
 * Robolectric tests cover the mall: the mall tab's category grids and paging, and a goods' detail
 * with its cart and buy window, spec choice and price. They also cover favours and the pictures,
 * parameters, comments and video tabs. They run against the server inherited from AppTestBase and
 * use server.breakAction to make one action answer with a chosen status and body. Pulls are made
 * with touch events through swipe(), and cart windows are reached through tap() and window().
 * line() asks the server directly for user 1's cart, to check what an add stored.
 */
package com.vellarex.dnw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.vellarex.dnw.activity.ConfirmOrderActivity;
import com.vellarex.dnw.activity.GoodsDetailActivity;
import com.vellarex.dnw.activity.LoginActivity;
import com.vellarex.dnw.activity.MainActivity;
import com.vellarex.dnw.activity.MallDetailActivity;
import com.vellarex.dnw.activity.MultiImageActivity;
import com.vellarex.dnw.utils.Constants;
import com.vellarex.dnw.utils.MyApplication;
import com.vellarex.dnw.utils.MySharedPreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class MallTest extends AppTestBase {

	/** The mall tab's categories and pages, a goods' spec and number, add to cart, buy now. */
	@Test
	public void mallTabToCartAndBuy() {
		// Signs in first, so the cart and buy buttons open their window instead of leading to
		// sign-in.
		signIn();
		ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = mc.get();
		PullToRefreshGridView ptr = mallGrid(main, 0);
		RadioGroup tabs = (RadioGroup) main.findViewById(R.id.mall_radio_fragment);
		assertEquals("智能眼镜", ((TextView) tabs.getChildAt(2)).getText().toString());
		GridView grid = ptr.getRefreshableView();
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		// The started intent is taken right after the click, so it can later open the first goods'
		// detail.
		Intent open = shadowOf(main).getNextStartedActivity();
		// The second page brings the grid to 12 rows; item 6 is its first goods.
		pull(ptr, 12);
		assertEquals("维拉运动手表 S1", text(grid.getAdapter().getView(0, null, grid), R.id.guide_item_text));
		assertEquals("维拉游泳手表 W1", text(grid.getAdapter().getView(6, null, grid), R.id.guide_item_text));
		// Tapping the second category label shows page 1 of the mall pager, which loads its own
		// first page.
		tabs.getChildAt(1).performClick();
		GridView bands = mallGrid(main, 1).getRefreshableView();
		assertEquals("维拉手环 2", text(bands.getAdapter().getView(0, null, bands), R.id.guide_item_text));

		MallDetailActivity d = Robolectric.buildActivity(MallDetailActivity.class, open).setup().get();
		View w = window(d, R.id.guide_detail_btn_tocart);
		assertEquals("维拉运动手表 S1", text(w, R.id.item_cartpop_name));
		click(w, "曜石黑");
		click(w, "46mm");
		// The plus image raises the number from 1 to 2.
		w.findViewById(R.id.item_cart_num_addimg).performClick();
		assertEquals("2", text(w, R.id.item_cart_num_text));
		w.findViewById(R.id.item_cart_popupwindows_confirm).performClick();
		// The add is checked on the server: 曜石黑 with 46mm is variation 10102, with num 2.
		waitFor(() -> line("101", "10102") != null);
		assertEquals("2", line("101", "10102").get("num"));
		// After one second of main-looper time, the detail's cart icon shows the new-items
		// drawable; pausing and resuming MainActivity makes its own cart icon show it too.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(R.drawable.shoppingcar_new, cartImg(d));
		mc.pause().resume();
		assertEquals(R.drawable.shoppingcar_new, cartImg(main));

		w = window(d, R.id.guide_detail_btn_buy);
		click(w, "冰川银");
		click(w, "42mm");
		w.findViewById(R.id.item_cart_popupwindows_confirm).performClick();
		// Buying starts ConfirmOrderActivity directly, with price and variation as string lists;
		// 冰川银 with 42mm gives 499.0 and a variation beginning with 10103.
		Intent buy = shadowOf(d).getNextStartedActivity();
		assertEquals(ConfirmOrderActivity.class.getName(), buy.getComponent().getClassName());
		assertEquals("499.0", buy.getStringArrayListExtra("price").get(0));
		assertTrue(buy.getStringArrayListExtra("variationid").get(0).startsWith("10103"));
		// back from buying, a new cart window starts with nothing chosen
		window(d, R.id.guide_detail_btn_tocart).findViewById(R.id.item_cart_popupwindows_confirm).performClick();
		assertEquals("您还未完成选择", toast());
		// users 1 and 2 favoured this goods before: unfavouring it shows one less
		d.findViewById(R.id.item_main_list_layout1).performClick();
		waitFor(() -> "1".equals(text(d.getWindow().getDecorView(), R.id.guide_detail_col_count)));
	}

	/**
	 * Paging stops after category 1's third page: a further pull loads nothing. A pull that fails
	 * asks for the same page again; a refresh answered with a page that is not JSON keeps the rows.
	 */
	@Test
	@SuppressWarnings("unchecked")
	public void pagingStopsAtLastPage() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		PullToRefreshGridView ptr = mallGrid(main, 0);
		assertEquals(PullToRefreshBase.Mode.BOTH, ptr.getMode());
		// Counts the toasts before the failed pull, so only the failure's toast ends the wait.
		int shown = ShadowToast.shownToastCount();
		// Closing the socket at once leaves its port free with nothing listening, so the pull
		// fails to connect.
		try (ServerSocket s = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(s.getLocalPort()));
		}
		swipe(ptr);
		waitFor(() -> ShadowToast.shownToastCount() > shown && !ptr.isRefreshing());
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		// With the server back, pulls bring the grid to 12 and then 13 rows. The short page turns
		// the mode from BOTH to PULL_FROM_START, so a later pull-up does not refresh and the grid
		// stays at 13.
		pull(ptr, 12);
		pull(ptr, 13);
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, ptr.getMode());
		swipe(ptr);
		assertFalse(ptr.isRefreshing());
		assertEquals(13, ptr.getRefreshableView().getCount());

		// The refresh is started through the private listener; after the HTML answer, item 12 must
		// still be there and open goods 113.
		server.breakAction("getGoodsList", 200, "<html>error</html>");
		ptr.setRefreshing(false);
		((PullToRefreshBase.OnRefreshListener<GridView>) ReflectionHelpers.getField(ptr, "mOnRefreshListener"))
				.onRefresh(ptr);
		waitFor(() -> !ptr.isRefreshing());
		ptr.getRefreshableView().performItemClick(null, 12, 12);
		assertEquals("113", shadowOf(main).getNextStartedActivity().getStringExtra("goodsid"));
	}

	/** A parameter answer that fails after the user left the goods' detail does no harm. */
	@Test
	public void paramsFailingAfterLeaving() {
		// Tags of finished requests are recorded from before the detail opens; a copy-on-write
		// list takes adds from the queue while waitFor reads it.
		List<Object> done = new CopyOnWriteArrayList<Object>();
		MyApplication.getInstance().getRequestQueue().addRequestFinishedListener(r -> done.add(r.getTag()));
		server.breakAction("getGoodsParam", 500, "error");
		MallDetailActivity d = detail("101");
		d.findViewById(R.id.to_guide_pic_detail).performClick();
		ActivityController<GoodsDetailActivity> g = Robolectric.buildActivity(GoodsDetailActivity.class,
				shadowOf(d).getNextStartedActivity()).setup();
		ListView pics = (ListView) g.get().findViewById(R.id.pic_listview);
		waitFor(() -> pics.getAdapter() != null);
		((RadioGroup) g.get().findViewById(R.id.radio_fragment)).getChildAt(1).performClick();
		g.pause().stop().destroy();
		waitFor(() -> done.contains("getParameter"));
	}

	/**
	 * The cart window's rules: signed out goes to sign-in; each spec choice sets the price and the
	 * variation sent; a missing combination is 无货; an unfinished choice is told; the number stays
	 * at least 1; a tap outside closes it and the choice starts over; goods without specs add at once.
	 */
	@Test
	public void cartWindowSpecRules() {
		MallDetailActivity d = detail("101");
		// Signed out, the cart button starts LoginActivity instead of opening the window.
		tap(d, R.id.guide_detail_btn_tocart);
		assertEquals(LoginActivity.class.getName(),
				shadowOf(d).getNextStartedActivity().getComponent().getClassName());
		signIn();
		View w = window(d, R.id.guide_detail_btn_tocart);
		View confirm = w.findViewById(R.id.item_cart_popupwindows_confirm);
		// Before any choice the window shows 499.0.
		assertEquals("￥499.0", text(w, R.id.item_cartpop_price));
		confirm.performClick();
		assertEquals("您还未完成选择", toast());
		click(w, "冰川银");
		// Toasts are reset so the next read sees a toast from this tap, not the earlier one.
		ShadowToast.reset();
		confirm.performClick();
		assertEquals("您还未完成选择", toast());
		// 冰川银 with 46mm costs 599.0; switching to 曜石黑 with 42mm brings the price back to 499.0.
		click(w, "46mm");
		assertEquals("￥599.0", text(w, R.id.item_cartpop_price));
		click(w, "曜石黑");
		click(w, "42mm");
		assertEquals("￥499.0", text(w, R.id.item_cartpop_price));
		// Lowering the number while it is 1 leaves it at 1.
		w.findViewById(R.id.item_cart_num_deleteimg).performClick();
		assertEquals("1", text(w, R.id.item_cart_num_text));
		confirm.performClick();
		// The added line is variation 10101, with that price and num 1.
		waitFor(() -> line("101", "10101") != null);
		assertEquals("499.0", line("101", "10101").get("price"));
		assertEquals("1", line("101", "10101").get("num"));

		MallDetailActivity g = detail("103");
		w = window(g, R.id.guide_detail_btn_tocart);
		confirm = w.findViewById(R.id.item_cart_popupwindows_confirm);
		click(w, "钛金灰");
		click(w, "42mm");
		// Goods 103 has no 钛金灰 42mm combination, so the confirm button reads 无货 and cannot be
		// clicked until a combination that exists is chosen.
		assertEquals("无货", ((TextView) confirm).getText().toString());
		assertFalse(confirm.isClickable());
		click(w, "46mm");
		assertEquals("确定", ((TextView) confirm).getText().toString());
		assertTrue(confirm.isClickable());
		assertEquals("￥899.0", text(w, R.id.item_cartpop_price));
		// Tapping the window's content view closes it; reopening starts with nothing chosen.
		w.performClick();
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		w = window(g, R.id.guide_detail_btn_tocart);
		ShadowToast.reset();
		w.findViewById(R.id.item_cart_popupwindows_confirm).performClick();
		assertEquals("您还未完成选择", toast());

		MallDetailActivity c = detail("113");
		w = window(c, R.id.guide_detail_btn_tocart);
		// Goods 113 has no specs: the spec area is GONE, and confirming adds the line with
		// variation 0 at once.
		assertEquals(View.GONE, w.findViewById(R.id.cart_popwindow_scrollView).getVisibility());
		w.findViewById(R.id.item_cart_popupwindows_confirm).performClick();
		waitFor(() -> line("113", "0") != null);

		// a value whose name is inside another's picks its own price
		server.breakAction("getGoodsProperty", 200, "{\"property\":{\"key\":[\"颜色\"],\"value\":{\"颜色\":[\"黑\",\"黑曜石\"]}},"
				+ "\"price\":{\"黑\":\"399.0:1\",\"黑曜石\":\"499.0:2\"}}");
		w = window(detail("101"), R.id.guide_detail_btn_tocart);
		click(w, "黑");
		assertEquals("￥399.0", text(w, R.id.item_cartpop_price));
	}

	/**
	 * A spec answer that is not JSON or has an empty property map still gives the buttons their
	 * action; a failed add to cart closes the wait dialog; a favour answer lacking its result is told.
	 */
	@Test
	public void brokenAnswersLeaveTheDetailWorking() {
		// Each broken property answer must still let window() open the cart window, since window()
		// waits for the button's listener and asserts that the window is showing.
		signIn();
		server.breakAction("getGoodsProperty", 200, "<html>error</html>");
		window(detail("101"), R.id.guide_detail_btn_tocart);
		server.breakAction("getGoodsProperty", 200, "{\"property\":{}}");
		MallDetailActivity d = detail("113");
		View w = window(d, R.id.guide_detail_btn_tocart);
		// The add fails with status 500: the wait dialog shows at once and is gone by the time a
		// toast appears.
		server.breakAction("addGoodsToCart", 500, "{}");
		ShadowToast.reset();
		w.findViewById(R.id.item_cart_popupwindows_confirm).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// addFavor answering an object without its result toasts 添加失败.
		server.breakAction("addFavor", 200, "{}");
		ShadowToast.reset();
		d.findViewById(R.id.item_main_list_layout1).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("添加失败", toast());
	}

	/** A goods' pictures (full screen at the tapped one), parameters, comments and video. */
	@Test
	public void goodsDetailTabs() {
		MallDetailActivity d = detail("101");
		d.findViewById(R.id.to_guide_pic_detail).performClick();
		GoodsDetailActivity g = Robolectric.buildActivity(GoodsDetailActivity.class,
				shadowOf(d).getNextStartedActivity()).setup().get();
		ListView pics = (ListView) g.findViewById(R.id.pic_listview);
		waitFor(() -> pics.getAdapter() != null);
		// Goods 101 has three pictures; tapping the second opens MultiImageActivity at 2/3.
		assertEquals(3, pics.getAdapter().getCount());
		pics.getAdapter().getView(1, null, pics).findViewById(R.id.item_list_pic_img).performClick();
		Activity full = Robolectric.buildActivity(MultiImageActivity.class,
				shadowOf(g).getNextStartedActivity()).setup().get();
		assertEquals("2/3", text(full.getWindow().getDecorView(), R.id.multi_image_index));

		RadioGroup tabs = (RadioGroup) g.findViewById(R.id.radio_fragment);
		tabs.getChildAt(1).performClick();
		ListView params = (ListView) g.findViewById(R.id.parameter_listview);
		waitFor(() -> params.getAdapter() != null);
		// The fourth parameter row is 防水, with value 5ATM.
		View row = params.getAdapter().getView(3, null, params);
		assertEquals("防水", text(row, R.id.param_item_tv));
		assertEquals("5ATM", text(row, R.id.param_item_tv_value));
		tabs.getChildAt(2).performClick();
		ListView comments = (ListView) g.findViewById(R.id.comment_listview);
		waitFor(() -> comments.getAdapter() != null);
		assertEquals(2, comments.getAdapter().getCount());
		// The second comment has its text, an extra comment and two images.
		row = comments.getAdapter().getView(1, null, comments);
		assertEquals("表盘很清晰，续航也不错。", text(row, R.id.item_comment_detail));
		assertEquals("用了一个月，依然满意。", text(row, R.id.item_extra_comment_text));
		assertEquals(2, ((ViewGroup) row.findViewById(R.id.item_img_layout)).getChildCount());
		// The fourth tab shows the video view once the answer arrives.
		tabs.getChildAt(3).performClick();
		waitFor(() -> g.findViewById(R.id.goods_videoview).getVisibility() == View.VISIBLE);

		// Goods 102 has no video: the empty text shows and the video view stays GONE.
		MallDetailActivity d2 = detail("102");
		d2.findViewById(R.id.to_guide_comment_detail).performClick();
		GoodsDetailActivity g2 = Robolectric.buildActivity(GoodsDetailActivity.class,
				shadowOf(d2).getNextStartedActivity()).setup().get();
		((RadioGroup) g2.findViewById(R.id.radio_fragment)).getChildAt(3).performClick();
		TextView none = (TextView) g2.findViewById(R.id.video_fragment_null_tv);
		waitFor(() -> none.getVisibility() == View.VISIBLE);
		assertEquals("该商品暂无视频", none.getText().toString());
		assertEquals(View.GONE, g2.findViewById(R.id.goods_videoview).getVisibility());
	}

	private static void signIn() {
		// Stores user 1 in preferences and sets Constants.USERID; line() reads the cart of this
		// same user.
		new MySharedPreference(RuntimeEnvironment.getApplication()).saveUserMessage("1", "小维", "");
		Constants.USERID = "1";
	}

	/** Taps 戴商城 and the category tab, and waits for that category's first page. */
	private static PullToRefreshGridView mallGrid(MainActivity main, int tab) {
		main.findViewById(R.id.indicator_tab_mall).performClick();
		// The fragment for position tab may appear only after the tab is shown, hence the wait;
		// FragmentPagerAdapter names it android:switcher:<pager id>:<position>.
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(
				"android:switcher:" + R.id.mall_detail_pager + ":" + tab) != null);
		PullToRefreshGridView ptr = (PullToRefreshGridView) main.getSupportFragmentManager().findFragmentByTag(
				"android:switcher:" + R.id.mall_detail_pager + ":" + tab).getView().findViewById(R.id.pull_refresh_grid);
		waitFor(() -> ptr.getRefreshableView().getCount() == 6);
		return ptr;
	}

	/** Pulls the next page; waits until the grid holds the count. */
	private static void pull(PullToRefreshGridView ptr, int count) {
		swipe(ptr);
		waitFor(() -> ptr.getRefreshableView().getCount() == count && !ptr.isRefreshing());
	}

	/** Scrolls the grid to its end and pulls up, as a user does. */
	private static void swipe(PullToRefreshGridView ptr) {
		GridView grid = ptr.getRefreshableView();
		// Selecting the last item puts the grid at its end, and 100 ms of looper time lets the
		// layout settle, so the pull-up starts from the bottom.
		grid.setSelection(grid.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		long t = SystemClock.uptimeMillis();
		// The pointer goes down at y 300, moves up through 280, 200 and 0 to -400, and lifts
		// there, which is a 700-pixel drag upward; all events share one timestamp t.
		int[] ys = { 300, 280, 200, 0, -400, -400 };
		for (int i = 0; i < ys.length; i++) {
			int a = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, a, 100, ys[i], 0));
		}
	}

	private static MallDetailActivity detail(String id) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MallDetailActivity.class).putExtra("goodsid", id);
		MallDetailActivity d = Robolectric.buildActivity(MallDetailActivity.class, i).setup().get();
		// A filled name means the detail answer has arrived.
		waitFor(() -> text(d.getWindow().getDecorView(), R.id.guide_detail_name).length() > 0);
		return d;
	}

	/** Taps the cart or buy button once the goods' answers have given it its action. */
	private static void tap(Activity a, int button) {
		View b = a.findViewById(button);
		// The button gets its listener only after the goods' answers, so tapping earlier would do
		// nothing.
		waitFor(() -> b.hasOnClickListeners());
		b.performClick();
	}

	/** Taps the button and gives the cart window it opens. */
	private static View window(Activity a, int button) {
		tap(a, button);
		// The window is the latest popup that the application shadow recorded, and it must be
		// showing.
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(p.isShowing());
		return p.getContentView();
	}

	/** Taps the view under root that shows the text. */
	private static void click(View root, String label) {
		// Every matching view under root is clicked, not just the first, since the search goes on
		// into all children.
		if (root instanceof TextView && ((TextView) root).getText().toString().equals(label)) {
			root.performClick();
		} else if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				click(((ViewGroup) root).getChildAt(i), label);
			}
		}
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String toast() {
		// The app's toasts use a custom view whose text is in dnw_toast_text; with no toast shown,
		// this throws.
		return text(ShadowToast.getLatestToast().getView(), R.id.dnw_toast_text);
	}

	private static int cartImg(Activity a) {
		ImageView img = (ImageView) a.findViewById(R.id.detail_title_shopping_cart);
		// Gives the drawable resource id that the image was created from, to compare with
		// R.drawable values.
		return shadowOf(img.getDrawable()).getCreatedFromResId();
	}

	/** The server's cart line of user 1 for the goods and variation, or null. */
	@SuppressWarnings("unchecked")
	private Map<String, Object> line(String goodsid, String variation) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/appservers/")
					.openConnection();
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write("action=getCart&userid=1".getBytes("UTF-8"));
			}
			// Gson maps the JSON into maps and lists. goodsid and variation_id must arrive as
			// strings, since Gson turns JSON numbers into Double and equals against a String would
			// then fail.
			Map<String, Object> cart = new Gson().fromJson(new String(c.getInputStream().readAllBytes(), "UTF-8"), Map.class);
			for (Map<String, Object> l : (List<Map<String, Object>>) cart.get("shoppingcart")) {
				if (l.get("goodsid").equals(goodsid) && l.get("variation_id").equals(variation)) {
					return l;
				}
			}
			return null;
		} catch (Exception e) {
			// Any failure to reach or read the server fails the test as an AssertionError.
			throw new AssertionError(e);
		}
	}
}
