/*
 * Robolectric test for UpdateCard, hosted in MainActivity2 with MyApp as the application. setUp
 * starts a CloudStandIn, publishes its URL as api.host and calls TvStandIn.loopbackWifi before the
 * main screen is built. The test idles the main looper so the screen's start-up work runs, then
 * checks MingpaiManager holds no update card. It then shows a card with a hand-made UpdateInfo,
 * taps it, finds the UpdateLogActivity start and launches that screen from the same intent to read
 * its texts.
 */
package com.torvizo.wkremote.client.mingpai.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.torvizo.wkremote.client.MainActivity2;
import com.torvizo.wkremote.client.MyApp;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.mingpai.MingpaiManager;
import com.torvizo.wkremote.client.mingpai.UpdateLogActivity;
import com.umeng.update.UpdateInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubs.CloudStandIn;
import stubs.TvStandIn;

/**
 * The app-update card. The Umeng update stand-in always answers "no update", so the check the main
 * screen starts leaves no card; a card with an update opens its change log.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApp.class)
public class UpdateCardTest {
    /** The main screen a test opened: paused after it, so that it leaves the app's bus. */
    private ActivityController<MainActivity2> main;

    private CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        cloud = CloudStandIn.start(0);
        System.setProperty("api.host", cloud.url());
        TvStandIn.loopbackWifi();
    }

    @After
    public void tearDown() {
        // main stays null if building the activity failed, and then there is nothing to run down.
        if (main != null) {
            main.pause().stop().destroy();
        }
        System.clearProperty("api.host");
        cloud.stop();
    }

    @Test
    public void updateCardOpensTheLog() {
        // main is assigned inside the expression, so tearDown can destroy the activity even when a
        // later assertion fails.
        MainActivity2 activity = (main = Robolectric.buildActivity(MainActivity2.class).setup()).get();
        shadowOf(Looper.getMainLooper()).idle();
        // contains relies on equals, so this compares a fresh UpdateCard against every item the
        // manager holds.
        assertFalse(MingpaiManager.getInstance().items.contains(new UpdateCard(activity)));

        UpdateCard card = new UpdateCard(activity);
        card.updateInfo = new UpdateInfo();
        card.updateInfo.version = "2.1";
        card.updateInfo.updateLog = "Faster search";
        // show() is called after updateInfo is filled in, so the card is built from version 2.1
        // and its log.
        card.show();
        card.getView().performClick();

        Intent intent;
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (!intent.getComponent().getClassName().equals(UpdateLogActivity.class.getName()));
        UpdateLogActivity log = Robolectric.buildActivity(UpdateLogActivity.class, intent).setup().get();
        // The version label puts "Version " before updateInfo.version, so 2.1 shows as "Version
        // 2.1".
        assertEquals("Version 2.1", ((TextView) log.findViewById(R.id.update_log_version)).getText().toString());
        assertEquals("Faster search", ((TextView) log.findViewById(R.id.update_log_text)).getText().toString());
    }
}
