package com.galnotra.changepriceandprint3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

/** What the screen tests share: the stub server, the K60 handheld, the tones played, waiting for replies. */
public final class ScreenTests {
    private static final List<DataSource> played = new ArrayList<>();

    private ScreenTests() {
    }

    /** Fresh stub server with the settings pointed at it, on the K60, recording the tones played. */
    public static StubServer start() throws Exception {
        StubServer s = StubServer.startForApp(RuntimeEnvironment.getApplication());
        ShadowBuild.setModel("K60");
        played.clear();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(200, 0);
        });
        return s;
    }

    /** Whether the raw tone was played since start(). */
    public static boolean played(int rawId) {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        return played.contains(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.parse("android.resource://" + pkg + "/" + rawId)));
    }

    /** Runs the main looper until the condition holds (replies come from the network), at most 60 s. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 6000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Gives pending replies time to arrive (for checks that nothing happened). */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A row of a section of the stub server's data by the value of a field, null when none. */
    public static JsonObject row(StubServer s, String section, String field, String value) {
        for (JsonElement e : s.db.getAsJsonArray(section)) {
            if (value.equals(e.getAsJsonObject().get(field).getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }
}
