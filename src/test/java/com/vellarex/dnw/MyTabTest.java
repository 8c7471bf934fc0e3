/*
 * Drives the app's My tab and the screens it opens under Robolectric, checking what each one
 * shows, starts or sends to the test server. A user is signed in by writing both the shared
 * preferences and Constants.USERID. A click records an intent on the activity's shadow, and next,
 * nextForResult or open read it, so each following screen is built from that exact intent rather
 * than started by the system. Screens that fill from server answers are checked through waitFor,
 * while changes a click makes at once are asserted directly. Text is read back through row, text
 * and toast.
 */
package com.vellarex.dnw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.vellarex.dnw.activity.AboutUsActivity;
import com.vellarex.dnw.activity.CouponActivity;
import com.vellarex.dnw.activity.CustomServiceActivity;
import com.vellarex.dnw.activity.EditAddressActivity;
import com.vellarex.dnw.activity.GoodsDetailActivity;
import com.vellarex.dnw.activity.GuideDetailActivity;
import com.vellarex.dnw.activity.MainActivity;
import com.vellarex.dnw.activity.MallDetailActivity;
import com.vellarex.dnw.activity.ManageAddActivity;
import com.vellarex.dnw.activity.MultiImageActivity;
import com.vellarex.dnw.activity.MyCommentActivity;
import com.vellarex.dnw.activity.MyFavorActivity;
import com.vellarex.dnw.activity.MyInforActivity;
import com.vellarex.dnw.activity.MyOrderActivity;
import com.vellarex.dnw.activity.SettingActivity;
import com.vellarex.dnw.activity.ShoppingCartActivity;
import com.vellarex.dnw.activity.SuggestionActivity;
import com.vellarex.dnw.activity.photo.AddCommentActivity;
import com.vellarex.dnw.utils.Constants;
import com.vellarex.dnw.utils.MySharedPreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;

/** The My tab and the screens it leads to. */
public class MyTabTest extends AppTestBase {

	/**
	 * Opens each row of the My tab in turn and checks the name and avatar that load from the
	 * server, the disabled comment row, and the prompt shown when the user has no nickname.
	 */
	@Test
	public void myTabShowsUserAndOpensEachRow() {
		MainActivity main = myTab();
		TextView name = main.findViewById(R.id.my_nickname);
		ImageView head = main.findViewById(R.id.my_headpic);
		// The nickname is filled after the server answers, so it is polled rather than read once.
		waitFor(() -> name.getText().toString().equals("小维"));
		// the avatar is the server's image (30x40), not the 64x64 placeholder
		waitFor(() -> ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 30);

		// rows and screens are paired by index, so a new row needs its screen class at the same
		// position. screens must be at least as long as rows, or the loop runs past its end.
		int[] rows = { R.id.to_my_order, R.id.to_my_favor, R.id.to_my_cart, R.id.to_my_jifen,
				R.id.to_my_service, R.id.to_my_suggestion, R.id.to_my_setting, R.id.my_information };
		Class<?>[] screens = { MyOrderActivity.class, MyFavorActivity.class, ShoppingCartActivity.class,
				CouponActivity.class, CustomServiceActivity.class, SuggestionActivity.class,
				SettingActivity.class, MyInforActivity.class };
		for (int i = 0; i < rows.length; i++) {
			// getNextStartedActivity takes the intent out of the shadow's queue, so each pass sees
			// only the intent from its own click.
			assertEquals(screens[i].getName(), next(main, rows[i]).getComponent().getClassName());
		}
		main.findViewById(R.id.to_my_comment).performClick();
		// The comment row starts nothing, so next would return null here; only the toast shows
		// that the click was handled.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals("矮油~，真是不好意思呢，该功能将在下一版本可用,谢谢支持", toast());

		// a user without a nickname is asked to set one
		new MySharedPreference(main).saveNickName("");
		// The tab reloads the name when it receives the "changeName" broadcast. Because the
		// nickname saved just before is empty, it then shows the prompt to set a user name, which
		// appears later and so is polled.
		main.sendBroadcast(new Intent("changeName"));
		waitFor(() -> name.getText().toString().equals("修改用户名"));
	}

