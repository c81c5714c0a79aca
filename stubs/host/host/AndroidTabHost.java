package host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Part of the Android host: lets TabHost and its TabSpec run their own Android code instead of
 * Robolectric's ShadowTabHost, whose getTabWidget() is null until the view is attached to an
 * activity (the publish list sets up its tabs in onCreateView). Named in
 * src/test/resources/robolectric.properties.
 */
@Implements(TabHost.class)
public class AndroidTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
