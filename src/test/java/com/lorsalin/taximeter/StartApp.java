/*
 * Runs the app the way a user opens it and prints what each screen shows. The steps are: start the
 * fare server on a free port, store its URL in the preference the app reads, grant location and
 * phone-state permissions, open the splash, follow its intent to TabHostActivity, then start
 * TaxiMeter from the current tab's intent and page through its gallery. Each step idles the main
 * looper before reading views. Screens are saved as PNGs under target/screens only where native
 * graphics run.
 */
package com.lorsalin.taximeter;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.TabHost;
import android.widget.TextView;

import com.lorsalin.taximeter.popup.SplashActivity;
import com.sun.net.httpserver.HttpServer;

import fareserver.FareServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * README's start command (not run by mvn test): starts the fare server stand-in on a free port,
 * launches the app as its users do and does the TabActivity host's part for the shown tab.
 */
@RunWith(StartApp.Runner.class)
public class StartApp {
    /** Native graphics (for the PNGs) where Robolectric ships them: x86_64. */
    public static class Runner extends RobolectricTestRunner {
        static {
            // The static block runs before Robolectric reads its configuration, so the property
            // takes effect for this runner; other architectures keep the default mode.
            if (System.getProperty("os.arch").matches("amd64|x86_64"))
                System.setProperty("robolectric.graphicsMode", "NATIVE");
        }

        public Runner(Class<?> c) throws InitializationError {
            super(c);
        }
    }

    @Test
    public void start() throws Exception {
        // Port 0 lets the OS choose a free port; the real one is read from the server's address.
        HttpServer server = FareServer.start(0, FareServer.load());
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/fare_server/";
        // Written before any activity is built, so the app requests fares from the local server.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("fare_server_url", url).commit();
        System.out.println("fare_server_url = " + url);
        // Granted up front, so the app's permission checks pass without any prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show("splash", splash);
        // One second of clock time lets the splash's posted work run; the intent it starts then
        // opens the tab host.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TabHostActivity host = Robolectric.buildActivity(TabHostActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        show("tabhost", host);

        // Robolectric keeps the tabs in its shadow TabHost, off the screen: list their labels, then do
        // the host's part for the shown tab: start the activity of its intent.
        TabHost tabs = host.getTabHost();
        // The shadow keeps the tab specs in a private field named tabSpecs, read by reflection.
        for (TabHost.TabSpec spec : ReflectionHelpers.<List<TabHost.TabSpec>>getField(shadowOf(tabs), "tabSpecs"))
            System.out.println("  tab " + spec.getTag() + ": " + ((TextView) shadowOf(spec).getIndicatorAsView()).getText());
        // The current tab's content intent is what the host would run; here the test starts it
        // itself.
        Intent tab = shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent();
        System.out.println("shown tab " + tabs.getCurrentTabTag() + " starts " + tab.getComponent().getClassName());
        TaxiMeter meter = Robolectric.buildActivity(TaxiMeter.class, tab).setup().get();
        show("meter-page1", meter);
        Gallery gallery = meter.findViewById(R.id.taxigallery);
        for (int i = 0; i < gallery.getCount(); i++) {
            meter.selectGalleryItem(i);
            shadowOf(Looper.getMainLooper()).idle();
            StringBuilder page = new StringBuilder();
            collect(gallery.getSelectedView(), page);
            System.out.println("fare page " + (i + 1) + ":" + page);
            // Page 1 was already saved as meter-page1 by show, so images are written only from the
            // second page on.
            if (i > 0) png("meter-page" + (i + 1), meter.getWindow().getDecorView());
        }
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        // The latest dialog can be null or already dismissed, so it is printed only while showing.
        if (alert != null && alert.isShowing())
            System.out.println("dialog: " + shadowOf(alert).getMessage());
        // Stops the server with no wait for open exchanges.
        server.stop(0);
    }

    private static void show(String name, Activity activity) {
        // Layout and posted work finish first, so the texts and image match what would be on
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("[" + name + "] " + activity.getClass().getSimpleName() + ":" + texts);
        png(name, activity.getWindow().getDecorView());
    }

    private static void png(String name, View root) {
        // Checks the mode actually in effect for this run, not just the property set by the
        // runner.
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) != GraphicsMode.Mode.NATIVE) {
            System.out.println("  no PNG: Robolectric's native graphics do not run on " + System.getProperty("os.arch"));
            return;
        }
        try {
            // Uses the laid-out size of the root; a width or height of 0 makes createBitmap throw,
            // which the catch below reports.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/screens/" + name + ".png");
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality value of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  wrote " + png);
        } catch (Throwable e) {
            System.out.println("  no PNG (native graphics unavailable here): " + e);
        }
    }

    /**
     * Walks the tree depth-first and skips a view that is not VISIBLE together with all its
     * children; Buttons and EditTexts count too, since they extend TextView.
     */
    private static void collect(View v, StringBuilder texts) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            texts.append("\n  ").append(((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), texts);
    }
}
