/*
 * Runs the app end to end with a silent Device per test, a portal stub started before and stopped
 * after each test, and an OtpApp installed and linked to the device where the job needs one. Each
 * test sets stored state in the "Saturn" preferences or the portal, launches through Device, and
 * asserts on the top screen, the dialog id shown, the intents that left the app and the queries
 * the portal recorded. Helpers cover activation, a start with a stored device id, the last
 * departed intent and the last request of one operation.
 */
package com.intel.inteltap.pre;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import otpapp.OtpApp;
import portal.PortalStub;

/** The jobs of shared/JOBS.md, through the real screens, the portal stub and the OTP app stand-in. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    PortalStub portal;
    /**
     * JUnit builds a new instance per test method, so each test gets a fresh Device.
     */
    Device device = quiet();

    static Device quiet() {
        return new Device(new PrintStream(OutputStream.nullOutputStream()));
    }

    @Before
    public void startPortal() throws Exception {
        portal = Device.portal();
    }

    @After
    public void stopPortal() {
        portal.stop();
    }

    /**
     * query writes DeviceID into these preferences and activation tests read it back.
     */
    SharedPreferences saturn() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Saturn", 0);
    }

    /**
     * Launches from the launcher, fills and submits the activation form, and returns the top
     * screen once the tap has settled.
     */
    Activity activate(String user, String ota) {
        device.launch(Device.starting(null));
        device.type(R.id.username, user);
        device.type(R.id.ota, ota);
        device.tap(R.id.activate);
        return device.top();
    }

    /** Starts with this device id stored and the OTP app installed holding these profiles (null: not installed). */
    void query(String deviceId, String uri, OtpApp otpApp) {
        // commit writes synchronously, so the id is stored before launch reads it.
        saturn().edit().putString("DeviceID", deviceId).commit();
        if (otpApp != null) {
            otpApp.install();
            // Linking it to the device lets every departing intent reach it.
            device.otpApp = otpApp;
        }
        device.launch(Device.starting(uri));
    }

    Intent lastLeft() {
        // Throws when nothing has left the app.
        return device.left.get(device.left.size() - 1);
    }

    Map<String, String> lastRequest(String op) {
        // Scans every recorded request and keeps the last one whose op matches, or null when none
        // does.
        Map<String, String> found = null;
        for (Map<String, String> request : portal.requests) {
            found = op.equals(request.get("op")) ? request : found;
        }
        return found;
    }

    @Test
    public void launcherOpensActivationThroughCalculationScreen() {
        device.launch(Device.starting(null));
        // The launcher activity is gone from the stack by then; CalculationScreen is at the bottom
        // with ActivationScreen above it.
        assertTrue(device.screens.get(0).controller.get() instanceof CalculationScreen);
        assertTrue(device.top() instanceof ActivationScreen);
        assertEquals("Welcome to Acme Trusted Applications Portal.",
                ((TextView) device.top().findViewById(R.id.textView1)).getText().toString());
    }

    @Test
    public void activationStoresTheDeviceIdAndHandsBackToCalculation() {
        Activity activation = activate("alice", "ALICE1");
        assertEquals(Integer.valueOf(1), device.dialogId());
        device.tapOk();
        assertEquals(2, shadowOf(activation).getResultCode());
        String deviceId = saturn().getString("DeviceID", null);
        assertTrue(deviceId != null);
        // The stored id must equal val1 of the last qdre query, so the app went on to the trust
        // level query with it.
        assertEquals(deviceId, lastRequest("qdre").get("val1"));
    }

    @Test
    public void badInputShowsDialog2WithoutAskingThePortal() {
        activate("", "ALICE1");
        assertEquals(Integer.valueOf(2), device.dialogId());
        assertTrue(portal.requests.isEmpty());
    }

    @Test
    public void eachRefusalShowsItsOwnDialog() {
        // Each case is user, code and expected dialog id; a new Device per case starts an empty
        // stack, while preferences and portal state carry over.
        String[][] cases = {{"alice", "EXPIRD", "4"}, {"alice", "LOCKED", "6"}, {"alice", "NOSUCH", "2"}, {"zoe", "ALICE1", "8"}};
        for (String[] refusal : cases) {
            device = quiet();
            activate(refusal[0], refusal[1]);
            assertEquals(refusal[1], Integer.valueOf(refusal[2]), device.dialogId());
        }
        // This activation consumes ALICE1 and registers the device; clearing preferences drops
        // only the app's id, not the portal's device record.
        activate("alice", "ALICE1");
        saturn().edit().clear().commit();
        device = quiet();
        activate("alice", "ALICE2");
        assertEquals(Integer.valueOf(7), device.dialogId());
    }

    @Test
    public void activationWithoutPortalShowsDialog3() {
        // Stopping the portal first makes the connection fail.
        portal.stop();
        activate("alice", "ALICE1");
        assertEquals(Integer.valueOf(3), device.dialogId());
    }

    @Test
    public void withoutOtpTheTrustLevelPageOpensAndTheScreenFinishes() {
        query("D-ALICE", null, null);
        assertEquals(Intent.ACTION_VIEW, lastLeft().getAction());
        // The page URL is the URL field of the portal's qdre reply, ending at the device id when
        // no OTP is needed.
        assertEquals(portal.url() + "/TrustLevel?DeviceId=D-ALICE", lastLeft().getDataString());
        assertTrue(device.screens.isEmpty());
    }

    @Test
    public void blockedDeviceShowsDialog2AndForgetsItsId() {
        query("D-BLOCKED", null, null);
        assertEquals(Integer.valueOf(2), device.dialogId());
        assertNull(saturn().getString("DeviceID", null));
        assertTrue(device.left.isEmpty());
    }

    @Test
    public void refusedAppNameFromTheStartUriShowsDialog8ThenClientUrl() {
        query("D-ALICE", "acme-tap://query?AppName=Old", null);
        // The AppName value of the start URI reaches the portal as val10.
        assertEquals("Old", lastRequest("qdre").get("val10"));
        assertEquals(Integer.valueOf(8), device.dialogId());
        device.tapOk();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.ClientURL), lastLeft().getDataString());
    }

    @Test
    public void queryWithoutPortalShowsDialog1() {
        portal.stop();
        query("D-ALICE", null, null);
        assertEquals(Integer.valueOf(1), device.dialogId());
    }

    @Test
    public void heldProfileGetsAnOtpAppendedToThePage() {
        query("D-BOB", null, new OtpApp("Intel", "Intel:C-7"));
        // Pattern.quote keeps the URL's dots and question mark literal; only the six digits after
        // OTP= vary.
        assertTrue(lastLeft().getDataString().matches(Pattern.quote(portal.url()
                + "/TrustLevel?DeviceId=D-BOB&OTP=") + "[0-9]{6}"));
        assertTrue(device.screens.isEmpty());
    }

    @Test
    public void missingProfileIsSetUpDownloadedAndThenUsed() {
        // Kept so the end of the test can check that the flow left the process-wide verifier as it
        // was.
        HostnameVerifier processDefault = HttpsURLConnection.getDefaultHostnameVerifier();
        query("D-CAROL", null, new OtpApp("Intel"));
        assertTrue(device.top() instanceof NEProfileScreen);
        String profileId = null;
        for (Intent intent : device.left) {
            // Keeps the profile id of the last downloadprofile request.
            profileId = intent.getAction().endsWith("downloadprofile") ? intent.getStringExtra("profileid") : profileId;
        }
        device.tap(R.id.start);
        // The request just before the trust level page must carry the downloaded profile's id as
        // customerid.
        assertEquals(profileId, device.left.get(device.left.size() - 2).getStringExtra("customerid"));
        assertTrue(lastLeft().getDataString().matches(".*&OTP=[0-9]{6}"));
        assertTrue(device.screens.isEmpty());
        assertSame(processDefault, HttpsURLConnection.getDefaultHostnameVerifier());
    }

    @Test
    public void threeKeyLimitShowsDialog0() {
        query("D-DAVE", null, new OtpApp("Intel"));
        assertTrue(device.top() instanceof NEProfileScreen);
        assertEquals(Integer.valueOf(0), device.dialogId());
    }

    @Test
    public void comingBackWithoutADownloadShowsDialog7() {
        // Answers downloadprofile only by pausing and resuming the app, with no broadcast, so the
        // app comes back with nothing downloaded; other requests get normal answers.
        query("D-CAROL", null, new OtpApp("Intel") {
            @Override
            public boolean answer(Intent request, ActivityController<?> app) {
                if (!request.getAction().endsWith("downloadprofile")) {
                    return super.answer(request, app);
                }
                app.pause();
                app.resume();
                return true;
            }
        });
        assertTrue(device.top() instanceof CalculationScreen);
        assertEquals(Integer.valueOf(7), device.dialogId());
    }

    @Test
    public void missingOtpAppIsDownloadedAndHandedToTheInstaller() throws Exception {
        query("D-CAROL", null, null);
        assertEquals("application/vnd.android.package-archive", lastLeft().getType());
        // The file handed over must equal the stub's package bytes.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/portal/pledge.apk")),
                Files.readAllBytes(Paths.get(lastLeft().getData().getPath())));
    }

    @Test
    public void failedDownloadShowsDialog9() {
        // No server context matches this path, so the stub answers 404; the next test's portal()
        // sets the property again.
        System.setProperty("pledge.apk.url", portal.packageUrl().replace("pledge.apk", "none.apk"));
        query("D-CAROL", null, null);
        assertEquals(Integer.valueOf(9), device.dialogId());
    }
}
