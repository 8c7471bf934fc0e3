/*
 * Robolectric tests drive the app's activities against the server field inherited from
 * AppTestBase: the home list, the guide and app tabs, guide details, search and back-key exit, and
 * they check which message VolleyErrorHelper picks. A failing network is made by pointing the
 * http.proxyPort system property at a closed port, and the network comes back by pointing it at
 * server.port() again. server.breakAction makes one action answer with a chosen status and body.
 * Helpers find pull-to-refresh lists in pager fragments, start pulls through the private listener,
 * count data rows and read toasts. next() takes started intents in order, so each test must
 * consume them in the order the app starts activities.
 */
package com.vellarex.dnw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.WrapperListAdapter;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.vellarex.dnw.activity.AppDetailActivity;
import com.vellarex.dnw.activity.GoodsDetailActivity;
import com.vellarex.dnw.activity.GuideDetailActivity;
import com.vellarex.dnw.activity.GuideWebActivity;
import com.vellarex.dnw.activity.LoginActivity;
import com.vellarex.dnw.activity.MainActivity;
import com.vellarex.dnw.activity.MallDetailActivity;
import com.vellarex.dnw.activity.SearchActivity;
import com.vellarex.dnw.activity.SearchResultAct;
import com.vellarex.dnw.utils.Constants;
import com.vellarex.dnw.utils.MyApplication;
import com.vellarex.dnw.utils.MySharedPreference;
import com.vellarex.dnw.volley.VolleyErrorHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The home list, the guide tab and its apps, the guide detail and search, where paging stops, and
 * VolleyErrorHelper's messages; failed pages and late answers on the guide tab.
 */
public class HomeGuideSearchTest extends AppTestBase {

	/**
	 * The text the app shows when it cannot reach the network; VolleyErrorHelper gives it for
	 * NoConnectionError and NetworkError, and tests wait for it as the sign that a request failed.
	 */
	private static final String NO_NET = "网络不可用，请检查网络连接";

	/**
	 * The home list first loads 6 rows from the server. After the proxy port is closed, a fresh
	 * MainActivity toasts NO_NET yet still shows the same 6 rows, the last being 维拉手环 2, so the
	 * list is kept from the earlier load.
	 */
	@Test
	public void homeListSharedAndShownFromDatabaseWhenServerDown() throws Exception {
		MainActivity a = main();
		ListView home = (ListView) a.findViewById(R.id.main_listview);
		waitFor(() -> home.getChildCount() > 0 && home.getCount() == 6);
		View row = home.getChildAt(0);
		assertTrue(texts(row).contains("跑步手表怎么选"));
		// Sharing opens a popup of targets; shareTo taps one of them, and the toast names the
		// target and the row's title.
		row.findViewById(R.id.layout_share_item_main).performClick();
		shareTo(R.id.share_qq_btn);
		assertEquals("已分享到QQ：跑步手表怎么选", toast());

		// From here every request sent through the proxy fails to connect.
		closeServer();
		ListView kept = (ListView) main().findViewById(R.id.main_listview);
		waitFor(() -> NO_NET.equals(toast()));
		assertEquals(6, kept.getCount());
		assertTrue(texts(kept.getAdapter().getView(5, null, kept)).contains("维拉手环 2"));
	}

