/*
 * Drives the account screens under Robolectric from one screen to the next. Each step clicks a
 * view and takes the Intent the app started for a result. It then pauses the starting screen and
 * builds the new one with that Intent, and back() returns the finished screen's result to its
 * parent and resumes it. Checks read the latest app toast, shown views, saved preferences,
 * Constants.USERID and the passwords the server holds. waitFor polls until asynchronous replies
 * arrive.
 */
package com.vellarex.dnw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.vellarex.dnw.activity.BindPhoneActivity;
import com.vellarex.dnw.activity.ChangeNameActivity;
import com.vellarex.dnw.activity.LoginActivity;
import com.vellarex.dnw.activity.MainActivity;
import com.vellarex.dnw.activity.ManageAddActivity;
import com.vellarex.dnw.activity.ModifyPassActivity;
import com.vellarex.dnw.activity.MyInforActivity;
import com.vellarex.dnw.activity.PassBackActivity;
import com.vellarex.dnw.activity.PassBackIdentifyAct;
import com.vellarex.dnw.activity.PassBackResetAct;
import com.vellarex.dnw.activity.RegisterActivity;
import com.vellarex.dnw.activity.RegisterIdentifyAct;
import com.vellarex.dnw.activity.SettingActivity;
import com.vellarex.dnw.utils.Constants;
import com.vellarex.dnw.utils.MySharedPreference;

import cn.smssdk.SMSSDK;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** Sign in, register, forgotten password, third-party sign-in, my info. */
public class AccountTest extends AppTestBase {

	/**
	 * Every controller built by start(), in order; controller() looks up an activity here to pause
	 * or resume it.
	 */
	private final List<ActivityController<?>> live = new ArrayList<ActivityController<?>>();
	/** The request code the last screen was started with. */
	private int req;

	@After
	public void pauseAll() {
		// a paused screen hears no more SMS events in later tests
		for (ActivityController<?> c : live) {
			c.pause();
		}
	}

	@Test
	public void signInStaysSignedInAndSignsOut() throws Exception {
		MainActivity main = start(MainActivity.class, null);
		LoginActivity login = next(main, R.id.indicator_tab_my, LoginActivity.class);
		// While signed out, the my tab opens sign-in for a result with request code 20.
		assertEquals(20, req);
		signIn(login, "654321");
		// A wrong password keeps the sign-in screen open and shows the error toast.
		waitFor(() -> told("手机号码或密码错误"));
		assertFalse(login.isFinishing());
		signIn(login, "123456");
		waitFor(login::isFinishing);
		// Once the result is delivered and main resumes, the my page must show the nickname and
		// the information row.
		back(login, main);
		waitFor(() -> "小维".equals(text(main, R.id.my_nickname)) && shown(main, R.id.my_information));

		// a restart: the application starts again with what was saved
		Constants.USERID = "0";
		// Running onCreate again reads the saved userid into Constants.USERID, so "1" here shows
		// sign-in saved it.
		RuntimeEnvironment.getApplication().onCreate();
		assertEquals("1", Constants.USERID);
		MainActivity again = start(MainActivity.class, null);
		click(again, R.id.indicator_tab_my);
		waitFor(() -> shown(again, R.id.my_information));
		// When signed in, the my tab shows its page directly and starts no screen.
		assertEquals(null, shadowOf(again).getNextStartedActivityForResult());

		SettingActivity setting = next(again, R.id.to_my_setting, SettingActivity.class);
		assertEquals(22, req);
		click(setting, R.id.setting_exit_btn);
		back(setting, again);
		waitFor(() -> shown(again, R.id.main_listview));
		assertFalse(shown(again, R.id.my_information));
		// Signing out must clear both the id in memory and the saved one; the saved one reads as
		// "0" once removed.
		assertEquals("0", Constants.USERID);
		assertEquals("0", new MySharedPreference(again).getUserMessage().get("userid"));
	}

	@Test
	public void registerWithSmsCode() throws Exception {
		String phone = "13900000010";
		RegisterActivity reg = next(login(), R.id.login_register_tv, RegisterActivity.class);
		// A number that is already registered is refused before any code is sent.
		type(reg, R.id.register_phone_et, "13800000001");
		type(reg, R.id.register_pass_et, "pw2024");
		click(reg, R.id.register_btn);
		waitFor(() -> told("该用户已注册"));

		// Switching to a new number and pressing register again opens the code screen.
		type(reg, R.id.register_phone_et, phone);
		RegisterIdentifyAct identify = next(reg, R.id.register_btn, RegisterIdentifyAct.class);
		// The code is delivered from a separate thread, so a screen that touches views in that
		// callback fails the test here.
		codeOnWorker(phone);
		String code = code(phone);
		// Types a code that surely differs from the real one: 1111 when the real code is 0000,
		// otherwise 0000.
		type(identify, R.id.register_et_put_identify, code.equals("0000") ? "1111" : "0000");
		click(identify, R.id.register_id_btn_submit);
		// The wrong code is refused at once, with no wait.
		assertTrue(told("验证码有误"));
		type(identify, R.id.register_et_put_identify, code);
		click(identify, R.id.register_id_btn_submit);
		waitFor(identify::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(identify).getResultCode());
		// The server must now hold the password typed on the register screen.
		assertTrue(server.passwordIs(phone, "pw2024"));
		back(identify, reg);
		// The register screen finishes once its code screen returns.
		assertTrue(reg.isFinishing());
	}

