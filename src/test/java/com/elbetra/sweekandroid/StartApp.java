package com.elbetra.sweekandroid;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elbetra.sweekandroid.datasource.local.service.DatabaseJobIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContextExtKt;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import apistub.ApiServer;

/**
 * Starts the app as Android would, under Robolectric, against the API stand-in on 127.0.0.1: the
 * manifest's launcher activity is launched and followed to the screen it leads to, whose name and
 * texts are printed and whose picture is written to target/start-screen.png.
 * Run with: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 * (named so that surefire's default includes leave it out of the test run).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Port 0 lets the system pick a free port. The base URL property must be set before the
        // app first builds its network layer, and that happens during launch.
        ApiServer server = ApiServer.start(0);
        System.setProperty("sweek.api.url", server.getBaseUrl());
        try {
            Application app = RuntimeEnvironment.getApplication();
            // Providers, permissions and Wi-Fi are set up before the first activity is created,
            // because its startup may rely on them.
            prepareDevice();
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity screen = null;
            // Each launched screen may start the next one. The chain ends at the first screen that
            // starts nothing within 5 s, and that last screen is the one reported.
            while (intent != null) {
                screen = launch(intent);
                Activity current = screen;
                // The lambda can only assign into a final holder, so the started intent comes back
                // through this one-slot array. current is the lambda's final copy of screen.
                Intent[] next = new Intent[1];
                runUntil(() -> (next[0] = shadowOf(current).getNextStartedActivity()) != null, 5_000);
                intent = next[0];
            }

            System.out.println("Screen: " + screen.getClass().getName());
            for (String text : texts(screen.getWindow().getDecorView(), new ArrayList<>())) {
                System.out.println("  " + text);
            }
            File png = new File("target/start-screen.png");
            writePng(screen.getWindow().getDecorView(), png);
            System.out.println("Picture: " + png.getAbsolutePath());
        } finally {
            // Koin is stopped so that the next test's application can start it again. The server
            // and the property are cleaned up even when launching throws.
            GlobalContextExtKt.stopKoin();
            server.stop();
            System.clearProperty("sweek.api.url");
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity launch(Intent intent) throws ClassNotFoundException {
        // The class is loaded from the intent's component, so only explicit intents can be
        // followed.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through create, start, post-create and resume, as a real
        // launch would.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * The device the app starts on: what Android does at start and Robolectric leaves out. The manifest's
     * content providers are created (the Facebook SDK initialises in one), the storage and location
     * permissions the app asks for are granted, and the device is on Wi-Fi.
     */
    @SuppressWarnings("unchecked")
    public static void prepareDevice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo provider : providers) {
            // The ProviderInfo is passed so each provider is created with its manifest entry, as
            // Android does before the application runs.
            Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(provider.name)).create(provider);
        }

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);

        connectWifi(app);
    }

    /** Puts the device on Wi-Fi as AppUtils.haveNetworkConnection sees it, through this context's ConnectivityManager. */
    public static void connectWifi(Context context) {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI"); // the app reads the type name, which the shadow leaves empty
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        // Existing networks are cleared so that the Wi-Fi one is the only and active network.
        connectivity.clearAllNetworks();
        connectivity.addNetwork(ShadowNetwork.newInstance(1), wifi);
        connectivity.setActiveNetworkInfo(wifi);
    }

    /**
     * Runs the main looper (its delayed posts too) until the condition holds or the time is up; network
     * answers come on other threads. Robolectric's JobScheduler runs no jobs, so the database work the
     * app queues is handed to its service here, as the system would.
     */
    public static void runUntil(BooleanSupplier condition, long timeoutMillis) throws Exception {
        // onHandleWork is protected, so it is reached by reflection. Each call takes one item of
        // queued work, and a call on an empty queue is harmless to the loop.
        DatabaseJobIntentService databaseService = Robolectric.buildService(DatabaseJobIntentService.class).create().get();
        Method onHandleWork = DatabaseJobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        onHandleWork.setAccessible(true);
        long deadline = System.currentTimeMillis() + timeoutMillis;
        // The timeout runs on wall-clock time, and no failure is raised when it expires. Callers
        // must check their condition themselves afterwards.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            onHandleWork.invoke(databaseService, new Intent());
            // idleFor moves the looper clock 100 ms ahead so delayed posts run. The short sleep
            // lets answers on other threads arrive.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /**
     * Runs the IntentServices the app started (push registration, topic subscriptions), as the system would:
     * Robolectric only records their intents.
     */
    @SuppressWarnings("unchecked")
    public static void runStartedIntentServices() throws Exception {
        Method onHandleIntent = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        onHandleIntent.setAccessible(true);
        Intent intent;
        // Services started while another one is handled are picked up too, because the loop drains
        // until none are left.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // An intent with no component maps to Object, so the assignability check below skips
            // it.
            Class<?> type = intent.getComponent() != null ? Class.forName(intent.getComponent().getClassName()) : Object.class;
            if (IntentService.class.isAssignableFrom(type)) {
                onHandleIntent.invoke(Robolectric.buildService((Class<? extends IntentService>) type, intent).create().get(), intent);
            }
        }
    }

    private static List<String> texts(View view, List<String> out) {
        // A view that is not VISIBLE is skipped together with everything inside it.
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Blank or whitespace-only texts are left out. Kept texts are added untrimmed.
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
        return out;
    }

    private static void writePng(View view, File file) throws Exception {
        // The view must already be laid out: Bitmap.createBitmap throws for a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // target may not exist yet when this runs outside a build.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
