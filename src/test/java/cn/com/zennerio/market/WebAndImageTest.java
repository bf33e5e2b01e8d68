/*
 * Robolectric tests of the in-app web page screen and the full-size screenshot pager. The first
 * test opens Detail_Web with a url extra and checks that the WebView loaded it. It then uses the
 * menu popup twice: one button reloads the page and the other hands the same url to a browser. The
 * second test opens MaxImageViewpager on three screenshot urls and checks the page label. It also
 * checks that saving an image not yet on disk is refused with a toast.
 */
package cn.com.zennerio.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import cn.com.zennerio.domian.SJLYURLS;

public class WebAndImageTest extends MarketTestBase {

	@Test
	public void webPageLoadsRefreshesAndOpensInBrowser() throws Exception {
		// Any string works here, because the test only checks that the same string reaches the
		// WebView and the browser intent.
		String url = SJLYURLS.getInstance().getWebInfo() + "cn.sample.filebox";
		Detail_Web activity = Robolectric.buildActivity(Detail_Web.class,
				new Intent(RuntimeEnvironment.getApplication(), Detail_Web.class).putExtra("url", url)).setup().get();
		WebView web = (WebView) activity.findViewById(R.id.webview);
		assertEquals(url, Shadows.shadowOf(web).getLastLoadedUrl());
		activity.findViewById(R.id.edit).performClick();
		// Each click on R.id.edit opens a new popup, so the latest one is fetched again after the
		// second click instead of reusing this reference.
		PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.button1).performClick();
		assertEquals(1, Shadows.shadowOf(web).getReloadInvocations());
		activity.findViewById(R.id.edit).performClick();
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.button2).performClick();
		// The intent the activity started, which the shadow records instead of opening a browser.
		Intent browser = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(url, browser.getDataString());
	}

	@Test
	public void imageViewerPagesTheScreenshotsAndSavesOnlyLoadedOnes() throws Exception {
		ArrayList<String> shots = new ArrayList<String>();
		for (int i = 0; i < 3; i++)
			shots.add("http://img.appmarket.example/simg/shot/cn.sample.filebox_" + i + ".png");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MaxImageViewpager.class)
				.putExtra("index", 1).putExtra("pic", shots).putExtra("smallpic", shots);
		MaxImageViewpager activity = Robolectric.buildActivity(MaxImageViewpager.class, intent).setup().get();
		TextView label = (TextView) activity.findViewById(R.id.tv);
		// The index extra counts from 0 and the label shows position plus one over the list size,
		// so index 1 of 3 gives "2/3".
		assertEquals("2/3", label.getText().toString());
		((android.support.v4.view.ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(2);
		// The label follows the pager: moving to item 2 changes it to "3/3".
		assertEquals("3/3", label.getText().toString());

		// an image not yet on disk cannot be saved
		activity.findViewById(R.id.fab_save).performClick();
		assertEquals("图片未完成显示,不能保存", ShadowToast.getTextOfLatestToast());
	}
}
