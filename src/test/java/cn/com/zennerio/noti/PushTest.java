/*
 * End-to-end tests of NotificationService against the Push test server. newMember goes through the
 * register screen and the login screen, and treats each screen finishing as success. Each test
 * queues messages for a member with Push.queue and starts the service. It then waits until
 * Push.report gives a non-null outcome for a message id: an empty string when the message was
 * shown, or a reason when it was refused. forgetStart runs after every test and clears the
 * signed-in user and two cached singletons. The second test also calls it in the middle to switch
 * to another member on the same phone.
 */
package cn.com.zennerio.noti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.NavigationView;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;

import cn.com.zennerio.domian.FilterEditText;
import cn.com.zennerio.domian.SjlyUserInfo;
import cn.com.zennerio.market.IndexActivity;
import cn.com.zennerio.market.LoginActivity;
import cn.com.zennerio.market.MarketTestBase;
import cn.com.zennerio.market.R;
import cn.com.zennerio.market.RegisterActivity;
import cn.com.zennerio.utils.SettingUtil;
import cn.com.zennerio.utils.SharedPreferencesUtils;
import stubs.server.Push;

public class PushTest extends MarketTestBase {
	/**
	 * Shared by every newMember call, so two names made in the same millisecond still differ.
	 */
	private static final AtomicInteger serial = new AtomicInteger();

	@After
	public void forgetStart() throws Exception {
		// Clears the signed-in user so the next test or member starts signed out.
		SjlyUserInfo.setUserInfo(null);
		// Sets the static fields SettingUtil.settings and SharedPreferencesUtils.instance to null
		// through reflection, so cached copies from this member are not carried over.
		for (Object[] f : new Object[][] { { SettingUtil.class, "settings" }, { SharedPreferencesUtils.class, "instance" } }) {
			Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
			field.setAccessible(true);
			field.set(null, null);
		}
	}

	/** Registers a new member through the register screen, then logs it in (which binds the push user); returns its name. */
	private static String newMember() throws Exception {
		// The time part keeps names apart across runs against a server that keeps earlier members;
		// for example 12345678 and serial 2 give "p123456782".
		String name = "p" + (System.currentTimeMillis() % 100000000) + serial.incrementAndGet();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.register).performClick();
		// The register screen is built from the intent the login screen started when register was
		// clicked.
		final RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class,
				Shadows.shadowOf(login).getNextStartedActivity()).setup().get();
		((FilterEditText) activity.findViewById(R.id.user)).setText(name);
		((FilterEditText) activity.findViewById(R.id.password_1)).setText("secret1");
		((FilterEditText) activity.findViewById(R.id.password_2)).setText("secret1");
		((FilterEditText) activity.findViewById(R.id.email)).setText(name + "@mail.example");
		activity.findViewById(R.id.register_register).performClick();
		assertTrue(waitFor(() -> activity.isFinishing()));
		final LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((FilterEditText) again.findViewById(R.id.user)).setText(name);
		((FilterEditText) again.findViewById(R.id.password)).setText("secret1");
		again.findViewById(R.id.login).performClick();
		assertTrue(waitFor(() -> again.isFinishing()));
		return name;
	}

	/** The service started as the system would; its first poll runs at once. */
	private static ServiceController<NotificationService> startService() {
		// Flags 0 and start id 1, as a first start by the system.
		return Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);
	}

	private static NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void queuedMessagesBecomeNotificationAndLauncherCount() throws Exception {
		String me = newMember();
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		// Opening the index screen after login starts NotificationService by itself.
		Intent started = Shadows.shadowOf(index).getNextStartedService();
		assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());

		final int notice = Push.queue(me, "新应用", "快来下载", "http://wap.appmarket.example/app/detail.jsp?id=7", "2.1M");
		// The second message carries only a private tag with a count. The test expects just one
		// notification from the two messages, and this count shows up in the navigation menu
		// instead.
		Push.queue(me, "<private>3</private>", "", "", "");
		ServiceController<NotificationService> service = startService();
		try {
			// Waits for both the server's report on the first message and the single notification.
			assertTrue(waitFor(() -> Push.report(notice) != null && Shadows.shadowOf(notifications()).size() == 1));
			assertEquals("", Push.report(notice));
			Notification shown = Shadows.shadowOf(notifications()).getAllNotifications().get(0);
			assertEquals("新应用", Shadows.shadowOf(shown).getContentTitle().toString());
			assertEquals("快来下载", Shadows.shadowOf(shown).getContentText().toString());
			// Tapping the notification opens the message's link, which is carried as the intent
			// data.
			Intent tap = Shadows.shadowOf(shown.contentIntent).getSavedIntent();
			assertEquals("http://wap.appmarket.example/app/detail.jsp?id=7", tap.getDataString());

			final NavigationView navigation = (NavigationView) index.findViewById(R.id.navigation);
			// The private count of 3 from the second message ends up in the message item's title.
			assertTrue(waitFor(() -> "私信(3)".equals(navigation.getMenu().findItem(R.id.nav_message).getTitle().toString())));
		} finally {
			// Destroyed in finally so that a failed assertion does not leave the service running
			// into the next test.
			service.destroy();
		}
	}

	@Test
	public void messageForAnotherMemberIsReportedNotShown() throws Exception {
		final String other = newMember();
		ServiceController<NotificationService> service = startService();
		// The push account name stored in preferences; Push.member maps it to the member it is
		// bound to.
		final String account = RuntimeEnvironment.getApplication().getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, 0)
				.getString(Constants.XMPP_USERNAME, "");
		assertTrue("the phone is bound to the member signed in", waitFor(() -> other.equals(Push.member(account))));
		// Stopped before queueing, so the message stays pending while the phone is rebound to a
		// new member.
		service.destroy();

		final int id = Push.queue(other, "新应用", "快来下载", "http://wap.appmarket.example/app/detail.jsp?id=7", "2.1M");
		// Signs the first member out locally so the next login rebinds the same phone.
		forgetStart();
		String me = newMember();
		service = startService();
		try {
			assertTrue(waitFor(() -> Push.report(id) != null));
			// The service refuses the message with this reason, that the phone is bound to another
			// push account, and shows nothing.
			assertEquals("手机已绑定其它云推送账户", Push.report(id));
			// The login of the new member moved the same account over to it.
			assertEquals(me, Push.member(account));
			assertEquals(0, Shadows.shadowOf(notifications()).size());
		} finally {
			service.destroy();
		}
	}
}
