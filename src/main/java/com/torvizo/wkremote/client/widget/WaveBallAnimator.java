/*
 * Drives the WaveBallView animation as a frame task that reposts itself on the view every 32 ms.
 * Each run requests a redraw, advances the view's mode state machine and fill level, rebuilds the
 * wave path from the time elapsed since startTime, schedules itself again and eases rotation
 * toward tilt. It reads and writes the view's fields directly, through runs posted to the view.
 */
package com.torvizo.wkremote.client.widget;

import android.support.v4.view.ViewCompat;

final class WaveBallAnimator implements Runnable {

    final WaveBallView ballView;

    WaveBallAnimator(WaveBallView ballView) {
        this.ballView = ballView;
    }

    @Override
    public final void run() {
        // The redraw happens after this run returns, so it already sees the state changed below.
        ballView.invalidate();

        // Modes cycle as follows. TEXT_PERCENT drains the level to 0, TEXT_LEVEL climbs to
        // targetLevel, IMAGE_HOOK and IMAGE_BOUNDS raise alpha and hold, IMAGE_ALPHA fades it out,
        // and TEXT_FULL keeps tracking the target.
        switch (ballView.mode) {
            case WaveBallView.WaveMode.IMAGE_HOOK:
            case WaveBallView.WaveMode.IMAGE_BOUNDS: {
                ballView.alpha += 20;
                if (ballView.alpha > 255) {
                    ballView.mode = WaveBallView.WaveMode.IMAGE_BOUNDS;
                }
                // Alpha keeps climbing by 20 past 255 in IMAGE_BOUNDS, where the hook is drawn at
                // full alpha, so the hook stays on for about a dozen frames before it fades out.
                if (ballView.alpha > 500) {
                    ballView.alpha = 255;
                    ballView.mode = WaveBallView.WaveMode.IMAGE_ALPHA;
                }
                break;
            }
            case WaveBallView.WaveMode.IMAGE_ALPHA: {
                // Starting from 255 in steps of 30, alpha reaches -15 on the ninth frame, is
                // clamped to 0, and hands over to TEXT_FULL.
                ballView.alpha -= 30;
                if (ballView.alpha < 0) {
                    ballView.alpha = 0;
                    ballView.mode = WaveBallView.WaveMode.TEXT_FULL;
                }
                break;
            }
            // No break: TEXT_LEVEL falls through into TEXT_FULL, so the level keeps moving
            // toward the target even on the frame it switches to IMAGE_HOOK.
            case WaveBallView.WaveMode.TEXT_LEVEL:
                if (ballView.level == ballView.targetLevel) {
                    ballView.mode = WaveBallView.WaveMode.IMAGE_HOOK;
                }
            case WaveBallView.WaveMode.TEXT_FULL:
                // The level moves at most 2 per frame and never overshoots: level 37 heading to 40
                // becomes 39, then 40 through the clamp.
                if (ballView.targetLevel > ballView.level) {
                    int level = ballView.level + 2;
                    if (level > ballView.targetLevel) {
                        level = ballView.targetLevel;
                    }
                    ballView.setLevelInternal(level);
                } else if (ballView.targetLevel < ballView.level) {
                    int level = ballView.level - 2;
                    if (level < ballView.targetLevel) {
                        level = ballView.targetLevel;
                    }
                    ballView.setLevelInternal(level);
                }
                break;
            case WaveBallView.WaveMode.TEXT_PERCENT: {
                // Example: level 5 becomes 3, then 1, then -1, which is clamped to 0 and switches
                // the mode to TEXT_LEVEL.
                int level = ballView.level - 2;
                if (level < 0) {
                    ballView.mode = WaveBallView.WaveMode.TEXT_LEVEL;
                    level = 0;
                }
                ballView.setLevelInternal(level);
                break;
            }
        }

        final long now = System.currentTimeMillis();
        final long deltaMillis = now - ballView.startTime;
        WaveBallView.updateWavePath(ballView, deltaMillis);
        // Nothing in this run stops the loop, because it reposts itself every time.
        ViewCompat.postOnAnimationDelayed(ballView, this, 32);

        if (Math.abs(ballView.tilt - ballView.rotation) > 0.5f) {
            // ease the rotation toward the tilt
            float delta = ballView.tilt - ballView.rotation;
            // Each frame closes 10% of the gap. With tilt 10 and rotation 0, rotation goes to 1,
            // then 1.9, then 2.71, and stops once it is within 0.5 of tilt.
            ballView.rotation += delta * 0.1f;
        }
    }

}
