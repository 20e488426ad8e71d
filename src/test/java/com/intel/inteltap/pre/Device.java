/*
 * Hosts the app under Robolectric in place of a device. It keeps its own stack of Screen records,
 * each wrapping an activity controller and the caller that asked for a result, and moves each one
 * through pause, stop, restart, resume and destroy as activities start and finish. settle is the
 * loop everything goes through: it drains the paused task executor and the main looper, prints
 * newly shown alert dialogs, then turns started intents into new screens or departed intents, and
 * finished activities into delivered results, repeating until a pass changes nothing. Callers
 * launch first, then type, tap and tapOk, and each tap ends in settle.
 */
package com.intel.inteltap.pre;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import otpapp.OtpApp;
import portal.PortalStub;

/**
 * The app's start, with Robolectric as its host:
 * mvn -q test -Dtest=Device [-Duser=NAME -Dota=CODE] [-Duri=URI] [-DotpApp=true [-Dprofiles=NAME:ID,...]]
 * It plays the device's part and no more: it builds each activity that the app starts (for a result where the app
 * asked for one) and hands results back, runs the app's background tasks and main looper until they are quiet, and
 * prints each screen as it opens, each dialog and each intent that leaves the app. The tests drive the app through it.
 */
@RunWith(RobolectricTestRunner.class)
public class Device {
    /**
     * One entry of the stack. caller is null when no result was asked for, so finishing delivers
     * nothing back; resumed starts true because setup leaves the activity resumed; stopped tells
     * finished whether to restart the screen below or stop this one.
     */
    static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Screen caller;
        final int requestCode;
        boolean resumed = true;
        boolean stopped;

