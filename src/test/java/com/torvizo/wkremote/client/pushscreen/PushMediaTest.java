/*
 * Drives the photo and video push screens in Robolectric against a local TvStandIn server, with
 * MediaStoreStandIn filled by setUp with four JPEGs and one small text file registered as
 * video/mp4, spread over three buckets and ordered by the last argument to add. Each test opens
 * its screens through open, which records the controllers so tearDown can pause them before the
 * push manager and the TV server are stopped. Commands sent to the TV are read through next, which
 * keeps running the main looper while it polls. Files the TV fetches back from the phone are read
 * through tv.nextFetch. The HTTP cache, image loader, current device and MediaLoader's static
 * instance are set again before every test.
 */
package com.torvizo.wkremote.client.pushscreen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.torvizo.http.CachedHttpClient;
import com.torvizo.http.DiskCache;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.api.push.ScreenPushManager;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.manager.UdpClient;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.net.ConnectException;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.json.JSONArray;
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

import stubs.MediaStoreStandIn;
import stubs.TvStandIn;

/**
 * Photos and videos on the TV: MediaStore (a stand-in holding pictures this test makes), the
 * folder screens, the pager mirrored to the TV stand-in and the slideshow; the stand-in fetches
 * each pushed file back from the phone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2000dp")
public class PushMediaTest {

    /**
     * Started fresh for each test; its requests and its fetches from the phone are read through
     * next, assertFetched and nextFetch.
     */
    private TvStandIn tv;
    /**
     * Every controller built by open, so that tearDown can pause each screen a test opened.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * Camera holds newest at 300, middle at 200 and oldest at 100 in MediaStore order; screenshot
     * is alone in its bucket at 50.
     */
    private File newest, middle, oldest, screenshot;

    @Before
    public void setUp() throws Exception {
        TvStandIn.loopbackWifi();
        tv = TvStandIn.start();
        // A new temp directory each run, so no cached reply is shared between tests.
        CachedHttpClient.getInstance().init(new DiskCache(Files.createTempDirectory("cache").toFile()));
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
        // The app reaches its TV through the current device: the address, port and name come from
        // TvStandIn, so pushes land on the local server and the slideshow title can be checked
        // against NAME.
        DeviceInfo device = DeviceInfo.create(tv.address());
        device.port = TvStandIn.HTTP_PORT;
        device.name = TvStandIn.NAME;
        UdpClient.setCurrentDevice(device);
        // MediaLoader keeps its last result for the process: each test starts without one
        Field loader = MediaLoader.class.getDeclaredField("instance");
        loader.setAccessible(true);
        // The field is static, hence null as the target object.
        loader.set(null, null);

        File storage = Environment.getExternalStorageDirectory();
        // Installed before any file is added; each add registers a path with its MIME type and an
        // ordering value where higher means newer.
        MediaStoreStandIn media = MediaStoreStandIn.install();
        newest = picture(new File(storage, "DCIM/Camera/b_sunset.jpg"), Color.ORANGE);
        middle = new File(storage, "DCIM/Camera/clip.mp4");
        // Only the MIME type marks this as a video; the pager test compares the bytes the TV
        // fetches with these.
        Files.write(middle.toPath(), "not really a video".getBytes("UTF-8"));
        oldest = picture(new File(storage, "DCIM/Camera/a_beach.jpg"), Color.BLUE);
        screenshot = picture(new File(storage, "Pictures/Screenshots/shot.jpg"), Color.GRAY);
        // The cover has the highest value, 400, so if its bucket were listed it would come before
        // Camera; foldersShowBucketsAndOpenOne checks that it is left out.
        File cover = picture(new File(storage, "Download/VideoThumbnail/clip.jpg"), Color.BLACK);
        media.add(newest, "image/jpeg", 300);
        media.add(middle, "video/mp4", 200);
        media.add(oldest, "image/jpeg", 100);
        media.add(screenshot, "image/jpeg", 50);
        media.add(cover, "image/jpeg", 400);
    }

    @After
    public void tearDown() {
        // paused screens leave the app's event bus
        for (ActivityController<?> controller : opened) {
            controller.pause();
        }
        ScreenPushManager.getInstance(RuntimeEnvironment.getApplication()).stop();
        tv.stop();
    }

    /** The folder grid groups MediaStore by bucket, newest first, without the video covers' bucket. */
    @Test
    public void foldersShowBucketsAndOpenOne() throws Exception {
        PushScreenActivity activity = open(PushScreenActivity.class, new Intent());
        GridView grid = (GridView) activity.findViewById(R.id.forscreen_gridview);
        // The folders load off the main thread; waitFor runs the looper until the adapter has
        // rows.
        waitFor(() -> grid.getAdapter().getCount() > 0);
        // Camera's newest entry is 300 and Screenshots' is 50, so Camera is row 0 and Screenshots
        // row 1.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("Camera", ((MediaFolder) grid.getAdapter().getItem(0)).folderName);
        // The count is read from the row view: 3 for Camera, two pictures and the video.
        assertEquals("3", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.forscreen_grid_item_filecount)).getText().toString());
        assertEquals("Screenshots", ((MediaFolder) grid.getAdapter().getItem(1)).folderName);

        // Position 1 is Screenshots; its name is passed to MediaFolderActivity as
        // INTENT_KEY_FOLDER_NAME.
        grid.performItemClick(null, 1, 1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaFolderActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Screenshots", next.getStringExtra("INTENT_KEY_FOLDER_NAME"));
    }

    /** One folder is shown newest first; the popup sorts it by name and by time, and a tap opens the pager there. */
    @Test
    public void folderSortsByNameAndTimeAndOpensThePager() throws Exception {
        MediaFolderActivity activity = open(MediaFolderActivity.class, new Intent().putExtra("INTENT_KEY_FOLDER_NAME", "Camera"));
        GridView grid = (GridView) activity.findViewById(R.id.media_folder_gridview);
        // Waits until all three Camera entries are in; the default order is newest first.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        assertEquals(newest.getPath(), item(grid, 0).filePath);

        activity.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_right).performClick();
        // By name the order is a_beach.jpg, b_sunset.jpg, clip.mp4, so oldest comes first and the
        // video last.
        activity.popupWindow.getContentView().findViewById(R.id.media_folder_popup_name).performClick();
        assertEquals(oldest.getPath(), item(grid, 0).filePath);
        assertEquals(middle.getPath(), item(grid, 2).filePath);
        activity.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_right).performClick();
        // By time the order goes back to 300, 200, 100: newest first, oldest last.
        activity.popupWindow.getContentView().findViewById(R.id.media_folder_popup_time).performClick();
        assertEquals(newest.getPath(), item(grid, 0).filePath);
        assertEquals(oldest.getPath(), item(grid, 2).filePath);

        // Under time order, position 1 is the video, and the pager receives that index.
        grid.performItemClick(null, 1, 1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PushScreenMediaActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("INTENT_KEY_INIT_POSITION", -1));
    }

    /**
     * The pager shows the picture on the TV (current, then next; the TV fetches both from the
     * phone), a tap on the video plays it there, and Back clears the TV and closes the channel.
     */
    @Test
    public void pagerMirrorsToTheTv() throws Exception {
        PushScreenMediaActivity activity = open(PushScreenMediaActivity.class,
                new Intent().putExtra("INTENT_KEY_FOLDER_NAME", "Camera").putExtra("INTENT_KEY_INIT_POSITION", 0));
        // Opening at position 0 pushes the current picture; the body is a JSON array whose first
        // object's filepath names the file the TV then fetches.
        TvStandIn.Request preview = next("273");
        assertEquals(newest.getPath(), new JSONArray(preview.body).getJSONObject(0).getString("filepath"));
        // Status 200 and identical bytes show that the phone served the file the TV asked for.
        assertFetched(newest);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.push_screen_image_by_tv), ShadowToast.getTextOfLatestToast());
        assertEquals("1/3", ((TextView) activity.findViewById(R.id.pushscreen_title)).getText().toString());

        activity.viewPager.setCurrentItem(1, false);
        // Runs the page change on the main looper before the click.
        shadowOf(Looper.getMainLooper()).idle();
        activity.viewPager.getChildAt(0).performClick();
        // The play command lists one entry carrying the path and MIME type of the video.
        JSONArray play = new JSONArray(next("274").body);
        assertEquals(1, play.length());
        assertEquals(middle.getPath(), play.getJSONObject(0).getString("filepath"));
        assertEquals("video/mp4", play.getJSONObject(0).getString("mimetype"));
        TvStandIn.Fetch video;
        // Fetches for other files, such as the picture after the current one, may come first, so
        // fetches are read until the video's path turns up.
        do {
            video = tv.nextFetch(10000);
        } while (!video.path.equals(middle.getPath()));
        assertArrayEquals(Files.readAllBytes(middle.toPath()), video.data);

        // Back sends one more command and then closes the channel; after that, connecting to PORT
        // on HOST must be refused.
        activity.onBackPressed();
        next("275");
        try {
            new Socket(TvStandIn.HOST, ScreenPushManager.PORT).close();
            fail("the channel is still open");
        } catch (ConnectException expected) {
        }
    }

    /** The slideshow shows the folder's pictures only, one more every 5 s, and stops on the last. */
    @Test
    public void slideshowStepsThroughThePictures() throws Exception {
        Activity activity = open(SlideShowActivity.class,
                new Intent().putExtra("INTENT_KEY_FOLDER_NAME", "Camera").putExtra("INTENT_KEY_SLIDEPAGE", 2));
        assertEquals("Slideshow on " + TvStandIn.NAME, ((TextView) activity.findViewById(R.id.slideshow_device)).getText().toString());
        // The first push lists only Camera's two pictures in time order, newest then oldest, and
        // skips the video between them.
        JSONArray first = new JSONArray(next("273").body);
        assertEquals(2, first.length());
        assertEquals(newest.getPath(), first.getJSONObject(0).getString("filepath"));
        assertEquals(oldest.getPath(), first.getJSONObject(1).getString("filepath"));
        assertEquals("1/2", ((TextView) activity.findViewById(R.id.slideshow_count)).getText().toString());

        // idleFor moves the looper clock on by 5 s, which fires one slideshow step; that push
        // lists oldest first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(oldest.getPath(), new JSONArray(next("273").body).getJSONObject(0).getString("filepath"));
        assertEquals("2/2", ((TextView) activity.findViewById(R.id.slideshow_count)).getText().toString());
        // A further 10 s on the last picture; no pushscreen_new within 500 ms means the slideshow
        // did not step again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(tv.nextRequest("pushscreen_new", 500));

        activity.findViewById(R.id.slideshow_close).performClick();
        next("275");
    }

    /** From the pager, the slideshow starts on the shown picture even when a video comes before it. */
    @Test
    public void slideshowFromThePagerStartsOnTheShownPicture() throws Exception {
        PushScreenMediaActivity activity = open(PushScreenMediaActivity.class,
                new Intent().putExtra("INTENT_KEY_FOLDER_NAME", "Camera").putExtra("INTENT_KEY_INIT_POSITION", 2));
        // Waits until the pager has loaded its folder before the popup is opened.
        waitFor(() -> activity.folder != null);
        activity.findViewById(R.id.pushscree_right).performClick();
        activity.folderPopup.getContentView().findViewById(R.id.media_folder_popup_slide).performClick();
        Intent slides = shadowOf(activity).getNextStartedActivity();
        assertEquals(SlideShowActivity.class.getName(), slides.getComponent().getClassName());
        // pictures only: b_sunset is 0, a_beach is 1
        assertEquals(1, slides.getIntExtra("INTENT_KEY_INIT_POSITION", -1));
    }

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() takes the screen from creation through to resumed and visible before it is
        // returned.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    private static MediaFolder.MediaItem item(GridView grid, int position) {
        return (MediaFolder.MediaItem) grid.getAdapter().getItem(position);
    }

    private void assertFetched(File file) throws Exception {
        // Reads only the next fetch, waiting up to 10 s, so it must run before any other fetch is
        // queued.
        TvStandIn.Fetch fetch = tv.nextFetch(10000);
        assertEquals(file.getPath(), fetch.path);
        assertEquals(200, fetch.status);
        assertArrayEquals(Files.readAllBytes(file.toPath()), fetch.data);
    }

    /** The next pushscreen_new command with this what (others are passed over). */
    private TvStandIn.Request next(String what) throws Exception {
        // Polls for up to 10 s; each round idles the main looper so posted work can send commands,
        // then waits up to 20 ms for a request.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            TvStandIn.Request request = tv.nextRequest("pushscreen_new", 20);
            // A request with another what is consumed and dropped, so each call skips past earlier
            // commands.
            if (request != null && what.equals(request.params.get("what"))) {
                return request;
            }
        }
        throw new AssertionError("no pushscreen_new what=" + what);
    }

    private static File picture(File file, Color color) throws Exception {
        // Creates the bucket directory under external storage before the JPEG is written.
        file.getParentFile().mkdirs();
        // A 64x48 picture in one colour, written as a real JPEG that the image loader can decode
        // and that the fetch checks compare byte for byte.
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 64, 48);
        ImageIO.write(image, "jpg", file);
        return file;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // The condition is checked before each round, so one that already holds returns at
            // once; otherwise the test fails after 10 s.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // idle runs only tasks already due; the sleep gives background loaders time to post
            // their results.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
