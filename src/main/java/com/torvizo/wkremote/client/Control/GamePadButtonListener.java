package com.torvizo.wkremote.client.Control;

import com.torvizo.wkremote.client.Control.gamepad.GamePadElement;
import com.torvizo.wkremote.client.PreferenceHelper;
import com.torvizo.wkremote.client.control.ControlManager;

/**
 * Sends the game pad to the TV: a button sends its key code, the stick its direction with the
 * action (1 held, 2 released or tapped), and the back icon (0x11111) closes the page.
 */
final class GamePadButtonListener implements GamePadElement.GamePadListener
{
    final GamePadModeActivity activity;

    GamePadButtonListener(GamePadModeActivity activity)
    {
        this.activity = activity;
    }

    // Called from the stick's repeat thread as well as from touches
    @Override
    public final void onStick(int keyCode, int action)
    {
        ControlManager.getInstance().sendTouch(keyCode, action);
    }

    @Override
    public final void onButton(int keyCode)
    {
        // The back icon closes the page without sending a key or vibrating.
        if (keyCode == 0x11111)
        {
            activity.finish();
            return;
        }
        ControlManager.getInstance().sendKey(keyCode);
        // The key is already sent before this point. Vibration defaults on, and any exception from
        // it is only logged.
        if (PreferenceHelper.getPreferenceBoolean(activity, "shakeback", true))
        {
            try
            {
                GamePadModeActivity.getVibrator(activity).vibrate(50);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
