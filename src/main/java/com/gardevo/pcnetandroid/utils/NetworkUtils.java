/*
 * Wraps the connectivity service. It reads the active network and turns each connectivity
 * broadcast into a signal that carries the network info read at that moment. The receiver is
 * registered on the context this singleton is built with.
 */
package com.gardevo.pcnetandroid.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.gardevo.pcnetandroid.signal.Signal;
import com.gardevo.pcnetandroid.signal.SignalFactory;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The network state, and a signal fed by the system's connectivity broadcast.
 */
@Singleton
public class NetworkUtils {
    private final ConnectivityManager _connectivityManager;
    private final SignalFactory.SignalImpl<NetworkInfo> _networkChangedSignal;

    @Inject
    public NetworkUtils(Context context, SignalFactory signalFactory) {
        // The service is looked up once and reused for every read.
        _connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        _networkChangedSignal = signalFactory.createSignal();
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The info is read when the broadcast arrives rather than taken from the intent,
                // and it is null when no network is active.
                _networkChangedSignal.dispatch(getNetworkInfo());
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public NetworkInfo getNetworkInfo() {
        return _connectivityManager.getActiveNetworkInfo();
    }

    public boolean isOnline() {
        NetworkInfo networkInfo = getNetworkInfo();
        // No active network means offline, and an active network that is not yet connected counts
        // as offline too.
        return networkInfo != null && networkInfo.isConnected();
    }

    public Signal<NetworkInfo> getNetworkChangedSignal() {
        return _networkChangedSignal;
    }
}
