package stubs;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The app's start, run by Robolectric (its host here): opens the launcher activity the manifest
 * names (following it when it hands on at once) and prints what the first screen shows. Run it
 * with the README's start command.
 * The cloud stand-in runs on 127.0.0.1 and "api.host" points the app at it before the app starts.
 * The TV box stand-in runs on 127.0.0.1 too, and the app's Wi-Fi is put on loopback to find it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    private static CloudStandIn cloud;
    private static TvStandIn tv;

    @BeforeClass
    public static void startStandIns() throws Exception {
        cloud = CloudStandIn.start(0);
        System.setProperty("api.host", cloud.url());
        tv = TvStandIn.start();
    }

    @AfterClass
    public static void stopStandIns() {
        cloud.stop();
        tv.stop();
    }

    @Test
    public void start() throws Exception {
        TvStandIn.loopbackWifi();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        if (launch == null) {
            System.out.println("START: the manifest names no launcher activity yet");
            return;
        }
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(launcher, launch).setup();
        Activity activity = screen.get();
        // a launcher that hands on at once (the splash without a picture) is followed to its screen
        Intent next = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        if (activity.isFinishing() && next != null) {
            launcher = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(launcher, next).setup();
            activity = screen.get();
        }
        System.out.println("START: " + launcher.getName() + " \"" + activity.getTitle() + "\"");
        print(activity.getWindow().getDecorView(), "  ");
        // closed as on leaving the app: later tests in this JVM meet none of its listeners
        screen.pause().stop().destroy();
    }

    /** Prints the text of every shown TextView (buttons included), indented by depth. */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
