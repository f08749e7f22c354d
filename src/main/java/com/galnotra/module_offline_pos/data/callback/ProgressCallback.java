package com.galnotra.module_offline_pos.data.callback;

/**
 * Progress of a catalogue sync, on the main thread. totalCount is 0 while the total is unknown;
 * message is never null.
 */
public interface ProgressCallback {
    void onProgressUpdate(int processedCount, int totalCount, String message);
}
