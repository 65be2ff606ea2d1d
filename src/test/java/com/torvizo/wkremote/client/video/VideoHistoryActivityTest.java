/*
 * Tests VideoHistoryActivity against the cloud and box set up by VideoStandIns, which are stopped
 * after each test. The test saves one watched episode through VideoHistoryManager, runs the
 * new-episode sync in syncNewEpisodes, and then opens new screens. Those screens check the list
 * row, the red dot, the "icon_video_history" preference, the achievement count and clearing.
 * syncNewEpisodes fills VideoHistoryLoader's fields directly and waits for its loading flag to
 * fall.
 */
package com.torvizo.wkremote.client.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torvizo.wkremote.client.DBEntityClass.VideoHistoryModel;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.api.DianboApi;
import com.torvizo.wkremote.client.videohistory.VideoHistoryShareActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoHistoryActivityTest {
    private VideoStandIns standIns;

    @Before
    public void setUp() throws Exception {
        // The constructor starts both servers and sets the current device, so stop() must run
        // after every test.
        standIns = new VideoStandIns();
    }

    @After
    public void tearDown() {
        standIns.stop();
    }

    /**
     * The history lists a watched series under "Today"; the new-episode sync puts a red dot on it,
     * the achievement screen counts it, and "clear" empties the list.
     */
    @Test
    public void historyShowsNewEpisodeAndClears() throws Exception {
        // This first screen only supplies the Activity used to save and sync; a second screen is
        // built after the sync, and its list is the one checked.
        VideoHistoryActivity screen = Robolectric.buildActivity(VideoHistoryActivity.class).setup().get();
        // episode 1 was the newest when it was watched; the cloud now has episode 2
        VideoData.VideoDetail series = new VideoData.VideoDetail();
        series.name = "Harbour Lights";
        series.vid = "m1001";
        series.from = "dsm";
        series.sid = "ms1001";
        series.episode = "1";
        VideoData.EpisodeInfo first = new VideoData.EpisodeInfo();
        first.episode = "1";
        first.sid = "m1001-1";
        // The series' episode "1" equals the watched episode "1", so the saved row is the newest
        // episode at the time it was watched.
        VideoHistoryModel watched = VideoHistoryModel.getVideoEpisodesHistoryAdapter(series, first);
        VideoHistoryManager.saveHistory(screen, watched);
        syncNewEpisodes(screen);

        screen = Robolectric.buildActivity(VideoHistoryActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.video_history_act_listview);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Harbour Lights", ((TextView) row.findViewById(R.id.video_history_title)).getText().toString());
        // The row was saved during this test, so its day column shows the label for today.
        assertEquals(screen.getString(R.string.video_history_jin), ((TextView) row.findViewById(R.id.video_history_day)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.video_history_redpoint).getVisibility());
        // The sync also sets "icon_video_history" to true in the "preference" file.
        assertTrue(screen.getSharedPreferences("preference", Context.MODE_PRIVATE).getBoolean("icon_video_history", false));

        VideoHistoryShareActivity achievement = Robolectric.buildActivity(VideoHistoryShareActivity.class).setup().get();
        // The count argument is 1L, for the single saved series.
        assertEquals(achievement.getString(R.string.video_history_achievement_count, 1L),
                ((TextView) achievement.findViewById(R.id.video_history_share_count)).getText().toString());

        screen.findViewById(R.id.video_history_act_clear).performClick();
        // Once the list is cleared, the no-data view shows.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.video_history_no_data).getVisibility());
    }

    /** What MainActivity2 sends on its message 200: the rows whose watched episode was the newest. */
    private static void syncNewEpisodes(Activity activity) throws InterruptedException {
        VideoHistoryLoader loader = VideoHistoryLoader.getInstance();
        // The loader's fields are filled by hand: a weak reference to the screen, the recent
        // history, and a copy of that history for the request.
        loader.activityRef = new WeakReference<Activity>(activity);
        loader.history = VideoHistoryManager.getRecentHistory(activity);
        List<VideoHistoryModel> list = new ArrayList<VideoHistoryModel>(loader.history);
        // The flag is raised before the call, and the wait below ends only when it is false again.
        loader.loading = true;
        // The instance is fetched before the static updateHistory call; its return value is not
        // used.
        DianboApi.getInstance(activity);
        DianboApi.updateHistory(list, new HistorySyncListener(loader));
        VideoStandIns.waitFor(() -> !loader.loading);
    }
}
