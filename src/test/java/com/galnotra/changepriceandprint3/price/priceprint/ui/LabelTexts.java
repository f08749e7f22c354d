/*
 * Robolectric shadows that record the visible texts of each label view the app turns into a
 * bitmap, as a list of strings. They then call the real drawing code through a direct reflector,
 * so the printed picture is unchanged. LABELS collects one list per drawing in call order and is
 * shared by every test; PriceScreens clears it before each one.
 */
package com.galnotra.changepriceandprint3.price.priceprint.ui;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galnotra.changepriceandprint3.common.utils.BitmapUtils;
import com.galnotra.changepriceandprint3.newprint.BasePrintStyleLayout;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLinearLayout;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.util.ArrayList;
import java.util.List;

/**
 * Test shadows: keep the visible texts of each label view drawn for a printer (styles 1-3 through
 * BitmapUtils.loadBitmapFromView, style 4 through BasePrintStyleLayout.viewToBitmap), then draw it as the app does.
 */
public class LabelTexts {
    /** The texts of each label drawn, in order. */
    public static final List<List<String>> LABELS = new ArrayList<>();

    @Implements(BitmapUtils.class)
    public static class OfView {
        @Implementation
        public static Bitmap loadBitmapFromView(View view) {
            // The texts are recorded before the real call, so the order of LABELS follows the
            // order of the drawings.
            LABELS.add(texts(view, new ArrayList<>()));
            // @Direct reaches the real static method rather than this shadow, so the call does not
            // loop back here.
            return reflector(Real.class).loadBitmapFromView(view);
        }
    }

    @Implements(BasePrintStyleLayout.class)
    public static class OfStyleFour extends ShadowLinearLayout {
        @RealObject
        BasePrintStyleLayout real;

        @Implementation
        public Bitmap viewToBitmap() {
            // The layout itself is the root whose texts are collected.
            LABELS.add(texts(real, new ArrayList<>()));
            return reflector(RealFour.class, real).viewToBitmap();
        }
    }

    /**
     * Walks the tree depth-first, parent before children. A view that is not VISIBLE drops its
     * whole subtree, and blank texts are skipped, so a hidden line leaves no entry.
     */
    private static List<String> texts(View v, List<String> texts) {
        if (v.getVisibility() == View.VISIBLE && v instanceof TextView && ((TextView) v).getText().toString().trim().length() > 0) {
            texts.add(((TextView) v).getText().toString().trim());
        }
        for (int i = 0; v.getVisibility() == View.VISIBLE && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            texts(((ViewGroup) v).getChildAt(i), texts);
        }
        return texts;
    }

    @ForType(BitmapUtils.class)
    interface Real {
        @Static
        @Direct
        Bitmap loadBitmapFromView(View view);
    }

    @ForType(BasePrintStyleLayout.class)
    interface RealFour {
        @Direct
        Bitmap viewToBitmap();
    }
}
