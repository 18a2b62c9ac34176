/*
 * Connects the device to a named Wi-Fi network and lists nearby networks through the platform
 * WifiManager, blocking the calling thread while it waits. connect and scan both turn Wi-Fi on,
 * start scans and wait on scanLock until ScanResultReceiver signals results. connect then builds
 * or reuses a saved network configuration, enables it and waits on connectLock, where
 * SupplicantStateReceiver signals a Wi-Fi connection or sets authFailed. connect and scan are
 * synchronized on the instance, so they never run at once on one helper. The static helpers manage
 * saved configurations, whose SSIDs are kept in double quotes.
 */
package com.jaltatia.wearablecamera.device;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.jaltatia.wearablecamera.app.WearableCameraApplication;
import com.jaltatia.wearablecamera.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WifiHelper {

    final static String TAG = WifiHelper.class.getSimpleName();

    /**
     * Monitor that scan and connect wait on for scan results; ScanResultReceiver notifies it.
     */
    Object scanLock = new Object();
    /**
     * Monitor that connect waits on after enabling a network; SupplicantStateReceiver notifies it
     * on a Wi-Fi connection or an authentication error.
     */
    Object connectLock = new Object();

    /**
     * Written by SupplicantStateReceiver on the broadcast thread, then read and cleared by connect
     * under connectLock; volatile keeps the write visible across threads.
     */
    volatile boolean authFailed = false;

    public WifiHelper() {

    }


    /**
     * Turns Wi-Fi on and waits up to about five seconds for it. setWifiEnabled is called only on
     * the first pass, then the state is polled once a second for at most five passes. It returns
     * either way, so callers may go on with Wi-Fi still off. An interrupt only prints a stack
     * trace and polling continues.
     */
    private static void enableWifi(final WifiManager wifiManager) {

        int maxWaitEnableTimes = 5;
        while (!wifiManager.isWifiEnabled() && maxWaitEnableTimes > 0) {
            if (maxWaitEnableTimes == 5) {
                wifiManager.setWifiEnabled(true);
            }

            maxWaitEnableTimes--;
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Removes the saved configuration for ssid using the application's WifiManager; ssid may be
     * quoted or plain.
     */
    public static void removeWifiConfig(String ssid) {
        WifiManager wifimanager = (WifiManager) WearableCameraApplication.getInstance()
                .getSystemService(Context.WIFI_SERVICE);
        removeWifiConfig(wifimanager, ssid);
    }

    private static void removeWifiConfig(WifiManager wifimanager, String ssid) {
        Logger.debug();
        if (TextUtils.isEmpty(ssid)) {
            return;
        }
        // Any double quote counts as already quoted, so "Cam" becomes "\"Cam\"", while a name
        // holding a quote anywhere is left as is.
        if (!ssid.contains("\"")) {
            ssid = quote(ssid);
        }
        WifiConfiguration config = findWifiConfig(wifimanager, ssid);

        // A missing entry or id -1 means nothing is saved; the removal is persisted only if it
        // succeeded.
        if (config != null && config.networkId != -1) {
            boolean succ = wifimanager.removeNetwork(config.networkId);
            if (succ) {
                wifimanager.saveConfiguration();
                Logger.debug();
            } else {
                Logger.warn(TAG, "removeNetwork fail");
            }
        } else {
            Logger.debug();
        }
    }

    /**
     * Blocks for up to about 20 seconds of scanning and joining, after up to about five waiting
     * for Wi-Fi to turn on. ssid must be the plain, unquoted name seen in scan results. Returns
     * NONE when the network is already or newly joined, and NO_DEVICE when it never shows up in a
     * scan. Returns AUTH when a PSK network has no saved entry and no key, or the supplicant
     * rejects the key. Returns UNKNOWN when no network id could be made, including WEP and EAP,
     * and ENABLE when time runs out while joining.
     */
    public final synchronized ConnectResult connect(String ssid, String sharedKey) {
        Logger.debug();
        if (TextUtils.isEmpty(ssid)) {
            Logger.warn(TAG, "ssid is empty");
            throw new IllegalArgumentException("ssid is empty");
        }

        ConnectResult connectResult = ConnectResult.NONE;
        Context ctx = WearableCameraApplication.getInstance();
        WifiManager wifimanager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        enableWifi(wifimanager);

        ScanResultReceiver receiver = new ScanResultReceiver(this);
        IntentFilter f = new IntentFilter();
        f.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        // Registered before the first startScan so that scan's broadcast can reach scanLock.
        ctx.registerReceiver(receiver, f);

        long startTime = System.currentTimeMillis();
        long maxDuration = 20000L;
        ScanResult foundNewScanResult = null;
        // The budget is recomputed from startTime after each miss, so all rounds together last
        // about 20 seconds; after 7,500 ms the next wait is at most 12,500 ms. The > 0 test also
        // keeps wait from getting 0, which would wait without limit, or a negative value, which
        // throws.
        while (maxDuration > 0) {
            wifimanager.startScan();
            synchronized (scanLock) {
                try {
                    // Returns on the receiver's notify, on timeout or spuriously; the results are
                    // read in every case.
                    scanLock.wait(maxDuration);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            List<ScanResult> foundResults = wifimanager.getScanResults();

            foundNewScanResult = null;
            // Exact, case-sensitive match on the unquoted scan SSID; the first match wins.
            for (ScanResult physicalNetwork : foundResults) {
                if (ssid.equals(physicalNetwork.SSID)) {
                    foundNewScanResult = physicalNetwork;
                    break;
                }
            }

            if (foundNewScanResult != null) {
                Logger.debug();
                break;
            } else {
                long consumedTime = (System.currentTimeMillis() - startTime);
                maxDuration = 20000L - consumedTime;
            }
        }

        // Unregistered here, before any of the returns that follow.
        ctx.unregisterReceiver(receiver);
        if (foundNewScanResult == null) {
            Logger.debug();
            connectResult = ConnectResult.NO_DEVICE;
        } else {
            String conectedSsid = foundNewScanResult.SSID;
            // If this SSID is already joined, there is nothing to do and NONE is returned.
            boolean hasConnected = isConnectedWifi(conectedSsid);
            if (hasConnected) {
                Logger.info(TAG, foundNewScanResult.SSID + " is the connected wifi");
                connectResult = ConnectResult.NONE;
            } else {
                // The capability string is tested in this order, so "[WPA2-PSK-CCMP][ESS]" gives
                // 2, and a string with none of WEP, PSK or EAP gives 0 (open). Only 0 and 2 are
                // handled; 1 and 3 leave netId at -1 and end as UNKNOWN.
                int security = 0;
                if (foundNewScanResult.capabilities.contains("WEP")) {
                    security = 1;
                } else if (foundNewScanResult.capabilities.contains("PSK")) {
                    security = 2;
                } else if (foundNewScanResult.capabilities.contains("EAP")) {
                    security = 3;
                }

                int netId = -1;
                if (security == 0) {
                    // Any saved entry for the SSID is dropped first, so the open configuration
                    // added next is the only one; the argument is already quoted, so it is not
                    // quoted again.
                    removeWifiConfig(wifimanager, quote(foundNewScanResult.SSID));
                    // Open network: no key management
                    WifiConfiguration config = new WifiConfiguration();
                    config.SSID = quote(foundNewScanResult.SSID);
                    config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                    netId = wifimanager.addNetwork(config);
                    Logger.debug();
                    if (netId == -1) {
                        Logger.error(TAG, "Unknown error while calling WiFiManager.addNetwork");
                    }
                } else if (security == 2) {
                    String ssidStr = quote(foundNewScanResult.SSID);
                    // findWifiConfig needs the quoted form, which is also how saved configurations
                    // hold SSIDs.
                    WifiConfiguration oldWifiConfig = findWifiConfig(wifimanager, ssidStr);
                    if (oldWifiConfig == null) {
                        // With no saved configuration a key is required; without one the call ends
                        // with AUTH before anything is added.
                        if (TextUtils.isEmpty(sharedKey)) {
                            connectResult = ConnectResult.AUTH;
                            return connectResult;
                        }
                        netId = addWifiNetwork(wifimanager, foundNewScanResult.SSID, sharedKey);
                    } else {
                        // A saved network is reused as is when no key is given. A given key
                        // replaces it by removing it, saving and adding it again; errors from the
                        // removal and save are only logged.
                        netId = oldWifiConfig.networkId;
                        Logger.debug();
                        if (!TextUtils.isEmpty(sharedKey)) {
                            Logger.info(TAG, "Try to update wifi password");
                            boolean succ = wifimanager.removeNetwork(netId);
                            if (!succ) {
                                Logger.error(TAG, "Unknown error while calling WiFiManager.removeNetwork " + netId);
                            }
                            succ = wifimanager.saveConfiguration();
                            if (!succ) {
                                Logger.error(TAG, "Unknown error while calling WiFiManager.saveConfiguration");
                            }

                            netId = addWifiNetwork(wifimanager, foundNewScanResult.SSID, sharedKey);
                        }
                    }
                } else {
                    Logger.warn(TAG, "Not deal with security type " + security);
                }

                if (netId != -1) {
                    // The join phase uses what is left of the same 20 second budget that began
                    // before scanning.
                    maxDuration = 20000L - (System.currentTimeMillis() - startTime);
                    while (maxDuration > 0) {
                        Logger.debug();
                        // Each attempt disconnects, enables this network with the others disabled
                        // (the true argument), reconnects and saves the configuration.
                        wifimanager.disconnect();
                        boolean succ = wifimanager.enableNetwork(netId, true);
                        Logger.debug();
                        if (!succ) {
                            Logger.error(TAG, "Unknown error while calling WiFiManager.enableNetwork");
                        }

                        wifimanager.reconnect();
                        boolean saved = wifimanager.saveConfiguration();
                        if (!saved) {
                            Logger.error(TAG, "Unknown error while calling WiFiManager.saveConfiguration()");
                        }

                        // When enableNetwork fails, the loop goes straight to the next attempt
                        // without waiting, until the budget runs out.
                        if (succ) {
                            SupplicantStateReceiver s = new SupplicantStateReceiver(this, wifimanager, foundNewScanResult.SSID);
                            IntentFilter suffix = new IntentFilter();
                            suffix.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                            suffix.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
                            // A fresh receiver is registered per attempt and unregistered after
                            // the wait, while connectLock is still held.
                            ctx.registerReceiver(s, suffix);

                            synchronized (connectLock) {
                                try {
                                    // The wait ends on any Wi-Fi CONNECTED broadcast, an
                                    // authentication error for this SSID, the timeout, or a
                                    // spurious wakeup.
                                    connectLock.wait(maxDuration);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                                ctx.unregisterReceiver(s);

                                if (authFailed) {
                                    // Cleared before returning so the next connect starts without
                                    // a stale failure.
                                    authFailed = false;
                                    connectResult = ConnectResult.AUTH;
                                    return connectResult;
                                }
                            }
                            // A wakeup does not prove the right network was joined, so the current
                            // connection info is checked; if it is not this SSID, the loop tries
                            // again.
                            boolean connected = isCurrentWifi(wifimanager, foundNewScanResult.SSID);
                            if (connected) {
                                connectResult = ConnectResult.NONE;
                                return connectResult;
                            }
                        }
                        maxDuration = 20000L - (System.currentTimeMillis() - startTime);
                    }
                    // Reached only when the budget ran out without a confirmed connection.
                    connectResult = ConnectResult.ENABLE;
                } else {
                    Logger.error(TAG, "netId is -1.Cann't enableNetwork");
                    connectResult = ConnectResult.UNKNOWN;
                }
            }
        }

        return connectResult;
    }

    /**
     * Removes one pair of surrounding double quotes: "\"Cam\"" becomes "Cam", while "Cam", "\"Cam"
     * and a lone "\"" come back unchanged. A null argument throws from length().
     */
    public static String stripQuotes(String str) {
        int len = str.length();
        if ((len > 1) && (str.charAt(0) == '"') && (str.charAt(len - 1) == '"')) {
            str = str.substring(1, len - 1);
        }
        return str;
    }

    /**
     * Returns the saved configuration whose SSID equals ssid exactly, or null when ssid is empty,
     * nothing matches, or the saved list is null. A non-empty ssid without any double quote throws
     * IllegalArgumentException; only the presence of a quote is checked.
     */
    private static WifiConfiguration findWifiConfig(WifiManager wifimanager, String ssid) {
        WifiConfiguration foundConfig = null;
        Logger.debug();
        if (TextUtils.isEmpty(ssid)) {
            Logger.warn(TAG, "ssid is empty");
        } else {
            if (!ssid.contains("\"")) {
                throw new IllegalArgumentException(
                        "ssid must be enclosed in double quotation marks (e.g., \"MyNetwork\") ");
            }
            List<WifiConfiguration> scanWiFiConfigs = wifimanager.getConfiguredNetworks();
            if (scanWiFiConfigs != null) {
                for (WifiConfiguration wifiConfiguration : scanWiFiConfigs) {
                    if (wifiConfiguration.SSID.equals(ssid)) {
                        foundConfig = wifiConfiguration;
                        Logger.debug();
                        break;
                    }
                }
            } else {
                Logger.error(TAG, "Unknown error while calling WifiManager.getConfiguredNetworks()");
            }
        }
        return foundConfig;
    }

    /**
     * Adds, but does not enable or save, a WPA-PSK configuration for the unquoted ssid. It returns
     * the new network id, or -1 if the platform refuses it. An empty key throws
     * IllegalArgumentException.
     */
    private static int addWifiNetwork(WifiManager wifimanager, String ssid, String sharedKey) {
        int netId = -1;

        if (TextUtils.isEmpty(sharedKey)) {
            throw new IllegalArgumentException("password cann't be null");
        }

        WifiConfiguration config = new WifiConfiguration();
        config.SSID = quote(ssid);

        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);

        // Exactly 64 hex digits are taken as a raw pre-shared key and passed unquoted; anything
        // else is a passphrase and is quoted, e.g. abc12345 becomes "\"abc12345\"".
        if (sharedKey.matches("[0-9A-Fa-f]{64}")) {
            config.preSharedKey = sharedKey;
        } else {
            config.preSharedKey = quote(sharedKey);
        }

        netId = wifimanager.addNetwork(config);
        Logger.debug();
        if (netId == -1) {
            Logger.error(TAG, "Unknown error while calling WiFiManager.addNetwork");
        }

        return netId;
    }

    /**
     * Wraps s in double quotes with no escaping: quote("Cam") gives "\"Cam\"", and an already
     * quoted string gets a second pair.
     */
    public static String quote(String s) {
        return "\"" + s + "\"";
    }

    /**
     * True only when the Wi-Fi network is CONNECTED, the supplicant state is COMPLETED, and the
     * connection's SSID equals ssid; an empty ssid gives false.
     */
    private final static boolean isConnectedWifi(String ssid) {

        boolean connected = false;

        Logger.debug();
        if (TextUtils.isEmpty(ssid)) {
            Logger.debug();
        } else {
            ConnectivityManager connMngr = (ConnectivityManager) WearableCameraApplication
                    .getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo.State wifiState = connMngr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
            Logger.info(TAG, "wifiState=" + wifiState);

            connected = (NetworkInfo.State.CONNECTED == wifiState);
            if (!connected) {
                Logger.debug();
            } else {
                WifiManager cfgManager = (WifiManager) WearableCameraApplication.getInstance().
                        getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = cfgManager.getConnectionInfo();
                if (wifiInfo == null) {
                    connected = false;
                    Logger.warn(TAG, "wifiInfo is null");
                } else {
                    SupplicantState state = wifiInfo.getSupplicantState();
                    Logger.debug();
                    connected = (state == SupplicantState.COMPLETED);
                    if (!connected) {
                        Logger.warn(TAG, "state is not completed");
                    } else {
                        String prefixTemp;
                        // From API 17, getSSID returns a UTF-8 SSID in double quotes, so the
                        // expected value is quoted there and left plain on older releases.
                        if (Build.VERSION.SDK_INT >= 17) {
                            prefixTemp = '\"' + ssid + '\"';
                        } else {
                            prefixTemp = ssid;
                        }
                        String conSsid = wifiInfo.getSSID();
                        connected = prefixTemp.equals(conSsid);
                        if (!connected) {
                            Logger.debug();
                        }
                    }
                }
            }
        }
        return connected;
    }

    // Checks only the current connection info of the given manager, not the network state
    private static boolean isCurrentWifi(WifiManager wifimanager, String ssid) {
        // False for an empty ssid, missing connection info, or a supplicant state other than
        // COMPLETED; the SSID is quoted for comparison on API 17 and later, as in isConnectedWifi.
        boolean connected = false;
        if (TextUtils.isEmpty(ssid)) {
            Logger.debug();
        } else {
            WifiInfo wifiInfo = wifimanager.getConnectionInfo();
            if (wifiInfo == null) {
                Logger.warn(TAG, "wifiInfo is null");
            } else {
                SupplicantState state = wifiInfo.getSupplicantState();
                Logger.debug();
                if (state != SupplicantState.COMPLETED) {
                    Logger.warn(TAG, "state is not completed");
                } else {
                    String expectedSsid = ssid;
                    if (Build.VERSION.SDK_INT >= 17) {
                        expectedSsid = '\"' + ssid + '\"';
                    }
                    String conSsid = wifiInfo.getSSID();
                    connected = expectedSsid.equals(conSsid);
                    if (!connected) {
                        Logger.debug();
                    }
                }
            }
        }
        return connected;
    }

    /**
     * Replaces any saved configuration for ssid with a WPA-PSK one using pwd, enables it without
     * disabling others (the false argument) and saves. It returns true only if the save succeeded.
     * An empty pwd throws from addWifiNetwork after the old entry has already been removed.
     */
    public static boolean saveWifiConfig(String ssid, String pwd) {
        WifiManager wifimanager = (WifiManager) WearableCameraApplication.getInstance().
                getSystemService(Context.WIFI_SERVICE);

        removeWifiConfig(wifimanager, ssid);
        int netId = addWifiNetwork(wifimanager, ssid, pwd);
        boolean succ = false;
        if (netId != -1) {
            wifimanager.enableNetwork(netId, false);
            succ = wifimanager.saveConfiguration();
            if (!succ) {
                Logger.error(TAG, "Unknown error while calling WiFiManager.saveConfiguration()");
            }
        }
        return succ;
    }

    /**
     * Blocks for up to about ten seconds of scanning, after up to about five waiting for Wi-Fi to
     * turn on. It returns the first non-empty filtered list, or an empty list if none came in
     * time. Rounds repeat only while the filtered list is empty, each waiting for the rest of the
     * budget.
     */
    public final synchronized List<ScanResult> scan() {
        Logger.debug();

        final List<ScanResult> scanResults = new ArrayList<ScanResult>();

        Context ctx = WearableCameraApplication.getInstance();
        WifiManager wifimanager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        enableWifi(wifimanager);

        ScanResultReceiver receiver = new ScanResultReceiver(this);
        IntentFilter f = new IntentFilter();
        f.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        ctx.registerReceiver(receiver, f);

        long startTime = System.currentTimeMillis();
        long maxDuration = 10000L;
        // The maps live across rounds so addResultToList can spot SSIDs and BSSIDs it has already
        // taken.
        Map<String, ScanResult> ssid2ScanResult = new HashMap<String, ScanResult>();
        Map<String, ScanResult> bssid2ScanResult = new HashMap<String, ScanResult>();
        while (maxDuration > 0) {

            wifimanager.startScan();

            synchronized (scanLock) {
                try {
                    scanLock.wait(maxDuration);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            Logger.debug();
            addResultToList(scanResults, wifimanager, ssid2ScanResult, bssid2ScanResult);

            // The first round that yields any usable network ends the loop, even if further scans
            // could add others.
            if (!scanResults.isEmpty()) {
                break;
            } else {
                long duration = (System.currentTimeMillis() - startTime);
                maxDuration = 10000L - duration;
            }
        }
        ctx.unregisterReceiver(receiver);
        return scanResults;
    }

    /**
     * Appends the platform's latest results, keeping one entry per SSID. Empty SSIDs are skipped,
     * and a later entry for an SSID already taken is dropped, so the first one seen wins. A
     * repeated BSSID is only logged, and the entry is still considered.
     */
    private static void addResultToList(List<ScanResult> scanResults, WifiManager wifimanager,
                                        Map<String, ScanResult> ssid2ScanResult, Map<String, ScanResult> bssid2ScanResult) {
        List<ScanResult> results = wifimanager.getScanResults();
        for (ScanResult physicalNetwork : results) {
            boolean ssidValid = !TextUtils.isEmpty(physicalNetwork.SSID);
            if (!ssidValid) {
                Logger.debug();
                continue;
            }

            if (bssid2ScanResult.containsKey(physicalNetwork.BSSID)) {
                ScanResult set = bssid2ScanResult.get(physicalNetwork.BSSID);
                Logger.warn(TAG, "ScanResult'BSSID conflict ! Already has BSSID: " + set.BSSID
                        + "#SSID: " + set.SSID + "#New found SSID: " + physicalNetwork.SSID);
            }

            if (ssid2ScanResult.containsKey(physicalNetwork.SSID)) {
                Logger.warn(TAG, "ScanResult'SSID conflict ! Already has SSID: " + physicalNetwork.SSID);
                continue;
            } else {
                // The ScanResult itself is changed: its BSSID is upper-cased with fixed Locale.US
                // rules, e.g. 0a:1b:2c:3d:4e:5f becomes 0A:1B:2C:3D:4E:5F, and that form becomes
                // the BSSID map key.
                physicalNetwork.BSSID = physicalNetwork.BSSID.toUpperCase(Locale.US);
                scanResults.add(physicalNetwork);
                ssid2ScanResult.put(physicalNetwork.SSID, physicalNetwork);
                bssid2ScanResult.put(physicalNetwork.BSSID, physicalNetwork);
            }
        }
    }
}
