/*
 * Tracks whether the device can really reach a host, not just whether a network is attached, and
 * tells java.util.Observable observers when it can. The constructor registers a connectivity
 * broadcast receiver. Each broadcast starts a background probe: a DNS lookup of mPingUrl's host,
 * then a TCP connect to its port. A success notifies observers. A failure is retried every
 * DELAY_TIME milliseconds, but only while at least one observer is registered. The static
 * isRunningPingProcess flag keeps a single probe chain alive at a time, and the static mPingUrl is
 * shared by the async and synchronous probes.
 */
package com.tortafen.smartbus.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.util.Observable;

public class NetworkObservable extends Observable {
    private static NetworkObservable mInstance;

    private static NetworkBroadcastReceiver mNetworkBroadcastReceiver;
    private Handler mHandler;
    private HandlerThread mHandlerThread;
    /**
     * Carries an explicit port because ping connects to url.getPort(). A URL without a port gives
     * -1, the Socket constructor throws, and the catch in ping turns that into a failed Ping.
     */
    final String GOOGLE_URL = "https://www.google.com:443/";
    final int DELAY_TIME = 10 * 1000;

    /**
     * Set before the probe thread starts and kept true through retries. It is cleared only on
     * success or when a failed probe finds no observers.
     */
    static boolean isRunningPingProcess;
    /**
     * Empty means "use GOOGLE_URL". Both probe paths replace the empty value before building the
     * URL, so isEmpty never sees null.
     */
    static String mPingUrl = ""; /* need initial value */

    public static NetworkObservable getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new NetworkObservable(context.getApplicationContext());
        }
        return mInstance;
    }

    public void setPingUrl(String url) {
        mPingUrl = url;
    }

    public NetworkObservable(Context context) {
        registerNetworkBroadcast(context);
    }

    private void registerNetworkBroadcast(Context context) {
        mNetworkBroadcastReceiver = new NetworkBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(mNetworkBroadcastReceiver, intentFilter);
    }

    public void notifyConnectedSuccess() {
        // Observable.notifyObservers does nothing unless setChanged was called first.
        setChanged();
        notifyObservers();
    }

    public class NetworkBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                executeConnectNetworkTask(context);
            }
        }
    }

    public void executeConnectNetworkTask(Context context) {
        executeConnectNetworkTask(context, DELAY_TIME);
    }

    public void executeConnectNetworkTask(Context context, int delayTime) {
        // A call made while a chain is running or waiting to retry is dropped rather than queued.
        if (isRunningPingProcess) return;
        executePingCommand(context, delayTime);
    }

    private void executePingCommand(final Context context, final int delayTime) {
        isRunningPingProcess = true;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean bPingSuccess = false;
                try {
                    if (mPingUrl.isEmpty()) {
                        mPingUrl = GOOGLE_URL;
                    }
                    bPingSuccess = isPingSuccess(ping(new URL(mPingUrl), context));
                    if (bPingSuccess) {
                        setPingSuccess();
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                // With no observers the chain stops and clears the flag, so a later broadcast can
                // start a new chain.
                if (!bPingSuccess && countObservers() > 0) {
                    retryPingTimer(context, delayTime);
                }else {
                    isRunningPingProcess = false;
                }
            }
        });
        thread.start();
    }

    public boolean isNetworkConnecting() {
        return isRunningPingProcess;
    }


    /**
     * Runs the probe on the caller's thread and returns its result directly. It leaves
     * isRunningPingProcess and the observers untouched.
     */
    public boolean isPingGoogleSuccess(Context context) {
        try {
            if (mPingUrl.isEmpty()) {
                mPingUrl = GOOGLE_URL;
            }
            return isPingSuccess(ping(new URL(mPingUrl), context));
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return false;
        }
    }

    private boolean isPingSuccess(Ping ping) {
        // ip is set only after the socket connects, and dns and cnt start at Integer.MAX_VALUE, so
        // any exception or missing network yields false.
        return ping.ip != null && ping.dns < Integer.MAX_VALUE && ping.cnt < Integer.MAX_VALUE;
    }

    private void setPingSuccess(){
        isRunningPingProcess = false;
        notifyConnectedSuccess();
    }

    private void retryPingTimer(final Context context, final int delayTime) {
        // The handler thread is created once and then reused. Each retry still starts a new probe
        // Thread through executePingCommand.
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread("NetworkPingThread");
            mHandlerThread.start();
            mHandler = new Handler(mHandlerThread.getLooper());
        }

        try {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    executePingCommand(context, delayTime);
                }
            }, delayTime);
        }catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the result of one probe. The constructor values mean "no result", and net stays
     * "NO_CONNECTION" when no network is active.
     */
    public class Ping {
        public String net;
        public String host;
        public String ip;
        public int dns;
        public int cnt;

        public Ping() {
            net = "NO_CONNECTION";
            dns = Integer.MAX_VALUE;
            cnt = Integer.MAX_VALUE;
        }
    }

    public Ping ping(URL url, Context ctx) {

        Ping p = new Ping();

        if (isNetworkConnected(ctx)) {

            p.net = getNetworkType(ctx);

            try {
                // Example: lookup ends 30 ms after start and the connect 80 ms after that, giving
                // dns = 30 and cnt = 80.
                long start = System.currentTimeMillis();
                String ip = InetAddress.getByName(url.getHost()).getHostAddress();
                long dns = System.currentTimeMillis();
                // The socket is opened only to prove a TCP connection works, then closed at once.
                // No data is sent.
                new Socket(ip, url.getPort()).close();
                long end = System.currentTimeMillis();
                p.dns = (int) (dns - start);
                p.cnt = (int) (end - dns);
                p.host = url.getHost();
                p.ip = ip;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return p;
    }

    private boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    public String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null) {
            return networkInfo.getTypeName();
        } else {
            // Callers storing this into Ping.net get null here, not "NO_CONNECTION".
            return null;
        }
    }
}
