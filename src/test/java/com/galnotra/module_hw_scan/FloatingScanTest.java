/*
 * Drives the camera-scan button that a SimpleHwScanActivity subclass puts in its window. Clicking
 * the button starts ScanKitActivity for a result. The HmsScan that comes back has its text written
 * into the et_key field, and then the iv_query view is clicked. QueryScreen supplies those two
 * views and counts query clicks, so the single test can check both the field and that exactly one
 * query was made.
 */
package com.galnotra.module_hw_scan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.huawei.hms.hmsscankit.ScanKitActivity;
import com.huawei.hms.ml.scan.HmsScan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The floating camera-scan button: the code read goes into et_key and the screen's query view is clicked. */
@RunWith(RobolectricTestRunner.class)
public class FloatingScanTest {

    /** A screen laid out as the scanning screens are: et_key and a query icon. */
    public static class QueryScreen extends SimpleHwScanActivity {
        EditText key;
        /**
         * Counts clicks on the query view; one scan result must give exactly 1.
         */
        int queries;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            key = new EditText(this);
            key.setId(R.id.et_key);
            View query = new View(this);
            query.setId(R.id.iv_query);
            // Incrementing a counter lets the test see how many times the screen fired its query.
            query.setOnClickListener(v -> queries++);
            LinearLayout root = new LinearLayout(this);
            root.addView(key);
            root.addView(query);
            setContentView(root);
        }
    }

    @Test
    public void theCodeReadByTheCameraIsQueried() {
        QueryScreen screen = Robolectric.setupActivity(QueryScreen.class);
        ArrayList<View> buttons = new ArrayList<>();
        // The button is looked up by its content description anywhere in the decor view, and
        // get(0) takes the first match.
        screen.getWindow().getDecorView().findViewsWithText(buttons, "扫码", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        buttons.get(0).performClick();

        // The button must have started ScanKitActivity for a result; that request intent is kept
        // to answer it.
        Intent started = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(ScanKitActivity.class.getName(), started.getComponent().getClassName());
        // Delivers RESULT_OK to the captured request, carrying an HmsScan under the SCAN_RESULT
        // extra that the screen reads its code from.
        shadowOf(screen).receiveResult(started, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", new HmsScan("8410001000028")));

        assertEquals("8410001000028", screen.key.getText().toString());
        assertEquals(1, screen.queries);
    }
}
