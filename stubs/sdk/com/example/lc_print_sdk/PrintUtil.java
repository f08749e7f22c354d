// Stand-in written for this project: the printer SDK of the S60 device, which no registry serves. No device
// here: text and bitmaps are queued and start() prints the queue, that is hands it to stub.Prints under the
// name "S60"; the paper settings (black mark, feed space, unwind length) are accepted with no visible effect.
package com.example.lc_print_sdk;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import stub.Prints;

public class PrintUtil {

    private static final PrintUtil INSTANCE = new PrintUtil();
    private static final List<Runnable> queue = new ArrayList<>();

    public static PrintUtil getInstance(Context context) {
        return INSTANCE;
    }

    public static void printEnableMark(boolean enable) {
    }

    public static void setFeedPaperSpace(int space) {
    }

    public static void setUnwindPaperLen(int length) {
    }

    /** Queues a line of text; align 0 left, 1 centre, 2 right; size in points. */
    public static synchronized void printText(int align, int size, String text) {
        queue.add(() -> Prints.add("S60", "text", text));
    }

    /** Queues blank lines. */
    public static synchronized void printLine(int lines) {
        queue.add(() -> Prints.add("S60", "feed", String.valueOf(lines)));
    }

    /** Queues a bitmap; align 0 left, 1 centre, 2 right. */
    public static synchronized void printBitmap(int align, Bitmap bitmap) {
        queue.add(() -> Prints.bitmap("S60", bitmap));
    }

    /** Prints the queue. */
    public static synchronized void start() {
        queue.forEach(Runnable::run);
        queue.clear();
    }

    /** Feeds the paper to the next black mark. */
    public void printGoToNextMark() {
        Prints.add("S60", "mark", "");
    }
}
