package app.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class NetworkUtils {
	
    /**
     * True when any network reports VPN transport or an interface that is up is named "tun" or
     * "pptp", with or without a trailing number (tun0 counts, tunl0 does not).
     */
    public static boolean isVpnEnabled(Context context) {
	return hasVpnTransport(context) || hasVpnInterface();
    }
	
    /**
     * Returns an empty string when there is no connectivity service or no active network.
     */
    public static String getNetworkTypeName(Context context) {
	NetworkInfo info = getActiveNetworkInfo(context);
	return ((info != null) ? info.getTypeName() : "");
    }
    
    public static String getNetworkExtraInfo(Context context) {
	NetworkInfo info = getActiveNetworkInfo(context);
	return ((info != null) ? info.getExtraInfo() : "");
    }
	
    private static boolean hasVpnInterface() {
	boolean result = false;
	List<String> adapters = new ArrayList<>();

	try {
	    // Any failure while listing interfaces leaves the result false.
	    for (NetworkInterface netInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
		if (netInterface.isUp()) {
		    adapters.add(netInterface.getName().replaceAll("\\d+$", ""));
		}
	    }
	    // Names are compared without their trailing number, so "tun0" counts as "tun".
	    result = (adapters.contains("tun") || adapters.contains("pptp"));
	} catch (Exception exception) {
	    exception.printStackTrace();
	}

	return result;
    }
    
    private static boolean hasVpnTransport(Context context) {
	boolean result = false;
	
	// Below Lollipop this check always reports false.
	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	    ConnectivityManager connectivity = NetworkUtils.getConnectivityManager(context);
	    if(null != connectivity) {
		Network[] networks = connectivity.getAllNetworks();
		
		for(Network network : networks) {
		    NetworkCapabilities capabilities = connectivity.getNetworkCapabilities(network);
		    // A network that disconnected after the listing has no capabilities.
		    if(null != capabilities && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
			result = true;
			break;
		    }
		}
	    }
	}
	
	return result;
    }
	
    private static NetworkInfo getActiveNetworkInfo(Context context) {
	ConnectivityManager connectivity = NetworkUtils.getConnectivityManager(context);
	return ((null != connectivity) ? connectivity.getActiveNetworkInfo() : null);
    }
	
    private static ConnectivityManager getConnectivityManager(Context context) {
	return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
