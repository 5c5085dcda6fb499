/*
 * Robolectric tests that reshape the shadowed connectivity service and then check what
 * NetworkUtils reads back through the application context. Each test first sets the active
 * network, its info or its capabilities on the shadow, and only then calls NetworkUtils, because
 * the utilities read state at call time.
 */
package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {

    /**
     * The application context comes from Robolectric's environment, and NetworkUtils is handed
     * this same context.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Taken from the same context so that changes made through its shadow are the ones
     * NetworkUtils sees.
     */
    private final ConnectivityManager connectivity =
	(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

    @Test
    public void vpnTransportIsSeen() {
	// A network that has gone reports no capabilities.
	shadowOf(connectivity).addNetwork(ShadowNetwork.newInstance(99), connectivity.getActiveNetworkInfo());
	// No capabilities have been attached to the added network yet, so VPN detection must answer
	// false rather than fail.
	assertFalse(NetworkUtils.isVpnEnabled(context));

	NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
	shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_VPN);
	// Attaching VPN capabilities to whatever network is now active is what turns the answer to
	// true.
	shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);

	assertTrue(NetworkUtils.isVpnEnabled(context));
    }

    @Test
    public void activeNetworkTypeNameAndExtraInfo() {
	NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
		ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
	// The factory takes only a numeric type, so the type name is written straight into the field.
	ReflectionHelpers.setField(info, "mTypeName", "WIFI");
	// The quotes are part of the value, and the assertion below expects them returned unchanged.
	shadowOf(info).setExtraInfo("\"home\"");
	shadowOf(connectivity).setActiveNetworkInfo(info);

	assertEquals("WIFI", NetworkUtils.getNetworkTypeName(context));
	assertEquals("\"home\"", NetworkUtils.getNetworkExtraInfo(context));
    }

    @Test
    public void noActiveNetworkGivesEmptyStrings() {
	// With no active network, both getters must give empty strings, never null.
	shadowOf(connectivity).setActiveNetworkInfo(null);

	assertEquals("", NetworkUtils.getNetworkTypeName(context));
	assertEquals("", NetworkUtils.getNetworkExtraInfo(context));
    }
}