	@Test
	public void forgottenPasswordBySmsCode() throws Exception {
		String phone = "13800000002";
		PassBackActivity back = next(login(), R.id.login_forget_pass_tv, PassBackActivity.class);
		type(back, R.id.passback_ph_edittext, phone);
		PassBackIdentifyAct identify = next(back, R.id.passback_btn_getcode, PassBackIdentifyAct.class);
		codeOnWorker(phone);
		type(identify, R.id.passback_et_put_identify, code(phone));
		PassBackResetAct reset = next(identify, R.id.pass_back_btn_submit, PassBackResetAct.class);
		type(reset, R.id.passback_pass_new, "new111");
		type(reset, R.id.passback_new_confirm, "new222");
		click(reset, R.id.passback_reset_btn);
		// Mismatched new passwords are refused at once, before the server is asked.
		assertTrue(told("两次密码不一致"));
		type(reset, R.id.passback_new_confirm, "new111");
		click(reset, R.id.passback_reset_btn);
		waitFor(reset::isFinishing);
		// The server must hold the new password only after the matching confirmation.
		assertTrue(server.passwordIs(phone, "new111"));
		back(reset, identify);
		back(identify, back);
		// Each screen in the chain finishes after the one it started returns.
		assertTrue(back.isFinishing());
	}

	@Test
	public void thirdPartySignInBindsPhone() {
		String phone = "13800000002";
		LoginActivity login = login();
		BindPhoneActivity bind = next(login, R.id.login_qq_btn, BindPhoneActivity.class);
		// The login_qq_btn button opens phone binding with request code 21.
		assertEquals(21, req);
		type(bind, R.id.bind_input_phonenum, phone);
		click(bind, R.id.get_identifynum_btn);
		// The code sent for this phone is read from the log right after the click, with no wait.
		type(bind, R.id.bind_code_put_identify, code(phone));
		// the number that was verified is bound, not one typed afterwards
		type(bind, R.id.bind_input_phonenum, "13800000001");
		// Binding signs the user in, putting the id into Constants and the nickname into
		// preferences.
		click(bind, R.id.btn_bind_complete);
		waitFor(bind::isFinishing);
		assertEquals("2", Constants.USERID);
		assertEquals("阿拉", new MySharedPreference(login).getUserMessage().get("nickName"));
		back(bind, login);
		assertTrue(login.isFinishing());
		// Sign-in reports success to its starter once binding returns.
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
	}

	@Test
	public void myInfoNicknamePasswordAddresses() throws Exception {
		// Starts signed in as user 1 by writing preferences and Constants directly, without going
		// through sign-in.
		new MySharedPreference(RuntimeEnvironment.getApplication()).saveUserMessage("1", "小维", "");
		Constants.USERID = "1";
		MainActivity main = start(MainActivity.class, null);
		click(main, R.id.indicator_tab_my);
		waitFor(() -> shown(main, R.id.my_information));
		MyInforActivity infor = next(main, R.id.my_information, MyInforActivity.class);
		assertEquals("小维", text(infor, R.id.my_infor_nickname));

		ChangeNameActivity name = next(infor, R.id.my_infor_nickname_layout, ChangeNameActivity.class);
		// An empty nickname is refused at once with a toast.
		type(name, R.id.change_nickname_edit, "");
		click(name, R.id.rightButton);
		assertTrue(told("昵称不能为空哦！"));
		type(name, R.id.change_nickname_edit, "维维");
		click(name, R.id.rightButton);
		waitFor(name::isFinishing);
		back(name, infor);
		assertEquals("维维", text(infor, R.id.my_infor_nickname));
		// The main screen's my page takes up the new name without a restart.
		waitFor(() -> "维维".equals(text(main, R.id.my_nickname)));
		// The server must also hold the new name, checked by signing in with a raw form post.
		assertTrue(post("action=login&PhoneNumber=13800000001&Password=123456")
				.contains("\"user_nicename\":\"维维\""));

		// Only checks that the address screen opens; infor stays the parent for the password
		// screen.
		next(infor, R.id.my_infor_address, ManageAddActivity.class);

		ModifyPassActivity pass = next(infor, R.id.my_infor_modify_pass, ModifyPassActivity.class);
		// A wrong current password must leave the stored password unchanged.
		type(pass, R.id.modify_pass_old_text, "000000");
		type(pass, R.id.modify_pass_new, "pw9999");
		type(pass, R.id.modify_pass_new_confirm, "pw9999");
		click(pass, R.id.rightButton);
		waitFor(() -> told("当前密码有误，修改失败"));
		assertTrue(server.passwordIs("13800000001", "123456"));
		type(pass, R.id.modify_pass_old_text, "123456");
		click(pass, R.id.rightButton);
		waitFor(() -> told("修改成功，请牢记你的新密码"));
		assertTrue(server.passwordIs("13800000001", "pw9999"));
		// After breakAction on resetPswd, another save must still end with its latest dialog
		// closed.
		server.breakAction("resetPswd", 500, "error");
		click(pass, R.id.rightButton);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	// ---- helpers ----

	private <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup() runs the activity through create, start and resume with the given Intent, which
		// may be null.
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		live.add(c);
		return c.get();
	}

