/*
 * Registers a receiver for connectivity-change broadcasts on the given activity. On each broadcast
 * it logs whether NetworkUtil reports status 0, and calls PhoneInfo.restoreActPrefs() either way.
 */
package com.obmeNex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

class NetworkService {

    private static final int NOTIFICATION_ID=222;
    private static LinphoneMiniActivity mainActivity;
    /**
     * Each call registers a new receiver, so calling it twice makes every broadcast run
     * restoreActPrefs() twice. The receiver object isn't kept, so nothing can unregister it later.
     */
    public static void startNetworkService(LinphoneMiniActivity act) {
        final String CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
        IntentFilter intentFilter = new IntentFilter(CONNECTIVITY_CHANGE);
        act.registerReceiver(new NetworkChangeReceiver(), intentFilter);
        mainActivity=act;
    }

    public static class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {

            int status = NetworkUtil.getConnectivityStatus(context);

            Log.e("NN: Network", "Here is network reciever");

            if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
                if (status == 0) {
                    Log.e("NN: Network", "Not Connected");

                    PhoneInfo.restoreActPrefs();

                } else {
                    Log.e("NN: Network", "Connected");
                    PhoneInfo.restoreActPrefs();
                }
            }
        }
    }
}
