/*
 * Decides whether a battery- or network-dependent operation may run now, returning null to allow
 * it or a short reason string ("battery", "notConnected", "roaming", "network") to block it. The
 * shorter isRestricted overloads fill the missing flags with false and all end in the
 * four-argument version. That version reads the active network, the battery state and the stored
 * Settings. The Settings row is loaded through a FutureTask on a one-off single-thread executor,
 * and the caller blocks until it arrives. getInstance builds a new instance on every call, each
 * bound to the given Context.
 */
package com.ralvetix.Helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.ralvetix.database.Settings;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public class CaseHandler extends BroadcastReceiver {
    private static final String TAG = "CaseHandler";
    private final Context context;

    private CaseHandler(Context context) {
        this.context = context;
    }

    public static CaseHandler getInstance(Context context) {
        return new CaseHandler(context);
    }

    public String isRestricted() {
        return isRestricted(false, false,false);
    }

    public String isRestricted(boolean allowMobileData) {
        return isRestricted(allowMobileData, false,false);
    }

    public String isRestricted(boolean allowMobileData, boolean onlyOnWifi) {
        return isRestricted(allowMobileData, onlyOnWifi,false);
    }

    /**
     * Checks run in order: missing settings return null, then battery, then connectivity, then
     * network mode. skipBatteryCheck true skips the battery check. Example: 14% and not charging
     * returns "battery".
     */
    public String isRestricted(boolean allowMobileData, boolean onlyOnWifi, boolean skipBatteryCheck) {
        NetworkInfo networkInfo = Utils.getActiveNetwork(context);
        Settings setting = getSettings();
        Log.d(TAG, "isRestricted: " + Utils.isBatteryCharging(context));
        if (setting == null) {
            Log.d(TAG, "isRestricted:  Setting is null");
            return null;
        }
        int battery = Utils.getBatteryPercentage(context);
        boolean charging = Utils.isBatteryCharging(context);
        boolean largeFile = setting.allowLargeFilesOnWifiOnly();

        if (!skipBatteryCheck) {
            // The comparison is strict, so exactly 15% while not charging passes. While charging,
            // the level is not checked at all.
            if (!charging && battery < 15) {
                return "battery";
            }
        }

        if (networkInfo == null) {
            return "notConnected";
        }

        // In WiFi mode, mobile data is allowed only with allowMobileData. Roaming blocks it unless
        // enabled. onlyOnWifi then returns "network".
        if (setting.getNetworkMode().equals("WiFi")) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return null;
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                boolean inRoaming = networkInfo.isRoaming();
                // Only a stored value of exactly 1 counts as roaming allowed.
                boolean isRoamingAllowed = setting.getRoamingEnabled() == 1;
                // Trace: on mobile while roaming, with the roaming setting not 1 and
                // allowMobileData true, the result is "roaming". The same case without roaming and
                // with onlyOnWifi false gives null. With allowMobileData false this branch gives
                // "network".
                if (allowMobileData) {
                    if (!isRoamingAllowed) {
                        if (inRoaming) {
                            return "roaming";
                        }
                    }
                    if (onlyOnWifi) {
                        return "network";
                    }
                    return null;
                }
                return "network";
            }
        } else {
            // In other modes, mobile is blocked when large files are WiFi-only and
            // onlyOnWifi is set. Otherwise only roaming blocks it.
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return null;
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                boolean inRoaming = networkInfo.isRoaming();
                boolean isRoamingAllowed = setting.getRoamingEnabled() == 1;

                // Example: with large files set to WiFi only and onlyOnWifi true, mobile gives
                // "network" even when roaming is allowed. If either flag is false, only roaming
                // can block.
                if (largeFile && onlyOnWifi) {
                    return "network";
                }

                if (!isRoamingAllowed) {
                    if (inRoaming) {
                        return "roaming";
                    }
                }
                return null;
            }
        }

        // Reached when the active network is neither WiFi nor mobile, which this method lets
        // through.
        return null;
    }

    /**
     * Blocks the calling thread until the Settings load finishes. A failed or interrupted load
     * returns null, which isRestricted treats as allowed. The finally block shuts the executor
     * down so its thread does not outlive the call, and every call makes a new executor.
     */
    private Settings getSettings() {
        FutureTask<Settings> future = new FutureTask<>(new SettingFutureTask(context));
        ExecutorService executor = Executors.newSingleThreadExecutor();

        executor.submit(future);

        try {
            return future.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            executor.shutdown();
        }
        return null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

    }
}
