/*
 * Tests the download-records screen from start to end. A signed-in session downloads three
 * packages in turn through DownLoadUtils, and the records list opened from the index drawer must
 * show them newest first. A long-press menu then deletes one record and afterwards all of them,
 * and reopening the screen must show the empty prompt. Sign-out runs before and after the test,
 * and every activity built here is destroyed at the end.
 */
package cn.com.zennerio.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cn.com.zennerio.domian.FilterEditText;
import cn.com.zennerio.domian.SJLYURLS;
import cn.com.zennerio.domian.SjlyUserInfo;
import cn.com.zennerio.utils.DownLoadUtils;
import cn.com.zennerio.utils.StringUtil;

public class DownloadRecordsTest extends MarketTestBase {

	/**
	 * Serves as both setup and teardown, so the test neither inherits a signed-in user nor leaves
	 * one behind.
	 */
	@Before
	@After
	public void loggedOut() throws Exception {
		new AccountTest().forgetStart();
	}

	/** The names of the rows the records list shows. */
	private static String names(RecyclerView list) {
		// Joins the name text of each laid-out child, each followed by '|', so three rows give
		// "A|B|C|". Only children the RecyclerView has created count, not every adapter item.
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++)
			names.append(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText()).append('|');
		return names.toString();
	}

	/** Long-presses the row and picks the entry of the menu it opens. */
	private static MaterialDialog pick(RecyclerView list, int row, int entry) {
		// The long press opens a MaterialDialog list, and entry is an index into that list. The
		// returned dialog is whichever was shown last, which for a confirming entry is the
		// confirmation dialog.
		list.getChildAt(row).performLongClick();
		ListView menu = ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView();
		// Clicks through the adapter's view for that entry, so the list's item listener gets the
		// same position the menu uses.
		menu.performItemClick(menu.getAdapter().getView(entry, null, menu), entry, 0);
		return (MaterialDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void downloadsOfTheSessionListedDeletedOneThenAll() throws Exception {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((FilterEditText) login.findViewById(R.id.user)).setText("xiaoming");
		((FilterEditText) login.findViewById(R.id.password)).setText("xm123456");
		login.findViewById(R.id.login).performClick();
		// Login runs asynchronously; the login activity finishing is the sign that it succeeded.
		assertTrue(waitFor(() -> login.isFinishing()));

		// the rows' download path: by package, with the session
		final Application app = RuntimeEnvironment.getApplication();
		// A one-element array so the lambda can keep a running total of installer intents seen
		// across its calls.
		final int[] installs = new int[1];
		for (String pkg : new String[] { "cn.sample.pinyin", "cn.sample.runner", "cn.sample.musicbox" }) {
			// one after the other, so that the server records them in this order
			DownLoadUtils.getInstance(app).prepareDownload(StringUtil.getUserDownPath(SJLYURLS.getInstance().getPackageUrl() + pkg), null);
			// Each download must raise the total by exactly one before the next one is started.
			final int done = installs[0] + 1;
			assertTrue(pkg + " downloaded", waitFor(() -> {
				// Drains every started activity queued since the last check but counts only the
				// ACTION_VIEW ones, which is how a download ends.
				for (Intent next = Shadows.shadowOf(app).getNextStartedActivity(); next != null; next = Shadows.shadowOf(app).getNextStartedActivity())
					if (Intent.ACTION_VIEW.equals(next.getAction()))
						installs[0]++;
				return installs[0] == done;
			}));
		}

		ActivityController<IndexActivity> launcher = Robolectric.buildActivity(IndexActivity.class).setup();
		IndexActivity index = launcher.get();
		index.onNavigationItemSelected(((NavigationView) index.findViewById(R.id.navigation)).getMenu().findItem(R.id.nav_record));
		// Selecting the drawer entry only queues an intent, so the records activity is built from
		// that intent by hand.
		ActivityController<WrapContentActivity> opened = Robolectric.buildActivity(WrapContentActivity.class, Shadows.shadowOf(index).getNextStartedActivity()).setup();
		WrapContentActivity records = opened.get();
		final ViewPager pager = (ViewPager) records.findViewById(R.id.viewpager);
		final RecyclerView[] list = new RecyclerView[1];
		assertTrue("the records, newest first", waitFor(() -> {
			// Looked up again on every check because the pager's first page and its list may be
			// created only after setup.
			list[0] = (RecyclerView) pager.getChildAt(0).findViewById(R.id.recyclerview);
			// The expected order is the reverse of the download order above.
			return names(list[0]).equals("小听音乐|极速跑酷|简拼输入法|");
		}));

		// Row 1 is the middle record, and menu entry 0 deletes just that row.
		pick(list[0], 1, 0);
		assertTrue("one deleted", waitFor(() -> names(list[0]).equals("小听音乐|简拼输入法|")));
		// Menu entry 1 deletes all records, but only after the dialog's positive button confirms
		// it.
		pick(list[0], 0, 1).getActionButton(DialogAction.POSITIVE).performClick();
		assertTrue("all deleted", waitFor(() -> list[0].getAdapter().getItemCount() == 0));

		// the server forgot them: the list opened again is empty
		index.onNavigationItemSelected(((NavigationView) index.findViewById(R.id.navigation)).getMenu().findItem(R.id.nav_record));
		ActivityController<WrapContentActivity> reopened = Robolectric.buildActivity(WrapContentActivity.class, Shadows.shadowOf(index).getNextStartedActivity()).setup();
		WrapContentActivity again = reopened.get();
		// This is the first page of the reopened screen, whose prompt text reports an empty list.
		final TextView prompt = (TextView) ((ViewPager) again.findViewById(R.id.viewpager)).getChildAt(0).findViewById(R.id.prompt);
		assertTrue(waitFor(() -> "暂无内容".equals(prompt.getText().toString())));
		// closed, so that their screens stop taking events in the next tests
		reopened.pause().stop().destroy();
		opened.pause().stop().destroy();
		launcher.pause().stop().destroy();
	}
}
