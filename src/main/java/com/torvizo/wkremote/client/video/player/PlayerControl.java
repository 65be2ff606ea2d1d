package com.torvizo.wkremote.client.video.player;

/**
 * What a player tells the screen that started it.
 */
public final class PlayerControl {

    /**
     * 200: the video plays on the box and the control panel may open; 300: it plays, without the
     * control panel.
     */
    public interface ActionListener {
        /**
         * MoreTvPlayer calls this after the box has answered "success".
         */
        void onPlayerAction(int actionCode);
    }
}