	/**
	 * The contact texts are fixed in the screen, so no waiting is needed.
	 */
	@Test
	public void customServiceShowsContacts() {
		CustomServiceActivity service = open(myTab(), R.id.to_my_service, CustomServiceActivity.class);
		assertEquals("客服电话：400-000-0000", text(service, R.id.custom_service_phone));
		assertEquals("客服QQ：800000000", text(service, R.id.custom_service_qq));
		assertEquals("客服邮箱：service@dnw.example", text(service, R.id.custom_service_email));
	}

	/**
	 * Runs the whole address book in one test, because each step changes what the server holds for
	 * the next step.
	 */
	@Test
	public void addressesListAddEditDeleteAndDefault() {
		// a screen stopped before its answer comes drops the answer
		Intent manageIntent = next(open(myTab(), R.id.my_information, MyInforActivity.class),
				R.id.my_infor_address);
		// This screen stays stopped until near the end of the test, where it is expected to have
		// no list and to load one only after it is restarted and resumed.
		ActivityController<ManageAddActivity> stopped = leftBeforeAnswer(
				Robolectric.buildActivity(ManageAddActivity.class, manageIntent));

		ManageAddActivity manage = Robolectric.buildActivity(ManageAddActivity.class, manageIntent).setup().get();
		// Passing null as the old list accepts the first list that appears. The first of its two
		// rows is the default address.
		ListView list = addresses(manage, null, 2);
		assertEquals("张三", row(list, 0, R.id.item_list_add_name));
		assertEquals("科技园南路88号", row(list, 0, R.id.item_list_add_detail));
		assertTrue(checked(list, 0));
		assertFalse(checked(list, 1));

		// add: an empty field is told, then the new address is listed
		manage.findViewById(R.id.rightButton).performClick();
		// Request code 40 starts the form for a new address, and 30 for editing one; the same 40
		// comes back from the empty page's button below.
		IntentForResult add = shadowOf(manage).getNextStartedActivityForResult();
		assertEquals(40, add.requestCode);
		EditAddressActivity edit = Robolectric.buildActivity(EditAddressActivity.class, add.intent).setup().get();
		// With every field blank, saving stops at the first check, on the receiver's name, and the
		// form stays open.
		edit.findViewById(R.id.edit_address_save_btn).performClick();
		assertEquals("收货人不能为空", toast());
		fill(edit, "王五", "13700000003", "上海市 上海市 浦东新区", "世纪大道100号");
		// After save hands the result back, the address screen fetches again and builds a new
		// ListView.
		save(manage, add, edit);
		// Passing the previous list makes the wait ignore it until it is replaced. The new address
		// comes third, at index 2.
		list = addresses(manage, list, 3);
		assertEquals("王五", row(list, 2, R.id.item_list_add_name));
		assertEquals("世纪大道100号", row(list, 2, R.id.item_list_add_detail));

		// edit the second one
		list.getAdapter().getView(1, null, list).findViewById(R.id.item_list_add_edit).performClick();
		// The edit button in row 1 opens the form with that address already filled in.
		IntentForResult change = shadowOf(manage).getNextStartedActivityForResult();
		assertEquals(30, change.requestCode);
		edit = Robolectric.buildActivity(EditAddressActivity.class, change.intent).setup().get();
		assertEquals("李四", ((EditText) edit.findViewById(R.id.edit_address_name_et)).getText().toString());
		// The name is kept and the other three fields change. The list keeps three rows, and row 1
		// shows the new detail.
		fill(edit, "李四", "13900000002", "北京市 北京市 海淀区", "中关村大街2号");
		save(manage, change, edit);
		list = addresses(manage, list, 3);
		assertEquals("中关村大街2号", row(list, 1, R.id.item_list_add_detail));

		// delete the first, make the last the default
		list.getAdapter().getView(0, null, list).findViewById(R.id.item_list_add_delete).performClick();
		// Deleting changes the adapter at once, going from 3 rows to 2, so it is checked without
		// waiting.
		assertEquals(2, list.getAdapter().getCount());
		// After the delete, the address that was at index 2 is at index 1. Ticking its checkbox
		// asks the server to make it the default, which the later toast confirms.
		list.getAdapter().getView(1, null, list).findViewById(R.id.item_list_add_checkbox).performClick();
		waitFor(() -> "已设置".equals(toast()));

		// the server now holds 李四 and 王五, 王五 the default
		ManageAddActivity again = Robolectric.buildActivity(ManageAddActivity.class, manageIntent).setup().get();
		// A fresh screen reads the server's state, so this checks what the server kept, not the
		// old adapter.
		list = addresses(again, null, 2);
		assertEquals("李四", row(list, 0, R.id.item_list_add_name));
		assertEquals("王五", row(list, 1, R.id.item_list_add_name));
		assertFalse(checked(list, 0));
		assertTrue(checked(list, 1));
		// The stopped screen never built its list, even though the server answered the others.
		assertNull(stopped.get().findViewById(R.id.address_listview));
		// shown again, it asks again
		addresses(stopped.restart().resume().get(), null, 2);

		// user 2 has none: the empty page's button adds one
		signIn("2");
		ManageAddActivity none = Robolectric.buildActivity(ManageAddActivity.class, manageIntent).setup().get();
		waitFor(() -> none.findViewById(R.id.address_null_add_btn) != null);
		IntentForResult first = nextForResult(none, R.id.address_null_add_btn);
		assertEquals(40, first.requestCode);
		assertEquals(EditAddressActivity.class.getName(), first.intent.getComponent().getClassName());
	}

