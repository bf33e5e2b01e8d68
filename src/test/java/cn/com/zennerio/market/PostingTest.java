package cn.com.zennerio.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import cn.com.zennerio.domian.Item;
import cn.com.zennerio.domian.SjlyUserInfo;
import stubs.server.Posting;

public class PostingTest extends MarketTestBase {
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void logOut() {
		SjlyUserInfo.setUserInfo(null);
	}

	private void logIn(String user, String password) throws Exception {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.user)).setText(user);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.login).performClick();
		assertTrue(waitFor(() -> login.isFinishing()));
	}

	private Intent nextStarted(Activity a) {
		return Shadows.shadowOf(a).getNextStartedActivity();
	}

	private Detail detail(String id, String pkg) throws Exception {
		Item item = new Item();
		item.setID(id);
		item.setAppType("soft");
		item.setPackageName(pkg);
		final Detail detail = Robolectric.buildActivity(Detail.class, new Intent(app, Detail.class).putExtra("item", item)).setup().get();
		assertTrue("detail loaded", waitFor(() -> detail.findViewById(R.id.download).getVisibility() == View.VISIBLE));
		return detail;
	}

	private String picture() throws Exception {
		File f = new File(app.getCacheDir(), "shot.png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			android.graphics.Bitmap.createBitmap(20, 20, android.graphics.Bitmap.Config.ARGB_8888)
					.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
		return f.getPath();
	}

	@Test
	public void commentWithPictureShowsInTheAppsComments() throws Exception {
		logIn("xiaoming", "xm123456");
		Detail detail = detail("1003", "cn.sample.musicbox");
		((TabLayout) detail.findViewById(R.id.tabs)).getTabAt(1).select();
		detail.findViewById(R.id.send_content).performClick();
		Intent open = nextStarted(detail);
		assertEquals(SubmitReview.class.getName(), open.getComponent().getClassName());
		final SubmitReview screen = Robolectric.buildActivity(SubmitReview.class, open).setup().get();
		screen.findViewById(R.id.image).performClick();
		Intent pick = nextStarted(screen);
		assertEquals(LocalPictrue.class.getName(), pick.getComponent().getClassName());
		ArrayList<String> chosen = new ArrayList<String>();
		chosen.add(picture());
		Shadows.shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("selected", chosen));
		((EditText) screen.findViewById(R.id.input)).setText("歌词同步很好");
		screen.findViewById(R.id.send).performClick();
		assertTrue("posted", waitFor(() -> screen.isFinishing()));
		Posting.Comment c = Posting.comments().get(Posting.comments().size() - 1);
		assertEquals("歌词同步很好", c.content);
		assertEquals("1003", c.app);
		assertEquals(1, c.pics.size());
	}
}
