package com.torvizo.wkremote.client.Control;

/**
 * Clears the activity's tap count when run on its handler.
 */
final class GamePadRepeatTask implements Runnable
{
    final GamePadModeActivity activity;

    GamePadRepeatTask(GamePadModeActivity activity)
    {
        this.activity = activity;
    }

    /**
     * This only resets the count; whoever posts this task chooses the delay.
     */
    @Override
    public final void run()
    {
        activity.tapCount = 0;
    }
}