        Screen(ActivityController<? extends Activity> controller, Screen caller, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.requestCode = requestCode;
        }
    }

    /**
     * Receives all printed output; JobsTest passes a null stream to silence it.
     */
    final PrintStream out;
    /**
     * The last element is the top screen; open appends and finished removes.
     */
    final List<Screen> screens = new ArrayList<>();
    /**
     * Every intent that left the app, in order, whether a service start or an activity outside the
     * app's package; tests read its last entries.
     */
    final List<Intent> left = new ArrayList<>();
    /**
     * Dialogs already printed, so each showing prints once; a hidden dialog is removed so it
     * prints again if shown again.
     */
    final Set<Dialog> printed = new HashSet<>();
    /**
     * AsyncTask work queued here runs only when settle calls runAll, so background work happens
     * between looper passes rather than on its own thread.
     */
    final PausedExecutorService tasks = new PausedExecutorService();
    /**
     * When set, each departing intent is handed to it so it can broadcast its reply.
     */
    OtpApp otpApp;

    public Device() {
        this(System.out);
    }

    Device(PrintStream out) {
        this.out = out;
    }

    /** Starts the portal stub on its data file and points the app at it. */
    static PortalStub portal() throws Exception {
        // Paths are relative to the working directory, so runs must start from the project root.
        PortalStub portal = new PortalStub(new String(Files.readAllBytes(Paths.get("stubs/portal/portal.json")), StandardCharsets.UTF_8));
        System.setProperty("portal.url", portal.url());
        System.setProperty("pledge.apk.url", portal.packageUrl());
        return portal;
    }

    /** The launcher's intent, or with a URI the intent of another app that starts CalculationScreen. */
    static Intent starting(String uri) {
        // A null URI gives the launcher intent for ITAPV1ProductionActivity; otherwise a VIEW
        // intent carrying the URI, addressed to CalculationScreen directly.
        return uri == null ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), ITAPV1ProductionActivity.class)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setClass(RuntimeEnvironment.getApplication(), CalculationScreen.class);
    }

    @Test
    public void start() throws Exception {
        // Each loop pass handles the top screen once: it accepts a showing dialog, fills the
        // activation form once, or taps the profile screen's start button when it shows; anything
        // else ends the run. An empty stack also ends it, and finally stops the portal even when a
        // step throws.
        PortalStub portal = portal();
        try {
            if (Boolean.getBoolean("otpApp")) {
                // With no profiles given the split yields one empty string, which OtpApp skips
                // because it has no colon.
                otpApp = new OtpApp("Intel", System.getProperty("profiles", "").split(","));
                otpApp.install();
            }
            launch(starting(System.getProperty("uri")));
            String user = System.getProperty("user");
            while (!screens.isEmpty()) {
                Activity top = top();
                if (dialog() != null) {
                    tapOk();
                } else if (top instanceof ActivationScreen && user != null) {
                    type(R.id.username, user);
                    type(R.id.ota, System.getProperty("ota", ""));
                    // Clearing user makes the form fill happen only once; if activation fails and
                    // the screen stays, the next pass reports the wait instead of resubmitting.
                    user = null;
                    tap(R.id.activate);
                } else if (top instanceof NEProfileScreen && top.findViewById(R.id.start).isShown()) {
                    print(top);
                    tap(R.id.start);
                } else {
                    out.println("the app waits on " + top.getClass().getSimpleName());
                    break;
                }
            }
        } finally {
            portal.stop();
        }
    }

    /** Starts the app from this intent, as the launcher or another app would, and runs it until it is quiet. */
    void launch(Intent intent) {
        // Routes AsyncTask execution into the paused executor before the first activity is built,
        // so tasks started in onCreate wait for settle.
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        // No caller and request code -1, so the first screen returns no result.
        open(intent, null, -1);
        settle();
    }

    Activity top() {
        return screens.isEmpty() ? null : screens.get(screens.size() - 1).controller.get();
    }

    /**
     * Pauses the caller before building the new activity and stops it only after the new one is
     * set up, following Android's order where the new activity resumes before the old one stops.
     */
    void open(Intent intent, Screen from, int requestCode) {
        if (from != null && from.resumed) {
            from.controller.pause();
            from.resumed = false;
        }
        try {
            // The class comes from the intent's component, so only explicit intents on the
            // classpath open; an unknown class becomes an IllegalStateException.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup drives the activity to resumed and visible; a negative request code drops the
            // caller so no result is sent back.
            screens.add(new Screen(Robolectric.buildActivity(type, intent).setup(), requestCode < 0 ? null : from, requestCode));
        } catch (ClassNotFoundException ex) {
            throw new IllegalStateException(ex);
        }
        if (from != null) {
            from.controller.stop();
            from.stopped = true;
        }
        print(top());
    }

    /** Runs background tasks, the main looper, started activities and finished ones until nothing is left to do. */
    void settle() {
        // Repeats until a pass runs no task and neither starts nor finishes a screen. The looper
        // is idled both before and after runAll because a task posts its results to the main
        // looper, and those may show a dialog or start an activity.
        for (boolean busy = true; busy; ) {
            shadowOf(Looper.getMainLooper()).idle();
            busy = tasks.runAll() > 0;
            shadowOf(Looper.getMainLooper()).idle();
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (!dialog.isShowing()) {
                    printed.remove(dialog);
                } else if (!(dialog instanceof ProgressDialog) && printed.add(dialog)) {
                    out.println("dialog " + dialogId() + ": " + shadowOf((AlertDialog) dialog).getTitle() + ": "
                            + shadowOf((AlertDialog) dialog).getMessage());
                }
            }
            // Non-short-circuit | makes both started and finished run on every pass, even when the
            // first reports work.
            busy |= started() | finished();
        }
    }

    boolean started() {
        boolean any = false;
        // Service starts always leave the app; any turns true after each handled intent through
        // the loop update.
        for (Intent service; (service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; any = true) {
            leave(service);
        }
        for (ShadowActivity.IntentForResult next; !screens.isEmpty()
                && (next = shadowOf(top()).getNextStartedActivityForResult()) != null; any = true) {
            Screen from = screens.get(screens.size() - 1);
            // An intent aimed at the app's own package opens a new screen on top, so the next
            // iteration reads the new top's requests; implicit and foreign intents leave.
            if (next.intent.getComponent() != null && next.intent.getComponent().getPackageName().equals(top().getPackageName())) {
                open(next.intent, from, next.requestCode);
            } else {
                leave(next.intent);
            }
        }
        return any;
    }

    void leave(Intent intent) {
        left.add(intent);
        out.println("intent leaves the app: " + intent.getAction() + " " + intent.getDataString() + " " + intent.getType());
        if (otpApp != null) {
            // The top controller is passed so OtpApp can pause and resume the app around its
            // reply.
            otpApp.answer(intent, screens.get(screens.size() - 1).controller);
        }
    }

    boolean finished() {
        boolean any = false;
        // Walks from the top down, so removing index i leaves the lower indexes valid.
        for (int i = screens.size() - 1; i >= 0; i--) {
            Screen screen = screens.get(i);
            Activity activity = screen.controller.get();
            if (!activity.isFinishing()) {
                continue;
            }
            any = true;
            screens.remove(i);
            if (screen.resumed) {
                screen.controller.pause();
            }
            // After removal, i == size means the removed screen was the top. Example: stack [A, B]
            // with B finishing gives i=1, size 1, next A; with only A finishing, i=0 and there is
            // no next.
            Screen next = i == screens.size() && i > 0 ? screens.get(i - 1) : null;
            if (next != null && next.stopped) {
                next.controller.restart();
                next.stopped = false;
            }
            // The result reaches onActivityResult of the caller before that caller resumes,
            // matching Android's order.
            int result = shadowOf(activity).getResultCode();
            out.println(activity.getClass().getSimpleName() + " closes with result " + result);
            // A caller that already left the stack gets nothing.
            if (screen.caller != null && screens.contains(screen.caller)) {
                shadowOf(screen.caller.controller.get()).callOnActivityResult(screen.requestCode, result, shadowOf(activity).getResultIntent());
            }
            // A screen that is itself finishing is not resumed; this same loop removes it next.
            if (next != null && !next.controller.get().isFinishing()) {
                next.controller.resume();
                next.resumed = true;
            }
            // A top screen was never stopped, so it is stopped here before destroy.
            if (!screen.stopped) {
                screen.controller.stop();
            }
            screen.controller.destroy();
            if (screens.isEmpty()) {
                out.println("app closed");
            }
        }
        return any;
    }

    void print(Activity activity) {
        out.println("screen " + activity.getClass().getSimpleName() + ":");
        print(activity.getWindow().getDecorView());
    }

    /**
     * Prints shown views depth first in child order: buttons by text, edit fields by resource
     * entry name and content, other non-empty text views by text.
     */
    void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        } else if (view instanceof Button) {
            out.println("  button: " + ((Button) view).getText());
        } else if (view instanceof EditText) {
            out.println("  field " + view.getResources().getResourceEntryName(view.getId()) + ": " + ((EditText) view).getText());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.println("  text: " + ((TextView) view).getText());
        }
    }

    /** The id of the alert dialog that the top screen shows, or null. */
    Integer dialogId() {
        // Probes ids -1 through 9 on the top activity and returns the lowest showing one; returns
        // null on an empty stack.
        for (int id = -1; id <= 9 && top() != null; id++) {
            Dialog dialog = shadowOf(top()).getDialogById(id);
            if (dialog != null && dialog.isShowing()) {
                return id;
            }
        }
        return null;
    }

    AlertDialog dialog() {
        Integer id = dialogId();
        return id == null ? null : (AlertDialog) shadowOf(top()).getDialogById(id);
    }

    void tapOk() {
        // Expects a showing alert dialog with a positive button, clicks it, then settles.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    /**
     * Sets text only; nothing runs until the next tap settles.
     */
    void type(int id, String text) {
        ((EditText) top().findViewById(id)).setText(text);
    }

    void tap(int id) {
        // Settling after the click lets the test see the app at rest.
        top().findViewById(id).performClick();
        settle();
    }
}
