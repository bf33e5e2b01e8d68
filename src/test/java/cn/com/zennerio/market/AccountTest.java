/*
 * Covers the account flows through LoginActivity, RegisterActivity, IndexActivity's navigation
 * header and EditInfoAc, run against the stub server, whose Accounts tracks live sessions. Each
 * test makes a new user name from the clock plus a counter, because a taken name is refused even
 * in another letter case. forgetStart clears the user singleton and two cached statics by
 * reflection before and after each test. Called mid-test together with the application's onCreate,
 * it acts out a restart. The helpers type into FilterEditText fields and click a submit view. They
 * then wait for an activity to finish or a control to come back enabled, and read the field error,
 * the verify line or a toast.
 */
package cn.com.zennerio.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import cn.com.zennerio.domian.FilterEditText;
import cn.com.zennerio.domian.LocalDir;
import cn.com.zennerio.domian.NavigationHead;
import cn.com.zennerio.domian.SjlyUserInfo;
import cn.com.zennerio.fragment.Photo;
import cn.com.zennerio.utils.SettingUtil;
import cn.com.zennerio.utils.SharedPreferencesUtils;
import stubs.server.Accounts;
import stubs.server.MarketServer;

public class AccountTest extends MarketTestBase {
	/**
	 * Keeps names distinct when two tests start in the same millisecond.
	 */
	private static final AtomicInteger serial = new AtomicInteger();
	private String name;

	@Before
	public void freshUser() throws Exception {
		forgetStart();
		// For example, a clock value ending in 00012345 with counter 3 gives "u123453"; the modulo
		// leaves at most eight clock digits.
		name = "u" + (System.currentTimeMillis() % 100000000) + serial.incrementAndGet();
	}

	/** The process-wide singletons that a real restart loses (and that must not leak into other tests). */
	@After
	public void forgetStart() throws Exception {
		SjlyUserInfo.setUserInfo(null);
		// Nulls the cached settings and preferences singletons, so no later read reuses an
		// instance built during an earlier test.
		setStatic(SettingUtil.class, "settings", null);
		setStatic(SharedPreferencesUtils.class, "instance", null);
	}

	private static void setStatic(Class<?> type, String field, Object value) throws Exception {
		Field f = type.getDeclaredField(field);
		// The fields are private, so access is opened first; they are static, so set takes a null
		// target.
		f.setAccessible(true);
		f.set(null, value);
	}

	private static SharedPreferences prefs() {
		// The preferences file where, per the asserts below, the session id, user id, user name
		// and yunuser are kept.
		return RuntimeEnvironment.getApplication().getSharedPreferences("cn.com.zennerio.market_preferences", 0);
	}

	private static void type(Activity activity, int id, String text) {
		((FilterEditText) activity.findViewById(id)).setText(text);
	}

	private static CharSequence error(Activity activity, int id) {
		return ((FilterEditText) activity.findViewById(id)).getError();
	}

	/** Fills the register screen (from the login screen's link) and posts it. */
	private RegisterActivity register(LoginActivity login, String user, String password, String email) {
		// The register link only records the start of RegisterActivity, so the screen is built
		// from that intent here.
		login.findViewById(R.id.register).performClick();
		Intent next = Shadows.shadowOf(login).getNextStartedActivity();
		RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
		type(activity, R.id.user, user);
		type(activity, R.id.password_1, password);
		// The same password goes into both fields, so only the server can refuse the form.
		type(activity, R.id.password_2, password);
		type(activity, R.id.email, email);
		activity.findViewById(R.id.register_register).performClick();
		return activity;
	}