	@Test
	public void couponsUsableAndExpired() {
		// The row with the id to_my_jifen opens the coupon screen.
		CouponActivity coupons = open(myTab(), R.id.to_my_jifen, CouponActivity.class);
		ListView use = coupons.findViewById(R.id.coupon_use_listview);
		ListView overdue = coupons.findViewById(R.id.coupon_overdue_listview);
		// The usable and the expired lists fill separately, so the test waits until both adapters
		// are set.
		waitFor(() -> use.getAdapter() != null && overdue.getAdapter() != null);
		assertEquals(3, use.getAdapter().getCount());
		// Row 2 is the third usable coupon: its value and the minimum spend that unlocks it.
		assertEquals("￥100", row(use, 2, R.id.coupon_price_tv));
		assertEquals("消费满1200可用", row(use, 2, R.id.coupon_rule_tv));
		assertEquals(2, overdue.getAdapter().getCount());
		assertEquals("2020-06-30过期", row(overdue, 0, R.id.coupon_date_tv));

		signIn("2");
		// The same intent is reused for user 2, who has one usable coupon and no expired ones.
		CouponActivity two = Robolectric.buildActivity(CouponActivity.class, coupons.getIntent()).setup().get();
		View none = two.findViewById(R.id.coupon_overdue_null_tv);
		ListView twoUse = two.findViewById(R.id.coupon_use_listview);
		// For user 2 the expired list is replaced by a visible text view, so the wait is on its
		// visibility.
		waitFor(() -> none.getVisibility() == View.VISIBLE && twoUse.getAdapter() != null);
		assertEquals("暂无已过期的现金劵", text(two, R.id.coupon_overdue_null_tv));
		assertEquals(1, twoUse.getAdapter().getCount());
	}

