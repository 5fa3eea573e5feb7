/*
 * Runs the whole app under Robolectric and prints what a user would see. It starts a StandInServer
 * and follows the package's launch intent from screen to screen until a MainActivity is up. On
 * each screen it prints the view tree and taps the positive button of any AlertDialog that is
 * showing. It then makes the game's first QuickSDKGameSdk and BrasariaStatistics calls and waits
 * for the server to record a statistics request. Each step is followed by idle(), which runs
 * queued main-looper work and then prints the "Unity" log lines that are new since the last step.
 */
package com.evdetix.tfsg.qk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdetix.brasaria_statistics.BrasariaStatistics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import stubserver.StandInServer;

/**
 * The README's start command: runs the app in its host here, Robolectric. It starts the stand-in
 * server, launches the manifest's launcher activity, answers the privacy dialog as a user would,
 * follows each started activity to MainActivity, then makes the game's first calls (channel SDK
 * init and login, statistics init). It prints what each screen shows and every message the Unity
 * stand-in receives. Run: mvn -q test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
    /**
     * Index into the "Unity" log of the first item not yet printed; idle() prints from here to the
     * end and advances it, so each message is printed once.
     */
    private int unitySeen = 0;

    @Test
    public void run() throws Exception {
        StandInServer server = StandInServer.start();
        Context app = RuntimeEnvironment.getApplication();
        say("== application " + app.getClass().getName() + " started");
        // A null launch intent skips the loop, leaving activity null for the calls after it.
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        // One pass per screen: with Splash, then PermissionSplash, then MainActivity, it runs
        // three times, and it stops early when a screen starts nothing.
        while (next != null && !(activity instanceof MainActivity)) {
            // The started intent must name an explicit component; asSubclass throws
            // ClassCastException if that class is not an Activity.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, next).setup().get();
            idle();
            say("== screen " + type.getSimpleName());
            show(activity.getWindow().getDecorView(), "  ");
            // The latest dialog can belong to an earlier screen, so only one still showing is
            // answered.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                say("  dialog:");
                show(dialog.getWindow().getDecorView(), "    ");
                Button agree = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
                say("  the user taps \"" + agree.getText() + "\"");
                agree.performClick();
                // Idling lets the click's handling, which may start the next activity, run before
                // getNextStartedActivity is read.
                idle();
            }
            // Consumes the queued intent; null ends the loop.
            next = shadowOf(activity).getNextStartedActivity();
        }
        say("== the game starts: QuickSDKGameSdk.initSDK, then login; BrasariaStatistics.InitSdk");
        QuickSDKGameSdk.initSDK("MainControl", "OnQuickSDKCallback");
        idle();
        QuickSDKGameSdk.login();
        idle();
        BrasariaStatistics.SetActivity(activity);
        BrasariaStatistics.InitSdk(BuildConfig.VERSION_NAME, "1");
        idle();
        // Polls at most 50 times at 100 ms, about five seconds, and stops at the first recorded
        // request, because idle() does not wait for it.
        for (int i = 0; i < 50 && server.received("/statistics/log").isEmpty(); i++) {
            Thread.sleep(100);
        }
        say("== statistics server received " + server.received("/statistics/log").size() + " request(s)");
        server.stop();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity").subList(unitySeen, ShadowLog.getLogsForTag("Unity").size())) {
            say("  Unity receives " + item.msg);
            unitySeen++;
        }
    }

    /** The views, one a line: texts and, for images, the resource that they show. */
    private static void show(View view, String indent) {
        // A GONE view and its whole subtree are left out; views that are merely not shown are
        // printed with "(hidden now)".
        if (view.getVisibility() == View.GONE) {
            return;
        }
        String line = view.getClass().getSimpleName() + (view.isShown() ? "" : " (hidden now)");
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line += " \"" + ((TextView) view).getText() + "\"";
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            int res = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
            // Values of zero or below mean no resource id is known, so the drawable prints as
            // "image".
            line += " " + (res > 0 ? view.getResources().getResourceName(res) : "image");
        }
        // Leaves, text and image views, and any com.unity3d view are printed as one line and not
        // descended into; children keep the parent's indent, so each screen is a flat list.
        if (!(view instanceof ViewGroup) || view instanceof TextView || view instanceof ImageView
                || view.getClass().getName().startsWith("com.unity3d")) {
            say(indent + line);
            return;
        }
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            show(((ViewGroup) view).getChildAt(i), indent);
        }
    }

    private static void say(String line) {
        System.out.println(line);
    }
}
