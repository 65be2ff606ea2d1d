/*
 * Application subclass that sets up shared services on the main thread in onCreate, before any
 * activity runs. In order, it starts the Sugar database and flags it ready, sets the file opener's
 * mode, gives the HTTP client a disk cache, and configures the image loader with a HEAD-checking
 * downloader. It then creates the UdpClient and DeviceManager singletons and registers a
 * connectivity receiver. Other classes reach this object through getInstance or from, which cast
 * the application context.
 */
package com.torvizo.wkremote.client;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.orm.SugarContext;
import com.torvizo.http.CachedHttpClient;
import com.torvizo.http.DiskCache;
import com.torvizo.wkremote.client.Util.FileOpener;
import com.torvizo.wkremote.client.api.HeadCheckingImageLoader;
import com.torvizo.wkremote.client.device.DeviceManager;
import com.torvizo.wkremote.client.manager.UdpClient;
import com.torvizo.wkremote.client.receiver.NetworkChangedReceiver;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Sets up what the screens expect before the first one opens: the database, the HTTP client, the
 * image loader, the UDP client and device manager (on the main thread) and the network receiver.
 */
public class MyApp extends Application {
    /**
     * True once Sugar has started; the video history calls do nothing before that.
     */
    public final AtomicBoolean databaseReady = new AtomicBoolean(false);

    /**
     * Built in the constructor, before onCreate; its directMode flag keeps its default until
     * onCreate sets it.
     */
    public FileOpener fileOpener = new FileOpener(this);

    public static MyApp getInstance(Context context) {
        // The cast holds only while the manifest names this class as the application; otherwise it
        // throws ClassCastException.
        return (MyApp) context.getApplicationContext();
    }

    public static MyApp from(Activity activity) {
        return (MyApp) activity.getApplicationContext();
    }

    /**
     * Called by every fragment on destroy; nothing to do in this build.
     */
    public static void onFragmentDestroyed(Activity activity) {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SugarContext.init(this);
        // Set only after init returns, so no reader sees true while Sugar is still starting.
        databaseReady.set(true);
        // From API 24 on, files are written directly to the folder the caller names.
        fileOpener.directMode = Build.VERSION.SDK_INT >= 24;
        // The HTTP cache lives in an "http" folder under the app's cache directory, which the
        // system may clear.
        CachedHttpClient.getInstance().init(new DiskCache(new File(getCacheDir(), "http")));
        // HeadCheckingImageLoader replaces the library's default downloader for every image the
        // app loads through ImageLoader.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .imageDownloader(new HeadCheckingImageLoader(this))
                .build());
        // The return values are discarded; these calls only make sure both singletons are built
        // here on the main thread before any screen asks for them.
        UdpClient.getInstance();
        DeviceManager.getInstance();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // The three-argument overload with an export flag exists from API 33;
        // RECEIVER_NOT_EXPORTED limits the receiver to system broadcasts and the app's own.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(new NetworkChangedReceiver(), filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(new NetworkChangedReceiver(), filter);
        }
    }
}
