/*
 * Tests Detail, the app page opened with an Item under "item", against the stub server. The first
 * test brings up Wi-Fi and starts MarketService from among IndexActivity's started services. It
 * then broadcasts a connectivity change and opens app 1001, checking its header, the five sections
 * of DetailInfo's list, the screenshot strip and the menu targets. The second test covers an id
 * the server does not know, with and without a package name, and then an intent carrying no item
 * at all.
 */
package cn.com.zennerio.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.util.ArrayList;

import cn.com.zennerio.domian.Item;
import cn.com.zennerio.domian.SJLYURLS;
import cn.com.zennerio.domian.SettingItem;
import cn.com.zennerio.fragment.DetailInfo;
import cn.com.zennerio.service.MarketService;

public class DetailTest extends MarketTestBase {

	/**
	 * pkg may be null, in which case the page is looked up by id alone.
	 */
	static Intent detail(String id, String type, String pkg) {
		Item item = new Item();
		item.setID(id);
		item.setAppType(type);
		item.setPackageName(pkg);
		return new Intent(RuntimeEnvironment.getApplication(), Detail.class).putExtra("item", item);
	}

	/** DetailInfo's list (tab 0), once filled. */
	static RecyclerView sections(Detail activity) {
		// Searches the fragments for DetailInfo, the tab 0 page; the result stays null until its
		// list is visible with at least one row.
		for (Fragment f : activity.getSupportFragmentManager().getFragments())
			if (f instanceof DetailInfo && f.getView() != null) {
				RecyclerView list = (RecyclerView) f.getView().findViewById(R.id.recyclerview);
				return list.getVisibility() == View.VISIBLE && list.getChildCount() > 0 ? list : null;
			}
		return null;
	}

	/**
	 * Walks the tree depth-first, adding each visible TextView's text followed by "|"; a hidden
	 * view adds nothing, its children included. For example, a group showing 简介 and 浏览、复制 yields
	 * "简介|浏览、复制|".
	 */
	static String texts(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return "";
		if (view instanceof TextView)
			return ((TextView) view).getText() + "|";
		StringBuilder all = new StringBuilder();
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				all.append(texts(((ViewGroup) view).getChildAt(i)));
		return all.toString();
	}

	@Test
	public void detailShowsAppSectionsScreenshotsAndMenu() throws Exception {
		// on Wi-Fi with the default settings (simple mode): the launcher's MarketService hears the network and pictures show
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		Shadows.shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// IndexActivity starts several services, so the loop skips the others until it reaches
		// MarketService's intent.
		ShadowActivity launcher = Shadows.shadowOf(Robolectric.buildActivity(IndexActivity.class).setup().get());
		Intent service = launcher.getNextStartedService();
		while (!MarketService.class.getName().equals(service.getComponent().getClassName()))
			service = launcher.getNextStartedService();
		// startCommand(0, 1) passes no flags and start id 1.
		Robolectric.buildService(MarketService.class, service).create().startCommand(0, 1);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(SettingItem.getInstance().isSimple());
		Detail activity = Robolectric.buildActivity(Detail.class, detail("1001", "soft", null)).setup().get();
		assertTrue(waitFor(() -> sections(activity) != null));
		RecyclerView list = sections(activity);
		// The info line under the title begins with the version.
		assertTrue(((TextView) activity.findViewById(R.id.info)).getText().toString().startsWith("v1.2.0 | "));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.download).getVisibility());
		assertEquals("4.5", ((TextView) list.getChildAt(0).findViewById(R.id.rating_value)).getText().toString());
		// head, 简介, 更新说明, 权限, 同类推荐
		assertEquals(5, list.getAdapter().getItemCount());
		StringBuilder shown = new StringBuilder();
		RecyclerView.Adapter adapter = list.getAdapter();
		// Only on-screen rows exist as children, so each position is bound into a holder created
		// here to read every section's text.
		for (int i = 0; i < 5; i++) {
			RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
			adapter.bindViewHolder(row, i);
			shown.append(texts(row.itemView));
		}
		assertTrue(shown.toString(), shown.toString().contains("简介|浏览、复制"));
		assertTrue(shown.toString(), shown.toString().contains("无敏感权限|普通权限|"));
		assertTrue(shown.toString(), shown.toString().contains("同类推荐|"));

		list.scrollToPosition(0);
		// The head row holds its own nested list of screenshots.
		RecyclerView shots = (RecyclerView) list.getChildAt(0).findViewById(R.id.recyclerview);
		assertEquals(3, shots.getAdapter().getItemCount());
		// Waits until at least two screenshots are laid out, so the one at index 1 can be tapped.
		assertTrue(waitFor(() -> shots.getChildCount() > 1));
		shots.getChildAt(1).performClick();
		Intent viewer = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(MaxImageViewpager.class.getName(), viewer.getComponent().getClassName());
		// The viewer receives the tapped index and all three picture URLs.
		assertEquals(1, viewer.getIntExtra("index", -1));
		assertEquals(3, viewer.getStringArrayListExtra("pic").size());

		Shadows.shadowOf(activity).clickMenuItem(R.id.downloading);
		assertEquals(DownloadStateActivity.class.getName(), Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		Shadows.shadowOf(activity).clickMenuItem(R.id.search);
		assertEquals(Search.class.getName(), Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		Shadows.shadowOf(activity).clickMenuItem(R.id.web);
		// The item was opened without a package, so the package appended here comes from the
		// loaded app data.
		assertEquals(SJLYURLS.getInstance().getWebInfo() + "cn.sample.filebox", Shadows.shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void unknownAppClosesDetailAndSearchesTheWebOrJustCloses() throws Exception {
		Detail byPackage = Robolectric.buildActivity(Detail.class, detail("9999", "soft", "cn.no.such")).setup().get();
		// An unknown id with a package closes the page and opens Detail_Web; its url extra is
		// encoded, so it is decoded before checking the api.jsp package query.
		assertTrue(waitFor(byPackage::isFinishing));
		Intent web = Shadows.shadowOf(byPackage).getNextStartedActivity();
		assertEquals(Detail_Web.class.getName(), web.getComponent().getClassName());
		assertTrue(URLDecoder.decode(web.getStringExtra("url"), "UTF-8").endsWith("/app/api.jsp?package=cn.no.such"));

		Detail byId = Robolectric.buildActivity(Detail.class, detail("9999", "soft", null)).setup().get();
		assertTrue(waitFor(byId::isFinishing));
		// Without a package, the page shows a toast and starts nothing.
		assertEquals("此应用不存在", ShadowToast.getTextOfLatestToast());
		assertNull(Shadows.shadowOf(byId).getNextStartedActivity());

		Detail noItem = Robolectric.buildActivity(Detail.class).setup().get();
		// With no item at all, the page finishes during setup, so no wait is needed.
		assertTrue(noItem.isFinishing());
	}
}
