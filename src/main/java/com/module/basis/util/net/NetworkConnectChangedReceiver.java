package com.module.basis.util.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiManager;
import android.os.Parcelable;

import unnamed.AppFlags;
import unnamed.DebugLog;

/**
 * Listens for Wi-Fi state, Wi-Fi connection and connectivity broadcasts
 * and records the current network state in {@link AppFlags}.
 */
public class NetworkConnectChangedReceiver extends BroadcastReceiver

{

    private boolean debug = false;



    // Registers the receiver only once.
    public static void register(Context context)

    {
        // The flag is static and set before registering, so later calls in the same process do
        // nothing and only one receiver instance is ever registered.
        if (!AppFlags.receiverRegistered)
        {
            AppFlags.receiverRegistered = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(new NetworkConnectChangedReceiver(), filter);
        }
    }



    /**
     * Each branch tests a different action, so one intent updates at most one branch. Whichever
     * broadcast arrives last decides networkConnected.
     */
    @Override
    public void onReceive(Context context, Intent intent)

    {
        // 监听wifi
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction()))
        {
            // Stays 0 if the extra is missing or reading it throws. 0 is neither
            // WIFI_STATE_DISABLED nor WIFI_STATE_ENABLED, so the flag is then left unchanged.
            int wifiState = 0;
            try
            {
                wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
            }
            catch (Exception e)
            {
                if (DebugLog.DEBUG)
                {
                    e.printStackTrace();
                }
            }
            // Only the two settled states change the flag, to whether a network is connected now:
            // the radio alone is no connection. Enabling, disabling and unknown states keep the
            // previous value.
            switch (wifiState)
            {
                case WifiManager.WIFI_STATE_DISABLED:
                    AppFlags.networkConnected = isConnected(context);
                    break;
                case WifiManager.WIFI_STATE_ENABLED:
                    AppFlags.networkConnected = isConnected(context);
                    break;
            }
        }
        // 监听wifi的连接状态即是否连上了一个有效无线路由
        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction()))
        {
            Parcelable parcelableExtra;
            try
            {
                parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            }
            catch (Exception e)
            {
                // A failed read ends handling, since this intent matches no other branch below.
                return;
            }
            if (null != parcelableExtra)

            {
                // 获取联网状态
                NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                State state = networkInfo.getState();
                // Only CONNECTED and DISCONNECTED change the flag; a lost Wi-Fi leaves it on while
                // another network is connected. States such as CONNECTING or SUSPENDED keep the
                // previous value.
                switch (state)
                {
                    // 判断网络是否已经连接
                    case CONNECTED:
                        AppFlags.networkConnected = true;
                        break;
                    case DISCONNECTED:
                        AppFlags.networkConnected = isConnected(context);
                        break;
                }
            }
        }
        // 监听网络的连接状态
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()))
        {
            NetworkInfo networkInfo = null;
            try
            {
                networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            }
            catch (Exception e)
            {
                if (DebugLog.DEBUG)
                {
                    e.printStackTrace();
                }
            }
            if (null != networkInfo)

            {
                // Type and type name are recorded before the state check, so they update even when
                // the state is intermediate.
                AppFlags.networkType = networkInfo.getType();
                AppFlags.networkTypeName = networkInfo.getTypeName();
                // 获取联网状态
                State state = networkInfo.getState();
                switch (state)
                {
                    case CONNECTED:
                        AppFlags.networkConnected = true;
                        break;
                    case DISCONNECTED:
                        AppFlags.networkConnected = isConnected(context);
                        break;
                }
            }
        }
    }

    // Whether any network is connected now, whichever one a broadcast is about.
    private static boolean isConnected(Context context)
    {
        NetworkInfo active = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return active != null && active.isConnected();
    }
}