	/**
	 * Opens the guide tab and checks its four category labels, then pages the first guide category
	 * and the 应用 app list. Each list gets one failed pull-up, then pulls until it holds 13 rows,
	 * which is pages of 6, 6 and 1.
	 */
	@Test
	public void guideTabCategoriesPagedListsAndApps() throws Exception {
		MainActivity a = main();
		a.findViewById(R.id.indicator_tab_guide).performClick();
		waitFor(() -> a.findViewById(R.id.guide_radio_fragment) != null);
		ViewGroup tabs = (ViewGroup) a.findViewById(R.id.guide_radio_fragment);
		assertEquals(Arrays.asList("运动达人", "健康生活", "影音娱乐", "应用"), texts(tabs));

		// Position 0 of the guide pager holds the first category's grid.
		PullToRefreshBase<?> guides = pull(a, R.id.guide_detail_pager, R.id.pull_refresh_grid);
		// The failed pull must leave the list at 6 rows; paging then reaches 6, 12 and 13, with
		// the mode back at PULL_FROM_START once pulling up is off.
		failedPullUp(guides);
		assertEquals(13, pagesUntilLast(guides, Mode.PULL_FROM_START));
		((AbsListView) guides.getRefreshableView()).performItemClick(null, 0, 0);
		assertEquals("501", next(a, GuideDetailActivity.class).getStringExtra("goodsid"));

		// Tapping the fourth label (应用) moves the guide pager to page 3, whose fragment then
		// builds the app category labels.
		tabs.getChildAt(3).performClick();
		assertEquals(3, ((android.support.v4.view.ViewPager) a.findViewById(R.id.guide_detail_pager))
				.getCurrentItem());
		waitFor(() -> a.findViewById(R.id.app_radio_fragment) != null);
		assertEquals(Arrays.asList("运动健康", "实用工具"), texts(a.findViewById(R.id.app_radio_fragment)));
		PullToRefreshBase<?> apps = pull(a, R.id.app_detail_pager, R.id.pull_refresh_applist);
		failedPullUp(apps);
		assertEquals(13, pagesUntilLast(apps, Mode.PULL_FROM_START));
		ListView list = (ListView) apps.getRefreshableView();
		assertEquals("维拉运动", texts(list.getAdapter().getView(1, null, list)).get(0));
		// The click at position 1 must start AppDetailActivity, whose web view loads the app's
		// page by its id.
		list.performItemClick(null, 1, 1);
		AppDetailActivity d = open(a, AppDetailActivity.class);
		assertEquals("http://shop.example/appservers/app/2101.html",
				shadowOf((WebView) d.findViewById(R.id.guide_webview)).getLastLoadedUrl());
	}

	/** A refresh answered with a page that is not JSON stops and keeps the rows. */
	@Test
	public void failedRefreshKeepsGuideAndAppRows() {
		// Both lists must first hold their 6-row first pages, so that a kept row can be clicked
		// afterwards.
		MainActivity a = main();
		a.findViewById(R.id.indicator_tab_guide).performClick();
		PullToRefreshBase<?> guides = pull(a, R.id.guide_detail_pager, R.id.pull_refresh_grid);
		PullToRefreshBase<?> apps = pull(a, R.id.app_detail_pager, R.id.pull_refresh_applist);
		waitFor(() -> rows(guides) == 6 && rows(apps) == 6);
		// Both list actions now answer status 200 with an HTML body, which cannot be parsed as
		// JSON.
		server.breakAction("getGuideList", 200, "<html>error</html>");
		server.breakAction("getAppList", 200, "<html>error</html>");
		refresh(guides, Mode.PULL_FROM_START);
		refresh(apps, Mode.PULL_FROM_START);
		// Once both refreshes end, position 0 of the guide grid and position 1 of the app list
		// still open their details, so the bad answers removed no rows.
		waitFor(() -> !guides.isRefreshing() && !apps.isRefreshing());
		((AbsListView) guides.getRefreshableView()).performItemClick(null, 0, 0);
		assertEquals("501", next(a, GuideDetailActivity.class).getStringExtra("goodsid"));
		((ListView) apps.getRefreshableView()).performItemClick(null, 1, 1);
		next(a, AppDetailActivity.class);
	}

	/**
	 * Category answers that come after the activity saved its state still show, and the
	 * guide's go to the guide category address.
	 */
	@Test
	public void categoriesAnsweredAfterStop() {
		// The finished listener is attached before the activity exists, so no category request is
		// missed.
		List<Request<?>> done = finished();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity a = c.get();
		// Opening the mall tab and then the guide tab sends the category requests for the mall,
		// the guides and the apps.
		a.findViewById(R.id.indicator_tab_mall).performClick();
		a.findViewById(R.id.indicator_tab_guide).performClick();
		// The answers arrive while the activity is stopped and has saved its state; after restart
		// their labels must still be shown.
		c.pause().stop().saveInstanceState(new Bundle());
		waitFor(() -> tags(done).containsAll(Arrays.asList("getMallCategory", "getGuideCategory", "getAppCategory")));
		c.restart().resume();
		waitFor(() -> a.findViewById(R.id.app_radio_fragment) != null && a.findViewById(R.id.mall_radio_fragment) != null);
		assertEquals(Arrays.asList("运动达人", "健康生活", "影音娱乐", "应用"), texts(a.findViewById(R.id.guide_radio_fragment)));
		// The request tagged getGuideCategory is found by its index in the tag list, and its URL
		// is checked for the guide category path.
		assertTrue(done.get(tags(done).indexOf("getGuideCategory")).getUrl().contains("/getGuideCategory/"));
	}

