/*
 * Plain stand-in of the separate OTP app (package se.nordicedge.pledgeotp), which can't be had here. Installed, it
 * registers its request screen in Robolectric's package manager, so that PledgeClient.isServiceAvailable finds it.
 * It answers each request that PledgeClient sends (getprofiles, getotp, downloadprofile) with the broadcast that
 * PledgeReceiver reads. It holds the profiles its caller gives it, adds each downloaded profile under the name its
 * caller gives, and makes a new one-time password (random digits, no real OTP algorithm) for each request. While its
 * screen covers the app (getotp, downloadprofile) the app's activity is paused, then resumed.
 */
package otpapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

public class OtpApp {
    public static final String PACKAGE = "se.nordicedge.pledgeotp";
    static final String API = PACKAGE + ".pledgeapi.";

    /** Customer id to profile name. */
    final Map<String, String> profiles = new LinkedHashMap<>();
    final String downloadName;
    final SecureRandom random = new SecureRandom();

    /** Each profile as name:customerId. */
    public OtpApp(String downloadName, String... profiles) {
        this.downloadName = downloadName;
        for (String profile : profiles) {
            int at = profile.lastIndexOf(':');
            if (at > 0) {
                this.profiles.put(profile.substring(at + 1), profile.substring(0, at));
            }
        }
    }

    public void install() {
        ComponentName screen = new ComponentName(PACKAGE, PACKAGE + ".PledgeApi");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(screen);
        IntentFilter filter = new IntentFilter(API + "downloadprofile");
        filter.addAction(API + "getotp");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(screen, filter);
    }

    /** Answers a request of the app's, sent from the activity of app; false when the intent is not for it. */
    public boolean answer(Intent request, ActivityController<?> app) {
        String action = request.getAction();
        if (action == null || !action.startsWith(API)) {
            return false;
        }
        String command = action.substring(API.length());
        Intent reply = new Intent(request.getStringExtra("responsescheme")).putExtra("command", command);
        if ("getprofiles".equals(command)) {
            reply.putExtra("name", profiles.values().toArray(new String[0]));
            reply.putExtra("customerid", profiles.keySet().toArray(new String[0]));
            broadcast(reply);
            return true;
        }
        app.pause();
        if ("downloadprofile".equals(command)) {
            String id = request.getStringExtra("profileid");
            profiles.put(id, downloadName);
            reply.putExtra("customerid", id);
        } else if (profiles.containsKey(request.getStringExtra("customerid"))) {
            reply.putExtra("otp", String.format("%06d", random.nextInt(1000000)));
        }
        broadcast(reply);
        app.resume();
        return true;
    }

    static void broadcast(Intent reply) {
        RuntimeEnvironment.getApplication().sendBroadcast(reply);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
