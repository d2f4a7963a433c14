/*
 * Robolectric tests run MainActivity's version check against the server's version config, which
 * serve rewrites per test. The installed versionCode is 1, so a served code of 2 brings up the
 * update dialog. In suggest mode the dialog can be declined with 取消; in force mode it offers no
 * way out, and an unknown mode only toasts a fault. The forced path is followed through the
 * progress dialog to the downloaded APK and its install intent, and stopping the stub server
 * covers a failed download. check starts an extra VersionManager run so a test can see whether its
 * listener lets the caller go on.
 */
package com.jalsano.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.google.gson.JsonObject;
import com.jalsano.app.activities.MainActivity;
import com.jalsano.app.helpers.VersionManager;
import com.jalsano.app.utils.UGFile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J3: MainActivity's version check against the server's version config, the dialogs, the APK download and install. */
public class VersionTest extends AppTestCase {

    /** The Android entry (id "2") of the server's version config. */
    private void serve(String mode, String versionCode) {
        // Index 1 of "configs" is the Android entry. It is changed in place in the server state,
        // so the next version request already sees the new values.
        JsonObject android = server.state().version.getAsJsonArray("configs").get(1).getAsJsonObject();
        android.addProperty("mode", mode);
        android.addProperty("versionCode", versionCode);
        // These two fields make up the dialog message "版本号为: 1.1.0\n修复若干问题".
        android.addProperty("version", "1.1.0");
        android.addProperty("desc", "修复若干问题");
    }

    private MainActivity startMain() {
        // MainActivity starts its own version check during setup. The tests then wait on what that
        // check shows.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private AlertDialog waitForDialog() {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The dialog only appears after the server's reply, so it is polled rather than
                // read once.
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String text(AlertDialog dialog, int which) {
        Button b = dialog.getButton(which);
        // A missing or hidden button reads as "". This lets the forced-update test assert that
        // there is no way out by comparing with an empty string.
        return b == null || b.getVisibility() != android.view.View.VISIBLE ? "" : b.getText().toString();
    }

    /** Starts a version check of its own on the screen; the flag turns true once it lets its caller go on. */
    private static boolean[] check(MainActivity main) {
        // A one-element array lets the anonymous listener write the flag. Only onLoadSuccess sets
        // it; onExitApp and onLoadFail leave it false.
        final boolean[] done = new boolean[1];
        new VersionManager(main).check(new VersionManager.OnLoadVersionDataListener() {
            @Override
            public void onLoadSuccess() {
                done[0] = true;
            }

            @Override
            public void onExitApp() {
            }

            @Override
            public void onLoadFail() {
            }
        });
        return done;
    }

    @Test
    public void currentVersionShowsNoDialog() {
        // the installed versionCode is 1
        serve("suggest", "1");
        MainActivity main = startMain();
        final boolean[] done = check(main);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done[0];
            }
        });
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void suggestedUpdateCanBeDeclined() {
        serve("suggest", "2");
        MainActivity main = startMain();
        AlertDialog dialog = waitForDialog();
        assertEquals("版本号为: 1.1.0\n修复若干问题", shadowOf(dialog).getMessage().toString());
        assertEquals("更新提示", shadowOf(dialog).getTitle().toString());
        assertEquals("确定", text(dialog, DialogInterface.BUTTON_POSITIVE));
        assertEquals("取消", text(dialog, DialogInterface.BUTTON_NEGATIVE));
        // Declining closes the dialog without the download toast and without starting any
        // activity.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNull("no download started", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void forcedUpdateDownloadsIntoTheAppFolderAndInstalls() throws Exception {
        serve("force", "2");
        final MainActivity main = startMain();
        AlertDialog dialog = waitForDialog();
        assertEquals("更新", text(dialog, DialogInterface.BUTTON_POSITIVE));
        assertEquals("a forced update offers no way out", "", text(dialog, DialogInterface.BUTTON_NEGATIVE));
        // The back key does not close a forced-update dialog either.
        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("nor does the back key", dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast("正在启动下载..."));
        // Pressing 更新 opens a separate progress dialog, which becomes the latest one recorded.
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        // the progress dialog is shown; a download from the stub server may end within the idle
        assertNotEquals(dialog, progress);

        final Intent[] install = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity consumes the entry it returns, so the intent is kept
                // while polling.
                install[0] = shadowOf(main).getNextStartedActivity();
                return install[0] != null;
            }
        });
        // The APK is saved as jalsano.apk under UGFile's base path. The install intent must point
        // at exactly that file.
        File apk = new File(UGFile.getBasePath(), "jalsano.apk");
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals(apk.getAbsolutePath(), install[0].getData().getPath());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The file holds the stub server's body for that name, which proves the bytes were really
        // written to disk.
        assertEquals("stub apk jalsano.apk", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("已经下载到手机中"));
        // The progress dialog closes once the download has finished.
        assertFalse(progress.isShowing());
    }

    @Test
    public void unknownModeReportsAFault() {
        // Any mode other than suggest or force shows the data-fault toast and no dialog.
        serve("beta", "2");
        startMain();
        toasted("网络或数据异常，请稍后再试");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void decliningASuggestedUpdateLetsTheCallerGoOn() {
        serve("suggest", "2");
        MainActivity main = startMain();
        waitForDialog();
        // A second check starts while MainActivity's own dialog is still showing. The test waits
        // for the second dialog and declines that one.
        final boolean[] done = check(main);
        final AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != first;
            }
        });
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Declining a suggested update calls onLoadSuccess, so the caller goes on.
        assertTrue(done[0]);
    }

    @Test
    public void progressDialogClosesWhenTheDownloadFails() {
        serve("force", "2");
        MainActivity main = startMain();
        AlertDialog dialog = waitForDialog();
        // The version reply has already arrived, so stopping the server here makes only the APK
        // download fail.
        StubServer.stop();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // On failure the progress dialog closes too, and no install intent is started.
                return !progress.isShowing();
            }
        });
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
