package com.galnotra.changepriceandprint3.price.priceprint.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stub.Prints;
import stubs.server.StubServer;

/** What the tests of the price screens share: the stub server in-process, the settings, waiting for replies. */
public abstract class PriceScreens {
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.startForApp(RuntimeEnvironment.getApplication());
        ShadowBuild.setModel("K60");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        LabelTexts.LABELS.clear();
    }

    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("savedata-b3", Context.MODE_PRIVATE);
    }

    private static final Map<Activity, ActivityController<?>> CONTROLLERS = new HashMap<>();

    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        CONTROLLERS.put(controller.get(), controller);
        idle(300);
        return controller.get();
    }

    /** The screen paused and resumed, as on coming back to it. */
    protected static void resume(Activity screen) {
        CONTROLLERS.get(screen).pause().resume();
    }

    protected static void scan(Activity screen, String code) {
        screen.sendBroadcast(new Intent("com.scanner.result").putExtra("data", code));
    }

    /** Runs the main looper (its clock too) until the condition holds, 60 s at most (a loaded machine is slow). */
    protected static void await(BooleanSupplier condition) {
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            idle(20);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    protected static void idle(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** What the device printers printed since the given count of lines. */
    protected static List<String> printedSince(int before) {
        List<String> lines = Prints.lines();
        return lines.subList(before, lines.size());
    }

    /** The screen a click started, opened as the app would, and handed back its result when it finishes. */
    protected static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return open(screen, next);
    }

    protected static void handBack(Activity from, Activity finished) {
        await(finished::isFinishing);
        shadowOf(from).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }
}
