package com.galnotra.module_hw_scan;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The floating camera-scan button of a screen (layout_floating_scan), kept over the screen's content in its
 * lower right corner; a tap goes to the screen's {@link OnScanButtonClickListener}.
 */
public class ScanFloatingWindowHelper {

    public interface OnScanButtonClickListener {
        void onScanButtonClick();
    }

    private final View button;

    private ScanFloatingWindowHelper(Activity activity) {
        button = View.inflate(activity, R.layout.layout_floating_scan, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END);
        int margin = (int) (24 * activity.getResources().getDisplayMetrics().density);
        params.setMargins(margin, margin, margin, margin * 3);
        // the decor view, not the content view: setContentView, called after this, replaces the content's children
        ((ViewGroup) activity.getWindow().getDecorView()).addView(button, params);
    }

    /** The button of this screen (one per screen). */
    public static ScanFloatingWindowHelper getInstance(Activity activity) {
        return new ScanFloatingWindowHelper(activity);
    }

    public void setOnScanButtonClickListener(OnScanButtonClickListener listener) {
        button.setOnClickListener(v -> listener.onScanButtonClick());
    }
}
