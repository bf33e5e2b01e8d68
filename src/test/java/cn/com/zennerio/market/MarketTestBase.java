package cn.com.zennerio.market;

import android.os.Looper;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.MarketServer;

/**
 * The tests' shared start: the stand-in server runs in this JVM, the app (MarketApplication) is
 * started by Robolectric from the manifest.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class MarketTestBase {

	@BeforeClass
	public static void startServer() throws Exception {
		MarketServer.start();
	}

	/** Runs the main looper until the condition holds or the time is out (network answers come from other threads). */
	protected static boolean waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			if (condition.call())
				return true;
			Thread.sleep(50);
		}
		return false;
	}
}
