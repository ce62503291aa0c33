/*
 * Checks Google Play for a newer app version and opens the immediate update screen when one may be
 * offered. cek hands the work to the UI thread. cekDiUiThread uses the static flag to stop
 * overlapping checks, then asks Play for update info without blocking. tanganiInfo either resumes
 * an update that is already running, or checks availability, whether an immediate update is
 * allowed, and a 24-hour limit kept in SharedPreferences before it calls mulai. Every failure is
 * logged rather than thrown to the caller.
 */
package com.jalvinix.update;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

/**
 * InAppUpdate — memeriksa update aplikasi via Google Play In-App Updates API.
 *
 *   • Update yang ditawarkan bertipe IMMEDIATE.
 *   • Update yang sedang berjalan dilanjutkan.
 *   • Jeda 24 jam agar tawaran tidak disodorkan berkali-kali dalam sehari.
 */
public final class InAppUpdate {

    private static final String TAG = "AP_InAppUpdate";
    /** requestCode dialog update Play Core. */
    private static final int REQUEST_CODE = 16720;

    private static final String PREFS = "ap_in_app_update";
    private static final String KEY_TERAKHIR_DITAWARKAN = "terakhir_ditawarkan_ms";
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms.
     */
    private static final long JEDA_TAWARAN_MS = 24L * 60L * 60L * 1000L;  // sehari

    /**
     * Set before the Play request and cleared on success, on failure and when an exception is
     * caught, so a call made while a request is pending returns early.
     */
    private static boolean sedangBerjalan = false;

    private InAppUpdate() {}

    /**
     * Menjadwalkan pemeriksaan update di UI thread. Aman dipanggil berkali-
     * kali — pemeriksaan tidak akan berjalan dua kali sekaligus.
     */
    public static void cek(final Activity activity) {
        // With a null activity nothing is scheduled and no error is logged.
        if (activity == null) return;
        try {
            // If the caller is already on the UI thread, runOnUiThread runs the check at once;
            // otherwise it posts it.
            activity.runOnUiThread(new Runnable() {
                @Override public void run() {
                    cekDiUiThread(activity);
                }
            });
        } catch (Throwable t) {
            Log.w(TAG, "Gagal menjadwalkan cek update: " + t);
        }
    }

    private static void cekDiUiThread(final Activity activity) {
        if (sedangBerjalan) return;
        sedangBerjalan = true;
        try {
            final AppUpdateManager manager =
                    AppUpdateManagerFactory.create(activity.getApplicationContext());
            Task<AppUpdateInfo> task = manager.getAppUpdateInfo();
            task.addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
                @Override public void onSuccess(AppUpdateInfo info) {
                    // Cleared before the info is handled, so a later cek can start a fresh check
                    // even if handling fails.
                    sedangBerjalan = false;
                    tanganiInfo(activity, manager, info);
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override public void onFailure(Exception e) {
                    sedangBerjalan = false;
                    Log.i(TAG, "Info update tidak tersedia: " + e);
                }
            });
        } catch (Throwable t) {
            sedangBerjalan = false;
            Log.w(TAG, "Cek update gagal: " + t);
        }
    }

    /**
     * Example: with no saved time, terakhir is 0, so selisih equals the current epoch time and is
     * far above 86,400,000, giving true; a saved time one hour old gives 3,600,000, which is too
     * small, so false.
     */
    private static boolean bolehTawarkan(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        long terakhir = sp.getLong(KEY_TERAKHIR_DITAWARKAN, 0L);
        long sekarang = System.currentTimeMillis();
        long selisih = sekarang - terakhir;
        // selisih<0 menangani koreksi jam sistem — anggap saja sudah lama berlalu.
        return selisih < 0 || selisih >= JEDA_TAWARAN_MS;
    }

    private static void tanganiInfo(Activity activity,
                                    AppUpdateManager manager,
                                    AppUpdateInfo info) {
        try {
            // The update flow needs a live activity, so a finishing activity ends the handling
            // here.
            if (activity.isFinishing()) return;

            int availability = info.updateAvailability();
            // A resumed update skips the 24-hour limit and does not refresh the saved time.
            if (availability == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                // Update sedang berjalan — lanjutkan prosesnya.
                mulai(activity, manager, info);
                return;
            }

            // Any other state, such as no update or an unknown state, is ignored without logging.
            if (availability != UpdateAvailability.UPDATE_AVAILABLE) {
                // Tidak ada update, atau tidak didukung di perangkat ini — diam.
                return;
            }

            // Hanya update IMMEDIATE yang ditawarkan.
            if (!info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                // An update that only allows the flexible type is never offered.
                return;
            }

            // The time is saved before the flow opens, so if mulai then fails, the offer still
            // waits a full day.
            if (!bolehTawarkan(activity)) return;
            simpanWaktuTawaran(activity);
            mulai(activity, manager, info);
        } catch (Throwable t) {
            Log.w(TAG, "Gagal memproses info update: " + t);
        }
    }

    private static void mulai(Activity activity,
                              AppUpdateManager manager,
                              AppUpdateInfo info) {
        try {
            AppUpdateOptions options = AppUpdateOptions.newBuilder(AppUpdateType.IMMEDIATE).build();
            // The flow's result comes back to the activity's result callback tagged with
            // REQUEST_CODE.
            manager.startUpdateFlowForResult(info, activity, options, REQUEST_CODE);
        } catch (Throwable t) {
            // Dialog tidak bisa dibuka (mis. activity sudah dihancurkan) — diam.
            Log.w(TAG, "Gagal membuka layar update: " + t);
        }
    }

    /**
     * apply writes to disk in the background, but the in-memory value is visible to bolehTawarkan
     * at once.
     */
    private static void simpanWaktuTawaran(Context ctx) {
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit()
                .putLong(KEY_TERAKHIR_DITAWARKAN, System.currentTimeMillis())
                .apply();
    }
}
