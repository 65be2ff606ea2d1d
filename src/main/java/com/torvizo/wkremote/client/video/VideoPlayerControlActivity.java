/*
 * Works the video playing on the box from the phone. onCreate reads the parallel sid, title and
 * episode lists and the vid from the intent, then picks the details to use:
 * VideoPlayState.currentVideo when its vid matches, else a minimal detail built from the extras.
 * Each button sends one key through ControlManager. An episode tap builds an EpisodeInfo from the
 * lists at that position and passes it to MoreTvPlayer with the chosen video.
 */
package com.torvizo.wkremote.client.video;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.activity.AboutActivity;
import com.torvizo.wkremote.client.control.ControlManager;
import com.torvizo.wkremote.client.video.player.MoreTvPlayer;
import com.torvizo.wkremote.client.video.player.VideoPlayState;

import java.util.ArrayList;

/**
 * Control panel of the video playing on the box: pause, seek and volume go to the box as keys,
 * and an episode tap plays that episode.
 */
public class VideoPlayerControlActivity extends AboutActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    /**
     * BUTTON_IDS and KEY_CODES are parallel: the button at index i sends the key at index i, so
     * both must keep the same order and length; for example index 4, volume up, sends
     * KEYCODE_VOLUME_UP.
     */
    private static final int[] BUTTON_IDS = {R.id.video_control_rewind, R.id.video_control_play,
            R.id.video_control_forward, R.id.video_control_volume_down, R.id.video_control_volume_up};
    private static final int[] KEY_CODES = {KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_CENTER,
            KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_UP};

    private VideoData.VideoDetail video;
    private ArrayList<String> sids;
    private ArrayList<String> titles;
    private ArrayList<String> episodes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_player_control_act);
        Intent intent = getIntent();
        sids = intent.getStringArrayListExtra("INTENT_KEY_SSIDS");
        titles = intent.getStringArrayListExtra("INTENT_KEY_TITLE");
        episodes = intent.getStringArrayListExtra("INTENT_KEY_EPISODE");
        String vid = intent.getStringExtra("INTENT_KEY_VID");
        // The details last loaded describe this video when their vid matches; otherwise the extras do.
        video = VideoPlayState.getInstance().currentVideo;
        // A missing vid extra never equals a stored vid, so the fallback is built then too, with
        // vid null.
        if (video == null || video.vid == null || !video.vid.equals(vid)) {
            video = new VideoData.VideoDetail();
            video.vid = vid;
            // The fallback has no name, so the title line below shows the generic control title
            // for it.
            video.from = "dsm";
            video.sid = intent.getStringExtra("INTENT_KEY_MORETV_SID");
            video.contentType = intent.getStringExtra("INTENT_KEY_CONTENT_TYPE");
            video.pic = intent.getStringExtra("INTENT_KEY_VIDEO_IMAGE_URL");
        }
        setTitle(video.name != null ? video.name : getString(R.string.video_control_title));
        // The poster always comes from the extra, even when currentVideo supplies the other
        // details.
        ImageLoader.getInstance().displayImage(intent.getStringExtra("INTENT_KEY_VIDEO_IMAGE_URL"),
                (ImageView) findViewById(R.id.video_control_poster));
        for (int id : BUTTON_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        GridView grid = (GridView) findViewById(R.id.video_control_episodes);
        grid.setAdapter(new ArrayAdapter<String>(this, R.layout.video_episodes_item, R.id.video_episodes_item_text,
                episodes != null ? episodes : new ArrayList<String>()));
        grid.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every button id is compared, and each match sends its key.
        for (int i = 0; i < BUTTON_IDS.length; i++) {
            if (BUTTON_IDS[i] == v.getId()) {
                ControlManager.getInstance().sendKey(KEY_CODES[i]);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        VideoData.EpisodeInfo episode = new VideoData.EpisodeInfo();
        // sids and titles may be shorter than episodes or absent; such a position gets null
        // instead of failing, e.g. position 5 with three sids gives sid null.
        episode.sid = sids != null && sids.size() > position ? sids.get(position) : null;
        episode.title = titles != null && titles.size() > position ? titles.get(position) : null;
        // position comes from the grid, whose items are exactly episodes, so it is within range.
        episode.episode = episodes.get(position);
        MoreTvPlayer.getInstance().play(this, getSupportFragmentManager(), video, episode, null);
    }
}
