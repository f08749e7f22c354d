/*
 * Tests the server lookup that a scanner broadcast starts in BaseScanPrintWithHWScanActivity,
 * using LookupScreen, a minimal subclass that records each result in found or missed. setUp starts
 * the StubServer, sets the build model to K60, gives every MediaPlayer a 200 ms duration with no
 * preparation delay, records each player's shadow, and only then builds the screen. scan only
 * sends the broadcast; awaitReplies then sleeps and idles the main looper until enough results
 * have arrived. The tests cover a padded barcode, a miss with its tone, a scan made while a lookup
 * is running, and scans without a code.
 */
package com.galnotra.common.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.galnotra.common.model.GetPriceSuccess;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.server.StubServer;

/** A scanner broadcast reaching the server lookup of the scan-and-look-up base, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class ScanLookupTest {

    /** The smallest screen on the base: it keeps what the lookup reports. */
    public static class LookupScreen extends BaseScanPrintWithHWScanActivity {
        /**
         * awaitReplies counts found and missed together, so each lookup is counted once, whatever
         * its outcome.
         */
        final List<GetPriceSuccess.DataBean> found = new ArrayList<>();
        final List<String> missed = new ArrayList<>();

        @Override
        protected void onDataQuerySuccess(String code, GetPriceSuccess.DataBean resultData) {
            found.add(resultData);
        }

        @Override
        protected void onDataQueryError(String code, String errorMessage) {
            missed.add(code + ": " + errorMessage);
        }
    }

    private LookupScreen screen;
    /**
     * Filled by the create listener, so it holds one shadow for each MediaPlayer that the screen
     * makes.
     */
    private final List<ShadowMediaPlayer> tones = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        StubServer.startForApp(RuntimeEnvironment.getApplication());
        ShadowBuild.setModel("K60");
        // MediaInfo(200, 0): every source reports a length of 200 ms and prepares at once, so a
        // tone can finish within a short idleFor.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> tones.add(shadow));
        // Built last, so the model, the media shadows and the server are in place when the screen
        // starts.
        screen = Robolectric.setupActivity(LookupScreen.class);
    }

    private void scan(String code) {
        // Only sends the broadcast; callers run the main looper themselves.
        screen.sendBroadcast(new Intent("com.scanner.result").putExtra("data", code));
    }

    private void awaitReplies(int n) throws InterruptedException {
        // Gives up after 6000 × 10 ms, about 60 s, without failing; the assertions that follow
        // report a shortfall.
        for (int i = 0; i < 6000 && screen.found.size() + screen.missed.size() < n; i++) {
            Thread.sleep(10);
            // Reply callbacks are posted to the main looper, so it must be idled for found or
            // missed to grow.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aScannedBarcodeFindsItsArticle() throws Exception {
        // Padded with a space and a newline, the barcode still resolves to A1003.
        scan(" 8410001000035\n");
        awaitReplies(1);
        assertEquals(1, screen.found.size());
        GetPriceSuccess.DataBean article = screen.found.get(0);
        assertEquals("A1003", article.getArticuloid());
        assertEquals("Aceite de oliva 1L", article.getNombrees());
        assertEquals(5.95, article.getPreciodetalle(), 0);
        assertEquals(10, (int) article.getDescuento());
        assertEquals(12, article.getStockda().intValue());
    }

    @Test
    public void anUnknownCodeIsReportedAsNotFoundAndTheNextScanIsTaken() throws Exception {
        scan("0000000000000");
        scan("8410001000011"); // while the first lookup runs: dropped
        awaitReplies(1);
        // Waits a further 200 ms so that a lookup for the dropped scan, had one started, would
        // have reported by now.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("0000000000000: 未查询到该商品"), screen.missed);
        assertEquals(0, screen.found.size());
        // One second of looper time is enough for the 200 ms tip tone to finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, tones.size());   // the tip tone of the miss, released once played
        // END means the player has been released after playing.
        assertEquals(ShadowMediaPlayer.State.END, tones.get(0).getState());

        scan("A1001");
        // missed already holds one entry, so two replies means the A1001 lookup has answered.
        awaitReplies(2);
        assertEquals("Leche entera 1L", screen.found.get(0).getNombrees());
    }

    @Test
    public void aScanWithoutCodeStartsNoLookup() throws Exception {
        // A broadcast with no data extra and one carrying only blanks; neither may start a lookup.
        screen.sendBroadcast(new Intent("com.scanner.result"));
        scan("   ");
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, screen.found.size() + screen.missed.size());
    }
}
