/*
 * Tests the screens that push a file from the phone to the TV: the hub, the type grid filled from
 * CloudStandIn, the file list built by scanning /sdcard, and PushFileShowActivity, which sends a
 * "pushfile" request to TvStandIn. TvStandIn then fetches the file back from the phone, and
 * assertFetched compares path, status and bytes. Every opened activity is recorded so that
 * tearDown can pause it before stopping ScreenPushManager and the servers and deleting the test's
 * files. waitFor idles the main looper while it polls, because list loading and push results are
 * posted back to it.
 */
package com.torvizo.wkremote.client.pushscreen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torvizo.http.CachedHttpClient;
import com.torvizo.http.DiskCache;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.api.push.ScreenPushManager;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.manager.UdpClient;
import com.torvizo.wkremote.client.pushscreen.files.LocalFile;
import com.torvizo.wkremote.client.pushscreen.files.RemoteFileInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubs.CloudStandIn;
import stubs.TvStandIn;

/**
 * The push hub, and documents and APKs on the TV: types from the cloud stand-in, the phone's files
 * of a type (the app walks /sdcard, where this test makes a document), and the push, after which
 * the TV stand-in fetches the file from the phone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2000dp")
public class PushFileTest {

    private CloudStandIn cloud;
    /**
     * Holds every controller that open() built; tearDown pauses each one so none keeps running
     * into the next test.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private TvStandIn tv;
    private File dir;

    @Before
    public void setUp() throws Exception {
        // the scan starts at the fixed /sdcard, so the test's files go there (needs a writable /)
        dir = new File("/sdcard", "pushtest-" + System.nanoTime());
        // Fails right away when the folder cannot be made, rather than later in the list checks.
        assertTrue(dir.mkdirs());
        TvStandIn.loopbackWifi();
        tv = TvStandIn.start();
        cloud = CloudStandIn.start(0);
        System.setProperty("api.host", cloud.url());
        // Each test gets a new disk cache in a fresh temp folder, so no cached answer from an
        // earlier test is reused.
        CachedHttpClient.getInstance().init(new DiskCache(Files.createTempDirectory("cache").toFile()));
        DeviceInfo device = DeviceInfo.create(tv.address());
        device.port = TvStandIn.HTTP_PORT;
        // Only the port is set on the device; the version and push requests go to TvStandIn's HTTP
        // port at its address.
        UdpClient.setCurrentDevice(device);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : opened) {
            controller.pause();
        }
        ScreenPushManager.getInstance(RuntimeEnvironment.getApplication()).stop();
        System.clearProperty("api.host");
        if (cloud != null) {
            cloud.stop();
            tv.stop();
        }
        // Deletes the files, then the folder, then tries /sdcard itself, which delete() removes
        // only if it is empty.
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
        dir.delete();
        dir.getParentFile().delete();
    }

    /** The hub opens the photo folders, and the documents once the box reports version 168 or later. */
    @Test
    public void hubOpensMediaAndAfterTheVersionCheckDocuments() throws Exception {
        Activity hub = open(PustScreenMainActivity.class, new Intent());
        hub.findViewById(R.id.pushfile_main_media).performClick();
        // The media button starts PushScreenActivity at once, with no request to the TV.
        assertEquals(PushScreenActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());

        hub.findViewById(R.id.pushfile_main_file).performClick();
        // The document button first asks the TV for its version, and the type screen opens only
        // after the answer, hence the wait below.
        assertNotNull(tv.nextRequest("getversion", 10000));
        // peek leaves the intent queued for the get on the next line.
        waitFor(() -> shadowOf(hub).peekNextStartedActivity() != null);
        assertEquals(PustFileTyleActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The types come from the cloud; DOC lists the phone's .doc files, and a tap pushes one: the TV
     * is asked to open it in the type's viewer and fetches it from the phone.
     */
    @Test
    public void documentIsListedAndOpenedOnTheTv() throws Exception {
        File doc = new File(dir, "report.doc");
        Files.write(doc.toPath(), "quarterly report".getBytes("UTF-8"));
        // The .md file must not be listed, because the loop below accepts only .doc and .docx
        // paths.
        Files.write(new File(dir, "notes.md").toPath(), "not a document type".getBytes("UTF-8"));
        PustFileTyleActivity types = openTypes();
        // The cloud returns four types, with DOC first.
        assertEquals(4, types.gridView.getAdapter().getCount());
        assertEquals("DOC", ((RemoteFileInfo) types.gridView.getAdapter().getItem(0)).fileType);

        types.gridView.performItemClick(null, 0, 0);
        PushFileSubActivity files = open(PushFileSubActivity.class, shadowOf(types).getNextStartedActivity());
        // The list root becomes visible once loading ends, so the loop below reads a filled
        // adapter.
        waitFor(() -> files.findViewById(R.id.push_file_sub_root).getVisibility() == View.VISIBLE);
        ListView list = (ListView) files.findViewById(R.id.push_file_sub_listview);
        int row = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String path = ((LocalFile) list.getAdapter().getItem(i)).filePath;
            assertTrue(path, path.endsWith(".doc") || path.endsWith(".docx"));
            // Records the row of the test's document while every row is checked for a Word
            // extension; row stays -1 if the document is missing.
            row = path.equals(doc.getPath()) ? i : row;
        }
        assertTrue(row >= 0);

        list.performItemClick(null, row, row);
        Activity pushing = open(PushFileShowActivity.class, shadowOf(files).getNextStartedActivity());
        // The title names only the file, not its path.
        assertEquals("Pushing report.doc to the TV", ((TextView) pushing.findViewById(R.id.push_file_show_title)).getText().toString());
        // The request must carry what=open, the full phone path, and the viewer's package and app
        // name expected for the DOC type.
        TvStandIn.Request push = tv.nextRequest("pushfile", 10000);
        assertEquals("open", push.params.get("what"));
        assertEquals(doc.getPath(), push.params.get("filepath"));
        assertEquals("com.example.office", push.params.get("pkgname"));
        assertEquals("Office Viewer", push.params.get("appname"));
        assertFetched(doc);
        // The success toast follows the fetch, so it is polled for rather than read at once.
        waitFor(() -> RuntimeEnvironment.getApplication().getString(R.string.push_file_ok).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** An APK is sent to be installed, and the TV fetches it from the phone. */
    @Test
    public void apkIsInstalledOnTheTv() throws Exception {
        File apk = new File(dir, "game.apk");
        Files.write(apk.toPath(), new byte[]{'P', 'K', 3, 4, 0, 1, 2});
        // openTypes runs first, as in the missing-file test, so the types are loaded before the
        // push screen opens.
        openTypes();
        open(PushFileShowActivity.class, new Intent()
                .putExtra("INTENT_KEY_FILEPATH", apk.getPath()).putExtra("INTENT_KEY_FILETYPE", "APK"));
        TvStandIn.Request push = tv.nextRequest("pushfile", 10000);
        // An APK is sent with what=install instead of open.
        assertEquals("install", push.params.get("what"));
        assertEquals(apk.getPath(), push.params.get("filepath"));
        assertFetched(apk);
        waitFor(() -> RuntimeEnvironment.getApplication().getString(R.string.push_file_install).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A file that is gone gets the error toast, and nothing is pushed. */
    @Test
    public void missingFileIsNotPushed() throws Exception {
        openTypes();
        open(PushFileShowActivity.class, new Intent()
                .putExtra("INTENT_KEY_FILEPATH", new File(dir, "gone.doc").getPath()).putExtra("INTENT_KEY_FILETYPE", "DOC"));
        // The error toast is already up right after setup(), with no waiting, so the missing file
        // is caught before any request.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.push_file_error), ShadowToast.getTextOfLatestToast());
        // A full second with no "pushfile" request is taken to mean nothing was sent.
        assertNull(tv.nextRequest("pushfile", 1000));
    }

    /**
     * Waits until the grid has an adapter, which it gets once the cloud's types have arrived.
     */
    private PustFileTyleActivity openTypes() throws Exception {
        PustFileTyleActivity types = open(PustFileTyleActivity.class, new Intent());
        waitFor(() -> types.gridView.getAdapter() != null);
        return types;
    }

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /**
     * Waits up to ten seconds for the TV's next fetch, then compares the path, status 200 and the
     * full body with the file on disk.
     */
    private void assertFetched(File file) throws Exception {
        TvStandIn.Fetch fetch = tv.nextFetch(10000);
        assertEquals(file.getPath(), fetch.path);
        assertEquals(200, fetch.status);
        assertArrayEquals(Files.readAllBytes(file.toPath()), fetch.data);
    }

    /**
     * Polls every 20 ms for up to ten seconds and idles the main looper each round so that posted
     * results run; on timeout it fails with "timed out".
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
