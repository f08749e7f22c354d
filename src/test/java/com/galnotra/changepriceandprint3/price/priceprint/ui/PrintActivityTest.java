/*
 * Tests PrintActivity, where each scanned code is looked up and queued and the queue is printed on
 * a timer, with LabelTexts.OfView recording each label drawn. scanAndWait lets replies arrive
 * without moving the looper clock. idle then moves the clock on, so queued labels print at a known
 * moment.
 */
package com.galnotra.changepriceandprint3.price.priceprint.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.galnotra.changepriceandprint3.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The continuous scan-and-print screen: scans queue up and the queue prints once a second. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LabelTexts.OfView.class, instrumentedPackages = "com.galnotra.changepriceandprint3.common.utils")
public class PrintActivityTest extends PriceScreens {

    /** Scans a code and waits for its reply without letting the clock (and so the print queue) go on. */
    private static void scanAndWait(PrintActivity print, String code, String nameShown) throws InterruptedException {
        // Runs only the tasks already due and never advances the looper clock, for up to 3000
        // rounds of 20 ms.
        scan(print, code);
        for (int i = 0; i < 3000 && !text(print, R.id.tv_nombrees).equals(nameShown); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(nameShown, text(print, R.id.tv_nombrees));
    }

    @Test
    public void eachQueuedArticleIsPrintedWithItsOwnLabel() throws Exception {
        prefs().edit().putInt("printStypeOneIsFirst", 1).commit();
        PrintActivity print = open(PrintActivity.class, new Intent(RuntimeEnvironment.getApplication(), PrintActivity.class));
        scanAndWait(print, "A1001", "Leche entera 1L");
        scanAndWait(print, "A1003", "Aceite de oliva 1L");
        scanAndWait(print, "N404", "");
        // Moving the clock 2.5 s lets the queue print: two labels, since the unknown N404 adds
        // none.
        idle(2500);
        assertEquals(2, LabelTexts.LABELS.size());
        // Each label carries its own article's texts, and A1001's label has no discount line.
        assertEquals(List.of("A1001", "Leche entera 1L", "PVP Iva Inc", "€ 0.99"), LabelTexts.LABELS.get(0));
        assertEquals(List.of("A1003", "Aceite de oliva 1L", "10% Dto.", "5.95€", "€ 5.36"), LabelTexts.LABELS.get(1));

        // After rb_3 is chosen, which is stored as isPrint 2, a further scan adds no label.
        print.findViewById(R.id.rb_3).performClick();
        scanAndWait(print, "A1002", "Arroz redondo 1kg");
        idle(1500);
        assertEquals(2, LabelTexts.LABELS.size());
        assertEquals(2, prefs().getInt("isPrint", 0));
    }

    @Test
    public void aClosedScreenPrintsNoMoreAndAFailedLookUpLeavesNoOverlay() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrintActivity.class);
        ActivityController<PrintActivity> closed = Robolectric.buildActivity(PrintActivity.class, intent).setup();
        scanAndWait(closed.get(), "A1001", "Leche entera 1L");
        // Destroying the screen must stop queued printing, so the A1001 it looked up is never
        // drawn.
        closed.pause().stop().destroy();
        idle(2500);
        assertEquals(0, LabelTexts.LABELS.size());

        // With the port set to 1 the look-up fails, the toast asserted here shows, and the overlay
        // is hidden.
        prefs().edit().putString("port", "1").commit();
        PrintActivity print = open(PrintActivity.class, intent);
        scan(print, "A1001");
        await(() -> "无法连接服务器，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, print.findViewById(R.id.loading_layout).getVisibility());
    }
}