	private LoginActivity logIn(String user, String password) throws Exception {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.user, user);
		type(login, R.id.password, password);
		login.findViewById(R.id.login).performClick();
		// Success finishes the screen and failure re-enables the button, so this returns either
		// way; callers assert the outcome themselves.
		waitFor(() -> login.isFinishing() || login.findViewById(R.id.login).isEnabled());
		return login;
	}

	/** A new member, registered and signed in. */
	private void newMember() throws Exception {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		final RegisterActivity activity = register(login, name, "secret1", name + "@mail.example");
		// The register screen closes only after a successful registration, which also logs the
		// member in.
		assertTrue(waitFor(() -> activity.isFinishing()));
	}

	@Test
	public void registerThenLogInAndWrongPassword() throws Exception {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		final RegisterActivity activity = register(login, name, "secret1", name + "@mail.example");
		assertTrue(waitFor(() -> activity.isFinishing()));
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		// A successful registration also closes the login screen that opened it.
		assertTrue("the login screen closed by LoginHandler", login.isFinishing());
		assertTrue(SjlyUserInfo.getInstance().isLogined());
		String session = prefs().getString("jsessionid", "");
		// The session is saved in preferences, held in memory, and known to the stub server.
		assertEquals(session, SjlyUserInfo.getInstance().getJsessionID());
		assertTrue(Accounts.session(session) != null);

		// the same name again: the server's refusal on the user field
		final RegisterActivity again = register(Robolectric.buildActivity(LoginActivity.class).setup().get(), name.toUpperCase(), "secret2",
				"x" + name + "@mail.example");
		// The button coming back enabled marks the server's answer; the upper-cased name still
		// counts as taken.
		assertTrue(waitFor(() -> again.findViewById(R.id.register_register).isEnabled()));
		assertEquals("用户名已被注册", error(again, R.id.user).toString());

		// Logs out locally so the wrong password is tried from a logged-out state.
		forgetStart();
		LoginActivity wrong = logIn(name, "secret2");
		// A wrong password keeps the screen open and puts the error on the password field.
		assertFalse(wrong.isFinishing());
		assertEquals("密码错误", error(wrong, R.id.password).toString());
		assertFalse(SjlyUserInfo.getInstance().isLogined());

		assertTrue(logIn(name, "secret1").isFinishing());
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertTrue(SjlyUserInfo.getInstance().isLogined());
		// After a successful login the user id and session id are both stored.
		assertEquals(SjlyUserInfo.getInstance().getId(), prefs().getString("userid", ""));
		assertEquals(SjlyUserInfo.getInstance().getJsessionID(), prefs().getString("jsessionid", ""));
	}

	@Test
	public void sessionKeptOverRestartAndDroppedWhenExpired() throws Exception {
		newMember();
		String session = SjlyUserInfo.getInstance().getJsessionID();
		forgetStart();
		// Running onCreate again replays app start, which restores the saved session in the
		// background, hence the wait.
		RuntimeEnvironment.getApplication().onCreate();
		assertTrue(waitFor(() -> SjlyUserInfo.getInstance().isLogined()));
		assertEquals(session, SjlyUserInfo.getInstance().getJsessionID());
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		NavigationHead head = (NavigationHead) ((NavigationView) index.findViewById(R.id.navigation)).getHeaderView(0);
		assertEquals(name, head.getmName().getText().toString());
		// A logged-in header shows the member's name and a sign-in button that has not been used
		// today.
		assertEquals("签到", head.getSinginButton().getText().toString());

		// a session the server no longer knows is forgotten at the next start
		prefs().edit().putString("jsessionid", "gone").commit();
		forgetStart();
		RuntimeEnvironment.getApplication().onCreate();
		// Start-up finds the session unknown and clears both keys and the logged-in state.
		assertTrue(waitFor(() -> !prefs().contains("userid")));
		assertFalse(prefs().contains("jsessionid"));
		assertFalse(SjlyUserInfo.getInstance().isLogined());
	}

	private static NavigationHead head(IndexActivity index) {
		return (NavigationHead) ((NavigationView) index.findViewById(R.id.navigation)).getHeaderView(0);
	}

	/** Taps the profile grid's cell with this label; the sub-screen it swaps in. */
	private static android.view.View open(EditInfoAc edit, String label) throws Exception {
		GridView grid = (GridView) edit.findViewById(R.id.gridview);
		// Clicks each cell whose item equals label; no view is passed, only the position.
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			if (grid.getAdapter().getItem(i).equals(label))
				grid.performItemClick(null, i, 0);
		// The sub-screen appears after a fragment transaction, so this waits until container_2
		// holds a fragment that has a view.
		assertTrue(waitFor(() -> edit.getSupportFragmentManager().findFragmentById(R.id.container_2) != null
				&& edit.getSupportFragmentManager().findFragmentById(R.id.container_2).getView() != null));
		Fragment shown = edit.getSupportFragmentManager().findFragmentById(R.id.container_2);
		return shown.getView();
	}

	/** Fills the sub-screen's fields (id, text, ...), submits and waits for the verify line or a toast to say what. */
	private static void submit(android.view.View screen, String answer, Object... fields) throws Exception {
		// fields alternate id and text, so i steps by 2; for example (R.id.nickname, "x") sets one
		// field.
		for (int i = 0; i < fields.length; i += 2)
			((FilterEditText) screen.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
		screen.findViewById(R.id.submit).performClick();
		TextView verify = (TextView) screen.findViewById(R.id.verify);
		// The answer may arrive in the verify line or as a toast, and either one ends the wait.
		assertTrue(answer, waitFor(() -> answer.equals(verify.getText().toString()) || answer.equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void profileEditsEachWithOneRefusalThenLogOut() throws Exception {
		newMember();
		String session = SjlyUserInfo.getInstance().getJsessionID();
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		head(index).getmIcon().performClick();
		Intent next = Shadows.shadowOf(index).getNextStartedActivity();
		// A tap on the header icon passes the member's email on to EditInfoAc.
		assertEquals(name + "@mail.example", next.getStringExtra("email"));
		EditInfoAc edit = Robolectric.buildActivity(EditInfoAc.class, next).setup().get();

		android.view.View nickname = open(edit, "昵称");
		// Spaces are refused in a nickname, so the first submit fails and the second succeeds.
		submit(nickname, "昵称只能由汉字、英文、数字、下划线组成", R.id.nickname, "小明 的 号");
		submit(nickname, "修改昵称成功", R.id.nickname, name + "n");
		// The new nickname reaches the navigation header in IndexActivity.
		assertTrue(waitFor(() -> (name + "n").equals(head(index).getmName().getText().toString())));

		android.view.View password = open(edit, "密码");
		submit(password, "当前密码错误", R.id.old_pw, "wrong12", R.id.new_ps1, "secret9", R.id.new_ps2, "secret9");
		// Only old_pw changes here; the two new-password fields keep secret9 from the refused
		// attempt.
		submit(password, "修改密码成功", R.id.old_pw, "secret1");

		android.view.View email = open(edit, "邮箱");
		submit(email, "邮箱已经被使用", R.id.old_pw, "secret9", R.id.new_ps1, "xiaoming@mail.example");
		// old_pw still holds secret9 from the refused attempt.
		submit(email, "修改邮箱成功", R.id.new_ps1, name + "@new.example");

		// Logging out clears the stored keys, ends the session on the server and resets the
		// header.
		edit.findViewById(R.id.exit).performClick();
		assertTrue(waitFor(() -> edit.isFinishing()));
		assertFalse(SjlyUserInfo.getInstance().isLogined());
		for (String key : new String[] { "jsessionid", "username", "userid", "yunuser" })
			assertFalse(key, prefs().contains(key));
		assertNull(Accounts.session(session));
		assertEquals("点击头像登录", head(index).getmName().getText().toString());

		// The changed password took effect on the server.
		assertTrue("the new password", logIn(name, "secret9").isFinishing());
	}

	@Test
	public void avatarUploadWithoutAnAnswerGivesTheButtonsBack() throws Exception {
		newMember();
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		head(index).getmIcon().performClick();
		EditInfoAc edit = Robolectric.buildActivity(EditInfoAc.class, Shadows.shadowOf(index).getNextStartedActivity()).setup().get();
		android.view.View avatar = open(edit, "头像");
		// the cropped picture is ready, and the server cannot be reached
		File cropped = new File(LocalDir.getInstance().getIconFile(), "sjly_user_headicon.png");
		Files.write(cropped.toPath(), new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 });
		MarketServer.stop();
		try {
			// Delivers the crop result straight to the avatar fragment, just as the crop
			// activity's reply would arrive.
			edit.getSupportFragmentManager().findFragmentById(R.id.container_2).onActivityResult(Photo.REQUEST_CODE_CROP_IMAGE,
					Activity.RESULT_OK, new Intent().putExtra("image-path", cropped.getPath()));
			// The picture buttons are disabled while the upload runs and are enabled again after
			// the upload fails.
			assertFalse(avatar.findViewById(R.id.local_photo).isEnabled());
			assertTrue(waitFor(() -> avatar.findViewById(R.id.local_photo).isEnabled() && avatar.findViewById(R.id.photo).isEnabled()));
		} finally {
			MarketServer.start();
		}
	}

	@Test
	public void signInOnceADay() throws Exception {
		newMember();
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		TextView signIn = head(index).getSinginButton();
		signIn.performClick();
		// Signing in turns the button label to 已签到 and awards 5 points.
		assertTrue(waitFor(() -> "已签到".equals(signIn.getText().toString())));
		assertEquals("签到成功，积分+5", ShadowToast.getTextOfLatestToast());
		// a copy of the app that started before today's sign-in still offers it: the server refuses
		SjlyUserInfo.getInstance().setSignined(false);
		signIn.performClick();
		assertTrue(waitFor(() -> "今天已经签到过了".equals(ShadowToast.getTextOfLatestToast())));
	}
}
