/*
 * Robolectric tests of the update check that MainActivity runs each time it resumes. setUp gives
 * the factory shadow a fresh FakeAppUpdateManager, so InAppUpdate talks to this test's fake, and
 * ShadowRecordingFake swaps the fake's Activity-based flow start for a recorder. Each test sets
 * the fake's update state and the stored offer time, launches or calls InAppUpdate.cek, idles the
 * main looper so Play's answer is delivered, and then checks the recorded flows and the stored
 * time.
 */
package com.JalviNix.GamingCafeLife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.JalviNix.stubs.ShadowAppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallErrorCode;
import com.jalvinix.update.InAppUpdate;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

/**
 * The class-level Config installs the recording shadow for every test here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = InAppUpdateTest.ShadowRecordingFake.class)
public class InAppUpdateTest {

    /**
     * A recorded immediate flow with request code 16720 reads like this, so comparing against it
     * checks both the update type and the request code InAppUpdate passes.
     */
    private static final String OFFERED = AppUpdateType.IMMEDIATE + ":16720";
    /**
     * One hour is 3,600,000 ms; the gap tests build 23- and 24-hour offsets from it.
     */
    private static final long HOUR_MS = 60L * 60L * 1000L;

    /** Records the flows the app starts; the fake itself declines to restart a running one. */
    @Implements(FakeAppUpdateManager.class)
    public static class ShadowRecordingFake {
        /**
         * Static so it keeps entries across several launches within one test; setUp clears it.
         */
        static final List<String> flows = new ArrayList<>();

        @Implementation
        protected boolean startUpdateFlowForResult(AppUpdateInfo info, Activity activity,
                                                   AppUpdateOptions options, int requestCode) {
            // For example, an immediate flow with request code 16720 adds exactly OFFERED.
            flows.add(options.appUpdateType() + ":" + requestCode);
            // Reports the flow as started without running the fake's own flow logic.
            return true;
        }
    }

    private Context context;
    private FakeAppUpdateManager play;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        play = new FakeAppUpdateManager(context);
        // The factory keeps its manager in a static field, so replacing it here stops a fake left
        // by an earlier test from leaking into this one.
        ShadowAppUpdateManagerFactory.manager = play;
        ShadowRecordingFake.flows.clear();
    }

    /** Starts the app as the launcher does and lets Play's answer arrive. */
    private ActivityController<? extends Activity> launch() {
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(MainActivity.class, launcherIntent()).setup();
        // Play's answer is delivered through the main looper, so nothing is recorded until it
        // idles.
        idleMainLooper();
        return controller;
    }

    private static void idleMainLooper() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent launcherIntent() {
        return context.getPackageManager().getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
    }

    private SharedPreferences prefs() {
        // The file name and key must match the ones InAppUpdate uses, because the tests read and
        // write its stored offer time directly.
        return context.getSharedPreferences("ap_in_app_update", Context.MODE_PRIVATE);
    }

    private void storeOfferTime(long ms) {
        prefs().edit().putLong("terakhir_ditawarkan_ms", ms).commit();
    }

    private long storedOfferTime() {
        // -1 means no offer time was ever stored.
        return prefs().getLong("terakhir_ditawarkan_ms", -1L);
    }

    private void putUpdateInProgress() {
        play.setUpdateAvailable(BuildConfig.VERSION_CODE + 1);
        // This overload takes an IntentSenderForResultStarter rather than an Activity, so the
        // shadow leaves it alone: the fake's own logic runs and nothing is recorded, and
        // userAcceptsUpdate then leaves the update in progress.
        play.startUpdateFlowForResult(play.getAppUpdateInfo().getResult(),
                (sender, code, fillIn, mask, values, extra, options) -> { },
                AppUpdateOptions.defaultOptions(AppUpdateType.IMMEDIATE), 0);
        play.userAcceptsUpdate();
    }

    @Test
    public void launcherStartsMainActivityWhichChecksEachTimeItComesToTheFront() {
        putUpdateInProgress();
        ActivityController<? extends Activity> controller = launch();
        assertEquals(MainActivity.class.getName(), launcherIntent().getComponent().getClassName());
        assertEquals(1, ShadowRecordingFake.flows.size());

        // The second resume must trigger a second flow, so a check runs on every resume rather
        // than once per launch.
        controller.pause().resume();
        idleMainLooper();
        assertEquals(2, ShadowRecordingFake.flows.size());
    }

    @Test
    public void availableImmediateUpdateIsOfferedAndTheTimeStored() {
        play.setUpdateAvailable(BuildConfig.VERSION_CODE + 1);
        long before = System.currentTimeMillis();
        launch();
        assertEquals(List.of(OFFERED), ShadowRecordingFake.flows);
        assertTrue(storedOfferTime() >= before);

        // A stored time in the future (the clock was set back) counts as long ago.
        storeOfferTime(System.currentTimeMillis() + HOUR_MS);
        launch();
        assertEquals(List.of(OFFERED, OFFERED), ShadowRecordingFake.flows);
    }

    @Test
    public void dailyGapHoldsTheOfferBackUntilADayHasPassed() {
        play.setUpdateAvailable(BuildConfig.VERSION_CODE + 1);
        long stored = System.currentTimeMillis() - 23 * HOUR_MS;
        storeOfferTime(stored);
        launch();
        // 23 hours is inside the one-day gap: no offer is made and the stored time stays
        // unchanged.
        assertEquals(List.of(), ShadowRecordingFake.flows);
        assertEquals(stored, storedOfferTime());

        storeOfferTime(System.currentTimeMillis() - 24 * HOUR_MS);
        launch();
        assertEquals(List.of(OFFERED), ShadowRecordingFake.flows);
    }

    @Test
    public void updateInProgressIsResumedWithinTheGapAndKeepsTheStoredTime() {
        putUpdateInProgress();
        long stored = System.currentTimeMillis() - HOUR_MS;
        storeOfferTime(stored);
        launch();
        // A resumed in-progress update is offered even though the last offer was only an hour ago.
        assertEquals(List.of(OFFERED), ShadowRecordingFake.flows);
        assertEquals(stored, storedOfferTime());
    }

    @Test
    public void nothingIsOfferedWithoutAnAllowedUpdateOrToAFinishingActivity() {
        Activity activity = launch().get();
        // Only a flexible update is allowed here, and the assertions show it is never offered.
        play.setUpdateAvailable(BuildConfig.VERSION_CODE + 1, AppUpdateType.FLEXIBLE);
        launch();
        InAppUpdate.cek(null);

        play.setUpdateAvailable(BuildConfig.VERSION_CODE + 1);
        InAppUpdate.cek(activity);
        // The activity is finishing by the time Play's answer arrives, so no flow is started for
        // it.
        activity.finish();
        idleMainLooper();
        assertEquals(List.of(), ShadowRecordingFake.flows);
        assertEquals(-1L, storedOfferTime());
    }

    @Test
    public void playFailureIsLoggedAndALaterCheckStillRuns() {
        play.setUpdateAvailable(BuildConfig.VERSION_CODE + 1);
        play.setInstallErrorCode(InstallErrorCode.ERROR_API_NOT_AVAILABLE);
        launch();
        // A Play error starts no flow and leaves a log entry; the next launch still offers, so the
        // failed check does not block later checks.
        assertEquals(List.of(), ShadowRecordingFake.flows);
        assertFalse(ShadowLog.getLogsForTag("AP_InAppUpdate").isEmpty());

        play.setInstallErrorCode(InstallErrorCode.NO_ERROR);
        launch();
        assertEquals(List.of(OFFERED), ShadowRecordingFake.flows);
    }

    @Test
    public void checkAskedForWhileOneIsRunningIsDropped() {
        Activity activity = launch().get();
        putUpdateInProgress();
        InAppUpdate.cek(activity);
        // The second call comes while the first is still waiting for Play, and only one flow is
        // recorded.
        InAppUpdate.cek(activity);
        idleMainLooper();
        assertEquals(List.of(OFFERED), ShadowRecordingFake.flows);
    }
}
