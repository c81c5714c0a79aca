/*
 * Robolectric tests of the shared loader behaviour. The first uses CompanyLoader against the local
 * PortalServer to check that a load is delivered once and that a restarted loader hands back its
 * kept result. The second cuts the network so several loaders keep retrying, then checks each one
 * ends through its cancel listener. Loads run on background threads while the test runs the main
 * looper by hand, so each wait pairs Thread.sleep with idling the looper until the listener has
 * fired.
 */
package ru.dorvania.irealtor.tablet.loaders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.content.Loader;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import host.RobolectricHost;
import replacement.PortalServer;
import ru.dorvania.irealtor.tablet.entity.BaseResponse;
import ru.dorvania.irealtor.tablet.entity.Company;

@RunWith(RobolectricHost.class)
public class SimpleLoaderTest {

	/** Started, it loads by itself; started again, it hands back what it kept, without a new load. */
	@Test
	public void deliversItsLoadAndThenTheKeptResult() throws Exception {
		// Only the first test needs the server; the second runs with no network at all.
		PortalServer.start(80);
		CompanyLoader loader = new CompanyLoader(1, RuntimeEnvironment.getApplication());
		final List<BaseResponse<Company>> delivered = new ArrayList<BaseResponse<Company>>();
		loader.registerListener(0, new Loader.OnLoadCompleteListener<BaseResponse<Company>>() {
			@Override
			public void onLoadComplete(Loader<BaseResponse<Company>> l, BaseResponse<Company> data) {
				delivered.add(data);
			}
		});
		loader.startLoading();
		// Polls at most 100 times, sleeping 100 ms and idling the looper 100 ms each time, about
		// 20 s in all, and stops as soon as a result arrives.
		for (int i = 0; i < 100 && delivered.isEmpty(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertEquals("Агентство «Столица»", delivered.get(0).getData().getName());
		loader.stopLoading();
		// Starting again after stopLoading must deliver at once without running the looper, which
		// is why the size is checked right away.
		loader.startLoading();
		assertEquals(2, delivered.size());
		// assertSame proves the second delivery is the kept object, not the result of a new load.
		assertSame(delivered.get(0), delivered.get(1));
	}

	/** A load that retries until the server answers ends, while the server is out of reach, once cancelled. */
	@Test
	public void retryingLoadsEndWhenCancelled() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// With no active network info the loaders see no connection and keep retrying instead of
		// failing.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Loader<?>[] loaders = { new MessagesLoader(app, MessagesLoader.getArgs("incoming", null, 1, true)),
				new MessageFoldersLoader(app, MessageFoldersLoader.getArgs(true)), new RegionsLoader(app, RegionsLoader.getArgs(true)),
				new SubregionsLoader(SubregionsLoader.getArgs(1, 1), app), new RealtyTypeLoader(app),
				new AdvancedSearchParamsLoader(AdvancedSearchParamsLoader.getArgs(1, 1, 1, 0), app),
				new SingleClassfiedLoader(app, SingleClassfiedLoader.getArguments("1001", true)) };
		final List<Loader<?>> ended = new ArrayList<Loader<?>>();
		for (Loader<?> loader : loaders) {
			loader.registerOnLoadCanceledListener(new Loader.OnLoadCanceledListener() {
				@Override
				public void onLoadCanceled(Loader l) {
					ended.add(l);
				}
			});
			loader.startLoading();
			// The pause lets the background load begin, so the cancel hits a load that is under
			// way.
			Thread.sleep(300);
			loader.cancelLoad();
			// Each loader gets up to 30 polls of 100 ms to report its cancel before the assertion.
			for (int i = 0; i < 30 && !ended.contains(loader); i++) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idle();
			}
			// The loader's class name is the failure message, so a failing run shows which loader
			// did not end.
			assertTrue(loader.getClass().getSimpleName(), ended.contains(loader));
		}
	}
}