	/** Guide categories lacking their names show nothing, and do no harm. */
	@Test
	public void guideCategoriesLackingNames() {
		List<Request<?>> done = finished();
		// typelist carries ids but no names, so no guide category group is built.
		server.breakAction("getGuideCategory", 200, "{\"typelist\":{\"typeid\":\"1,2\"}}");
		MainActivity a = main();
		a.findViewById(R.id.indicator_tab_guide).performClick();
		waitFor(() -> tags(done).contains("getGuideCategory"));
		assertNull(a.findViewById(R.id.guide_radio_fragment));
	}

	/**
	 * Walks a guide detail. Favouring while signed out leads to LoginActivity. Signed in as user
	 * 2, a favour raises the count from 1 to 2 and a second tap lowers it back. Then come sharing,
	 * the buy page and the three detail rows.
	 */
	@Test
	public void guideDetailFavourShareBuyAndRows() throws Exception {
		MainActivity a = main();
		ListView home = (ListView) a.findViewById(R.id.main_listview);
		waitFor(() -> home.getCount() == 6);
		home.performItemClick(null, 0, 0);
		GuideDetailActivity d = open(a, GuideDetailActivity.class);
		TextView count = (TextView) d.findViewById(R.id.guide_detail_col_count);
		waitFor(() -> count.getText().length() > 0);
		assertEquals("跑步手表怎么选", ((TextView) d.findViewById(R.id.guide_detail_name)).getText());
		assertEquals("1", count.getText());
		View favour = d.findViewById(R.id.item_main_list_layout1);
		favour.performClick();
		next(d, LoginActivity.class);

		// Both the stored user and Constants.USERID are set before the second tap.
		new MySharedPreference(d).saveUserMessage("2", "阿拉", "");
		Constants.USERID = "2";
		favour.performClick();
		waitFor(() -> "收藏成功".equals(toast()));
		assertEquals("2", count.getText());
		favour.performClick();
		waitFor(() -> "取消喜欢".equals(toast()));
		assertEquals("1", count.getText());

		d.findViewById(R.id.layout_share_goods_detail).performClick();
		shareTo(R.id.share_wb_btn);
		assertEquals("已分享到SinaWeibo：跑步手表怎么选", toast());
		d.findViewById(R.id.guide_detail_btn_buy).performClick();
		GuideWebActivity web = open(d, GuideWebActivity.class);
		assertEquals("http://shop.example/appservers/guide/501.html",
				shadowOf((WebView) web.findViewById(R.id.guide_webview)).getLastLoadedUrl());

		// The three arrays are read by the same index: row i opens GoodsDetailActivity on list i,
		// which must hold counts[i] items.
		int[] rows = { R.id.to_guide_pic_detail, R.id.to_guide_param_detail, R.id.to_guide_comment_detail };
		int[] lists = { R.id.pic_listview, R.id.parameter_listview, R.id.comment_listview };
		int[] counts = { 2, 3, 1 };
		for (int i = 0; i < 3; i++) {
			d.findViewById(rows[i]).performClick();
			ListView l = (ListView) open(d, GoodsDetailActivity.class).findViewById(lists[i]);
			// The adapter is set only when the answer arrives, so its presence marks the list as
			// loaded.
			waitFor(() -> l.getAdapter() != null);
			assertEquals(counts[i], l.getAdapter().getCount());
		}

		// user 1 favoured this guide before: unfavouring it shows one less
		Constants.USERID = "1";
		home.performItemClick(null, 0, 0);
		GuideDetailActivity f = open(a, GuideDetailActivity.class);
		TextView favoured = (TextView) f.findViewById(R.id.guide_detail_col_count);
		waitFor(() -> favoured.getText().length() > 0);
		f.findViewById(R.id.item_main_list_layout1).performClick();
		waitFor(() -> "0".equals(favoured.getText().toString()));
	}

