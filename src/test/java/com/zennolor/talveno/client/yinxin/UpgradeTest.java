/*
 * Runs the app's update path against UpdateServer, which serves a newer APK. The launch check
 * offers it in a dialog, and yes starts DownloadService with the file name. The service saves the
 * APK to external storage and starts the installer, while no does nothing. The check alone is also
 * tested against the installed versionCode, and a file name with ../ must not leave the storage
 * directory.
 */
package com.zennolor.talveno.client.yinxin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.talveno.client.yinxin.upgrade.DownloadService;
import com.talveno.client.yinxin.upgrade.UpgradeChecker;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import stubs.Start;
import stubs.UpdateServer;

public class UpgradeTest extends AppTest {

    /**
     * Robolectric's application, whose shadow records started services and activities instead of
     * running them.
     */
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void server() throws Exception {
        // Started before each test so UpgradeChecker has a server to ask.
        UpdateServer.start();
    }

    @Test
    public void newerAppOnTheServerIsOfferedDownloadedAndInstalled() throws Exception {
        // 3500 ms gives the launch time to check the server and show the offer.
        Start.launch(3500);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.software_update), shadowOf(dialog).getTitle());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        HelpAndAuthTest.run(100);
        assertFalse(dialog.isShowing());
        // Robolectric only records the started service, so the test builds and runs the service
        // below from this intent.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals("camclient-2.apk", intent.getStringExtra("apk_name"));

        DownloadService service = Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1).get();
        // Polls up to 50 times at 100 ms each until the service stops itself after the download.
        for (int i = 0; i < 50 && !shadowOf(service).isStoppedBySelf(); i++) {
            HelpAndAuthTest.run(100);
        }
        File apk = new File(Environment.getExternalStorageDirectory(), "camclient-2.apk");
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/www/customer/test/KV8/camclient-2.apk")), Files.readAllBytes(apk.toPath()));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void noClosesTheOfferAndDownloadsNothing() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Creating CameraModel alone is enough for the check to run and show the offer within 1000
        // ms.
        CameraModel.getInstance(app);
        HelpAndAuthTest.run(1000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        HelpAndAuthTest.run(100);
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void onlyAVersionAboveTheInstalledOneIsOffered() throws Exception {
        assertEquals("camclient-2.apk", UpgradeChecker.checkForUpdate(app));
        // With versionCode 2 installed the check offers nothing, so camclient-2.apk is not counted
        // as above it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        assertNull(UpgradeChecker.checkForUpdate(app));
    }

    @Test
    public void aFileNameLeadingOutOfTheStorageIsNotDownloaded() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A name starting with ../ would place the file in the parent of the external storage
        // directory.
        Intent intent = new Intent(app, DownloadService.class).putExtra("apk_name", "../camclient-2.apk");
        DownloadService service = Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1).get();
        // Allows up to 2 s for the service to give up and stop itself.
        for (int i = 0; i < 20 && !shadowOf(service).isStoppedBySelf(); i++) {
            HelpAndAuthTest.run(100);
        }
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Nothing is written beside the storage directory, and no installer starts.
        assertFalse(new File(Environment.getExternalStorageDirectory().getParentFile(), "camclient-2.apk").exists());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
