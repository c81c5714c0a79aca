/*
 * Checks a CompanyLoader against the local PortalServer: a first start loads company 1 in the
 * background and delivers it to the registered listener, and a start after stop delivers the same
 * response object again at once, with no new load.
 */
package ru.dorvania.irealtor.tablet.loaders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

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
		// At most 100 rounds, about 10 s in all: the load runs off the main thread, and its result
		// reaches the listener only when the main looper is idled.
		for (int i = 0; i < 100 && delivered.isEmpty(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertEquals("Агентство «Столица»", delivered.get(0).getData().getName());
		loader.stopLoading();
		loader.startLoading();
		// No idling happens before this check, so the kept result must be delivered inside the
		// second startLoading call itself.
		assertEquals(2, delivered.size());
		assertSame(delivered.get(0), delivered.get(1));
	}
}