	/** Left before its answer, a guide loads on return; favour answers that are broken are told. */
	@Test
	public void guideDetailReloadsOnReturnAndTellsBrokenFavourAnswers() {
		// User 1 has favoured guide 501 before, so the tap below unfavours it.
		Constants.USERID = "1";
		ActivityController<GuideDetailActivity> c = Robolectric.buildActivity(GuideDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), GuideDetailActivity.class).putExtra("goodsid", "501"));
		// leftBeforeAnswer returns the controller, which is then restarted and resumed; the count
		// text filling in shows that the guide loaded on return.
		leftBeforeAnswer(c).restart().resume();
		TextView count = (TextView) c.get().findViewById(R.id.guide_detail_col_count);
		waitFor(() -> count.getText().length() > 0);
		// detFavor answering an empty object toasts 取消喜欢失败 and leaves the count at 1.
		server.breakAction("detFavor", 200, "{}");
		c.get().findViewById(R.id.item_main_list_layout1).performClick();
		waitFor(() -> "取消喜欢失败".equals(toast()));
		assertEquals("1", count.getText().toString());

		server.breakAction("addFavor", 200, "<html>error</html>");
		GuideDetailActivity d = Robolectric.buildActivity(GuideDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), GuideDetailActivity.class).putExtra("goodsid", "502")).setup().get();
		// The favour area gets its listener only once the guide's answers are in, so tapping
		// earlier would do nothing.
		waitFor(() -> d.findViewById(R.id.item_main_list_layout1).hasOnClickListeners());
		d.findViewById(R.id.item_main_list_layout1).performClick();
		waitFor(() -> "添加失败".equals(toast()));
	}

	/**
	 * Covers hot words, blank and failed searches, a search with no results, result paging with
	 * one failed pull, the back-to-top button, and which detail each result category opens.
	 */
	@Test
	public void searchHotWordsPagedResultsAndOpening() throws Exception {
		MainActivity a = main();
		// On MainActivity, detail_goback is the view that starts SearchActivity.
		a.findViewById(R.id.detail_goback).performClick();
		SearchActivity s = open(a, SearchActivity.class);
		AdapterView<?> hot = (AdapterView<?>) s.findViewById(R.id.search_gridview);
		waitFor(() -> hot.getChildCount() == 8);
		assertEquals(Arrays.asList("手表"), texts(hot.getChildAt(0)));

		EditText et = (EditText) s.findViewById(R.id.search_et);
		View go = s.findViewById(R.id.search_tv);
		// Two spaces count as empty, so the input is checked after trimming.
		et.setText("  ");
		go.performClick();
		assertEquals("搜索内容不能为空", toast());
		// a search that fails closes its dialog
		closeServer();
		et.setText("手表");
		go.performClick();
		waitFor(() -> NO_NET.equals(toast()));
		// The wait dialog shown for the search must be gone after the failure toast.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Pointing the proxy back at the test server makes requests succeed again.
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		et.setText("冰箱");
		go.performClick();
		waitFor(() -> "抱歉，没有找到相关商品".equals(toast()));
		et.setText("手表");
		go.performClick();
		// The result activity starts only after the search answer, so the test waits for it
		// instead of taking it at once.
		waitFor(() -> shadowOf(s).peekNextStartedActivity() != null);
		SearchResultAct r = open(s, SearchResultAct.class);
		PullToRefreshBase<?> grid = (PullToRefreshBase<?>) r.findViewById(R.id.pull_refresh_grid_search);
		// a failed pull skips no page: the next pull asks for page 2 again
		closeServer();
		refresh(grid, Mode.PULL_FROM_END);
		waitFor(() -> NO_NET.equals(toast()));
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		// Pages of 6 give 6, 12, 18, then 23; the short fourth page ends paging and the mode
		// becomes DISABLED.
		assertEquals(23, pagesUntilLast(grid, Mode.DISABLED));

		// back-to-top shows only past the 8th item, both on scroll and on a scroll state change
		AbsListView g = (AbsListView) grid.getRefreshableView();
		View toTop = r.findViewById(R.id.search_totop);
		// At first visible position 8 the button stays hidden, and calling the private scroll
		// listener's idle callback directly does not show it either.
		g.setSelection(8);
		waitFor(() -> g.getFirstVisiblePosition() == 8);
		assertEquals(View.GONE, toTop.getVisibility());
		((AbsListView.OnScrollListener) ReflectionHelpers.getField(g, "mOnScrollListener"))
				.onScrollStateChanged(g, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(View.GONE, toTop.getVisibility());
		// Scrolls 100 pixels at a time until a later item is first, which must show the button.
		waitFor(() -> {
			g.scrollListBy(100);
			return g.getFirstVisiblePosition() > 8;
		});
		assertEquals(View.VISIBLE, toTop.getVisibility());

		// Constants.GOODSLIST holds the results in the grid's order. For each category the first
		// matching index is clicked: category 1 opens MallDetailActivity and category 2 opens
		// GuideDetailActivity, each with that item's goodsid.
		List<Map<String, Object>> found = Constants.GOODSLIST;
		for (String category : new String[] { "1", "2" }) {
			int i = 0;
			// If no result has the category, the index runs past the end and get throws.
			while (!category.equals(found.get(i).get("category"))) {
				i++;
			}
			g.performItemClick(null, i, i);
			Intent it = next(r, category.equals("1") ? MallDetailActivity.class : GuideDetailActivity.class);
			assertEquals(found.get(i).get("goodsid"), it.getStringExtra("goodsid"));
		}
	}

	@Test
	public void backTwiceLeavesTheApp() {
		// The first back press only toasts and keeps the activity; the second, with no time
		// passing between them, finishes it.
		MainActivity a = main();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次后退键退出应用", toast());
		assertFalse(a.isFinishing());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(a.isFinishing());
	}

	@Test
	public void unreachableServerToldOnMallTabThenReload() throws Exception {
		// With the home list loaded, the mall tab is opened while the server cannot be reached,
		// and its loading frame offers 点击屏幕重新加载. After the server is back, tapping the frame's
		// first child loads the categories, whose labels include 智能手表.
		MainActivity a = main();
		ListView home = (ListView) a.findViewById(R.id.main_listview);
		waitFor(() -> home.getCount() == 6);
		closeServer();
		a.findViewById(R.id.indicator_tab_mall).performClick();
		waitFor(() -> a.findViewById(R.id.loading_malllist_fragment) != null);
		View frame = a.findViewById(R.id.loading_malllist_fragment);
		waitFor(() -> texts(frame).contains("点击屏幕重新加载"));
		assertEquals(NO_NET, toast());

		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		((ViewGroup) frame).getChildAt(0).performClick();
		waitFor(() -> texts(frame).contains("智能手表"));
		assertFalse(texts(frame).contains("点击屏幕重新加载"));
	}

	@Test
	public void volleyErrorMessages() {
		// Timeouts and status 500 give generic_server_down. Statuses 401, 404 and 422 with a JSON
		// body give its error field, for ServerError and AuthFailureError alike. A ServerError
		// with no response gives generic_error, NoConnectionError and NetworkError give NO_NET,
		// and an object that is not a VolleyError gives generic_error.
		Context c = RuntimeEnvironment.getApplication();
		String down = c.getString(R.string.generic_server_down);
		String generic = c.getString(R.string.generic_error);
		assertEquals(down, VolleyErrorHelper.getMessage(new TimeoutError(), c));
		for (int code : new int[] { 404, 422, 401 }) {
			assertEquals("没有" + code, VolleyErrorHelper.getMessage(
					new ServerError(response(code, "{\"error\":\"没有" + code + "\"}")), c));
		}
		assertEquals("已过期", VolleyErrorHelper.getMessage(
				new AuthFailureError(response(401, "{\"error\":\"已过期\"}")), c));
		// a body that is not JSON falls back to the error's own message, which has none
		assertNull(VolleyErrorHelper.getMessage(new ServerError(response(404, "<html>")), c));
		assertEquals(down, VolleyErrorHelper.getMessage(new ServerError(response(500, "{\"error\":\"x\"}")), c));
		assertEquals(generic, VolleyErrorHelper.getMessage(new ServerError(), c));
		assertEquals(NO_NET, VolleyErrorHelper.getMessage(new NoConnectionError(), c));
		assertEquals(NO_NET, VolleyErrorHelper.getMessage(new NetworkError(), c));
		assertEquals(generic, VolleyErrorHelper.getMessage("?", c));
	}

	private static NetworkResponse response(int code, String body) {
		// Builds a response with the status and body bytes, no headers, and not marked as
		// not-modified.
		return new NetworkResponse(code, body.getBytes(), null, false);
	}

	private static MainActivity main() {
		// Creates MainActivity and takes it through create, start, resume and visible.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Points the proxy at a port nobody listens on. */
	private static void closeServer() throws Exception {
		// Port 0 asks the system for a free port. The socket closes when the block ends, so
		// nothing listens there afterwards and proxied requests are refused.
		try (ServerSocket s = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(s.getLocalPort()));
		}
	}

	private static Intent next(Activity from, Class<?> cls) {
		// Takes the next started intent off the queue, so repeated calls see each start once and
		// in order; if nothing was started, the null intent throws on getComponent.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	private static <T extends Activity> T open(Activity from, Class<T> cls) {
		// Builds the target activity from the intent that next() took and runs its setup.
		return Robolectric.buildActivity(cls, next(from, cls)).setup().get();
	}

	private static void shareTo(int button) {
		// The share targets sit in the latest popup window that the application shadow recorded.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(button).performClick();
	}

	/** The PullToRefresh view in the first page of a pager whose pages are activity fragments. */
	private static PullToRefreshBase<?> pull(MainActivity a, int pager, int id) {
		// FragmentPagerAdapter tags its fragments android:switcher:<pager id>:<position>; the
		// fragment may not exist yet, hence the wait.
		waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager + ":0") != null);
		return (PullToRefreshBase<?>) a.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + pager + ":0").getView().findViewById(id);
	}

	/** A pull-up while the server can't be reached: told, then the server is back. */
	private void failedPullUp(PullToRefreshBase<?> p) throws Exception {
		// Starts from the loaded 6-row first page and remembers how many toasts were shown, so
		// only a new toast ends the wait.
		waitFor(() -> rows(p) == 6);
		int shown = ShadowToast.shownToastCount();
		closeServer();
		refresh(p, Mode.PULL_FROM_END);
		waitFor(() -> ShadowToast.shownToastCount() > shown && !p.isRefreshing());
		// Points the proxy back at the test server for the steps that follow.
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	/** Starts a pull's refresh as a release does, from the start or the end. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static void refresh(PullToRefreshBase p, Mode from) {
		// setRefreshing(false) puts the view into its refreshing state without scrolling.
		// mCurrentMode is then set so that the listener sees which end was pulled, and the
		// listener is called directly instead of through touch events.
		p.setRefreshing(false);
		ReflectionHelpers.setField(p, "mCurrentMode", from);
		((OnRefreshListener) ReflectionHelpers.getField(p, "mOnRefreshListener")).onRefresh(p);
	}

	/** The requests the queue finishes from now on, answered or cancelled. */
	private static List<Request<?>> finished() {
		// A copy-on-write list lets the queue add finished requests while a test iterates the list
		// in tags().
		List<Request<?>> done = new CopyOnWriteArrayList<Request<?>>();
		MyApplication.getInstance().getRequestQueue().addRequestFinishedListener(r -> done.add(r));
		return done;
	}

	/**
	 * Tags come in finish order, so an index here matches the same index in done.
	 */
	private static List<Object> tags(List<Request<?>> done) {
		List<Object> tags = new ArrayList<Object>();
		for (Request<?> r : done) {
			tags.add(r.getTag());
		}
		return tags;
	}

	/** Pulls up for pages of 6 until a short one; returns the rows then, when pulling up is off. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static int pagesUntilLast(PullToRefreshBase p, Mode last) {
		// n is the row count before each wait: 0 first, then the count after each pull. A count
		// that is not a multiple of 6 marks the short last page; there the mode must equal last
		// and the count is returned. For example, 6 and 12 each lead to a pull, and 13 returns 13.
		for (int n = 0;; n = rows(p)) {
			int had = n;
			waitFor(() -> rows(p) > had);
			if (rows(p) % 6 != 0) {
				assertEquals(last, p.getMode());
				return rows(p);
			}
			// While pages are full, the footer loading layout must still be on, so pulling up is
			// allowed.
			assertTrue(p.getMode().showFooterLoadingLayout());
			refresh(p, Mode.PULL_FROM_END);
		}
	}

	private static int rows(PullToRefreshBase<?> p) {
		// The adapter may be wrapped to add header and footer rows, and the wrapped adapter counts
		// only data rows; a list with no adapter yet counts as 0.
		Adapter ad = ((AdapterView<?>) p.getRefreshableView()).getAdapter();
		if (ad instanceof WrapperListAdapter) {
			ad = ((WrapperListAdapter) ad).getWrappedAdapter();
		}
		return ad == null ? 0 : ad.getCount();
	}

	private static String toast() {
		// A toast with a custom view yields the first text shown in that view; a toast without one
		// yields its plain text.
		Toast t = ShadowToast.getLatestToast();
		if (t == null || t.getView() == null) {
			return ShadowToast.getTextOfLatestToast();
		}
		return texts(t.getView()).get(0);
	}

	/** The shown, non-empty texts under a view, in order. */
	private static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		// A hidden view hides its whole subtree, so the recursion stops here.
		if (view.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		// Children are visited depth first, in child order, after the view's own text.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			out.addAll(texts(((ViewGroup) view).getChildAt(i)));
		}
		return out;
	}
}
