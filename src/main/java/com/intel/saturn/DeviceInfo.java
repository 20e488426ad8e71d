/*
 * Collects device attributes that SaturnClient sends to its server: platform, OS version, a
 * root-indicator flag, and model and manufacturer from Build, each cut to a fixed length. The
 * Context constructor also reads the telephony device id and the Wi‑Fi MAC. The no-argument
 * constructor leaves both null, so getDeviceId and getMacAddress then return their zero fallbacks.
 */
package com.intel.saturn;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.File;

public class DeviceInfo {
    String deviceId = null;
    String macAddress = null;
    TelephonyManager telephony = null;
    WifiManager wifi = null;

    public DeviceInfo() {

    }

    public DeviceInfo(Context context) {
        // Any exception, such as a missing service or permission, ends collection at that point,
        // so a telephony failure also leaves macAddress null.
        try {
            if (telephony == null) {
                telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                deviceId = telephony.getDeviceId();
            }
            if (wifi == null) {
                wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                macAddress = wifi.getConnectionInfo().getMacAddress();
            }
        } catch (Exception ex) {
        }

    }

    // Returns 1 when no root indicators are found (or the check fails), 0 otherwise.
    public int checkIntegrity() {
        int returnValue;
        try {
            returnValue = 0;
            String buildTags = android.os.Build.TAGS;
            // All three checks must pass to give 1: build tags without "test-keys", no
            // Superuser.apk, and createNewFile on /data returning false. A successful create
            // counts as an indicator, and an exception from any check lands in the catch.
            if (((buildTags == null) || (!buildTags.contains("test-keys")))
                    && (!new File("/system/app/Superuser.apk").exists())
                    && (!new File("/data").createNewFile())) {
                returnValue = 1;
            }
        } catch (Exception ex) {
            returnValue = 1;
        }
        return returnValue;
    }

    public String getPlatform() {
        return "Android";
    }

    public String getOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    public String getModel() {
        String value = "00";
        // Spaces are removed first. Lengths up to 12 pass whole, and longer ones are cut to their
        // first 11 characters, e.g. "ABCDEFGHIJKLM" (13) becomes "ABCDEFGHIJK".
        if (Build.MODEL.replace(" ", "").length() > 12) {
            value = Build.MODEL.replace(" ", "").substring(0, 11);
        } else {
            value = Build.MODEL.replace(" ", "");
        }
        return value;
    }

    public String getManufacturer() {
        String value = "00";
        // Same pattern as getModel: up to 19 characters pass whole, and longer ones keep their
        // first 18.
        if (Build.MANUFACTURER.replace(" ", "").length() > 19) {
            value = Build.MANUFACTURER.replace(" ", "").substring(0, 18);
        } else {
            value = Build.MANUFACTURER.replace(" ", "");
        }
        return value;
    }

    public String getMacAddress() {
        String value = "000000000000";
        try {
            // A null or empty MAC yields the twelve-zero fallback through the catch or the test.
            // Otherwise colons are removed, e.g. "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff".
            if ((!macAddress.equals("")) && (macAddress != null)) {
                value = macAddress.replaceAll(":", "");
            }
        } catch (Exception ex) {
        }
        return value;
    }

    public String getDeviceId() {
        String value = "00";
        try {
            // A null or empty id ends with "00", either through the catch or this test.
            if ((!deviceId.equals("")) && (deviceId != null)) {
                value = deviceId;
            }
        } catch (Exception ex) {
        }
        return value;
    }
}
