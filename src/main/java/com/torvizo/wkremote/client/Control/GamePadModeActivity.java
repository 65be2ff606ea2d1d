/*
 * Runs a full-screen gamepad screen made of a GamePadView that sends input to a
 * GamePadButtonListener. The button listener and the repeat task are built with this activity, and
 * its package-visible fields hold state that is shared across presses: a handler, a tap count and
 * a vibrator that is looked up on first use.
 */
package com.torvizo.wkremote.client.Control;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;

import com.torvizo.wkremote.client.Control.gamepad.GamePadElement;
import com.torvizo.wkremote.client.Control.gamepad.GamePadView;

public class GamePadModeActivity extends Activity
{
    int tapCount;
    GamePadElement.GamePadListener padListener;
    Runnable repeatTask;
    private GamePadView gamePadView;
    Handler handler;
    Vibrator vibrator;

    public GamePadModeActivity()
    {
        // Stays null until onCreate, so nothing can post to it before then.
        handler = null;
        tapCount = 0;
        padListener = new GamePadButtonListener(this);
        repeatTask = new GamePadRepeatTask(this);
    }

    // Looks up the vibrator service on first use
    static Vibrator getVibrator(GamePadModeActivity activity)
    {
        if (activity.vibrator == null)
        {
            activity.vibrator = (Vibrator)activity.getSystemService(Context.VIBRATOR_SERVICE);
        }
        return activity.vibrator;
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        // 1024 is FLAG_FULLSCREEN and feature 1 is FEATURE_NO_TITLE; both have to be set before
        // setContentView.
        getWindow().setFlags(1024, 1024);
        requestWindowFeature(1);
        gamePadView = new GamePadView(this, padListener);
        handler = new Handler();
        setContentView(gamePadView);
    }

}