	@Test
	public void favouritesListOpenAndBackToTop() {
		MyFavorActivity favor = open(myTab(), R.id.to_my_favor, MyFavorActivity.class);
		// The pull-to-refresh widget wraps the grid, and getRefreshableView returns the
		// AdapterView that holds the rows.
		AdapterView<?> grid = ((PullToRefreshGridView) favor.findViewById(R.id.myfavor_pull_refresh_grid))
				.getRefreshableView();
		waitFor(() -> grid.getAdapter() != null);
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("维拉运动手表 S1", row(grid, 1, R.id.guide_item_text));

		// Clicks position 1 (id 1), the second favourite, which opens its guide page with goodsid
		// "101".
		grid.performItemClick(null, 1, 1);
		Intent detail = shadowOf(favor).getNextStartedActivity();
		assertEquals(GuideDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("101", detail.getStringExtra("goodsid"));
		GuideDetailActivity guide = Robolectric.buildActivity(GuideDetailActivity.class, detail).setup().get();
		// The guide page's name arrives from the server, so it is polled.
		waitFor(() -> text(guide, R.id.guide_detail_name).equals("维拉运动手表 S1"));

		// the back-to-top image, shown after a long scroll, hides when tapped
		View toTop = favor.findViewById(R.id.myfavor_totop);
		// No scroll is simulated, so the button is made visible by hand before the click hides it
		// again.
		toTop.setVisibility(View.VISIBLE);
		toTop.performClick();
		assertEquals(View.GONE, toTop.getVisibility());
	}

	@Test
	public void myCommentsListsReceivedGoods() {
		// Comments are listed for the signed-in user, so user 1 is set before the screen is built.
		signIn("1");
		// Built from a plain intent, because this screen is not reached from the My tab in this
		// test.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyCommentActivity.class);
		// left before the list came, it asks again when shown again
		MyCommentActivity mine = leftBeforeAnswer(Robolectric.buildActivity(MyCommentActivity.class, intent))
				.restart().resume().get();
		// The list view exists only once the goods to comment on have arrived. User 2 gets
		// order_null_tv instead of a list.
		waitFor(() -> mine.findViewById(R.id.mycomment_listview) != null);
		ListView list = mine.findViewById(R.id.mycomment_listview);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("维拉手环 2", row(list, 0, R.id.cart_item_name));
		assertEquals("维拉手表充电座", row(list, 1, R.id.cart_item_name));

		signIn("2");
		MyCommentActivity none = Robolectric.buildActivity(MyCommentActivity.class, intent).setup().get();
		waitFor(() -> none.findViewById(R.id.order_null_tv) != null);
		assertNull(none.findViewById(R.id.mycomment_listview));
	}

	@Test
	public void writeCommentWithStarsTextAndPhoto() throws Exception {
		// User 1 writes the comment and is later shown as its author, with the nickname set by an
		// earlier myTab call.
		signIn("1");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MallDetailActivity.class);
		MallDetailActivity mall = Robolectric.buildActivity(MallDetailActivity.class,
				intent.putExtra("goodsid", "101")).setup().get();
		waitFor(() -> text(mall, R.id.guide_detail_name).equals("维拉运动手表 S1"));
		// The layout with the id item_main_list_layout2 on the goods page opens the comment form.
		AddCommentActivity add = open(mall, R.id.item_main_list_layout2, AddCommentActivity.class);

		add.findViewById(R.id.add_comment_submit).performClick();
		// Submitting empty content is refused with a toast before anything is sent.
		assertEquals("评价内容不能为空", toast());

		// The third star sets a rating of three, which later shows as three star views.
		add.findViewById(R.id.add_comment_star3).performClick();
		((EditText) add.findViewById(R.id.add_comment_content)).setText("表带很舒服");
		// Adding a photo asks the system to pick content, and the reply comes back through
		// receiveResult.
		IntentForResult pick = nextForResult(add, R.id.add_comment_add_img);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		// A 40x30 bitmap is encoded as JPEG in memory, so the image stream registered below is a
		// real JPEG.
		Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		Uri uri = Uri.parse("content://media/external/images/media/7");
		// The form reads the picked image through the content resolver, so the stream must be
		// registered before the result is delivered.
		shadowOf(add.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(jpeg.toByteArray()));
		// One thumbnail is added to the form for the one picked image.
		shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
		assertEquals(1, ((ViewGroup) add.findViewById(R.id.add_comment_img_layout)).getChildCount());

		add.findViewById(R.id.add_comment_submit).performClick();
		// The form finishes only after the server accepts the comment.
		waitFor(add::isFinishing);
		assertEquals("评价成功", toast());

		// the goods' comments now start with it, its three stars and its photo
		Intent comments = next(mall, R.id.to_guide_comment_detail);
		GoodsDetailActivity goods = Robolectric.buildActivity(GoodsDetailActivity.class, comments).setup().get();
		waitFor(() -> goods.findViewById(R.id.comment_listview) != null
				&& ((ListView) goods.findViewById(R.id.comment_listview)).getAdapter() != null);
		ListView list = goods.findViewById(R.id.comment_listview);
		// The new comment is listed first, ahead of the two the goods already had.
		assertEquals(3, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("表带很舒服", ((TextView) first.findViewById(R.id.item_comment_detail)).getText().toString());
		assertEquals("小维", ((TextView) first.findViewById(R.id.item_comment_nickname)).getText().toString());
		assertEquals(3, ((ViewGroup) first.findViewById(R.id.item_star_layout)).getChildCount());
		ViewGroup photos = first.findViewById(R.id.item_img_layout);
		assertEquals(1, photos.getChildCount());
		// Tapping the photo opens the full-size viewer with the photo URLs in the "bitmap" extra.
		photos.getChildAt(0).performClick();
		Intent big = shadowOf(goods).getNextStartedActivity();
		assertEquals(MultiImageActivity.class.getName(), big.getComponent().getClassName());
		String[] urls = big.getStringArrayExtra("bitmap");
		assertEquals(1, urls.length);
		// The stored photo's name ends in a number, then _0 for the first photo of the comment.
		assertTrue(urls[0], urls[0].matches("http://shop\\.example/appservers/img/comment_\\d+_0\\.jpg"));
		try (InputStream in = new URL(urls[0]).openStream()) {
			// 0xFF 0xD8 is the JPEG start-of-image marker, so the server stores and serves the
			// uploaded JPEG bytes.
			assertEquals(0xFF, in.read());
			assertEquals(0xD8, in.read());
		}
	}

	@Test
	public void feedbackEmptyToldThenSent() {
		SuggestionActivity suggestion = open(myTab(), R.id.to_my_suggestion, SuggestionActivity.class);
		suggestion.findViewById(R.id.suggestion_submit_btn).performClick();
		assertEquals("请写下您的意见和建议", toast());
		// The empty submit sends nothing to the server.
		assertTrue(server.suggestions().isEmpty());

		((EditText) suggestion.findViewById(R.id.suggestion_text)).setText("希望多些手环");
		((EditText) suggestion.findViewById(R.id.suggestion_phone_text)).setText("13800000001");
		suggestion.findViewById(R.id.suggestion_submit_btn).performClick();
		waitFor(() -> "提交成功，感谢您的反馈".equals(toast()));
		// The server records only the text; the phone number is not part of what is listed.
		assertEquals("[希望多些手环]", server.suggestions().toString());
	}

	@Test
	public void settingsCacheAboutShareAndUpdate() throws Exception {
		MainActivity main = myTab();
		// A file placed in the image loader's disk cache is what the settings screen measures and
		// clears.
		File cached = new File(ImageLoader.getInstance().getDiskCache().getDirectory(), "big");
		try (RandomAccessFile file = new RandomAccessFile(cached, "rw")) {
			// setLength makes the file 1536000 bytes without writing data; the screen shows this
			// as 1.5M.
			file.setLength(1536000);
		}
		SettingActivity setting = open(main, R.id.to_my_setting, SettingActivity.class);
		assertEquals("已使用1.5M", text(setting, R.id.setting_clear_cache_text));
		setting.findViewById(R.id.setting_clear_cache).performClick();
		// Clearing happens in the background, so the label is polled until it reads 0.0M, and the
		// file is then gone.
		waitFor(() -> text(setting, R.id.setting_clear_cache_text).equals("已使用0.0M"));
		assertFalse(cached.exists());

		AboutUsActivity about = open(setting, R.id.setting_about_dnw, AboutUsActivity.class);
		assertEquals("戴你玩", text(about, R.id.about_us_name));
		assertEquals("当前版本：1.0", text(about, R.id.about_us_version));

		// Sharing to WeChat completes at once and reports its result in a toast.
		setting.findViewById(R.id.setting_recommend_wechat).performClick();
		assertEquals("已分享到Wechat：示例商城", toast());

		setting.findViewById(R.id.setting_check_update).performClick();
		assertEquals("没有更新", toast());
	}

	/** Signs the user in as the app keeps it, opens MainActivity and its My tab. */
	private MainActivity myTab() {
		// Signs in user 1 with a nickname and a server avatar; myTabShowsUserAndOpensEachRow
		// expects both once they load.
		new MySharedPreference(RuntimeEnvironment.getApplication()).saveUserMessage("1", "小维",
				"http://shop.example/appservers/img/avatar_1.png");
		// The user id is kept both in preferences and in Constants.USERID, so both are set.
		Constants.USERID = "1";
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.indicator_tab_my).performClick();
		// The My page's rows appear only after the tab is selected, so the wait is on one of them.
		waitFor(() -> main.findViewById(R.id.to_my_order) != null);
		return main;
	}

