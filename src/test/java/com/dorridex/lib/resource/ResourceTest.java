/*
 * Robolectric tests for copying the resource package out of the assets and updating it from the
 * stub resource server, both driven through HQJniGameLib's static entry points. Each run is
 * asynchronous: a helper starts it and waits until its status leaves WAIT, and the test then
 * checks the res, tmp and download directories from ResourcePaths and the version and channel kept
 * in shared preferences. The order that matters is copy, then update, then copy. The first copy
 * stores the version and channel, the update fetches newer files into the download directory
 * through the tmp directory, and the next copy moves them into the res directory.
 */
package com.dorridex.lib.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.dorridex.TestApp;
import com.dorridex.lib.interfaces.HQICopyResListener;
import com.dorridex.lib.interfaces.HQJniGameLib;
import com.dorridex.lib.recorder.Reporter;
import com.dorridex.stubs.StubServers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Copying the resource package out of the assets, and updating it from the resource server. */
@RunWith(RobolectricTestRunner.class)
public class ResourceTest {

    private Context app;
    private ResourcePaths paths;

    @Before
    public void startApp() throws Exception {
        // Both are set again before every test, so no test sees another's context.
        app = TestApp.start();
        paths = ResourcePaths.getInstance();
        // StubServers settings are static and outlive a test, so one test's "../" prefix or
        // ignored Range header would otherwise carry into the next.
        StubServers.localDir = "";
        StubServers.rangeHonoured = true;
        for (String dir : new String[] { paths.resDir, paths.tmpDir, paths.downloadDir }) {
            // listFiles gives null while a directory does not exist yet; the files != null check
            // then ends the loop at once. Only entries directly inside each directory are deleted.
            File[] files = new File(dir).listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                files[i].delete();
            }
        }
    }

    private SharedPreferences prefs() {
        // The preferences file where the code under test keeps __hq_res_ver_ and
        // __hq_res_channel_, so tests can read and change them.
        return app.getSharedPreferences("__hq_game_sp__", Context.MODE_PRIVATE);
    }

    private static String read(String dir, String name) throws Exception {
        // A missing file throws NoSuchFileException here, so an absent file fails the test with an
        // exception, not an assertion.
        return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
    }

    private static void write(String dir, String name, String text) throws Exception {
        // The directory may not exist yet, for example tmpDir before any download. Files.write
        // then replaces any earlier content.
        new File(dir).mkdirs();
        Files.write(new File(dir, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static void copyAssets() throws Exception {
        HQJniGameLib.copyAssets();
        // Ends once the status is SUCCESS or FAIL; callers assert which one.
        TestApp.runUntil(() -> HQJniGameLib.getCopyAssetsStatus() != HQJniGameLib.COPY_ASSETS_STATUS_WAIT);
    }

    private static void updateRes() throws Exception {
        HQJniGameLib.updateRes();
        TestApp.runUntil(() -> HQJniGameLib.getUpdateResStatus() != HQJniGameLib.UPDATE_RES_STATUS_WAIT);
    }

    @Test
    public void copyAssetsCopiesTheListAndStoresVersionAndChannel() throws Exception {
        copyAssets();
        assertEquals(HQJniGameLib.COPY_ASSETS_STATUS_SUCCESS, HQJniGameLib.getCopyAssetsStatus());
        assertEquals(100, HQJniGameLib.getCopyAssetsProgress());
        // with the channel stored, files waiting in the download dir are moved in
        write(paths.downloadDir, "extra.dat", "downloaded");

        // The second copy runs with the version and channel from the first one already stored.
        copyAssets();

        assertEquals(HQJniGameLib.COPY_ASSETS_STATUS_SUCCESS, HQJniGameLib.getCopyAssetsStatus());
        assertEquals(100, HQJniGameLib.getCopyAssetsProgress());
        assertEquals("resolution=960x640\nsound=on\n", read(paths.resDir, "game.cfg"));
        assertTrue(new File(paths.resDir, "level1.dat").exists());
        assertTrue(new File(paths.resDir, "logo.txt").exists());
        assertEquals("downloaded", read(paths.resDir, "extra.dat"));
        // The download is moved into res, not copied: no copy is left behind.
        assertFalse(new File(paths.downloadDir, "extra.dat").exists());
        assertEquals(1, prefs().getInt("__hq_res_ver_", 0));
        assertEquals("dorridex001", prefs().getString("__hq_res_channel_", ""));
    }

    @Test
    public void sameChannelAndVersionCopiesOnlyRequiredAndMissingFiles() throws Exception {
        copyAssets();
        // game.cfg is copied again even when the channel and version match, so this change must be
        // undone.
        write(paths.resDir, "game.cfg", "changed");
        // level1.dat exists and is not always copied, so the change must survive; logo.txt is
        // missing and must come back.
        write(paths.resDir, "level1.dat", "changed");
        new File(paths.resDir, "logo.txt").delete();

        copyAssets();

        assertEquals("resolution=960x640\nsound=on\n", read(paths.resDir, "game.cfg"));
        assertEquals("changed", read(paths.resDir, "level1.dat"));
        assertEquals("logo placeholder\n", read(paths.resDir, "logo.txt"));
    }

    @Test
    public void changedChannelCopiesAllAndDropsStaleDownloads() throws Exception {
        copyAssets();
        write(paths.resDir, "level1.dat", "changed");
        write(paths.downloadDir, "stale.dat", "stale");
        // commit stores the change before returning, so the next copy sees a different channel.
        prefs().edit().putString("__hq_res_channel_", "another").commit();

        copyAssets();

        // A channel change copies every file, so the local edit is overwritten. The stale download
        // is deleted rather than moved in.
        assertEquals("level 1 placeholder data\n", read(paths.resDir, "level1.dat"));
        assertFalse(new File(paths.resDir, "stale.dat").exists());
        assertFalse(new File(paths.downloadDir, "stale.dat").exists());
        assertEquals("dorridex001", prefs().getString("__hq_res_channel_", ""));
    }

    @Test
    public void updateDownloadsNewerFilesThenCopyBringsThemIn() throws Exception {
        copyAssets();
        // the first bytes of level2.dat are already in the tmp dir: the download resumes
        write(paths.tmpDir, "level2.dat", "level 2 ");

        // The tmp file holds 8 bytes, so the stub server gets "bytes=8-" and answers 206 with the
        // rest; joined, they must give the whole file.
        updateRes();

        assertEquals(HQJniGameLib.UPDATE_RES_STATUS_SUCCESS, HQJniGameLib.getUpdateResStatus());
        assertEquals(100, HQJniGameLib.getUpdateResProgress());
        // 2 is the stub server's resVer.
        assertEquals(2, Reporter.getTempResVersion(app));
        assertEquals("level 2 placeholder data\n", read(paths.downloadDir, "level2.dat"));
        // its MD5 starts with 0
        assertTrue(new File(paths.downloadDir, "font.dat").exists());

        // files that already match are not downloaded again
        long modified = new File(paths.downloadDir, "logo.txt").lastModified();
        // Back-dating by 100 seconds means any rewrite by the second update would give a new
        // modification time, so equality below proves logo.txt was not fetched again.
        new File(paths.downloadDir, "logo.txt").setLastModified(modified - 100000);
        updateRes();
        assertEquals(HQJniGameLib.UPDATE_RES_STATUS_SUCCESS, HQJniGameLib.getUpdateResStatus());
        assertEquals(modified - 100000, new File(paths.downloadDir, "logo.txt").lastModified());

        // This copy moves the downloaded version 2 files into res and stores version 2.
        copyAssets();
        assertEquals("logo placeholder, version 2\n", read(paths.resDir, "logo.txt"));
        assertTrue(new File(paths.resDir, "font.dat").exists());
        assertEquals(2, prefs().getInt("__hq_res_ver_", 0));
    }

    @Test
    public void malformedResourceListFailsTheCopy() throws Exception {
        ResourceCopier copier = new ResourceCopier();
        // The list here holds only one name, which the copier must reject as malformed.
        copier.context = TestApp.withAssets("res/reslist", "game.cfg\n");
        copier.resDir = paths.resDir;
        copier.downloadDir = paths.downloadDir;
        // A one-element array, because the anonymous listener cannot assign a local variable.
        final String[] result = { null };
        copier.copyListener = new HQICopyResListener() {
            public void onCopyStep(float progress) {
            }

            public void onCopyFail() {
                result[0] = "fail";
            }

            public void onCopySuccess() {
                result[0] = "success";
            }
        };

        // CopyThread is an inner class, so it is created on this copier instance.
        copier.new CopyThread().start();
        TestApp.runUntil(() -> result[0] != null);

        assertEquals("fail", result[0]);
        // 0 is the default, so a failed copy stores no version.
        assertEquals(0, prefs().getInt("__hq_res_ver_", 0));
    }

    @Test
    public void updateSkipsAWholeTempFileAndRestartsWhenRangeIsIgnored() throws Exception {
        copyAssets();
        // level2.dat is already whole in the tmp dir: nothing of it is left to fetch
        write(paths.tmpDir, "level2.dat", "level 2 placeholder data\n");
        updateRes();
        assertEquals(HQJniGameLib.UPDATE_RES_STATUS_SUCCESS, HQJniGameLib.getUpdateResStatus());
        assertEquals("level 2 placeholder data\n", read(paths.downloadDir, "level2.dat"));

        // a server that ignores the Range header answers 200 with the whole file
        new File(paths.downloadDir, "level2.dat").delete();
        write(paths.tmpDir, "level2.dat", "level 2 ");
        StubServers.rangeHonoured = false;
        updateRes();
        assertEquals(HQJniGameLib.UPDATE_RES_STATUS_SUCCESS, HQJniGameLib.getUpdateResStatus());
        // The 200 reply carries all 25 bytes from the start, so the result must be exactly the
        // file, not the 8 tmp bytes followed by it.
        assertEquals("level 2 placeholder data\n", read(paths.downloadDir, "level2.dat"));
    }

    @Test
    public void updateFailsOnBadMd5BadPathAndNoNetwork() throws Exception {
        copyAssets();
        // a partial download that is not the file's start: the resumed file's MD5 does not match
        write(paths.tmpDir, "level2.dat", "XXXXXXXX");
        updateRes();
        // The server sends bytes 8 onward after "XXXXXXXX", and the joined file's MD5 differs from
        // the listed one.
        assertEquals(HQJniGameLib.UPDATE_RES_STATUS_FAIL, HQJniGameLib.getUpdateResStatus());
        // The temp version stays 0 when the update fails.
        assertEquals(0, Reporter.getTempResVersion(app));

        // Removed so the next failure comes only from the path.
        new File(paths.tmpDir, "level2.dat").delete();
        // Every local path in the answer becomes "../" plus the file name.
        StubServers.localDir = "../";
        updateRes();
        assertEquals(HQJniGameLib.UPDATE_RES_STATUS_FAIL, HQJniGameLib.getUpdateResStatus());
        // Nothing is written in the directory above downloadDir.
        assertFalse(new File(paths.downloadDir, "../font.dat").exists());

        StubServers.localDir = "";
        TestApp.networkOff();
        // The status is checked after only running the main looper's pending tasks, without
        // TestApp.runUntil, so FAIL must already be set by then.
        HQJniGameLib.updateRes();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HQJniGameLib.UPDATE_RES_STATUS_FAIL, HQJniGameLib.getUpdateResStatus());
    }
}