	private ActivityController<?> controller(Activity a) {
		for (ActivityController<?> c : live) {
			if (c.get() == a) {
				return c;
			}
		}
		// An activity not built by start() has no controller, so pausing or resuming it fails the
		// test.
		throw new AssertionError(a);
	}

	/** Clicks the view; the screen it starts, started as the app asked (the caller pauses). */
	private <T extends Activity> T next(Activity from, int id, Class<T> cls) {
		click(from, id);
		// Waits because some screens start the next one only after a reply arrives.
		waitFor(() -> shadowOf(from).peekNextStartedActivityForResult() != null);
		// get removes the entry from the queue, so a later peek sees only newer starts.
		IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(cls.getName(), started.intent.getComponent().getClassName());
		req = started.requestCode;
		// Pausing the starter matches what happens when a new screen comes to the front.
		controller(from).pause();
		return start(cls, started.intent);
	}

	/** The finished screen's result goes back to the one that started it, which resumes. */
	private void back(Activity child, Activity parent) {
		assertTrue(child.isFinishing());
		// The result is matched against the child's own Intent, so the parent gets the request
		// code it started the child with.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
		controller(parent).resume();
	}

	private LoginActivity login() {
		// Starts a fresh main screen and opens sign-in from its my tab.
		return next(start(MainActivity.class, null), R.id.indicator_tab_my, LoginActivity.class);
	}

	private static void signIn(LoginActivity login, String password) {
		type(login, R.id.login_phone_et, "13800000001");
		type(login, R.id.login_pass_et, password);
		click(login, R.id.login_btn);
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static String text(Activity a, int id) {
		TextView v = (TextView) a.findViewById(id);
		// Returns null when the id is not in the current layout.
		return v == null ? null : v.getText().toString();
	}

	private static boolean shown(Activity a, int id) {
		View v = a.findViewById(id);
		// isShown is false if this view or any of its parents is not visible.
		return v != null && v.isShown();
	}

	/** Whether the app's own toast (DnwToast) shown last says this. */
	private static boolean told(String s) {
		Toast t = ShadowToast.getLatestToast();
		// A toast without the app's layout, or no toast at all, counts as not told.
		View v = t == null || t.getView() == null ? null : t.getView().findViewById(R.id.dnw_toast_text);
		return v != null && s.equals(((TextView) v).getText().toString());
	}

	/** The code the SMS stand-in last sent to the phone, read from its log line. */
	private static String code(String phone) {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SMSSDK");
		String msg = logs.get(logs.size() - 1).msg;
		assertTrue(msg, msg.startsWith("verification code for " + phone + ": "));
		// The code is the last space-separated word of the message.
		return msg.substring(msg.lastIndexOf(' ') + 1);
	}

	/** A new code, reported on the SMS SDK's own thread as the SDK does; fails if a screen throws there. */
	private static void codeOnWorker(String phone) throws InterruptedException {
		Throwable[] thrown = new Throwable[1];
		// 86 is passed as the country code along with the phone.
		Thread t = new Thread(() -> SMSSDK.getVerificationCode("86", phone));
		// An exception on the worker would otherwise be lost; the handler keeps it so the calling
		// thread can assert on it.
		t.setUncaughtExceptionHandler((th, e) -> thrown[0] = e);
		t.start();
		// join waits for delivery to finish before the caller reads the code from the log.
		t.join();
		assertEquals(null, thrown[0]);
	}

	/** Asks the server stand-in directly (what it holds, not what the app saved). */
	private static String post(String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://shop.example/appservers/").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes("UTF-8"));
		// readAllBytes requires Java 9 or later.
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}
}
