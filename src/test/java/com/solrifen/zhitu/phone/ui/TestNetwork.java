package com.solrifen.zhitu.phone.ui;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * The device's networks: Wi-Fi and mobile, one of them connected. Robolectric's own NetworkInfos
 * have no type name (a device's always have one, which ZhituApplication.isWifiConnected reads), so
 * it is set here as the platform sets it.
 */
final class TestNetwork {
    /**
     * Static helpers only; no instances.
     */
    private TestNetwork() {
    }

    /**
     * Exactly one of Wi-Fi and mobile is connected, and that one is the active network.
     */
    static void connect(boolean wifi) {
        NetworkInfo w = info(ConnectivityManager.TYPE_WIFI, "WIFI", wifi);
        NetworkInfo m = info(ConnectivityManager.TYPE_MOBILE, "MOBILE", !wifi);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, w);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, m);
        shadowOf(cm).setActiveNetworkInfo(wifi ? w : m);
    }

    private static NetworkInfo info(int type, String name, boolean connected) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        // mTypeName is the platform NetworkInfo's private field. If it is renamed, setField fails
        // and every caller fails with it.
        ReflectionHelpers.setField(info, "mTypeName", name);
        return info;
    }
}