	private static void signIn(String userid) {
		// Signs in with an empty nickname and an empty avatar, which is enough for screens that
		// only need the user id.
		new MySharedPreference(RuntimeEnvironment.getApplication()).saveUserMessage(userid, "", "");
		Constants.USERID = userid;
	}

	/** Clicks a view and returns the intent it starts. */
	private static Intent next(Activity from, int id) {
		// Returns null if the click started nothing, and removes the intent it returns from the
		// shadow's queue.
		from.findViewById(id).performClick();
		return shadowOf(from).getNextStartedActivity();
	}

	private static IntentForResult nextForResult(Activity from, int id) {
		from.findViewById(id).performClick();
		return shadowOf(from).getNextStartedActivityForResult();
	}

	/** Clicks a view and starts the screen it opens, which must be cls. */
	private static <T extends Activity> T open(Activity from, int id, Class<T> cls) {
		// Checking the class first makes a wrong row fail with both class names shown, instead of
		// building the wrong screen.
		Intent intent = next(from, id);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Waits for a new address list (not old) with n rows. */
	private static ListView addresses(ManageAddActivity manage, ListView old, int n) {
		// The list is compared by identity, so a list that is equal but not new does not end the
		// wait.
		waitFor(() -> manage.findViewById(R.id.address_listview) != null
				&& manage.findViewById(R.id.address_listview) != old);
		ListView list = manage.findViewById(R.id.address_listview);
		assertEquals(n, list.getAdapter().getCount());
		return list;
	}

	private static void fill(Activity edit, String... values) {
		// values must follow this order (name, phone, area, detail) and hold at least four
		// entries.
		int[] ids = { R.id.edit_address_name_et, R.id.edit_address_phone_et, R.id.edit_address_area_et,
				R.id.edit_address_detail_et };
		for (int i = 0; i < ids.length; i++) {
			((EditText) edit.findViewById(ids[i])).setText(values[i]);
		}
	}

	/** Saves the form and hands its result back to the address screen. */
	private static void save(ManageAddActivity manage, IntentForResult started, EditAddressActivity edit) {
		edit.findViewById(R.id.edit_address_save_btn).performClick();
		waitFor(edit::isFinishing);
		// The form's own result code is passed back with no data, so the address screen has to
		// fetch again to see the change.
		shadowOf(manage).receiveResult(started.intent, shadowOf(edit).getResultCode(), null);
	}

	private static String row(AdapterView<?> list, int position, int id) {
		// A null convertView makes the adapter build a fresh row, so the text reflects the data as
		// it is now.
		View view = ((android.widget.Adapter) list.getAdapter()).getView(position, null, list);
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static boolean checked(ListView list, int position) {
		return ((CheckBox) list.getAdapter().getView(position, null, list)
				.findViewById(R.id.item_list_add_checkbox)).isChecked();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The latest toast's text, DnwToast or plain. */
	private static String toast() {
		// Returns null when no toast has been shown yet, so polling with equals on a constant
		// string does not fail.
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		// The app's own toast layout keeps its text in dnw_toast_text, while a plain toast has no
		// such view, and its text comes from the shadow.
		TextView own = toast.getView() == null ? null : toast.getView().findViewById(R.id.dnw_toast_text);
		return own != null ? own.getText().toString() : ShadowToast.getTextOfLatestToast();
	}
}
